/*
 * Holds one comment (avatar key, nickname, content and creation time), all strings with plain
 * accessors.
 */
package com.rallerel.tazai.vo;

/**
 * 评论条目
 */
public class DiscussItem {
	private String avatar_key;
	private String nickname;
	private String content;
	/**
	 * Kept as a string, unlike CheckinDiscussItem's int create_time. This class defines no
	 * ordering, so sorting by time would need the text parsed first.
	 */
	private String create_time;

	public String getAvatar_key() {
		return avatar_key;
	}

	public void setAvatar_key(String avatar_key) {
		this.avatar_key = avatar_key;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
