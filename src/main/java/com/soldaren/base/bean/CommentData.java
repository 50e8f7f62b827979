package com.soldaren.base.bean;

/**
 * 评论（或歌词）数据
 */
public class CommentData {
	public String cid = "";
	public String uid = "";
	public String name = "";
	public String head_url = "";
	public String comment = "";
	public String createtime = "";
	public int upvote;
	public String rid = "";
	public String songname = "";
	public String artist = "";
	// 被回复的评论
	public String tcid = "";
	public String tuid = "";
	public String tname = "";
	public String tcomment = "";
	// 1表示是歌词
	public int islyric;
	public int lyricok;
	public int hasmoreLyric;
	public String catetoryHint = "";
}
