package com.dalvevik.accessibility;

import com.soldaren.incallhh.R;

/** Resource ids of the accessibility guide, taken from the app's R. */
public final class AppResources {

    public static final class id {
        public static final int guide_help_area = R.id.guide_help_area;
        public static final int guide_message = R.id.guide_message;
        public static final int permission_action = R.id.permission_action;
        public static final int permission_close = R.id.permission_close;
        public static final int permission_hint = R.id.permission_hint;
        public static final int permission_list = R.id.permission_list;
        public static final int permission_title = R.id.permission_title;
    }

    public static final class layout {
        public static final int activity_guide = R.layout.activity_guide;
        public static final int dialog_permission_list = R.layout.dialog_permission_list;
        public static final int guide_overlay = R.layout.guide_overlay;
        public static final int item_permission = R.layout.item_permission;
        public static final int toast_guide = R.layout.toast_guide;
    }

    public static final class string {
        public static final int guide_tip_accessibility = R.string.guide_tip_accessibility;
        public static final int guide_tip_auto_start = R.string.guide_tip_auto_start;
        public static final int guide_tip_default = R.string.guide_tip_default;
        public static final int guide_tip_floating_window = R.string.guide_tip_floating_window;
        public static final int guide_tip_lock_screen = R.string.guide_tip_lock_screen;
        public static final int guide_tip_notification = R.string.guide_tip_notification;
        public static final int guide_tip_write_settings = R.string.guide_tip_write_settings;
    }

    public static final class style {
        public static final int permission_dialog = R.style.permission_dialog;
    }
}
