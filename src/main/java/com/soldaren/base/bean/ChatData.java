package com.soldaren.base.bean;

/**
 * 私信消息
 */
public class ChatData {
	public String date = "";
}
