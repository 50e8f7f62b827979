/*
 * Keeps one in-memory UserInfo mirrored into preferences under the KEY_ constants. onInit rebuilds
 * it from preferences, starts a carrier membership check for the stored phone number, and
 * registers loginObserver; onRelease unregisters it. Membership checks choose a path by the phone
 * number's carrier, and only when show is true do they write a VIP type through updateVipType,
 * which saves it and notifies OBSERVER_VIP. A login event triggers refreshUserInfo, which merges
 * server data into the profile and saves it through setUserInfo. Following edits keep the
 * "|"-separated uid string and the follow count in step, both in memory and in preferences.
 */
package com.soldaren.mod.user;

import android.text.TextUtils;

import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.IndexListener;
import com.soldaren.listener.SelectListener;
import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.ModMgr;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpRequestUtil;
import com.soldaren.util.ListContentParser;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cailing.AsyncResultHandler;
import com.soldaren.util.cailing.RequestResults;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

public class UserInfoMgrImpl implements UserInfoMgr {
	private static final String TAG = "UserInfoMgrImpl";
	/**
	 * Replaced as a whole by setUserInfo, so a callback that writes to this field affects
	 * whichever object is current when it runs.
	 */
	private UserInfo userInfo;
	/**
	 * Each of these fourteen keys is read in onInit and written in setUserInfo, so a new profile
	 * field needs a key in both places.
	 */
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_HEADPIC = "user_headpic";
	private static final String KEY_USER_UID = "user_uid";
	private static final String KEY_USER_UNIONID = "user_unionid";
	private static final String KEY_USER_DDID = "user_ddid";
	private static final String KEY_LOGIN_TYPE = "user_loginType";
	private static final String KEY_LOGIN_STATUS = "user_loginStatus";
	private static final String KEY_VIP_TYPE = "user_vip_type";
	private static final String KEY_PHONE_NUM = "user_phone_num";
	private static final String KEY_IS_SUPERUSER = "user_is_superuser";
	private static final String KEY_FANS_NUM = "user_fans_num";
	private static final String KEY_FOLLOW_NUM = "user_follow_num";
	private static final String KEY_FOLLOWINGS= "user_followings";
	private static final String KEY_CAILING_TYPE = "user_cailing_type";

	/**
	 * Starting with an empty UserInfo lets the getters be called before onInit without a null
	 * field.
	 */
	public UserInfoMgrImpl() {
		userInfo = new UserInfo();
	}

	@Override
	public void onInit() {
		// The default of 0 means nothing is stored; any other value, including the 2 written by
		// logout, takes the restore branch.
		int loginStatus =
				PrefsUtils.getInt(RingDDApp.getContext(), KEY_LOGIN_STATUS, 0);
		if (loginStatus != 0) {
			Logger.debug(TAG, "user in login status， 加载登录信息");
			String name = PrefsUtils.getString(RingDDApp.getContext(), KEY_USER_NAME, "");
			Logger.debug(TAG, "user_name:" + name);
			String headpic = PrefsUtils.getString(RingDDApp.getContext(), KEY_USER_HEADPIC, "");
			Logger.debug(TAG, "user_headpic:" + headpic);
			String uid = PrefsUtils.getString(RingDDApp.getContext(), KEY_USER_UID, "");
			Logger.debug(TAG, "user_uid:" + uid);
			String unionid = PrefsUtils.getString(RingDDApp.getContext(), KEY_USER_UNIONID, "");
			Logger.debug(TAG, "user_unionid:" + unionid);
			String ddid = PrefsUtils.getString(RingDDApp.getContext(), KEY_USER_DDID, "");
			Logger.debug(TAG, "user_ddid:" + ddid);
			int loginType =
					PrefsUtils.getInt(RingDDApp.getContext(), KEY_LOGIN_TYPE, 0);
			Logger.debug(TAG, "user_loginType:" + loginType);
			int vipType = PrefsUtils.getInt(RingDDApp.getContext(), KEY_VIP_TYPE, 0);
			Logger.debug(TAG, "user_vip_type:" + vipType);
			String phoneNum = PrefsUtils.getString(RingDDApp.getContext(), KEY_PHONE_NUM, "");
			Logger.debug(TAG, "user_phone_num:" + phoneNum);
			int isSuperUser = PrefsUtils.getInt(RingDDApp.getContext(), KEY_IS_SUPERUSER, 0);
			Logger.debug(TAG, "user_is_superuser:" + isSuperUser);
			int fansNum = PrefsUtils.getInt(RingDDApp.getContext(), KEY_FANS_NUM, 0);
			Logger.debug(TAG, "user_fans_num:" + fansNum);
			int followNum = PrefsUtils.getInt(RingDDApp.getContext(), KEY_FOLLOW_NUM, 0);
			Logger.debug(TAG, "user_follow_num:" + followNum);
			// The cailing type defaults to -1 rather than 0 when it was never saved.
			int cailingType = PrefsUtils.getInt(RingDDApp.getContext(), KEY_CAILING_TYPE, -1);
			Logger.info(TAG, "user_vip_type:" + vipType);
			String followings = PrefsUtils.getString(RingDDApp.getContext(), KEY_FOLLOWINGS, "");

			userInfo.setUid(uid);
			userInfo.setUnionId(unionid);
			userInfo.setHeadPic(headpic);
			userInfo.setUserName(name);
			userInfo.setDDid(ddid);
			userInfo.setIsSuperuser(isSuperUser);
			userInfo.setLoginType(loginType);
			userInfo.setLoginStatus(loginStatus);
			userInfo.setVipType(vipType);
			userInfo.setPhoneNum(phoneNum);
			userInfo.setFansNum(fansNum);
			userInfo.setFollowNum(followNum);
			userInfo.setFollowings(followings);
			userInfo.setCailingType(cailingType);

			// With a saved number the check runs with show true, so its result can change the VIP
			// type; without one, the server is asked for a number linked to the uid.
			if(!TextUtils.isEmpty(phoneNum)){
				checkPhoneMembership(phoneNum,true);
			}else{
				queryThirdPartyPhone();
			}

			// The platform is the uid's prefix before the first "_", e.g. "abc_123" gives "abc"; a
			// uid that has no "_" or starts with one reports "unknown", because indexOf must be
			// greater than 0.
			if (!TextUtils.isEmpty(uid)) {
				String platform = "unknown";
				if (uid.indexOf("_") > 0) {
					platform = uid.substring(0, uid.indexOf("_"));
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("platform", platform);
				MobclickAgent.onEvent(RingDDApp.getContext(), "USER_ACCOUNT_INFO", map);
			}

		} else {
			Logger.debug(TAG, "user is not in  login status");
			// When logged out only the phone number is restored, and show is false, so membership
			// results never change the VIP type in this state.
			String phonenum = PrefsUtils.getString(RingDDApp.getContext(), KEY_PHONE_NUM, "");
			Logger.info(TAG, "user_phone_num:" + phonenum);
			userInfo.setPhoneNum(phonenum);
			fetchPhoneNumber(phonenum,false);
		}

		// Registered after the profile is loaded, so login and logout events from here on reach
		// loginObserver.
		EventCenter.getInstance().addObserver(ObserverType.OBSERVER_USER_CENTER, loginObserver);
	}

	@Override
	public void onRelease() {
		EventCenter.getInstance().removeObserver(ObserverType.OBSERVER_USER_CENTER, loginObserver);
	}

	/**
	 * 更新用户关注列表，以|分隔
	 */
	public void setFollowings(String followings){
		// Only the list changes here; the follow count is left as it is.
		userInfo.setFollowings(followings);
		PrefsUtils.putStringApply(RingDDApp.getContext(), KEY_FOLLOWINGS, followings);
	}

	/**
	 * Builds on the list in preferences rather than on the in-memory copy, so the two are aligned
	 * again after this call. Examples: "" plus "x" gives "x", "a|" gives "a|x", and "a" gives
	 * "a|x".
	 */
	public void addFollowing(final String uid){
		String followings = PrefsUtils.getString(RingDDApp.getContext(), KEY_FOLLOWINGS, "");
		if(followings.equalsIgnoreCase("")){
			followings = uid;
		}else if(followings.endsWith("|")){
			followings = followings+uid;
		}else{
			followings = followings + "|" + uid;
		}
		userInfo.setFollowings(followings);
		PrefsUtils.putStringApply(RingDDApp.getContext(), KEY_FOLLOWINGS, followings);

		// The count is incremented on every call and saved synchronously with putInt, unlike the
		// string, which uses the apply variant.
		int followNum = userInfo.getFollowNum();
		followNum++;
		userInfo.setFollowNum(followNum);
		PrefsUtils.putInt(RingDDApp.getContext(), KEY_FOLLOW_NUM, followNum);

		// Listeners get the uid with true for a follow and false for an unfollow; loginObserver's
		// own handler for this is empty.
		EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
			@Override
			public void call() {
				observer.onNameChangedFlag(uid,true);
			}
		});

	}

	public void removeFollowing(final String uid){
		String followings = PrefsUtils.getString(RingDDApp.getContext(), KEY_FOLLOWINGS, "");
		// Nothing changes unless the uid occurs in the list as a whole entry between "|"
		// separators. Example: "a|b|c" minus "b" gives "a|c", "b|c" minus "b" gives "c", and a
		// lone "b" gives "".
		if(("|" + followings + "|").contains("|" + uid + "|")){
			// Padding both ends with "|" lets the first and last entries match just like middle
			// ones, and replace drops every whole-entry occurrence.
			String padded = ("|" + followings + "|").replace("|" + uid + "|", "|");
			// When the only entry is removed, padded shrinks to "|" of length 1, so the length
			// check yields the empty string instead of a bad substring.
			followings = padded.length() > 1 ? padded.substring(1, padded.length() - 1) : "";
			userInfo.setFollowings(followings);
			PrefsUtils.putStringApply(RingDDApp.getContext(), KEY_FOLLOWINGS, followings);

			// The count is floored at 0, so removing an entry while the count is already 0 keeps
			// it at 0.
			int followNum = 0;
			if(userInfo.getFollowNum()>0){
				followNum = userInfo.getFollowNum();
				followNum--;
			}
			userInfo.setFollowNum(followNum);
			PrefsUtils.putInt(RingDDApp.getContext(), KEY_FOLLOW_NUM, followNum);
			EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
				@Override
				public void call() {
					observer.onNameChangedFlag(uid,false);
				}
			});
		}
	}

	public String getFollowings(){
		return userInfo.getFollowings();
	}

	/**
	 * With a number this is the same as checkPhoneMembership. Without one, it first asks
	 * CucRingService for a token, then for the phone number, saves the returned userId as the
	 * phone number, and then checks its VIP state.
	 */
	private void fetchPhoneNumber(String phoneNum, boolean show) {
		if (!TextUtils.isEmpty(phoneNum)) {
			checkPhoneMembership(phoneNum,show);
		} else {
			if (PhoneUtil.canShowCuCailing()) {
				Logger.debug(TAG, "can show cu cailing");
				// The number lookup runs only when a network is available and it is not wifi;
				// otherwise nothing happens and no error is logged.
				if (PhoneUtil.isNetworkAvailable() && !PhoneUtil.isWifi()) {// 查询本机号码
					CucRingService.getInstance().queryUniKey(new AsyncResultHandler() {
						@Override
						public void onResult(RequestResults.BaseResult result) {
							super.onResult(result);
							if (result != null && result instanceof RequestResults.TokenResult) {
								final RequestResults.TokenResult tokenResult = (RequestResults.TokenResult) result;
								CucRingService.getInstance().queryPhoneNumber(tokenResult.token, new AsyncResultHandler() {
									@Override
									public void onResult(RequestResults.BaseResult result) {
										super.onResult(result);
										if (result != null && result instanceof RequestResults.LoginResult) {
											final RequestResults.LoginResult loginResult = (RequestResults.LoginResult) result;
											// This is the only path that learns the number here,
											// and it is saved right away so the next onInit takes
											// the saved-number branch.
											userInfo.setPhoneNum(loginResult.userId);
											PrefsUtils.putStringApply(RingDDApp.getContext(),KEY_PHONE_NUM,loginResult.userId);

											// 查询是否是vip
											checkUnicomVip(loginResult.userId,show);
										}
									}

									@Override
									public void onError(RequestResults.BaseResult result) {
										super.onError(result);
										Logger.error(TAG, "get user mobile num failed");
									}
								});
							}
						}

						@Override
						public void onError(RequestResults.BaseResult result) {
							super.onError(result);
							Logger.error(TAG, "get uniKey failed");
						}
					});
				}
			} else {
				Logger.debug(TAG, "unknown cailing type");
			}
		}
	}

	/**
	 * Runs three chained queries: province lookup, then a qualified-area check, then, only if a
	 * token is stored for this number, the VIP status query. When show is true an active switch
	 * gives VIP type 3 and an inactive one gives 0.
	 */
	private void checkUnicomVip(final String phoneNum, final boolean show) {
		final CucRingService ringService = CucRingService.getInstance();
		ringService.queryUserLocation(phoneNum, new AsyncResultHandler() {
			@Override
			public void onResult(RequestResults.BaseResult result) {
				super.onResult(result);
				if (result != null && result instanceof RequestResults.ProvinceInfo) {
					final RequestResults.ProvinceInfo provinceInfo = (RequestResults.ProvinceInfo) result;
					Logger.debug(TAG, "user location, provinceid:" + provinceInfo.provinceId + ", province name:"
							+ provinceInfo.provinceName);
					if (ringService.isQualifiedArea(provinceInfo.provinceId)) {
						Logger.debug(TAG, "in qualified area, support cucc");
						if(ringService.hasToken(phoneNum)){// 判断是否有token
							Logger.debug(TAG, "当前手机号有token， phone:"+phoneNum);
							CucRingService.getInstance().queryVipStatus(new AsyncResultHandler() {
								@Override
								public void onResult(RequestResults.BaseResult result) {
									super.onResult(result);
									if (result instanceof RequestResults.ServiceStatus) {
										RequestResults.ServiceStatus openStatus = (RequestResults.ServiceStatus) result;
										if (openStatus.isSwitchOn()) {
											Logger.debug(TAG, "联通vip 开通状态");
											if (show) updateVipType(3);
										} else {
											Logger.debug(TAG, "联通vip 未开通");
											if (show) updateVipType(0);
										}
										// Codes 40307 or 40308, whether in a result or in an
										// error, clear the stored token for this number, so later
										// checks take the no-token branch and skip the query.
										if (openStatus.openStatus.getCode().equals("40307")
												|| openStatus.openStatus.getCode().equals("40308")){
											Logger.debug(TAG, "token 失效");
											ringService.setToken(phoneNum,"");
										}
									}
								}

								@Override
								public void onError(RequestResults.BaseResult result) {
									if (result.getCode().equals("40307")
											|| result.getCode().equals("40308")){
										Logger.debug(TAG, "token 失效");
										ringService.setToken(phoneNum,"");
									}
									super.onError(result);
								}
							});

						}else{
							Logger.debug(TAG, "当前手机号没有token， 不做vip查询");
						}
					} else {
						// An unqualified province turns area support off in CucRingService with
						// empty values.
						CucRingService.getInstance().setAreaSupport(false, "", "");
						Logger.debug(TAG, "not in qualified area, not support cucc");
					}
				}
			}

			@Override
			public void onError(RequestResults.BaseResult result) {
				super.onError(result);
				Logger.debug(TAG, "get UserLocation failed");
			}
		});
	}


	/**
	 * 每次获登录的时候，都刷新一次userinfo
	 */
	private void refreshUserInfo(){
		// Reads the profile through ModMgr rather than the field and sends the uid, URL-encoded
		// name and head picture. Server name, head URL and followings replace local values only
		// when non-empty; ddid, counts, superuser flag and uploadEnable are always overwritten.
		final UserInfo userInfo1 = ModMgr.getUserInfoMgr().getUserInfo();
		String params = "&tuid=" + userInfo1.getUid() +
				"&username=" + HttpRequestUtil.urlEncode(userInfo1.getUserName()) +
				"&headurl=" + HttpRequestUtil.urlEncode(userInfo1.getHeadPic());
		HttpRequestUtil.requestAsync("getuserinfo", params, new HttpRequestUtil.ResultCallback() {
			@Override
			public void onSuccess(String result) {
				Logger.debug(TAG, "userinfo:" + result);
				UserData userData = ListContentParser.parseUserData(result);
				if (userData != null) {
					UserInfo userInfo =  ModMgr.getUserInfoMgr().getUserInfo();

					if (!StringUtils.isEmpty(userData.userName)) { // 用户名
						userInfo.setUserName(userData.userName);
					}
					if (!StringUtils.isEmpty(userData.headUrl)) {//用户头像地址
						userInfo.setHeadPic(userData.headUrl);
					}
					if(!StringUtils.isEmpty(userData.followings)){
						userInfo.setFollowings(userData.followings);
					}

					// When uploadEnable is 1, page 0 of up to 500 video favorites is fetched, and
					// each rid is added to the field's current UserInfo; errors from that request
					// are ignored.
					if(userData.uploadEnable == 1){
						HttpRequestUtil.requestAsync("getvideofavorite",
								"&tuid=" + ModMgr.getUserInfoMgr().getUid() +
										"&page=" + 0 +
										"&pagesize=" + 500,
								new HttpRequestUtil.ResultCallback() {
									@Override
									public void onSuccess(String result) {
										if (!StringUtils.isEmpty(result)) {
											ListContent<RingData> listContent = ListContentParser.parse(new ByteArrayInputStream(
													result.getBytes()));
											if (listContent != null && listContent.data != null && listContent.data.size() > 0) {
												for (RingData ringData : listContent.data) {
													UserInfoMgrImpl.this.userInfo.addVideoFavorite(ringData.rid);
												}
											}
										}
									}

									@Override
									public void onError(String type, String reason) {

									}
								});
					}

					userInfo.setDDid(userData.ddid);//多多id
					userInfo.setFansNum(userData.followerNum);//粉丝数
					userInfo.setFollowNum(userData.followingNum);//关注数
					userInfo.setIsSuperuser(userData.isSuperUser);//是否是超级（标签）用户
					userInfo.setUploadEnable(userData.uploadEnable);
					// Saving through setUserInfo persists the merged profile and notifies
					// user-center observers with onRemove and the login type.
					ModMgr.getUserInfoMgr().setUserInfo(userInfo);
				} else {
					Logger.debug(TAG, "user 解析失败");
				}
			}

			@Override
			public void onError(String type, String reason) {
				Logger.debug(TAG, "user 信息获取失败");
			}
		});
	}

	/**
	 * onSelect is handled as a logout and clears video favorites; onSelectDetailed is handled as a
	 * login. The handlers for follow changes and onRemove are empty, so this module's own
	 * notifications have no effect here.
	 */
	private SelectListener loginObserver = new SelectListener() {
		@Override
		public void onSelect(int sel) {
			Logger.debug(TAG, "onlogout");
			userInfo.clearVideoFavorite();
		}

		@Override
		public void onNameChanged(String name) {

		}

		@Override
		public void onNameChangedFlag(String name, boolean flag) {

		}

		@Override
		public void onRemove(int loginType) {

		}

		@Override
		public void onSelectDetailed(int selected, boolean isSelectByUser, String name, String srcId) {
			Logger.debug(TAG, "onLogin, type:" + selected);
			// For any login type other than 1, a phone number linked to the account is looked up
			// before the profile refresh.
			if (selected != 1) {
				queryThirdPartyPhone();
			}

			refreshUserInfo();
		}
	};

	/**
	 * 查询当前第三方账号关联的手机号
	 */
	private void queryThirdPartyPhone() {
		// Does nothing without a uid. The request runs through ThreadUtils.runAsync, and a valid
		// number is handed to EventCenter.post before it touches userInfo.
		if (!StringUtils.isEmpty(ModMgr.getUserInfoMgr().getUid())) {
			// 查询该用户是否有关联的手机号
			ThreadUtils.runAsync(new Runnable() {
				@Override
				public void run() {
					final String result = HttpRequestUtil.userRequest("query3rd", "");
					if (result != null && PhoneUtil.isPhoneNumber(result)) { //当前第三方登录的账号绑定了手机号
						EventCenter.getInstance().post(new EventCenter.EventRunnable() {
							@Override
							public void call() {
								// The number is set only in memory here; it reaches preferences on
								// the next setUserInfo.
								userInfo.setPhoneNum(result);
								checkPhoneMembership(result, true);
							}
						});
					} else {
						Logger.error(TAG, "未查询到当前第三方账号关联的手机号");
					}
				}
			});
		}
	}

	/**
	 * The carrier is taken from the number itself. The cm case does nothing, cu goes through
	 * checkUnicomVip, and ct queries CailingManager. An unknown carrier is only logged.
	 */
	private void checkPhoneMembership(String phoneNum, boolean show) {
		final PhoneUtil.Carrier carrier = PhoneUtil.getCarrier(phoneNum);
		switch (carrier) {
			case cm: // 移动
				break;
			case cu: // 联通
				checkUnicomVip(phoneNum,show);
				break;
			case ct: // 电信
				CailingManager.getInstance().queryMemberStatus(phoneNum, new AsyncResultHandler() {
					@Override
					public void onResult(RequestResults.BaseResult result) {
						super.onResult(result);

						Logger.debug(TAG, "查询会员状态成功");
						if (result != null && result instanceof RequestResults.CheckResult) {
							RequestResults.CheckResult checkResult = (RequestResults.CheckResult) result;
							Logger.debug(TAG, "code:" + checkResult.getCode() + " msg:" + checkResult.getMessage());
							final int isVipCT;
							// Either flag gives VIP type 2, otherwise 0; a failed query gives 0,
							// and both apply only when show is true.
							if (checkResult.isFirstFlag() || checkResult.isSecondFlag()) {
								isVipCT = 2;
							} else {
								isVipCT = 0;
							}
							if(show){
								updateVipType(isVipCT);
							}
						}

					}

					@Override
					public void onError(RequestResults.BaseResult result) {
						super.onError(result);
						Logger.warn(TAG, "查询会员状态失败, code:" + result.getCode() + ", msg:" + result.getMessage());
						if(show){
							updateVipType(0);
						}
					}
				});
				break;
			default:
				Logger.error(TAG, "unknown phone type");
				break;
		}
	}

	/**
	 * 更改当前用户的vip 标记
	 */
	private void updateVipType(final int vipType){
		// The values passed in this class are 0, 2 and 3. Each is saved synchronously and sent to
		// OBSERVER_VIP listeners as the index.
		userInfo.setVipType(vipType);
		PrefsUtils.putInt(RingDDApp.getContext(), KEY_VIP_TYPE, vipType);
		EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new EventCenter.ObserverCallback<IndexListener>() {
			@Override
			public void call() {
				observer.onIndexChanged(vipType);
			}
		});
	}

	@Override
	public UserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	public void setUserInfo(final UserInfo userInfo) {
		// Writes every key, storing the superuser flag as 1 or 0; uploadEnable and video favorites
		// are not persisted. The listeners are told the login type of the object passed in.
		this.userInfo = userInfo;
		PrefsUtils.putStringApply(RingDDApp.getContext(), KEY_USER_NAME, this.userInfo.getUserName());
		PrefsUtils.putStringApply(RingDDApp.getContext(), KEY_USER_HEADPIC, this.userInfo.getHeadPic());
		PrefsUtils.putStringApply(RingDDApp.getContext(), KEY_USER_UID, this.userInfo.getUid());
		PrefsUtils.putStringApply(RingDDApp.getContext(), KEY_USER_UNIONID, this.userInfo.getUnionId());
		PrefsUtils.putStringApply(RingDDApp.getContext(), KEY_USER_DDID, this.userInfo.getDDid());
		PrefsUtils.putInt(RingDDApp.getContext(), KEY_LOGIN_TYPE, this.userInfo.getLoginType());
		PrefsUtils.putInt(RingDDApp.getContext(), KEY_LOGIN_STATUS, this.userInfo.getLoginStatus());
		PrefsUtils.putInt(RingDDApp.getContext(), KEY_VIP_TYPE, this.userInfo.getVipType());
		PrefsUtils.putStringApply(RingDDApp.getContext(), KEY_PHONE_NUM, this.userInfo.getPhoneNum());
		PrefsUtils.putInt(RingDDApp.getContext(), KEY_IS_SUPERUSER, this.userInfo.isSuperUser() ? 1 : 0);
		PrefsUtils.putInt(RingDDApp.getContext(),KEY_FANS_NUM, this.userInfo.getFansNum());
		PrefsUtils.putInt(RingDDApp.getContext(),KEY_FOLLOW_NUM, this.userInfo.getFollowNum());
		PrefsUtils.putStringApply(RingDDApp.getContext(), KEY_FOLLOWINGS, this.userInfo.getFollowings());
		PrefsUtils.putInt(RingDDApp.getContext(), KEY_CAILING_TYPE, this.userInfo.getCailingType());
		EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new EventCenter.ObserverCallback<SelectListener>() {
			@Override
			public void call() {
				observer.onRemove(userInfo.getLoginType());
			}
		});
	}

	@Override
	public int getLoginStatus() {
		return userInfo.getLoginStatus();
	}

	public String getUid() {
		return userInfo.getUid();
	}

	public String getUnionId() {
		return userInfo.getUnionId();
	}

	@Override
	public boolean isLogin() {
		return userInfo.isLogin();
	}

	@Override
	public boolean isVip() {
		return userInfo.isVip();
	}

	@Override
	public int getLoginType() {
		return userInfo.getLoginType();
	}

	public void logout() {
		// Only the status changes to 2; every other field and key stays, so because onInit
		// restores any nonzero status, the stored profile is reloaded on the next start.
		userInfo.setLoginStatus(2);
		PrefsUtils.putInt(RingDDApp.getContext(), KEY_LOGIN_STATUS, this.userInfo.getLoginStatus());
	}

	@Override
	public int getVipType() {
		return userInfo.getVipType();
	}

	@Override
	public int getCailingType() {
		return userInfo.getCailingType();
	}

	@Override
	public boolean isCailingUser() {
		return userInfo.isCailingUser();
	}
}
