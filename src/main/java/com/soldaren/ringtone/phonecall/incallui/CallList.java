package com.soldaren.ringtone.phonecall.incallui;

/**
 * The dialer's CallList, as named by the dialer hooks. The call system itself is the device's.
 */
public interface CallList {
}
