/*
 * One order grabber's id, nickname and avatar path, with no setters. Serializable, so it can be
 * put in an Intent or a Bundle.
 */
package com.drarilia.model;

import java.io.Serializable;

/**
 * 助梦抢单人实体类
 * 
 */
public class HelpRobModel implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;
	/** 抢单人编号 **/
	private String u_id;
	/** 抢单人昵称 **/
	private String u_name;
	/** 抢单人头像路径 **/
	private String u_avatar_path;

	public String getU_id() {
		return u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

}
