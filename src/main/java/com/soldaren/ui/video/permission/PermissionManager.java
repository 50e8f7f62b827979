/*
 * Process-wide singleton, created lazily through a holder class, that keeps the list of permission
 * items and their granted flags. refreshAll rechecks each item by its key and stores the result.
 * areAllGranted and areRequiredGranted only read those stored flags, so they reflect the last
 * refresh. It also checks the status of accessibility rules, matches the device against a
 * blacklist from remote config, and stores in preferences whether the fix tip was shown.
 */
package com.soldaren.ui.video.permission;

import android.content.Context;
import android.os.Build;

import com.dalvevik.accessibility.rules.OpenRuleManager;
import com.dalvevik.accessibility.task.TaskStep;
import com.dalvevik.accessibility.utils.PermissionChecker2;
import com.soldaren.base.log.Logger;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.AppConfig;

import java.util.List;

public class PermissionManager {
	private final String TAG = "PermissionManager";
	private static class InstanceHolder{
		private static PermissionManager INSTANCE = new PermissionManager();
	}

	public static PermissionManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private PermissionManager() {
		init();
	}

	private Context context;
	private List<PermissionItem> permissions;

	private void init() {
		context = RingDDApp.getContext();
		permissions = PermissionItems.getPermissionItems();
	}

	public boolean refreshAll() {
		if (permissions == null) {
			return false;
		}
		// Every item is checked even after one fails, so all flags get refreshed; a null list
		// returns false without checking.
		boolean granted = true;
		for (PermissionItem item : permissions) {
			boolean result = checkPermission(item.getKey());
			item.setGranted(result);
			if (!result) {
				granted = false;
			}
		}
		return granted;
	}

	// 所有支持的规则状态都为3时才返回true
	public boolean checkAccessibility() {
		List<TaskStep> steps = OpenRuleManager.getInstance().getSupportedRules();
		// A null rule list counts as fully enabled.
		if (steps == null) {
			return true;
		}
		for (int i = 0; i < steps.size(); i++) {
			int type = steps.get(i).getType();
			// Any rule whose status is not 3 fails the whole check at once.
			int status = PermissionChecker2.checkPermission(context, type, 2);
			if (status != 3) {
				return false;
			}
		}
		return true;
	}

	public boolean areRequiredGranted() {
		if (permissions == null) {
			return false;
		}
		for (PermissionItem item : permissions) {
			// The default call app item is skipped, so this is true when every other item is
			// granted; PermissionRequestActivity uses it to gate the dialer request.
			if ("default_call_app".equalsIgnoreCase(item.getKey())) {
				continue;
			}
			if (!item.isGranted()) {
				return false;
			}
		}
		return true;
	}

	private boolean checkPermission(String permissionKey) {
		// Unknown keys count as not granted; the three state-based keys count as granted only when
		// checkPermissionState returns 0.
		switch (permissionKey) {
			case "draw_overlay":
				return PermissionUtils.canDrawOverlay(context);
			case "write_settings":
				return PermissionUtils.canWriteSettings(context);
			case "use_system_notification":
				return PermissionUtils.isNotificationListenerEnabled(context);
			case "default_call_app":
				return PermissionUtils.isDefaultDialer(context);
			case "show_activity_from_background":
				return PermissionUtils.checkPermissionState(RingDDApp.getContext(), permissionKey) == 0;
			case "show_activity_when_lock":
				return PermissionUtils.checkPermissionState(RingDDApp.getContext(), permissionKey) == 0;
			case "auto_start":
				return PermissionUtils.checkPermissionState(RingDDApp.getContext(), permissionKey) == 0;
			default:
				return false;
		}
	}

	public boolean areAllGranted() {
		for (PermissionItem item : permissions) {
			if (!item.isGranted()) {
				return false;
			}
		}
		return true;
	}

	public List<PermissionItem> getPermissions() {
		return permissions;
	}

	private final String FIX_TIP_KEY = "permission_fix_tip";
	/**
	 * Stored as an int, 1 or 0, under FIX_TIP_KEY; isFixTipShown treats a missing value as 0,
	 * meaning not shown.
	 */
	private final int FIX_TIP_OFF = 0;
	private final int FIX_TIP_ON = 1;

	public void setFixTipShown(boolean shown) {
		PrefsUtils.putInt(context, FIX_TIP_KEY, shown ? FIX_TIP_ON : FIX_TIP_OFF);
	}

	public boolean recheck() {
		// Returns true whatever refreshAll found.
		refreshAll();
		return true;
	}

	public boolean isInBlackList() {
		Logger.log(TAG, "model : " + Build.MODEL + " , fc : " + Build.MANUFACTURER);
		String model = Build.MANUFACTURER + "-" + Build.MODEL;
		String list = AppConfig.getInstance().getString("call_show_black_list");
		// Substring test on "manufacturer-model" against the configured list string.
		if(list.contains(model)){
			return true;
		}
		return false;
	}

	public boolean isFixTipShown() {
		int result = PrefsUtils.getInt(context, FIX_TIP_KEY, FIX_TIP_OFF);
		return result == FIX_TIP_ON;
	}
}
