/*
 * Decides whether a video is fully cached on disk. The cache name is built from the video URL, and
 * two files sit in the same directory under that name: the .mp4 and a .pdl record file. The entry
 * counts as complete only when the record's target length equals its FileSize and the MD5 of the
 * mp4 matches vmd5. Oversized or mismatched entries have both files deleted.
 */
package com.soldaren.ui.video;

import android.text.TextUtils;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.StringUtils;
import com.soldaren.util.crypto.Md5Utils;

import java.io.File;

class PlayerCacheUtil {
    private static final String LOG_TAG = "PLPlayerCacheUtil";

    private PlayerCacheUtil() {
    }

    /**
     * Returns false for null data, a missing mp4, an invalid record or any exception.
     */
    static boolean isCached(RingData data) {
        String filepath = "";
        boolean needcache = false;
        if (data == null) return false;
        try {
            filepath = getMp4Path(data);
            File videoCache = new File(filepath);
            if (videoCache.exists() && isCacheValid(data)) {
                needcache = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return needcache;
    }

    private static boolean isCacheValid(RingData ringData) {
        String pdlPath = getPdlPath(ringData);
        StringBuffer readBuffer = new StringBuffer();
        try {
            FileUtils.readFile(readBuffer, pdlPath);
            String sData = readBuffer.toString();
            Logger.log(LOG_TAG, "recode : " + sData);
            // The record is expected to hold FileSize=<n> on its second line and a dash-separated
            // entry with the target length second on its third line.
            String[] recordInfo = sData.split("\n");
            if (recordInfo.length < 3) {
                return false;
            }
            String targetInfo = recordInfo[2];
            if (StringUtils.isEmpty(targetInfo)) {
                return false;
            }
            // Only the second field is used, so a line such as a-1048576 gives a target of
            // 1048576.
            String[] target = targetInfo.split("-");
            if (target.length < 2) {
                return false;
            }
            long target_length = Long.parseLong(target[1]);
            String recordSize = recordInfo[1];
            Logger.log(LOG_TAG, "recode info : " + recordSize);
            if (recordSize.startsWith("FileSize=")) {
                // The offset 9 skips the FileSize= prefix, so FileSize=1048576 leaves 1048576.
                recordSize = recordSize.substring(9);
                Logger.log(LOG_TAG, "file size : " + recordSize);
                long org_length = Long.parseLong(recordSize);
                if (target_length > org_length) {
                    //缓存文件已损坏
                    deleteCache(ringData);
                    return false;
                } else if (org_length == target_length) {
                    if (!verifyChecksum(ringData)) {
                        //缓存文件已损坏
                        deleteCache(ringData);
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            // A parse or read failure returns false without deleting anything.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares the base64 MD5 of the mp4 with vmd5. A null vmd5 never matches.
     */
    public static boolean verifyChecksum(RingData ringData) {
        String filePath = getMp4Path(ringData);
        String calChecksum = Md5Utils.base64Md5OfFile(filePath);
        String checksum = ringData.vmd5;
        Logger.log(LOG_TAG, "org - " + calChecksum + " , target - " + checksum);
        if (checksum != null && checksum.equals(calChecksum)) {
            return true;
        } else {
            return false;
        }
    }

    public static void deleteCache(RingData ringData) {
        String filePath = getMp4Path(ringData);
        FileUtils.deleteFile(filePath);
        FileUtils.deleteFile(getPdlPath(ringData));
    }

    private static String getPdlPath(RingData ringData) {
        String cacheName = buildCacheKey(ringData);
        return StoragePaths.getDirPath(11) + cacheName + ".pdl";

    }

    private static String buildCacheKey(RingData data) {
        String org = data.getVideoUrl();
        Logger.log(LOG_TAG, "org : " + org);
        String res = org;
        //根据视频url生成本地缓存文件名
        if (!TextUtils.isEmpty(org)) {
            if (org.startsWith("http://")) {
                res = org.substring(7);
                Logger.log(LOG_TAG, "http : " + res);
            } else if (org.startsWith("https://")) {
                res = org.substring(8);
                Logger.log(LOG_TAG, "https : " + res);
            }
            res = res.replace("/", "-");
            Logger.log(LOG_TAG, "res : " + res);
        }
        return res;
    }

    static String getMp4Path(RingData data) {
        String cacheName = buildCacheKey(data);
        return StoragePaths.getDirPath(11) + cacheName + ".mp4";
    }
}
