package com.soldaren.base.bean;

/**
 * 用户自制铃声
 */
public class MakeRingData extends RingData {
	public String makeDate = "";
	public int makeType;
	// 1表示已上传
	public int upload;
	// 上传进度，-1表示上传失败
	public int percent;

	/**
	 * 从ring复制铃声数据到本对象
	 */
	public void copy(RingData ring) {
		name = ring.name;
		artist = ring.artist;
		rid = ring.rid;
		baiduURL = ring.baiduURL;
		score = ring.score;
		duration = ring.duration;
		playcnt = ring.playcnt;
		localPath = ring.localPath;
		cid = ring.cid;
		valid = ring.valid;
		price = ring.price;
		hasmedia = ring.hasmedia;
		singerId = ring.singerId;
		ctcid = ring.ctcid;
		ctvalid = ring.ctvalid;
		ctprice = ring.ctprice;
		cthasmedia = ring.cthasmedia;
		if (ring instanceof MakeRingData) {
			MakeRingData make = (MakeRingData) ring;
			makeDate = make.makeDate;
			makeType = make.makeType;
			upload = make.upload;
			percent = make.percent;
		}
	}
}
