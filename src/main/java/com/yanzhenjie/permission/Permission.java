package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission groups and their names shown to the user.
 */
public final class Permission {

    public static final class Group {

        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * The user-facing names of the permissions' groups, each once, in order.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> textList = new ArrayList<>();
        for (String permission : permissions) {
            String text = textOf(permission);
            if (!textList.contains(text)) {
                textList.add(text);
            }
        }
        return textList;
    }

    private static String textOf(String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储";
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.ANSWER_PHONE_CALLS:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                return "电话";
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
                return "通话记录";
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                return "通讯录";
            case Manifest.permission.RECORD_AUDIO:
                return "麦克风";
            case Manifest.permission.CAMERA:
                return "相机";
            default:
                return permission;
        }
    }
}
