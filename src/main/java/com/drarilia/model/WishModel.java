/*
 * Holds one wish entry with the poster's id and name, the entry id, its description and its
 * creation time, all as Strings that plain setters store unchanged. It is Serializable under a
 * fixed serialVersionUID. Because equals and hashCode are not overridden, two objects with the
 * same ud_id are still distinct in sets and maps.
 */
package com.drarilia.model;

import java.io.Serializable;

/**
 * 订梦实体类
 * 
 */
public class WishModel implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 3853165412988062660L;
	/** 订梦人编号 **/
	private String u_id;
	/** 订梦人昵称 **/
	private String u_name;
	/** 订梦id **/
	private String ud_id;
	/** 订梦简介 **/
	private String ud_description;
	/** 订梦时间 **/
	private String ud_creatd;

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

	public String getUd_id() {
		return ud_id;
	}

	public void setUd_id(String ud_id) {
		this.ud_id = ud_id;
	}

	public String getUd_description() {
		return ud_description;
	}

	public void setUd_description(String ud_description) {
		this.ud_description = ud_description;
	}

	public String getUd_creatd() {
		return ud_creatd;
	}

	public void setUd_creatd(String ud_creatd) {
		this.ud_creatd = ud_creatd;
	}

}
