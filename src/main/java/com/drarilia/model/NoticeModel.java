/*
 * Holds one notification as String fields that all start as the empty string, so a getter returns
 * "" rather than null until a setter stores something else; a setter may still store null.
 */
package com.drarilia.model;

public class NoticeModel {
	/**通知编号*/
	private String n_id="";
	/**用户编号*/
	private String u_id="";
	/**头像路径*/
	private String u_avatar_path="";
	/**消息内容*/
	private String n_body="";
	/**创建时间*/
	private String n_created="";
	/**消息类型 ：1，情书 2，补梦 ，3助梦 ，4账户通知*/
	private String n_type="";
	/**是否读过 0：未读 1：已读*/
	private String n_isread="";
	/**跳转数据主键值（如通知是帮梦数据主键值）*/
	private String n_jump_id="";
	public String getN_id() {
		return n_id;
	}
	public void setN_id(String n_id) {
		this.n_id = n_id;
	}
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getU_avatar_path() {
		return u_avatar_path;
	}
	public void setU_avatar_path(String u_avatar_path) {
		this.u_avatar_path = u_avatar_path;
	}
	public String getN_body() {
		return n_body;
	}
	public void setN_body(String n_body) {
		this.n_body = n_body;
	}
	public String getN_created() {
		return n_created;
	}
	public void setN_created(String n_created) {
		this.n_created = n_created;
	}
	/**
	 * The type is text, so checks compare strings: a type 3 notice matches
	 * "3".equals(getN_type()), while getN_type() == "3" tests identity and is not a reliable
	 * check.
	 */
	public String getN_type() {
		return n_type;
	}
	public void setN_type(String n_type) {
		this.n_type = n_type;
	}

	public String getN_isread() {
		return n_isread;
	}
	public void setN_isread(String n_isread) {
		this.n_isread = n_isread;
	}

	public String getN_jump_id() {
		return n_jump_id;
	}

	public void setN_jump_id(String n_jump_id) {
		this.n_jump_id = n_jump_id;
	}
	
}
