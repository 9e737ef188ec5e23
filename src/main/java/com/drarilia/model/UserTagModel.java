/*
 * A user tag that pairs an id with its display name; neither has a setter here.
 */
package com.drarilia.model;

/**
 * 用户标签实体类
 * 
 */
public class UserTagModel {
	/** 标签编号 **/
	private String ut_id;
	/** 标签名称 **/
	private String ut_name;

	public String getUt_id() {
		return ut_id;
	}

	public String getUt_name() {
		return ut_name;
	}

}
