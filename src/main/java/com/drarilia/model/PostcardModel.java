/*
 * Carries one postcard with its author, follow and like flags, and its comment, like, spread and
 * share figures, all stored as Strings. It also has a public mutable loadstatus that callers drive
 * through the four state constants; nothing in this class changes it after it starts at NOLOAD.
 * Because loadstatus is not transient, it is serialized along with the data.
 */
package com.drarilia.model;

import java.io.Serializable;

public class PostcardModel implements Serializable{

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 3853165412988062660L;
	/**
	 * The four load states are the ints 0 to 3, but loadstatus accepts any int, so it stays in
	 * that range only while code assigns these constants.
	 */
	public static final int NOLOAD = 0;
	public static final int ISLOAD = 1;
	public static final int LOAD_SUCCESS = 2;
	public static final int LOAD_DEFEAT = 3;
	public int loadstatus = NOLOAD;
	
	
	/**
	 * 明信片ID
	 */
	private String p_id;
	/**
	 * 明信片路径
	 */
	private String p_image_path;
	/**
	 * 明信片时间
	 */
	private String p_time;
	/**
	 * 城市名
	 */
	private String p_city;
	/**
	 * 用户头像路径
	 */
	private String u_avatar_path;
	/**
	 * 用户ID
	 */
	private String u_id;
	/**
	 * 用户名
	 */
	private String u_name;
	/**
	 * 登陆人是否关注此人
	 */
	private String attentionflg;
	/**
	 * 明信片评论数
	 */
	private String commentcount;
	/**
	 * 明信片赞数
	 */
	private String favournum;
	/**
	 * 明信片赞标识
	 */
	private String favourflg;
	/**
	 * 明信片传播距离
	 */
	private String diffdistance;
	/**
	 * 明信片传播人数
	 */
	private String diffcount;
	/**
	 * 分享人数
	 */
	private String sharenum;

	public String getSharenum() {
		return sharenum;
	}

	public void setSharenum(String sharenum) {
		this.sharenum = sharenum;
	}

	/**
	 * Returns the serialization constant, which has the same value as the other model classes use.
	 * Sharing the number has no effect, because each class's serialVersionUID is checked only
	 * against its own serialized form.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getP_image_path() {
		return p_image_path;
	}

	public void setP_image_path(String p_image_path) {
		this.p_image_path = p_image_path;
	}

	public String getP_time() {
		return p_time;
	}

	public void setP_time(String p_time) {
		this.p_time = p_time;
	}

	public String getP_city() {
		return p_city;
	}

	public void setP_city(String p_city) {
		this.p_city = p_city;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public void setU_avatar_path(String u_avatar_path) {
		this.u_avatar_path = u_avatar_path;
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

	public String getAttentionflg() {
		return attentionflg;
	}

	public void setAttentionflg(String attentionflg) {
		this.attentionflg = attentionflg;
	}

	public String getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}

	/**
	 * Counts arrive as text, so updating one means parsing it: a like on a card whose favournum is
	 * "12" becomes "13" through Integer.parseInt, adding one and converting back to a String.
	 */
	public String getFavournum() {
		return favournum;
	}

	public void setFavournum(String favournum) {
		this.favournum = favournum;
	}

	public String getFavourflg() {
		return favourflg;
	}

	public void setFavourflg(String favourflg) {
		this.favourflg = favourflg;
	}

	public String getDiffdistance() {
		return diffdistance;
	}

	public void setDiffdistance(String diffdistance) {
		this.diffdistance = diffdistance;
	}

	public String getDiffcount() {
		return diffcount;
	}

	public void setDiffcount(String diffcount) {
		this.diffcount = diffcount;
	}

}
