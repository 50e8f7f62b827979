/*
 * Single-method callback that hands over a phone number string.
 */
package com.soldaren.ui.cailing;

public interface PhoneNumberCallback {
	void onInput(String phoneNum);
}
