/*
 * Holds one comment on a help entry as plain String fields, linked to the entry by uh_id and
 * optionally to an earlier comment by uhc_re_uhc_id. Instances are Java-serializable under the
 * fixed serialVersionUID 1L, and changing that number stops previously serialized copies from
 * loading. Neither equals nor hashCode is overridden, so two objects with the same uhc_id still
 * compare unequal.
 */
package com.drarilia.model;

import java.io.Serializable;

/**
 * 助梦留言实体类
 * 
 */
public class HelpCommentModel implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;
	/** 助梦留言编号 **/
	private String uhc_id;
	/** 助梦编号 **/
	private String uh_id;
	/** 评论人编号 **/
	private String u_id;
	/** 评论人昵称 **/
	private String u_name;
	/** 评论人头像路径 **/
	private String u_avatar_path;
	/** 评论内容 **/
	private String uhc_message;
	/** 管理员编号 **/
	private String uhc_re_u_id;
	/** 回复的留言编号 **/
	private String uhc_re_uhc_id;
	/** 评论时间 **/
	private String uhc_created;
	/** 回复人 **/
	private String re_u_name;

	public String getUhc_id() {
		return uhc_id;
	}

	public void setUhc_id(String uhc_id) {
		this.uhc_id = uhc_id;
	}

	public String getUh_id() {
		return uh_id;
	}

	public void setUh_id(String uh_id) {
		this.uh_id = uh_id;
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

	public String getUhc_message() {
		return uhc_message;
	}

	public void setUhc_message(String uhc_message) {
		this.uhc_message = uhc_message;
	}

	public String getUhc_re_u_id() {
		return uhc_re_u_id;
	}

	public void setUhc_re_u_id(String uhc_re_u_id) {
		this.uhc_re_u_id = uhc_re_u_id;
	}

	/**
	 * A comment that answers another stores that comment's uhc_id here, so replies are found by
	 * matching this value against the uhc_id of other entries. The setter stores whatever it is
	 * given, including null.
	 */
	public String getUhc_re_uhc_id() {
		return uhc_re_uhc_id;
	}

	public void setUhc_re_uhc_id(String uhc_re_uhc_id) {
		this.uhc_re_uhc_id = uhc_re_uhc_id;
	}

	public String getUhc_created() {
		return uhc_created;
	}

	public void setUhc_created(String uhc_created) {
		this.uhc_created = uhc_created;
	}

	public String getRe_u_name() {
		return re_u_name;
	}

	public void setRe_u_name(String re_u_name) {
		this.re_u_name = re_u_name;
	}

}
