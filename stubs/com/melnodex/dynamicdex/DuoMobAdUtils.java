// Stand-in for the DuoMob dynamic ad loader (com.melnodex.dynamicdex, an ad SDK that is not
// available here): the loaders it gives never load an ad; each request reports "no ad" to the
// listener.
package com.melnodex.dynamicdex;

import android.app.Activity;
import android.content.Context;

import com.melnodex.mobads.baidu.IBaiduNative;
import com.melnodex.mobads.baidu.IBaiduNativeNetworkListener;
import com.melnodex.mobads.baidu.INativeErrorCode;
import com.melnodex.mobads.gdt.IGdtAdError;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;

public class DuoMobAdUtils {
    private static final int NO_AD = -1;

    public static class Ins {
        public static class BaiduIns {
            public static IBaiduNative getNativeAdIns(Context context, String appId, String placeId,
                                                      final IBaiduNativeNetworkListener listener) {
                return new IBaiduNative() {
                    @Override
                    public void makeRequest() {
                        if (listener != null) {
                            listener.onNativeFail(new INativeErrorCode() {
                                @Override
                                public int getErrorCode() {
                                    return NO_AD;
                                }
                            });
                        }
                    }
                };
            }
        }

        public static class GdtIns {
            public static IGdtNativeAd getNativeAd(Activity activity, String appId, String placeId,
                                                   final IGdtNativeAdListener listener) {
                return new IGdtNativeAd() {
                    @Override
                    public void loadAD(int count) {
                        if (listener != null) {
                            listener.onNoAD(new IGdtAdError() {
                                @Override
                                public int getErrorCode() {
                                    return NO_AD;
                                }

                                @Override
                                public String getErrorMsg() {
                                    return "no ad";
                                }
                            });
                        }
                    }
                };
            }
        }
    }
}
