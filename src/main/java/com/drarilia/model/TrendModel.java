/*
 * An activity-feed entry. flg picks its kind ("1" postcard, "2" help, "3" user), and p_id then
 * names that postcard or help. time is in seconds as a string, and no field has a setter here.
 */
package com.drarilia.model;

/**
 * 动态实体类
 * 
 */
public class TrendModel {
	/** 动态类型：1明信片，2求助，3用户 **/
	private String flg;
	/** 明信片或求助编号 **/
	private String p_id;
	/** 用户编号 **/
	private String u_id;
	/** 用户昵称 **/
	private String u_name;
	/** 用户头像路径 **/
	private String u_avatar_path;
	/** 动态时间（秒） **/
	private String time;
	/** 动态内容 **/
	private String msg;
	/** 图片路径 **/
	private String p_image_path;

	public String getFlg() {
		return flg;
	}

	public String getP_id() {
		return p_id;
	}

	public String getU_id() {
		return u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public String getTime() {
		return time;
	}

	public String getMsg() {
		return msg;
	}

	public String getP_image_path() {
		return p_image_path;
	}

}
