/*
 * Holds four strings for a recommended app (title, description, image and link), each with a
 * getter and setter and no checks. RAbout.Data carries a list of these.
 */
package com.rallerel.tazai.vo;

/**
 * 推荐应用
 */
public class AppRec {
	private String title;
	private String desc;
	private String img;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
