package com.soldaren.base.bean;

/**
 * 列表类型
 */
public class ListType {

	public enum LIST_TYPE {
		list_simple,
		list_ring_normal,
		list_ring_cmcc,
		list_ring_ctcc,
		list_ring_cucc,
		list_ring_artist,
		list_ring_collect,
		list_ring_concern,
		list_ring_search,
		list_ring_user_upload,
		list_ring_related_video,
		list_ringtone_video,
		list_call_show_video,
		list_wallpaper_video,
		list_video_home,
		list_video_user_upload,
		list_admin_video,
		list_admin_hot_video,
		list_admin_usertype_video,
		list_search_small_video,
		list_artist,
		list_collect,
		list_comment,
		list_concern_feeds,
		list_private_chat,
		list_private_session,
		list_user,
		list_user_collect,
		list_user_collect_photo,
		list_user_download,
		list_user_favorite,
		list_user_make,
		list_user_video_fav,
		sys_ringtone,
		sys_notify,
		sys_alarm,
	}
}
