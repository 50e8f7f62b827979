/*
 * Holds the fixed APP_ID string for this package's China Mobile code.
 */
package com.soldaren.util.cmcc;

public class ChinaMobileConstants {

    private static final String TAG = "ChinaMobileUtils";

    public static final String APP_ID = "YOUR_CMCC_APP_ID";
}
