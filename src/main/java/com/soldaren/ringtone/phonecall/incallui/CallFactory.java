package com.soldaren.ringtone.phonecall.incallui;

/**
 * The dialer's call factory, as named by the dialer hooks. The call system itself is the device's.
 */
public interface CallFactory {

    interface CallFactoryListener {
    }
}
