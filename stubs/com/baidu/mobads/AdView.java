// Stand-in for the Baidu mobads SDK's banner view (com.baidu.mobads, not on Maven Central): an
// empty view; no ad loads, and the listener is told so once the view is attached.
package com.baidu.mobads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdViewListener listener;

    public AdView(Context context, String placeId) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAdFailed("no ad");
        }
    }
}
