/*
 * The pixel position of one grid item relative to the grid's top-left corner. bottom is stored on
 * its own, so the item's height is bottom minus top.
 */
package com.drarilia.model;

/**
 * 照片网格中一项（标题或照片）的位置：相对网格顶部和左边的像素值
 * 
 */
public class LayoutModel {
	/** 顶部位置 **/
	private int top;
	/** 左边位置 **/
	private int left;
	/** 底部位置 **/
	private int bottom;

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

}
