package com.soldaren.ringtone.phonecall.incallui.service;

/**
 * The dialer's in-call service, as named by the dialer hooks. The call system itself is the
 * device's.
 */
public interface InCallServiceProvider {
}
