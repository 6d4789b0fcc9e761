// Stand-in for the maker's Android framework JSONObject: not the framework. It hands on to
// fastjson's JSONObject, so put throws nothing checked and toJSONString serialises beans.
package com.elvano.android.framework.json;

import java.util.Map;

public class JSONObject extends com.alibaba.fastjson.JSONObject {

    public JSONObject() {
    }

    public JSONObject(Map<String, Object> map) {
        super(map);
    }
}
