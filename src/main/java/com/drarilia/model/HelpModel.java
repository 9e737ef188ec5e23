/*
 * Describes one help entry with its poster, description, two money amounts, time, city, city code
 * and status, each kept as a String with no parsing or checks. It is the info part of
 * HelpShowModel and, being Serializable, travels inside it; the serialVersionUID must stay fixed
 * for stored copies to load. Equality is object identity, since equals and hashCode are not
 * overridden.
 */
package com.drarilia.model;

import java.io.Serializable;

/**
 * 助梦信息实体类
 * 
 */
public class HelpModel implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 3853165412988062660L;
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
	private String uh_sys_money;
	/** 助梦时间 **/
	private String uh_creatd;
	/** 城市 */
	private String uh_city;
	/** 城市邮编 **/
	private String uh_city_code;
	/** 助梦状态 **/
	private String uh_status;
	/** 助梦是否接受的标识 **/
	private String uhr_created;

	public String getUh_city() {
		return uh_city;
	}

	public void setUh_city(String uh_city) {
		this.uh_city = uh_city;
	}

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

	public String getUh_description() {
		return uh_description;
	}

	public void setUh_description(String uh_description) {
		this.uh_description = uh_description;
	}

	/**
	 * Amounts are text, so any arithmetic needs parsing first: joining "20" and "5" with + gives
	 * "205", not 25.
	 */
	public String getUh_money() {
		return uh_money;
	}

	public void setUh_money(String uh_money) {
		this.uh_money = uh_money;
	}

	public String getUh_id() {
		return uh_id;
	}

	public void setUh_id(String uh_id) {
		this.uh_id = uh_id;
	}

	public String getUh_sys_money() {
		return uh_sys_money;
	}

	public void setUh_sys_money(String uh_sys_money) {
		this.uh_sys_money = uh_sys_money;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public void setU_avatar_path(String u_avatar_path) {
		this.u_avatar_path = u_avatar_path;
	}

	public String getUh_creatd() {
		return uh_creatd;
	}

	public void setUh_creatd(String uh_creatd) {
		this.uh_creatd = uh_creatd;
	}

	public String getUh_city_code() {
		return uh_city_code;
	}

	public void setUh_city_code(String uh_city_code) {
		this.uh_city_code = uh_city_code;
	}

	public String getUh_status() {
		return uh_status;
	}

	public void setUh_status(String uh_status) {
		this.uh_status = uh_status;
	}

	/**
	 * Its field comment describes this as the acceptance flag; the value is stored exactly as
	 * given, and no set of allowed values is checked here.
	 */
	public String getUhr_created() {
		return uhr_created;
	}

	public void setUhr_created(String uhr_created) {
		this.uhr_created = uhr_created;
	}

}
