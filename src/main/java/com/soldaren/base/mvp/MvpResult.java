package com.soldaren.base.mvp;

/**
 * 异步操作的结果
 */
public class MvpResult<T> {
	public static final int CODE_SUCCESS = 1;

	private boolean success;
	private int code;
	private String message;
	private T data;
	private String tag;
	private int type;

	public static <T> MvpResult<T> success(T data) {
		MvpResult<T> result = new MvpResult<T>();
		result.success = true;
		result.code = CODE_SUCCESS;
		result.data = data;
		return result;
	}

	public static <T> MvpResult<T> error(String message, int code) {
		MvpResult<T> result = new MvpResult<T>();
		result.success = false;
		result.message = message;
		result.code = code;
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public MvpResult<T> setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public int getCode() {
		return code;
	}

	public MvpResult<T> setCode(int code) {
		this.code = code;
		return this;
	}

	public MvpResult<T> setMessage(String message) {
		this.message = message;
		return this;
	}

	public T getData() {
		return data;
	}

	public MvpResult<T> setData(T data) {
		this.data = data;
		return this;
	}

	public String getTag() {
		return tag;
	}

	public MvpResult<T> setTag(String tag) {
		this.tag = tag;
		return this;
	}

	public int getType() {
		return type;
	}

	public MvpResult<T> setType(int type) {
		this.type = type;
		return this;
	}
}
