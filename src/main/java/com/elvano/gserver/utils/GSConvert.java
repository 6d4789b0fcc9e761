/*
 * Copies a GSData into a flat org.json object with one key per field.
 */
package com.elvano.gserver.utils;

import com.elvano.gserver.entity.GSData;

import org.json.JSONException;
import org.json.JSONObject;

public class GSConvert {

	/** One role as the roles server takes it: the field names of GSGameRole. */
	public static JSONObject data2Obj(GSData data) {
		JSONObject obj = new JSONObject();
		try {
			// org.json drops a key whose value is null, so unset string fields are absent from the
			// object rather than null.
			obj.put("gameId", data.getGameId());
			obj.put("opId", data.getOpId());
			obj.put("userId", data.getUserId());
			obj.put("serverId", data.getServerId());
			obj.put("roleId", data.getRoleId());
			obj.put("roleName", data.getRoleName());
			obj.put("roleLevel", data.getRoleLevel());
			obj.put("roleVip", data.getRoleVip());
			obj.put("extend", data.getExtend());
			obj.put("createTime", data.getCreateTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
