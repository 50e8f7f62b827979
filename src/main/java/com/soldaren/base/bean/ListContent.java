package com.soldaren.base.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一页列表数据及列表属性（服务器返回或本地缓存文件中读出）
 */
public class ListContent<T> {
	public ArrayList<T> data = new ArrayList<T>();
	public boolean hasMore;
	public boolean area;
	public String baseURL = "";
	public int page;
	public String sig = "";
	// -1表示没有过期时间
	public int expire = -1;
	public boolean hasLetters;
	public int hotCommentNum;
	// 在线收藏列表：本地校验值及需要替换的rid（旧rid -> 新rid）
	public String localSig = "";
	public HashMap<String, String> fadeRidMap = new HashMap<String, String>();
}
