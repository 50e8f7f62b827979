package com.soldaren.wallpaper;

import android.net.Uri;

public class ProviderConfig {

	public static final String AUTHORITY = "com.soldaren.incallhh.provider";

	public static final String DB_NAME = "laidianhh.db";

	public static final int DB_VERSION = 1;

	public static final String TRUE_VALUE = "true";

	public static final String FALSE_VALUE = "false";

	public interface WallpaperColumns {
		public static final String TABLE_NAME = "wp_settings";
		public static final String WP_TYPE = "wp_type";
		public static final String WP_DATA = "wp_data";
		public static final String WP_DESCRIPTION = "wp_description";
		public static final String WP_TITLE = "wp_title";
		public static final String WP_COVER_IMG = "wp_cover_img";
		public static final String WP_ID = "wp_id";
		public static final String WP_MUTE = "wp_mute";

		public static final String WP_VIDEO_MODE = "wp_video_mode";
		public static final String WP_VIDEO_MODE_AUTO = "wp_video_mode_auto";
		public static final String WP_VIDEO_MODE_FULL = "wp_video_mode_full";

		public static final String SETTING_ID = "setting_id";
		public static final String SETTING_EXT = "setting_ext";
		public static final String SETTING_VALUE = "setting_value";
		public static final String SETTING_NAME = "setting_name";
	}

	/**
	 * Same value as WallpaperColumns.TABLE_NAME; CONTENT_URI below is built from this copy.
	 */
	public static final String TABLE_NAME = "wp_settings";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME);

}
