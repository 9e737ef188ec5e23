/*
 * One row of a follow list. The id, nickname, avatar path and dream have no setters; flg, the
 * follow flag where "1" means followed, is the only field that can be set.
 */
package com.drarilia.model;

/**
 * 关注实体类
 * 
 */
public class AttentionModel {
	/** 用户编号 **/
	private String u_id;
	/** 用户昵称 **/
	private String u_name;
	/** 用户头像路径 **/
	private String u_avatar_path;
	/** 用户梦想 **/
	private String u_dream;
	/** 关注标志，1为已关注 **/
	private String flg;

	public String getU_id() {
		return u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public String getU_dream() {
		return u_dream;
	}

	public String getFlg() {
		return flg;
	}

	public void setFlg(String flg) {
		this.flg = flg;
	}

}
