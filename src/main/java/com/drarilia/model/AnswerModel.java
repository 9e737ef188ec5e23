/*
 * One grabber's row in a reward split. The id, nickname and avatar path have no setters here;
 * prize, a percentage, is the only field that can be changed.
 */
package com.drarilia.model;

/**
 * 助梦抢单人（分配奖励）实体类
 * 
 */
public class AnswerModel {
	/** 抢单人编号 **/
	private String u_id;
	/** 抢单人昵称 **/
	private String u_name;
	/** 抢单人头像路径 **/
	private String u_avatar_path;
	/** 分得奖励的百分比 **/
	private int prize;

	public String getU_id() {
		return u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public int getPrize() {
		return prize;
	}

	public void setPrize(int prize) {
		this.prize = prize;
	}

}
