package com.soldaren.base.bean;

/**
 * 服务器返回的json结果：{"result":..., "msg":...}
 */
public class HttpJsonRes {
	private String result;
	private String msg;

	public String getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
