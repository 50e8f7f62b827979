package com.soldaren.util;

import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ChatData;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.MessageData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.log.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 解析列表xml：服务器返回的列表和本地缓存的列表文件格式相同。
 * 根节点list的属性（hasmore, area, baseurl, page, sig, localsig, expire, hasletters）为列表属性，
 * 子节点ring/video、artist、collect、user、comment为列表项，fade为收藏铃声的rid替换（rid -> fadeRid）。
 */
public class ListContentParser {
	private static final String TAG = "ListContentParser";

	/**
	 * 解析列表文件，失败返回null
	 */
	public static ListContent parse(String filePath) {
		try {
			return parse(new FileInputStream(filePath));
		} catch (IOException e) {
			Logger.logException(e);
			return null;
		}
	}

	/**
	 * 解析列表，失败返回null
	 */
	public static ListContent parse(InputStream in) {
		return parseXml(in, null, null, false, false, false);
	}

	/**
	 * 解析用户自制铃声列表：ring节点读成MakeRingData（另有makeDate、makeType、upload、localPath属性，与UserMakeRingList写入的相同）
	 */
	public static ListContent<MakeRingData> parseMakeRingList(InputStream in) {
		return parseXml(in, null, null, false, false, true);
	}

	/**
	 * 解析列表，rid在localFilter或videoFilter中的铃声被过滤掉
	 */
	public static ListContent<RingData> parseFilteredRingList(InputStream in, HashSet<String> localFilter,
			HashSet<String> videoFilter) {
		return parseXml(in, localFilter, videoFilter, false, false, false);
	}

	/**
	 * 解析评论列表。只有第一页（isMore为false）且parseHot时才解析hot节点下的热门评论，
	 * 热门评论排在最前，条数记入hotCommentNum。
	 */
	public static ListContent<CommentData> parseCommentList(InputStream in, boolean isMore, boolean parseHot) {
		return parseXml(in, null, null, true, !isMore && parseHot, false);
	}

	/**
	 * 解析用户信息（第一个user节点），失败返回null
	 */
	public static UserData parseUserData(String xml) {
		if (StringUtils.isEmpty(xml)) {
			return null;
		}
		ListContent list = parse(new ByteArrayInputStream(xml.getBytes()));
		if (list == null || list.data.isEmpty() || !(list.data.get(0) instanceof UserData)) {
			return null;
		}
		return (UserData) list.data.get(0);
	}

	/**
	 * 解析私信列表（chat节点），失败返回null
	 */
	public static ArrayList<ChatData> parseChatList(String xml) {
		if (StringUtils.isEmpty(xml)) {
			return null;
		}
		ListContent list = parse(new ByteArrayInputStream(xml.getBytes()));
		if (list == null) {
			return null;
		}
		ArrayList<ChatData> chats = new ArrayList<ChatData>();
		for (Object o : list.data) {
			if (o instanceof ChatData) {
				chats.add((ChatData) o);
			}
		}
		return chats;
	}

	/**
	 * 解析关注动态：json {"hasmore":1, "list":[MessageData...]}，与ConcernFeedCache写入的格式相同
	 */
	public static ListContent<MessageData> parseMessageList(InputStream in) {
		try {
			JsonElement root = new JsonParser().parse(new InputStreamReader(in, "UTF-8"));
			if (root == null || !root.isJsonObject()) {
				return null;
			}
			JsonObject obj = root.getAsJsonObject();
			ListContent<MessageData> content = new ListContent<MessageData>();
			if (obj.has("hasmore")) {
				content.hasMore = "1".equals(obj.get("hasmore").getAsString())
						|| "true".equals(obj.get("hasmore").getAsString());
			}
			if (obj.has("list") && obj.get("list").isJsonArray()) {
				Gson gson = new Gson();
				JsonArray array = obj.getAsJsonArray("list");
				for (JsonElement e : array) {
					content.data.add(gson.fromJson(e, MessageData.class));
				}
			}
			return content;
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		} finally {
			close(in);
		}
	}

	private static ListContent parseXml(InputStream in, HashSet<String> localFilter, HashSet<String> videoFilter,
			boolean commentList, boolean parseHot, boolean makeRing) {
		if (in == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			ListContent content = null;
			boolean inHot = false;
			int hotNum = 0;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (content == null) {
						// 根节点
						content = new ListContent();
						readListAttrs(parser, content);
					} else if ("hot".equals(tag)) {
						inHot = true;
					} else if (inHot && commentList && !parseHot) {
						// 不需要热门评论
					} else if ("ring".equals(tag) || "video".equals(tag)) {
						RingData ring = readRing(parser, content.baseURL, makeRing ? readMakeRing(parser) : new RingData());
						if ((localFilter == null || !localFilter.contains(ring.rid))
								&& (videoFilter == null || !videoFilter.contains(ring.rid))) {
							content.data.add(ring);
						}
					} else if ("comment".equals(tag)) {
						content.data.add(readComment(parser));
						if (inHot) {
							hotNum++;
						}
					} else if ("artist".equals(tag)) {
						content.data.add(readArtist(parser));
					} else if ("collect".equals(tag)) {
						content.data.add(readCollect(parser));
					} else if ("user".equals(tag)) {
						content.data.add(readUser(parser));
					} else if ("chat".equals(tag)) {
						ChatData chat = new ChatData();
						chat.date = attr(parser, "date", chat.date);
						content.data.add(chat);
					} else if ("fade".equals(tag)) {
						String rid = parser.getAttributeValue(null, "rid");
						String fadeRid = parser.getAttributeValue(null, "fadeRid");
						if (rid != null && fadeRid != null) {
							content.fadeRidMap.put(rid, fadeRid);
						}
					}
				} else if (event == XmlPullParser.END_TAG && "hot".equals(parser.getName())) {
					inHot = false;
				}
				event = parser.next();
			}
			if (content != null && commentList) {
				content.hotCommentNum = hotNum;
			}
			return content;
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		} finally {
			close(in);
		}
	}

	private static void readListAttrs(XmlPullParser parser, ListContent content) {
		content.hasMore = bool(parser, "hasmore", false);
		content.area = bool(parser, "area", false);
		content.baseURL = attr(parser, "baseurl", content.baseURL);
		content.page = NumberParser.parseInt(parser.getAttributeValue(null, "page"), 0);
		content.sig = attr(parser, "sig", content.sig);
		content.localSig = attr(parser, "localsig", content.localSig);
		content.expire = NumberParser.parseInt(parser.getAttributeValue(null, "expire"), -1);
		content.hasLetters = bool(parser, "hasletters", false);
	}

	private static MakeRingData readMakeRing(XmlPullParser p) {
		MakeRingData ring = new MakeRingData();
		ring.localPath = attr(p, "localPath", ring.localPath);
		ring.makeDate = attr(p, "makeDate", ring.makeDate);
		ring.makeType = num(p, "makeType", ring.makeType);
		ring.upload = num(p, "upload", ring.upload);
		return ring;
	}

	private static RingData readRing(XmlPullParser p, String baseURL, RingData rd) {
		rd.setBaseUrl(baseURL);
		rd.name = attr(p, "name", rd.name);
		rd.artist = attr(p, "artist", rd.artist);
		rd.uid = attr(p, "uid", rd.uid);
		rd.duration = num(p, "duration", rd.duration);
		rd.score = (int) dbl(p, "score", rd.score);
		rd.playcnt = num(p, "playcnt", rd.playcnt);
		rd.rid = attr(p, "rid", rd.rid);
		rd.baiduURL = attr(p, "bdurl", rd.baiduURL);
		rd.setHighAACBitrate(num(p, "hbr", 0));
		rd.setHighAACURL(attr(p, "hurl", ""));
		rd.setLowAACBitrate(num(p, "lbr", 0));
		rd.setLowAACURL(attr(p, "lurl", ""));
		rd.setMp3Bitrate(num(p, "mp3br", 0));
		rd.setMp3URL(attr(p, "mp3url", ""));
		rd.isNew = num(p, "isnew", rd.isNew);
		rd.cid = attr(p, "cid", rd.cid);
		rd.valid = attr(p, "valid", rd.valid);
		rd.hasmedia = num(p, "hasmedia", rd.hasmedia);
		rd.singerId = attr(p, "singerId", rd.singerId);
		rd.price = num(p, "price", rd.price);
		rd.ctcid = attr(p, "ctcid", rd.ctcid);
		rd.ctvalid = attr(p, "ctvalid", rd.ctvalid);
		rd.cthasmedia = num(p, "cthasmedia", rd.cthasmedia);
		rd.ctprice = num(p, "ctprice", rd.ctprice);
		rd.ctVip = num(p, "ctvip", rd.ctVip);
		rd.ctWavUrl = attr(p, "wavurl", rd.ctWavUrl);
		rd.cuvip = num(p, "cuvip", rd.cuvip);
		rd.cuftp = attr(p, "cuftp", rd.cuftp);
		rd.cucid = attr(p, "cucid", rd.cucid);
		rd.cusid = attr(p, "cusid", rd.cusid);
		rd.cuurl = attr(p, "cuurl", rd.cuurl);
		rd.cuvalid = attr(p, "cuvalid", rd.cuvalid);
		rd.hasshow = num(p, "hasshow", rd.hasshow);
		rd.isHot = num(p, "ishot", rd.isHot);
		rd.userHead = attr(p, "head_url", rd.userHead);
		rd.commentNum = num(p, "comment_num", rd.commentNum);
		rd.date = attr(p, "date", rd.date);
		rd.lyric = num(p, "lyric", rd.lyric);
		rd.vkey = attr(p, "vkey", rd.vkey);
		rd.vurl = attr(p, "video_url", rd.vurl);
		rd.vmd5 = attr(p, "vmd5", rd.vmd5);
		rd.coverUrl = attr(p, "cover_url", rd.coverUrl);
		rd.cate = attr(p, "cate", rd.cate);
		rd.newOrHot = attr(p, "listid", rd.newOrHot);
		rd.info = attr(p, "info", rd.info);
		rd.setAspect(dbl(p, "aspect", rd.getAspect()));
		return rd;
	}

	private static CommentData readComment(XmlPullParser p) {
		CommentData c = new CommentData();
		c.cid = attr(p, "cid", c.cid);
		c.uid = attr(p, "uid", c.uid);
		c.name = attr(p, "name", c.name);
		c.head_url = attr(p, "head_url", c.head_url);
		c.comment = attr(p, "comment", c.comment);
		c.createtime = attr(p, "createtime", c.createtime);
		c.upvote = num(p, "upvote", c.upvote);
		c.rid = attr(p, "rid", c.rid);
		c.songname = attr(p, "songname", c.songname);
		c.artist = attr(p, "artist", c.artist);
		c.tcid = attr(p, "tcid", c.tcid);
		c.tuid = attr(p, "tuid", c.tuid);
		c.tname = attr(p, "tname", c.tname);
		c.tcomment = attr(p, "tcomment", c.tcomment);
		c.islyric = num(p, "islyric", c.islyric);
		c.lyricok = num(p, "lyricok", c.lyricok);
		c.hasmoreLyric = num(p, "hasmorelyric", c.hasmoreLyric);
		return c;
	}

	// 与ArtistListCache写入的属性相同
	private static ArtistData readArtist(XmlPullParser p) {
		ArtistData a = new ArtistData();
		a.id = attr(p, "id", a.id);
		a.name = attr(p, "name", a.name);
		a.work = attr(p, "work", a.work);
		a.isNew = bool(p, "isnew", false);
		a.pic = attr(p, "pic", a.pic);
		a.sale = attr(p, "sale", a.sale);
		return a;
	}

	// 与CollectCache、UserCollectRingList写入的属性相同
	private static CollectData readCollect(XmlPullParser p) {
		CollectData c = new CollectData();
		c.id = attr(p, "id", c.id);
		c.title = attr(p, "title", c.title);
		c.content = attr(p, "content", c.content);
		c.artist = attr(p, "artist", c.artist);
		c.time = attr(p, "time", c.time);
		c.pic = attr(p, "pic", c.pic);
		c.isNew = bool(p, "isnew", false);
		c.favNum = attr(p, "fav", c.favNum);
		return c;
	}

	private static UserData readUser(XmlPullParser p) {
		UserData u = new UserData();
		u.uid = attr(p, "uid", u.uid);
		u.userName = attr(p, "username", u.userName);
		u.headUrl = attr(p, "headurl", u.headUrl);
		u.sex = attr(p, "sex", u.sex);
		u.bgurl = attr(p, "bgurl", u.bgurl);
		u.intro = attr(p, "intro", u.intro);
		u.ddid = attr(p, "ddid", u.ddid);
		u.ringsNum = num(p, "ringsnum", u.ringsNum);
		u.followerNum = num(p, "followernum", u.followerNum);
		u.followingNum = num(p, "followingnum", u.followingNum);
		u.isSuperUser = num(p, "issuperuser", u.isSuperUser);
		u.uploadEnable = num(p, "uploadenable", u.uploadEnable);
		u.followed = bool(p, "followed", u.followed);
		u.illegal = num(p, "illegal", u.illegal);
		u.followings = attr(p, "followings", u.followings);
		return u;
	}

	private static String attr(XmlPullParser p, String name, String def) {
		String value = p.getAttributeValue(null, name);
		return value != null ? value : def;
	}

	private static int num(XmlPullParser p, String name, int def) {
		return NumberParser.parseInt(p.getAttributeValue(null, name), def);
	}

	private static double dbl(XmlPullParser p, String name, double def) {
		String value = p.getAttributeValue(null, name);
		if (value == null) {
			return def;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// "true"或"1"为真
	private static boolean bool(XmlPullParser p, String name, boolean def) {
		String value = p.getAttributeValue(null, name);
		if (value == null) {
			return def;
		}
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
