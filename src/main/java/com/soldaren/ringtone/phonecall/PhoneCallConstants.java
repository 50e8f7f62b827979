/*
 * Fixed build flags and identifiers for the phone-call package; DEBUG is false here.
 */
package com.soldaren.ringtone.phonecall;

public final class PhoneCallConstants {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.soldaren.ringtone.phonecall";
    public static final String BUILD_TYPE = "release";

}
