/*
 * Plain holder of one role's fields, with a getter and a setter for each; unset strings stay null
 * and unset numbers stay 0.
 */
package com.elvano.gserver.entity;

/** The fields of a role that the roles server keeps; GSConvert.data2Obj turns them into JSON. */
public class GSData {

	private String gameId;
	private String opId;
	private String userId;
	private String serverId;
	private String roleId;
	private String roleName;
	/**
	 * Level and VIP rank are ints, so a role never given them is sent as 0 rather than left out.
	 */
	private int roleLevel;
	private int roleVip;
	/**
	 * Free-form text, passed through unchanged as the server's extend field.
	 */
	private String extend;
	/**
	 * GServerSDK.createRole sets this, while enterGame and updateRole send whatever the caller
	 * stored, which is 0 by default.
	 */
	private long createTime;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public int getRoleVip() {
		return roleVip;
	}

	public void setRoleVip(int roleVip) {
		this.roleVip = roleVip;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
