/*
 * Records one step of a postcard's spread: which user passed it on, when, and in which city, with
 * a name and avatar for display. PostcardShowModel holds a list of these. All values are Strings
 * stored without checks, so posttime sorts in text order unless a caller parses it.
 */
package com.drarilia.model;

import java.io.Serializable;

public class SpreadModel implements Serializable{

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 3853165412988062660L;
	/**
	 * 传播用户ID
	 */
	private String u_id;
	/**
	 * 传播日期
	 */
	private String posttime;
	/**
	 * 传播用户名
	 */
	private String u_name;
	/**
	 * 传播用户头像
	 */
	private String u_avatar_path;
	/**
	 * 传播城市
	 */
	private String city;

	public String getPosttime() {
		return posttime;
	}

	public void setPosttime(String posttime) {
		this.posttime = posttime;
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

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public void setU_avatar_path(String u_avatar_path) {
		this.u_avatar_path = u_avatar_path;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

}
