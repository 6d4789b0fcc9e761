package com.elvano.gserver;

import com.elvano.gserver.entity.GSGameRole;

import java.util.List;

/** The answer to GServerSDK.queryGameRoles. */
public interface GSRolesCallBack {

	/** The user's roles; an empty list when the user has none. */
	void onSuccess(List<GSGameRole> list);

	/** code is the server's error code, or the HTTP status (0 when the server could not be reached). */
	void onFailure(int code, String msg);
}
