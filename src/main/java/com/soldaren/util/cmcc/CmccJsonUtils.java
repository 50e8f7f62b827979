/*
 * Builds the JSON command string for an action: the current user's phone, VIP and ring-service
 * flags, and optional ring info, wrapped as {"action":..., "data":{...}}.
 */
package com.soldaren.util.cmcc;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.ModMgr;
import com.soldaren.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CmccJsonUtils {
	private static final String TAG = "CmccJsonUtils";

	private CmccJsonUtils() { }

	/**
	 * Returns null when no user or phone number exists, or when JSON building fails; a null ring
	 * omits "ringInfo".
	 */
	public static String buildActionJson(String action, RingData data) {
		UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
		if (user == null || StringUtils.isEmpty(user.getPhoneNum())) {
			return null;
		}
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("phone", user.getPhoneNum());
			dataJson.put("vipState", user.isVip() ? 1 : 0);
			dataJson.put("cailingState", user.isCailingUser() ? 1 : 0);
			if (data != null) {
				JSONObject info = new JSONObject();
				info.put("artist", data.artist);
				info.put("valid", data.valid);
				info.put("name", data.name);
				info.put("cid", data.cid);
				dataJson.put("ringInfo", info);
			}
			JSONObject actionJson = new JSONObject();
			actionJson.put("action", action);
			actionJson.put("data", dataJson);
			Logger.debug(TAG, "queryDefaultRingByApp: " + actionJson.toString());
			return actionJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
