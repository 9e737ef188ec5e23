/*
 * One comment on a postcard, and optionally the comment it replies to. pc_re_u_id and pc_re_pc_id
 * name the user and the comment replied to, and re_u_name is that user's nickname. Every field has
 * a plain getter and setter, and pc_created is a time in seconds held as a string.
 */
package com.drarilia.model;

import java.io.Serializable;

/**
 * 明信片留言实体类
 * 
 */
public class PostcardCommentModel implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;
	/** 明信片编号 **/
	private String p_id;
	/** 留言编号 **/
	private String pc_id;
	/** 留言内容 **/
	private String pc_message;
	/** 被回复人编号 **/
	private String pc_re_u_id;
	/** 回复的留言编号 **/
	private String pc_re_pc_id;
	/** 评论人编号 **/
	private String u_id;
	/** 评论人昵称 **/
	private String u_name;
	/** 评论人头像路径 **/
	private String u_avatar_path;
	/** 评论时间（秒） **/
	private String pc_created;
	/** 被回复人昵称 **/
	private String re_u_name;

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getPc_id() {
		return pc_id;
	}

	public void setPc_id(String pc_id) {
		this.pc_id = pc_id;
	}

	public String getPc_message() {
		return pc_message;
	}

	public void setPc_message(String pc_message) {
		this.pc_message = pc_message;
	}

	public String getPc_re_u_id() {
		return pc_re_u_id;
	}

	/**
	 * The three reply fields are set on their own; set pc_re_u_id, pc_re_pc_id and re_u_name
	 * together so they describe the same reply target.
	 */
	public void setPc_re_u_id(String pc_re_u_id) {
		this.pc_re_u_id = pc_re_u_id;
	}

	public String getPc_re_pc_id() {
		return pc_re_pc_id;
	}

	public void setPc_re_pc_id(String pc_re_pc_id) {
		this.pc_re_pc_id = pc_re_pc_id;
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

	public String getPc_created() {
		return pc_created;
	}

	/**
	 * The value is in seconds, not milliseconds; CommonAndroid's formatters multiply by 1000, so a
	 * value already in milliseconds would come out a thousand times too far ahead.
	 */
	public void setPc_created(String pc_created) {
		this.pc_created = pc_created;
	}

	public String getRe_u_name() {
		return re_u_name;
	}

	public void setRe_u_name(String re_u_name) {
		this.re_u_name = re_u_name;
	}

}
