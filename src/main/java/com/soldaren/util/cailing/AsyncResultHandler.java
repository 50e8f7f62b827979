/*
 * Delivers request outcomes to overridable hooks. It routes them through an Android Handler bound
 * to the constructing thread's Looper when that thread has one, and otherwise calls them directly
 * on the sending thread. dispatchResult sorts a result by its code into sendResult or sendError.
 * Each send builds a Message with obtainMessage and hands it to postMessage, which leads to
 * dispatchMessage, then handleResult or handleError, and finally the on* hooks subclasses
 * override.
 */
package com.soldaren.util.cailing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldaren.util.cailing.RequestResults.BaseResult;

public class AsyncResultHandler {
	protected static final int MSG_RESULT = 0;
	protected static final int MSG_ERROR = 1;
	protected static final int MSG_FINISHED = 2;
	protected static final int MSG_STOPPED = 3;

	private Handler handler;
	
	public AsyncResultHandler() {
		// new Handler() binds to the current thread's Looper, so the check avoids creating one on
		// a thread that has none.
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				@Override 
				public void handleMessage(Message msg) {
					AsyncResultHandler.this.dispatchMessage(msg);
				}
			};
		}
	} 
	
	protected void sendResult(BaseResult obj) {
		postMessage(obtainMessage(MSG_RESULT, obj));
	}

	protected void sendError(BaseResult obj) {
		postMessage(obtainMessage(MSG_ERROR, obj));
	}

	protected void sendCompleted() {
		postMessage(obtainMessage(MSG_FINISHED, null));
	}

	protected void sendStopped() {
		postMessage(obtainMessage(MSG_STOPPED, null));
	}

	protected void handleResult(BaseResult result) {
		onResult(result);
	}

	protected void handleError(BaseResult error) {
		onError(error);
	}

	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
			case MSG_RESULT:
				handleResult((BaseResult)msg.obj);
				break;
			case MSG_ERROR:
				handleError((BaseResult)msg.obj);
				break;
			case MSG_FINISHED:
				onCompleted();
				break;
			case MSG_STOPPED:
				onStopped();
				break;
		}
	}

	protected void postMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			// With no Handler the hook runs synchronously, on whatever thread called the send
			// method.
			dispatchMessage(msg);
		}
	}

	protected Message obtainMessage(int what, Object obj) {
		Message msg = null;
		if (handler != null) {
			msg = handler.obtainMessage(what, obj);
		} else {
			msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
		}
		return msg;
	}

	/**
	 * A null result is dropped, so neither onResult nor onError fires.
	 */
	public void dispatchResult(BaseResult result) {
		if (result == null) {
			return;
		}
		String code = result.getCode();
		// Only "0000", "000000" and "0" count as success. A null code or any other value, such as
		// "0001", goes to onError.
		if (code == null || (
				!(code.equals("0000") || code.equals("000000") || code.equals("0"))
		)) {
			sendError(result);
		} else {
			sendResult(result);
		}
	}

	public void onStopped() {}
	public void onResult(BaseResult result) {}
	public void onCompleted() {}
	public void onError(BaseResult error) {}
}
