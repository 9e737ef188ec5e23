/*
 * An area entry that pairs a code with its display name; neither has a setter here.
 */
package com.drarilia.model;

/**
 * 地区实体类
 * 
 */
public class AreasModel {
	/** 地区编号 **/
	private String ar_code;
	/** 地区名称 **/
	private String ar_name;

	public String getAr_code() {
		return ar_code;
	}

	public String getAr_name() {
		return ar_name;
	}

}
