/*
 * Watches the SMS inbox and copies a numeric code from the newest unread message into an EditText.
 * Each change notification queries unread rows, limited to one sender address when one is given,
 * takes the first by date descending, and runs a digit regex whose length comes from the
 * constructor. A match is written into the field with the cursor at its end. Query failures are
 * printed and logged, and the field is left untouched.
 */
package com.soldaren.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.soldaren.base.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeObserver extends ContentObserver{

	private static final String TAG = "SmsContentUtil";
	public static final String SMS_INBOX_URI = "content://sms/inbox";

	public static final String SENDER_ADDRESS_1 = "10658830";
	public static final String SENDER_ADDRESS_2 = "118100";
	public static final String SENDER_ADDRESS_3 = "1065515888";
	public static final String SENDER_ADDRESS_4 = "1065987320001";
	
    private Context context;
	
	/**
	 * Holds the last code found; every match overwrites it.
	 */
	private String code = "";
	
	private EditText editText;

	/**
	 * Placed between the braces of the regex, so "4,6" means four to six digits and a single
	 * number means exactly that many.
	 */
	private String codeLengthPattern = "4,6";

	private String sender;
	
	/**
	 * A null or empty sender matches unread messages from any address.
	 */
	public SmsCodeObserver(Context context, Handler handler, EditText editText, String sender) {
		super(handler);
		
		this.context = context;
		this.code = "";
		this.editText = editText;
		this.sender = sender;

        // 正则默认获取4-6位验证码
		codeLengthPattern = "4,6";
	}

    /**
     * 有些短信验证码长度不是4-6位
     * @param length 短信验证码的长度
     */
    public SmsCodeObserver(Context context, Handler handler, EditText editText, String sender, int length) {
        super(handler);

        this.context = context;
        this.code = "";
        this.editText = editText;
        this.sender = sender;

        // 正则按指定位数获取验证码
        codeLengthPattern = String.valueOf(length);
    }
	
	public SmsCodeObserver(Handler handler) {
		super(handler);
	}
	
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		Logger.info(TAG, "onchange, selChange:" + selfChange + ", uri:"
                + uri);

        if(null == uri) {
            uri = Uri.parse(SMS_INBOX_URI);
        }
        // Notifications for the raw URI are ignored; only other URIs lead to the inbox query.
        if(uri.toString().equals("content://sms/raw")){
            return;
        }

		Cursor cursor = null;
		try {
            String whereClause;
            String[] selectionArgs;
            if (TextUtils.isEmpty(sender)) {
                whereClause = "read=?";
                selectionArgs = new String[] { "0" };
            }
            else {
                whereClause = "address=? and read=?";
                selectionArgs = new String[] { sender, "0" };
            }

			// Always queries the inbox whatever uri was notified. The read=0 filter keeps messages
			// already read from refilling the field.
			cursor = context.getContentResolver().query(Uri.parse(SMS_INBOX_URI),
					new String[] { "_id", "address", "body", "read", "date" },
					whereClause,
					selectionArgs, "date desc");
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					String smsbody = cursor.getString(cursor.getColumnIndex("body"));
					Logger.info(TAG, "smsbody:" + smsbody);
					// The pattern has no boundaries and is greedy. With "4,6", the body "code
					// 1234567" yields "123456"; with length 4, the first four digits of any longer
					// run are taken.
					Pattern pattern = Pattern.compile("[0-9]{" + codeLengthPattern + "}");
					Matcher matcher = pattern.matcher(smsbody.toString());
					if(matcher.find()) {
                        code = matcher.group(0);

						editText.setText(code);
                        Editable etext = editText.getText();
                        editText.setSelection(etext.toString().trim().length());
						Logger.info(TAG, "set code:" + code);
					}
				}
				else {
					Logger.error(TAG, "moveToFirst return false");
				}
			}
			else {
				Logger.error(TAG, "cursor == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "未获取读取短信权限, 部分系统限制了读取通知类短信权限，如MIUI");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
	}
	
	@Override   
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// The one-argument callback passes a null uri, which the overload above maps to the inbox
		// URI.
		onChange(selfChange, null);
	}
	
}
