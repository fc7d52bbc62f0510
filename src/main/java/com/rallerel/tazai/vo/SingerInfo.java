/*
 * Public-field record for one voting entry, with a toString that lists all six fields.
 */
package com.rallerel.tazai.vo;

public class SingerInfo{
    public int singer_id;
    public String title;
    public String desc;
    public String image_url;
    public String video_url;
    /** 0:未投票;1:已投票 */
    public int has_voted;
    
    @Override
    public String toString() {
	// String concatenation prints unset fields as the text null, so this method does not throw on
	// null strings.
	return "SingerInfo [singer_id=" + singer_id + ", title=" + title + ", desc=" + desc + ", image_url=" + image_url
		+ ", video_url=" + video_url + ", has_voted=" + has_voted + "]";
    }
}
