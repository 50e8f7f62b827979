/*
 * Carries one ringtone or video item for lists and playback, and passes it between Android
 * components as a Parcelable. The playback getters build full addresses by putting the host that
 * DnsDetector currently reports in front of stored relative paths, so their result depends on that
 * detector at call time. The CREATOR and writeToParcel must handle the same fields in the same
 * order. Fields outside that sequence, such as the mp3 path, localPath, aspect and info, return to
 * their initial values after a parcel round trip, while copy() carries most of them.
 */
package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.soldaren.util.DnsDetector;
import com.soldaren.util.StringUtils;

/**
 * 铃声数据类。角色：model
 */
public class RingData implements Parcelable {
	// 铃声名称
	public String name = "";
	// 歌手名称
	public String artist = "";
	// 铃声id
	public String rid = "";
	// 百度铃声url
	public String baiduURL = "";
	// 铃声评分
	public int score;
	// 铃声时长
	public int duration;
	// 铃声的播放次数
	public int playcnt;

	/**
	 * Stored by setBaseUrl and copied by copy(), but getBaseUrl() builds its prefix from the CDN
	 * host and does not read this field.
	 */
	private String baseUrl = "";

	/**
	 * Relative low-quality AAC path; hasAACUrl() only counts it when lowAACBitrate is above zero.
	 */
	private String lowAACURL = "";
	private int lowAACBitrate;

	private String highAACURL = "";
	private int highAACBitrate;

	/**
	 * Relative mp3 path; it is not written to the Parcel, so a parcelled instance has it empty and
	 * hasMP3Url() then returns false.
	 */
	private String mp3URL = "";
	private int mp3Bitrate;

	public String localPath = "";

	public String cid = "";
	public String valid = "";
	public int price = 0;
	public int hasmedia = 1;
	public String singerId = "";

	public int isNew;// 是否新铃声
	public String ctcid = "";
	public int cthasmedia = 0;
	public String ctvalid = "";
	public int ctprice; // 变量int类型
	public int ctVip;
	public String ctWavUrl = "";
	public int cuvip; // 变量int类型
	public String cuftp = "";
	public String cucid = "";
	public String cusid = "";
	public String cuvalid = "";
	public String cuurl = "";

	public int hasshow = 0;

	public String uid = ""; // 上传者的id

	public int isHot = 0;

	/** 用于用户上传，缓存用户头像 * */
	public String userHead = "";

	/** 用于用户上传，保存评论数量 **/
	public int commentNum = 0;

	public String date = "";

	public int lyric;
	public double aspect;// 视频高宽比

	/**
	 * Fallback that getPlayHighAACUrl() returns only when highAACURL is empty, used exactly as
	 * given with no host prefix.
	 */
	private String playHighAACURL = "";

	// 视频相关
	public String vkey = "";
	public String vurl = "";
	public String vmd5 = "";
	public String coverUrl = "";

	public String ddid = "";

	// 分类
	public String cate = "";

	// 是否是新的视频，还是热门的
	public String newOrHot = "";

	// 视频简介
	public String info = "";

	private String proxyUrl;

	/**
	 * Reads values in exactly the order writeToParcel writes them into a fresh instance, so unread
	 * fields keep their initial values; a new field must be added at the same position in both
	 * places.
	 */
	public static final Parcelable.Creator<RingData> CREATOR = new Parcelable.Creator<RingData>() {
		public RingData createFromParcel(Parcel in) {
			RingData data = new RingData();
			data.name = in.readString();
			data.artist = in.readString();
			data.rid = in.readString();
			data.baiduURL = in.readString();
			data.score = in.readInt();
			data.duration = in.readInt();
			data.playcnt = in.readInt();
			data.lowAACURL = in.readString();
			data.lowAACBitrate = in.readInt();
			data.highAACURL = in.readString();
			data.highAACBitrate = in.readInt();
			data.cid = in.readString();
			data.valid = in.readString();
			data.price = in.readInt();
			data.hasmedia = in.readInt();
			data.singerId = in.readString();
			data.isNew = in.readInt();
			data.ctcid = in.readString();
			data.ctvalid = in.readString();
			data.ctprice = in.readInt();
			data.cthasmedia = in.readInt();
			data.ctVip = in.readInt();
			data.ctWavUrl = in.readString();
			data.cuvip = in.readInt();
			data.cuftp = in.readString();
			data.cucid = in.readString();
			data.cusid = in.readString();
			data.cuvalid = in.readString();
			data.cuurl = in.readString();
			data.hasshow = in.readInt();
			data.uid = in.readString();
			data.isHot = in.readInt();
			data.userHead = in.readString();
			data.commentNum = in.readInt();
			data.date = in.readString();
			data.lyric = in.readInt();
			data.vkey = in.readString();
			data.vurl = in.readString();
			data.vmd5 = in.readString();
			data.coverUrl = in.readString();

			return data;
		}

		public RingData[] newArray(int size) {
			return new RingData[size];
		}
	};

	public RingData() {

	}

	/**
	 * Field-by-field copy into a new instance, including the private URL and bitrate fields the
	 * Parcel skips; newOrHot and proxyUrl stay at their defaults in the result.
	 */
	public RingData copy() {
		RingData aData = new RingData();
		aData.name = name;
		aData.nameAlpha = nameAlpha;
		aData.artist = artist;
		aData.rid = rid;
		aData.baiduURL = baiduURL;
		aData.score = score;
		aData.uid = uid;
		aData.userHead = userHead;
		aData.duration = duration;
		aData.playcnt = playcnt;
		aData.baseUrl = baseUrl;

		aData.lowAACURL = lowAACURL;
		aData.lowAACBitrate = lowAACBitrate;

		aData.highAACURL = highAACURL;
		aData.highAACBitrate = highAACBitrate;

		aData.mp3URL = mp3URL;
		aData.mp3Bitrate = mp3Bitrate;

		aData.playHighAACURL = playHighAACURL;
		aData.isNew = isNew;
		aData.localPath = localPath;

		aData.cid = cid;
		aData.valid = valid;
		aData.price = price;
		aData.hasmedia = hasmedia;
		aData.singerId = singerId;

		aData.ctcid = ctcid;
		aData.ctvalid = ctvalid;
		aData.ctprice = ctprice;
		aData.cthasmedia = cthasmedia;
		aData.ctVip = ctVip;
		aData.ctWavUrl = ctWavUrl;

		aData.cuvip = cuvip;
		aData.cuftp = cuftp;
		aData.cucid = cucid;
		aData.cuvalid = cuvalid;
		aData.cusid = cusid;
		aData.cuurl = cuurl;

		aData.hasshow = hasshow;

		aData.isHot = isHot;
		aData.commentNum = commentNum;
		aData.date = date;

		aData.lyric = lyric;

		aData.vkey = vkey;
		aData.vurl = vurl;
		aData.vmd5 = vmd5;
		aData.coverUrl = coverUrl;
		aData.ddid = ddid;
		aData.cate = cate;
		aData.info = info;
		aData.aspect = aspect;
		return aData;
	}

	/**
	 * Built anew on each call from the active CDN host, so two calls can give different prefixes;
	 * stored paths are appended to it as they are.
	 */
	public String getBaseUrl() {
		return "http://" + DnsDetector.getInstance().getActiveCdnHost();
	}

	public String getVideoCoverUrl() {
		if (StringUtils.isEmpty(coverUrl)) {
			return coverUrl;
		} else {
			return getBaseUrl() + coverUrl;
		}
	}

	public String getVideoUrl() {
		if (StringUtils.isEmpty(vurl)) {
			return vurl;
		} else {
			// Values starting with "http", which also matches "https", or with "file" are taken as
			// complete and returned as is; anything else is treated as relative to the CDN host.
			if (vurl.startsWith("http") || vurl.startsWith("file")) {
				return vurl;
			} else {
				return getBaseUrl() + vurl;
			}
		}
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Prefers the relative highAACURL; when that is empty it falls back to the value from
	 * setPlayHighAACURL, which may itself be empty.
	 */
	public String getPlayHighAACUrl() {
		if (StringUtils.isEmpty(highAACURL)) {
			return playHighAACURL;
		} else {
			return getBaseUrl() + highAACURL;
		}
	}

	public void setPlayHighAACURL(String url) {
		playHighAACURL = url;
	}

	public String getHighAACURL() {
		return highAACURL;
	}

	public void setHighAACURL(String url) {
		highAACURL = url;
	}

	public void setHighAACBitrate(int bitrate) {
		highAACBitrate = bitrate;
	}

	public int getHighAACBitrate() {
		return highAACBitrate;
	}

	/**
	 * No empty check here: an empty lowAACURL yields just the host prefix, and the same holds for
	 * getPlayMp3Url() with an empty mp3URL.
	 */
	public String getPlayLowAACURL() {
		return getBaseUrl() + lowAACURL;
	}

	public String getLowAACURL() {
		return lowAACURL;
	}

	public void setLowAACURL(String url) {
		lowAACURL = url;
	}

	public void setLowAACBitrate(int bitrate) {
		lowAACBitrate = bitrate;
	}

	public int getLowAACBitrate() {
		return lowAACBitrate;
	}

	public String getPlayMp3Url() {
		return getBaseUrl() + mp3URL;
	}

	public String getMp3URL() {
		return mp3URL;
	}

	public void setMp3URL(String url) {
		mp3URL = url;
	}

	public void setMp3Bitrate(int bitrate) {
		mp3Bitrate = bitrate;
	}

	public int getMp3Bitrate() {
		return mp3Bitrate;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String id) {
		this.uid = id;
	}

	public String nameAlpha= ""; //歌曲名称拼音
	public void setProxyUrl(String url) {
		proxyUrl = url;
	}

	public String getProxyUrl() {
		return proxyUrl;
	}

	public void setAspect(double aspect) {
		this.aspect = aspect;
	}

	public double getAspect(){
		return this.aspect;
	}

	/**
	 * Needs both a non-empty path and a positive bitrate; a path with bitrate 0 counts as absent.
	 */
	public boolean hasMP3Url() {
		return !TextUtils.isEmpty(mp3URL) && mp3Bitrate > 0;
	}

	/**
	 * Checks the high-quality pair first, then the low-quality pair; true if either has a
	 * non-empty path and a bitrate above zero.
	 */
	public boolean hasAACUrl() {
		if (!TextUtils.isEmpty(highAACURL) && highAACBitrate > 0) {
			return true;
		}
		
		if (!TextUtils.isEmpty(lowAACURL) && lowAACBitrate > 0) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("name: ").append(name);
		sb.append(", artist: ").append(artist);
		sb.append(", uid:").append(uid);
		sb.append(", rid: ").append(rid);
		sb.append(", duration: ").append(duration);
		sb.append(", score: ").append(score);
		sb.append(", playcnt: ").append(playcnt);

		return sb.toString();
	}

	/**
	 * Parses rid as a decimal int: an empty rid maps to 0, and a non-numeric one such as "abc"
	 * prints the stack trace and also yields 0, so 0 cannot tell a bad id from id 0.
	 */
	public int getRid() {
		int iRid = 0;
		String strId = rid;

		try {
			if (strId.equals(""))
				strId = "0";
			iRid = Integer.valueOf(strId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (cid.equals("") || iRid <= 900000000) {
			;
		} else {
			;
		}

		return iRid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This sequence is the parcel layout read back by CREATOR; baseUrl, mp3URL, mp3Bitrate,
	 * localPath, playHighAACURL, nameAlpha, aspect, ddid, cate, newOrHot, info and proxyUrl are
	 * not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(artist);
		dest.writeString(rid);
		dest.writeString(baiduURL);
		dest.writeInt(score);
		dest.writeInt(duration);
		dest.writeInt(playcnt);
		dest.writeString(lowAACURL);
		dest.writeInt(lowAACBitrate);
		dest.writeString(highAACURL);
		dest.writeInt(highAACBitrate);
		dest.writeString(cid);
		dest.writeString(valid);
		dest.writeInt(price);
		dest.writeInt(hasmedia);
		dest.writeString(singerId);
		dest.writeInt(isNew);
		dest.writeString(ctcid);
		dest.writeString(ctvalid);
		dest.writeInt(ctprice);
		dest.writeInt(cthasmedia);
		dest.writeInt(ctVip);
		dest.writeString(ctWavUrl);
		dest.writeInt(cuvip);
		dest.writeString(cuftp);
		dest.writeString(cucid);
		dest.writeString(cusid);
		dest.writeString(cuvalid);
		dest.writeString(cuurl);
		dest.writeInt(hasshow);
		dest.writeString(uid);
		dest.writeInt(isHot);
		dest.writeString(userHead);
		dest.writeInt(commentNum);
		dest.writeString(date);
		dest.writeInt(lyric);

		dest.writeString(vkey);
		dest.writeString(vurl);
		dest.writeString(vmd5);
		dest.writeString(coverUrl);
	}

}
