/*
 * Sends a game's role records to the roles server and reads them back over HTTP POST with JSON
 * replies. init stores the app id and key in the GSConfig singleton, and every request then goes
 * through post. post completes the parameters with GSTools.completeRequest and sends them either
 * through HttpUtils in the background or on the caller's thread. enterGame, createRole and
 * updateRole all share report, and createRole differs only in first stamping the role's create
 * time. A report the server accepts records the local time through GSTools.saveUpdateTime.
 */
package com.elvano.gserver;

import android.content.Context;
import android.util.Log;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest.HttpMethod;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.gserver.entity.GSData;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.utils.GSTools;

import java.util.Collections;

/**
 * Reports a user's roles to the roles server and queries them back. The boolean every call takes
 * is async: true sends on HttpUtils' background thread (callbacks come there), false on the caller's.
 */
public class GServerSDK {

	/** The roles server; its host name reaches this machine through the hosts file given to the JVM. */
	static final String SERVER = "http://gs.roles.example:38424";

	private static GServerSDK instance;

	private final HttpUtils httpUtils = new HttpUtils();

	/**
	 * Created lazily under the class lock, so threads that call this first at the same time share
	 * one instance and its one HttpUtils.
	 */
	public static synchronized GServerSDK getInstance() {
		if (instance == null) {
			instance = new GServerSDK();
		}
		return instance;
	}

	/**
	 * GSConfig holds a null id and key until this runs, so call it before any query or report.
	 */
	public void init(String appId, String appKey) {
		GSConfig.getInstance().init(appId, appKey);
	}

	public void queryGameRoles(Context context, String gameId, String opId, String userId, boolean async,
			final GSRolesCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gameId", gameId);
		params.addBodyParameter("opId", opId);
		params.addBodyParameter("userId", userId);
		post("/roles/query", params, async, new RequestCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				// A reply with code 0 is success; any other code goes to onFailure, e.g.
				// {"code":3,"msg":"bad sign"} gives onFailure(3, "bad sign").
				if (result.getIntValue("code") != 0) {
					callBack.onFailure(result.getIntValue("code"), result.getString("msg"));
					return;
				}
				callBack.onSuccess(result.getJSONArray("roles").toJavaList(GSGameRole.class));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFailure(error.getExceptionCode(), msg);
			}
		});
	}

	public void enterGame(Context context, GSGameRole role, boolean async) {
		report(context, role, async);
	}

	public void createRole(Context context, long createTime, boolean async, GSGameRole role) {
		// The time is written onto the caller's own role object before it is reported.
		role.setCreateTime(createTime);
		report(context, role, async);
	}

	public void updateRole(Context context, GSGameRole role, boolean async) {
		report(context, role, async);
	}

	/** Sends the role; once the server took it, the time is kept with GSTools.saveUpdateTime. */
	private void report(final Context context, GSGameRole role, boolean async) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("deviceId", GSTools.getDeviceId(context));
		params.addBodyParameter("roles", GSTools.completeRoles(Collections.<GSData>singletonList(role)));
		post("/roles/report", params, async, new RequestCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				if (result.getIntValue("code") != 0) {
					Log.e("GServerSDK", "report code:" + result.getIntValue("code") + ",msg:" + result.getString("msg"));
					return;
				}
				// The stored time is this device's clock when the reply arrived, not the role's
				// create time.
				GSTools.saveUpdateTime(context, System.currentTimeMillis());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("GServerSDK", "report failed:" + msg);
			}
		});
	}

	private void post(String path, RequestParams params, boolean async, RequestCallBack<JSONObject> callBack) {
		GSTools.completeRequest(params);
		if (async) {
			httpUtils.send(HttpMethod.POST, SERVER + path, params, callBack);
			return;
		}
		JSONObject result;
		try {
			// Blocks the calling thread. An HttpException goes to onFailure and ends the call, so
			// onSuccess only runs with a parsed reply.
			result = httpUtils.sendSync(HttpMethod.POST, SERVER + path, params, JSONObject.class);
		} catch (HttpException e) {
			callBack.onFailure(e, e.getMessage());
			return;
		}
		callBack.onSuccess(result);
	}
}
