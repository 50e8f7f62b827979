// Stand-in for the Tencent GDT ad SDK's native ad loader (com.qq.e, not on Maven Central): no ad
// ever loads; each load reports "no ad" to the listener.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ref);

        void onADError(NativeADDataRef ref, AdError error);
    }

    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        if (listener != null) {
            listener.onNoAD(new AdError(5004, "no ad"));
        }
    }
}
