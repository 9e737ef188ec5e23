/*
 * Groups one PostcardModel with its PostcardCommentModel comments and its SpreadModel spread
 * records so a single card can be shown. Setters store the given references as they are, so later
 * changes to a passed list show through, and unset parts stay null.
 */
package com.drarilia.model;

import java.io.Serializable;
import java.util.List;

public class PostcardShowModel implements Serializable{

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 3853165412988062660L;
	/**
	 * 明信片信息
	 */
	private PostcardModel cardinfo;
	/**
	 * 明信片留言信息
	 */
	private List<PostcardCommentModel> commentlist;
	/**
	 * 明信片传播信息
	 */
	private List<SpreadModel> diffinfo;
	public PostcardModel getCardinfo() {
		return cardinfo;
	}
	public void setCardinfo(PostcardModel cardinfo) {
		this.cardinfo = cardinfo;
	}
	public List<PostcardCommentModel> getCommentlist() {
		return commentlist;
	}
	public void setCommentlist(List<PostcardCommentModel> commentlist) {
		this.commentlist = commentlist;
	}
	public List<SpreadModel> getDiffinfo() {
		return diffinfo;
	}
	public void setDiffinfo(List<SpreadModel> diffinfo) {
		this.diffinfo = diffinfo;
	}
	

}
