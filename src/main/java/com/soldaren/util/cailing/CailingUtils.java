/*
 * Looks up the ring currently set for a user on a background thread and posts the outcome to a
 * callback on the main looper. queryByCarrier chooses the mobile, unicom or telecom path by the
 * Carrier value. Each path fills a CailingResult and hands it, or an error code and message, to
 * deliverResult or deliverError. The unicom and telecom paths first find the current ring id, then
 * fetch a ring list and match that id to get the name. Some paths end without calling the callback
 * at all: an unknown carrier, an empty telecom phone number, or a mobile reply that still holds no
 * ring.
 */
package com.soldaren.util.cailing;

import android.os.Handler;
import android.os.Looper;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.ModMgr;
import com.soldaren.util.PhoneUtil.Carrier;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.cailing.RequestResults.BaseResult;
import com.soldaren.util.cailing.RequestResults.OrderListResult;
import com.soldaren.util.cailing.RequestResults.RingDetail;
import com.soldaren.util.cailing.RequestResults.RingItemsResult;
import com.soldaren.util.cailing.RequestResults.RingListResult;
import com.soldaren.util.cmcc.ChinaMobileWebManager;
import com.soldaren.util.crypto.CailingManager;
import com.soldaren.util.cucc.CucRingService;

import java.util.List;

/**
 * 查询彩铃信息工具类。
 */
public class CailingUtils {
    private static final String TAG = "CailingUtils";

    /**
     * In the unicom and telecom paths, artist is filled from the matched ring's url or download
     * URL.
     */
    public static class CailingResult {
        public String name;     // 彩铃名称
        public String artist;
        public String cid;
    }

    /**
     * Both methods are called on the main thread, through posts to a main-looper Handler.
     */
    public interface CailingCallback {
        void onSuccess(CailingResult result);
        void onError(String code, String msg);
    }


    public static void queryByCarrier(final Carrier carrier, final CailingCallback callback) {
        // The Handler is bound to the main looper explicitly, so callbacks land on the main thread
        // whatever thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (carrier == Carrier.cm) {
                    queryMobile(handler, callback);
                } else if (carrier == Carrier.cu) {
                    queryUnicom(handler, callback);
                } else if(carrier == Carrier.ct) {
                    queryTelecom(handler, callback);
                } else {
                    // In this case the callback receives neither onSuccess nor onError.
                    Logger.log(TAG,"wrong type");
                }
            }
        });
    }

    private static void deliverResult(Handler handler, final CailingCallback callback, final CailingResult result) {
        // The result is computed on the background thread; posting it moves the callback onto the
        // main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void deliverError(Handler handler, final CailingCallback callback, final String code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }

    private static void queryMobile(final Handler handler, final CailingCallback callback) {
        if (ChinaMobileWebManager.getInstance().isReady()) {
            RingData ring = ChinaMobileWebManager.getInstance().getCurrentRing();
            // The cached ring is used only when it has a non-empty name; otherwise the manager is
            // asked again.
            if (ring != null && !StringUtils.isEmpty(ring.name)) {
                CailingResult result = new CailingResult();
                result.cid = ring.cid;
                result.name = ring.name;
                result.artist = ring.artist;
                deliverResult(handler, callback, result);
            } else {
                // The request is started from the main thread, so the AsyncResultHandler created
                // there gets a Handler on the main looper and its hooks run there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ChinaMobileWebManager.getInstance().cancelRequest(new AsyncResultHandler(){
                            @Override
                            public void onResult(BaseResult result) {
                                super.onResult(result);
                                RingData ring = ChinaMobileWebManager.getInstance().getCurrentRing();
                                // If the ring is still null after a successful reply, nothing is
                                // delivered.
                                if (ring != null) {
                                    CailingResult result1 = new CailingResult();
                                    result1.cid = ring.cid;
                                    result1.name = ring.name;
                                    result1.artist = ring.artist;
                                    deliverResult(handler, callback, result1);
                                }
                            }

                            @Override
                            public void onError(BaseResult result) {
                                super.onError(result);
                                // Any error code from the manager is reported as "-1" with a
                                // parse-error message; the server's code is not forwarded.
                                deliverError(handler, callback, "-1", "RingBoxResult 格式错误"); // 解析错误
                            }
                        });
                    }
                });
            }
        } else {
            // Reports "-1" when the manager is not yet ready.
            deliverError(handler, callback, "-1", "sdk 尚未初始化");
        }
    }

    private static void queryUnicom(final Handler handler, final CailingCallback callback) {
        BaseResult order = CucRingService.getInstance().queryOrderList();
        // A failed query, or a success of another result type, forwards the order's own code and
        // message at the end of this method.
        if (order.isSuccess() && order instanceof OrderListResult) {
            OrderListResult orderList = (OrderListResult)order;
            // 查询默认彩铃
            CailingResult result = new CailingResult();
            if (orderList.items != null) {
                for (int i = 0; i < orderList.items.length; i++) {
                    // The default ring is the first order item whose amount is "0", and its time
                    // field supplies the ring id. Example: amounts {"5","0","0"} pick the second
                    // item.
                    if (orderList.items[i].amount.equals("0")) {
                        result.cid = orderList.items[i].time;
                        Logger.log(TAG, "default cucc cailing id:" + result.cid);
                        break;
                    }
                }
            }

            // When no item has amount "0", cid stays null and the error is "-1" with an empty
            // message.
            if (!StringUtils.isEmpty(result.cid)) {
                BaseResult ring = CucRingService.getInstance().queryRingList();
                if (ring instanceof RingListResult) {
                    RingListResult ring1 = (RingListResult) ring;
                    boolean hasName = false;
                    if (ring1.rings != null && ring1.rings.length > 0) {
                        for (int i = 0; i < ring1.rings.length; i++) {
                            // The id is matched against ringId, and the first match supplies the
                            // name and url.
                            if (result.cid.equals(ring1.rings[i].ringId)) {
                                result.name = ring1.rings[i].name;
                                result.artist = ring1.rings[i].url;
                                hasName = true;
                                break;
                            }
                        }

                        if (hasName) {
                            deliverResult(handler, callback, result);
                        } else {
                            deliverError(handler, callback, "-1", "");
                        }
                    } else {
                        deliverError(handler, callback, "-1", "");
                    }
                } else {
                    deliverError(handler, callback, "-1", "");
                }
            } else {
                deliverError(handler, callback, "-1", "");
            }
        } else {
            deliverError(handler, callback, order.getCode(), order.getMessage());
        }
    }

    private static void queryTelecom(final Handler handler, final CailingCallback callback) {
        // The phone number comes from the stored user info; an empty number leaves result null.
        UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
        BaseResult result = null;
        if (!StringUtils.isEmpty(info.getPhoneNum())) {
            result = CailingManager.getInstance().queryCurrentRing(info.getPhoneNum());
        }

        if (result == null) {
            Logger.log(TAG, "ctcc, phone number is empty");
            // Returns without calling the callback, so the caller hears nothing for this case.
            return;
        }

        if (result.isSuccess() && result instanceof RingItemsResult) {
            RingItemsResult ringInfos = (RingItemsResult) result;
            // A reply that has a null code or an empty item list is treated as no current ring.
            if (ringInfos.getCode() != null && ringInfos.getRingItems() != null && ringInfos.getRingItems().size() > 0) {
                CailingResult cailing = new CailingResult();
                List<RingDetail> cailingList = ringInfos.getRingItems();
                // The first item of the current-ring reply is taken as the active ring.
                RingDetail detail = cailingList.get(0);
                cailing.cid = detail.getRingId();
                boolean hasName = false;
                // A second query fetches the user's ring list, so the name and URL can be found by
                // ring id.
                result = CailingManager.getInstance().queryRingList(info.getPhoneNum());
                if (result.isSuccess() && result instanceof RingItemsResult) {
                    RingItemsResult ringItems = (RingItemsResult) result;
                    List<RingDetail> ringDetails = ringItems.getRingItems();
                    for (RingDetail ring : ringDetails) {
                        if (cailing.cid.equals(ring.getRingId())) {
                            cailing.artist = ring.getDownloadUrl();
                            cailing.name = ring.getName();
                            hasName = true;
                            break;
                        }
                    }
                    if (hasName) {
                        deliverResult(handler, callback, cailing);
                    } else {
                        deliverError(handler, callback, "-1", "");
                    }
                } else {
                    // The ring-list query's own code and message are forwarded.
                    deliverError(handler, callback, result.getCode(), result.getMessage());
                }
            } else {
                deliverError(handler, callback, "-1", "");
            }
        } else {
            // The current-ring query's own code and message are forwarded.
            deliverError(handler, callback, result.getCode(), result.getMessage());
        }
    }
}
