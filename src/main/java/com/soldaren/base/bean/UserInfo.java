/*
 * Holds the signed-in user's profile, login and membership state, plus in-memory sets of
 * favourited and watched video keys. Status, login type, VIP and cailing values are plain ints
 * compared against the constants at the end of the class, and the boolean helpers combine them;
 * for example isVip() also needs the logged-in status. Only setPhoneNum writes through to
 * preferences; every other setter changes memory only.
 */
package com.soldaren.base.bean;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;

import java.util.HashSet;

public class UserInfo {
	private String unionid = ""; // unionid
	private String uid = ""; // uid
	private String ddid = ""; // 多多id
	private String userName = ""; // 用户名
	private String headPic = ""; // 头像地址
	private String nickName = ""; // 用户昵称
	private String phoneNum = ""; // 手机号
	private String followings = ""; // 关注的人的id,以;分隔

	private int followNum; // 关注的人的个数
	private int fansNum; // 粉丝人数

	/**
	 * Codes 1 to 5 match the login_type_* constants, and getLoginTypeStr() turns them into short
	 * names.
	 */
	private int loginType; // 登陆类型
	/**
	 * Starts at 0, which matches none of the login_status_* constants, so isLogin() is false until
	 * a status is set.
	 */
	private int loginStatus; // 登录状态
	private int isSuperuser;// 是否超级用户
	private int vipType; // vip会员类型
	private int cailingType; // 彩铃的类型
	private int uploadEnable = 0; // 是否允许上传

	/** 缓存用户喜欢的视频* */
	private HashSet<String> favVideoList = new HashSet<String>();
	/** 缓存用户看过的视频列表 * */
	private HashSet<String> watchedVideoSet = new HashSet<String>();

	public void setFollowings(String followings) {
		this.followings = followings;
	}

	public String getFollowings() {
		return followings;
	}

	public void setFansNum(int num) {
		fansNum = num;
	}

	public void setFollowNum(int num) {
		followNum = num;
	}

	public int getFansNum() {
		return fansNum;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setDDid(String ddid) {
		this.ddid = ddid;
	}

	public void setUploadEnable(int b) {
		uploadEnable = b;
	}

	public int getUploadEnable() {
		return uploadEnable;
	}

	public String getDDid() {
		return ddid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUnionId(String unionId) {
		this.unionid = unionId;
	}

	public String getUnionId() {
		return this.unionid;
	}

	/**
	 * Falls back to the phone number when no user name is set, so an account with only a phone
	 * number still shows something; both may be empty.
	 */
	public String getUserName() {
		if (StringUtils.isEmpty(userName)) {
			return phoneNum;
		} else {
			return userName;
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadPic() {
		return this.headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getLoginType() {
		return loginType;
	}

	/**
	 * Any code outside 1 to 5, including the initial 0, gives an empty string.
	 */
	public String getLoginTypeStr() {
		String ret = "";
		switch (loginType) {
		case 1:
			ret = "phone";
			break;
		case 2:
			ret = "qq";
			break;
		case 3:
			ret = "weibo";
			break;
		case 4:
			ret = "renren";
			break;
		case 5:
			ret = "weixin";
			break;
		default:
			break;
		}
		return ret;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public int getCailingType() {
		return cailingType;
	}

	public void setCailingType(int type) {
		this.cailingType = type;
	}

	public boolean isLogin() {
		return loginStatus == login_status_login;
	}

	public void setIsSuperuser(int isSuperuser) {
		this.isSuperuser = isSuperuser;
	}

	public boolean isSuperUser() {
		return isSuperuser == 1;
	}

	/**
	 * Needs both a non-zero VIP type and the logged-in status, so a VIP type that is still set
	 * after logout reads as not VIP.
	 */
	public boolean isVip() {
		return (vipType != vip_type_none) && isLogin();
	}

	/**
	 * Compared against vip_type_none (0) and cailing_type_unknow (-1): cailingType 0, which is the
	 * initial value, or -1 gives false, while 1 to 3 give true.
	 */
	public boolean isCailingUser() {
		return cailingType != UserInfo.vip_type_none
				&& cailingType != UserInfo.cailing_type_unknow;
	}

	/**
	 * Saves the number to preferences under "pref_phone_num" through PrefsUtils, using RingDDApp's
	 * context, before updating the field.
	 */
	public void setPhoneNum(String number) {
		PrefsUtils.putStringApply(RingDDApp.getContext(),
				"pref_phone_num", number);
		phoneNum = number;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public boolean isVideoFavorited(String vkey) {
		return favVideoList.contains(vkey);
	}

	public void addVideoFavorite(String vkey) {
		favVideoList.add(vkey);
	}

	public void clearVideoFavorite() {
		favVideoList.clear();
	}

	/**
	 * Removes the key only when it is present; an absent key leaves the set unchanged.
	 */
	public void delVideoFavorite(String vkey) {
		if (favVideoList.contains(vkey)) {
			favVideoList.remove(vkey);
		}
	}

	public void addVideoWatched(String vkey) {
		watchedVideoSet.add(vkey);
	}

	public boolean isVideoWatched(String vkey) {
		return watchedVideoSet.contains(vkey);
	}

	public void clearVideoWatched() {
		watchedVideoSet.clear();
	}

	/**
	 * Returns the live set rather than a copy, so changes made by the caller change this object's
	 * watched list.
	 */
	public HashSet<String> getVideoWatchedFilter() {
		return watchedVideoSet;
	}

	// 登录状态
	/** 已登录 **/
	public final static int login_status_login = 1;
	/** 已注销 **/
	public final static int login_status_logout = 2;
	/** 未登录过（可能有缓存的用户信息，进行自动登录） **/
	public final static int login_status_not_login = 3;

	// 用户登录类型：
	/** 手机登录 **/
	public final static int login_type_phone = 1; // 手机登录
	/** QQ 登录 **/
	public final static int login_type_qq = 2; // QQ登录
	/** 新浪微博登录 **/
	public final static int login_type_weibo = 3; // 微博登录
	/** 人人 登录 **/
	public final static int login_type_renren = 4; // 人人登录
	/** 微信 登录 **/
	public final static int login_type_weixin = 5; //微信登录

	// VIP 类型：
	/** 非vip用户 **/
	public final static int vip_type_none = 0; // 非vip用户
	/** 移动vip用户 **/
	public final static int vip_type_cmcc = 1; // 移动
	/** 电信vip用户 **/
	public final static int vip_type_ctcc = 2; // 电信
	/** 联通vip用户 **/
	public final static int vip_type_cucc = 3; // 联通

	// 彩铃 用户
	/** 未知 彩铃 用户类型 **/
	public final static int cailing_type_unknow = -1; // 未知
	/** 移动 彩铃 用户 **/
	public final static int cailing_type_cmcc = 1; // 移动彩铃用户
	/** 电信 彩铃 用户 **/
	public final static int cailing_type_ctcc = 2; // 电信彩铃用户
	/** 联通 彩铃 用户 **/
	public final static int cailing_type_cucc = 3; // 联通彩铃用户

	private static final String user_followings = "user_followings"; //关注的人的id,以;分隔

}
