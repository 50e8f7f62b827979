/*
 * Download callbacks, each given a Carrier; onDownloadResult also carries a boolean outcome.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;
import com.soldaren.util.PhoneUtil.Carrier;

public interface DownloadListener extends BaseListener {

    void onDownloaded(Carrier carrier);
    void onDownloadResult(boolean bret, Carrier carrier);
    void onDownloadFailed(Carrier carrier);
}
