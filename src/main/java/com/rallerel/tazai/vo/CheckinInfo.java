/*
 * Holds a single public title string, read and written directly with no accessors.
 */
package com.rallerel.tazai.vo;

/**
 * 吐槽话题
 */
public class CheckinInfo {
	public String title;
}
