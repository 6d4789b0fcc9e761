// Stand-in for the maker's Android framework JSONException: not the framework. Unchecked, as
// fastjson's is.
package com.elvano.android.framework.json;

public class JSONException extends com.alibaba.fastjson.JSONException {
}
