/*
 * Receives the JSON object of an HTTP response through one callback.
 */
package com.elvano.push.util;

import org.json.JSONObject;

public interface IHttpRequestJsonCallBack {

	void callBack(JSONObject json);
}
