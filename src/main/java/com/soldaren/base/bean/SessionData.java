/*
 * Holds a two-party message session and finds which side is the logged-in user by matching uid1 or
 * uid2, case-insensitively, against the uid of ModMgr's current user.
 */
package com.soldaren.base.bean;

import com.soldaren.core.ModMgr;

public class SessionData {

	public Info uid1;

	public Info uid2;

	public String lastmsg;

	public int count;

	public String modifytime;

	public class Info {
		public String uid;
		public String name;
		public String headurl;
		public int hasletters;
	}

	/**
	 * True only when the current user's own entry has hasletters equal to 1; false when the user
	 * matches neither side.
	 */
	public boolean hasNewLetters() {
		UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();

		// 判断当前用户是否有新私信
		if (uid1 != null && user.getUid().equalsIgnoreCase(uid1.uid)) {
			return uid1.hasletters == 1;
		} else if (uid2 != null && user.getUid().equalsIgnoreCase(uid2.uid)) {
			return uid2.hasletters == 1;
		}

		return false;
	}

	/**
	 * Returns the other party, or null when the current user is in neither slot.
	 */
	public Info getInfo() {
		UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();

		// 返回会话中对方的信息
		if (uid1 != null && user.getUid().equalsIgnoreCase(uid1.uid)) {
			return uid2;
		} else if (uid2 != null && user.getUid().equalsIgnoreCase(uid2.uid)) {
			return uid1;
		}

		return null;
	}

}
