package com.drarilia.model;

/**
 * Adds only a title to LayoutModel. title has package access, so classes in com.drarilia.model can
 * read it directly.
 */
public class PostcardTitleModel extends LayoutModel{
	String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
