/*
 * Declares the contract for the module that holds the current user's profile: reading or replacing
 * it, querying login, VIP and cailing state, and editing the list of followed uids.
 */
package com.soldaren.mod.user;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.ModuleListener;

public interface UserInfoMgr extends ModuleListener {
	UserInfo getUserInfo();

	void setUserInfo(UserInfo userInfo);

	int getLoginStatus();

	int getLoginType();

	void logout();

	int getVipType();

	int getCailingType();

	boolean isCailingUser();

	String getUid();

	String getUnionId();

	boolean isLogin();

	boolean isVip();

	String getFollowings();

	void setFollowings(String followings);

	void addFollowing(String followuid);

	void removeFollowing(String followuid);
}
