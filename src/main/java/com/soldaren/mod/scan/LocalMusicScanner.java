/*
 * Contract for the local music scanner module: start and stop a scan, check whether it finished,
 * and read its results as ring lists, folders present on storage and directories holding scanned
 * files.
 */
package com.soldaren.mod.scan;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.ModuleListener;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 本地音乐搜索接口
 */
public interface LocalMusicScanner extends ModuleListener {
  // 获取搜索到的本地音乐铃声
  ArrayList<RingData> getScannedRings();

  // 获取被加入用户列表的本地音乐铃声
  ArrayList<RingData> getFavoriteRings();

  // 获取搜索到的本地文件夹
  ArrayList<ScanFolder> getScanFolders();

  // 获取已搜索到的音乐所在的文件夹路径
  HashSet<String> getScannedPaths();

  // 获取文件夹下的本地音乐
  ArrayList<RingData> getRingsInFolder(String relativeFolderPath);

  // 开始搜索本地音乐文件夹
  void startScan();

  // 停止搜索
  void stopScan();

  // 是否完成搜索
  boolean isScanFinished();

  /**
   * Pairs a music folder's absolute path with its display label.
   */
  class ScanFolder {
    public String path;
    public String name;
  }
}
