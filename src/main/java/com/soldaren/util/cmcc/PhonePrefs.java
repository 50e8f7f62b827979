/*
 * Defines the preference key string for a phone number.
 */
package com.soldaren.util.cmcc;

public class PhonePrefs {
	public static final String PHONE_NUM_PREF_KEY = "pref_phone_num";
}
