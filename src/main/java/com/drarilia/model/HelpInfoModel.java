/*
 * Carries a help entry's summary with the helper's id, name and avatar, all as Strings. Unlike
 * HelpModel it is not Serializable and has no time, city or status fields.
 */
package com.drarilia.model;

/**
 * 助梦信息实体类
 * 
 */
public class HelpInfoModel {
	/** 助梦人编号 **/
	private String u_id;
	/** 助梦人昵称 **/
	private String u_name;
	/** 助梦人头像路径 **/
	private String u_avatar_path;
	/** 助梦编号 **/
	private String uh_id;
	/** 助梦简介 **/
	private String uh_description;
	/** 助梦资助钱数 **/
	private String uh_money;
	/** 助梦平台转账钱数 **/
	@com.google.gson.annotations.SerializedName("uh_sys_money")
	private String uh_sys_monry;

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public void setU_avatar_path(String u_avatar_path) {
		this.u_avatar_path = u_avatar_path;
	}

	public String getUh_id() {
		return uh_id;
	}

	public void setUh_id(String uh_id) {
		this.uh_id = uh_id;
	}

	public String getUh_description() {
		return uh_description;
	}

	public void setUh_description(String uh_description) {
		this.uh_description = uh_description;
	}

	public String getUh_money() {
		return uh_money;
	}

	public void setUh_money(String uh_money) {
		this.uh_money = uh_money;
	}

	/**
	 * The field is named uh_sys_monry, but its SerializedName annotation makes Gson read and write
	 * it under the JSON key uh_sys_money. Renaming the field or these accessors does not change
	 * that key while the annotation stays.
	 */
	public String getUh_sys_monry() {
		return uh_sys_monry;
	}

	public void setUh_sys_monry(String uh_sys_monry) {
		this.uh_sys_monry = uh_sys_monry;
	}

}
