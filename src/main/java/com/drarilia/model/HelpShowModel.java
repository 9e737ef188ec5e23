/*
 * Bundles one HelpModel with its HelpCommentModel comments and its HelpRobModel list for a single
 * display. Serializing it also serializes the held objects, so every list element must be
 * serializable too. Each setter stores the given reference without copying, and unset parts stay
 * null.
 */
package com.drarilia.model;

import java.io.Serializable;
import java.util.List;

/**
 * 助梦信息实体类
 * 
 */
public class HelpShowModel implements Serializable {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 3853165412988062660L;
	/** 助梦信息 **/
	private HelpModel info;
	/** 助梦留言信息 **/
	private List<HelpCommentModel> comment;
	/** 助梦抢答列表 **/
	private List<HelpRobModel> roblist;

	public HelpModel getInfo() {
		return info;
	}

	public void setInfo(HelpModel info) {
		this.info = info;
	}

	public List<HelpCommentModel> getComment() {
		return comment;
	}

	public void setComment(List<HelpCommentModel> comment) {
		this.comment = comment;
	}

	public List<HelpRobModel> getRoblist() {
		return roblist;
	}

	public void setRoblist(List<HelpRobModel> roblist) {
		this.roblist = roblist;
	}

}
