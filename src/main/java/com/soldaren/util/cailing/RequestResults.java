/*
 * Plain holder classes for the results of network requests, each built around BaseResult's code
 * and message. BaseResult decides success from the code alone, and subclasses only add payload
 * fields with public getters. DualResult, CheckResult and ServiceStatus combine several
 * BaseResults as fields typed BaseResult. Their query methods check for null, success and the
 * concrete subclass before casting, and fall back to false or an empty string. ServiceStatus also
 * reads online config parameters at call time, so its answers about 4G and free ring-back tones
 * can change without any new request.
 */
package com.soldaren.util.cailing;

import android.text.TextUtils;

import com.soldaren.base.log.Logger;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.List;

/**
 * 各种封装的返回结果类
 */
public class RequestResults {
    private static final String LOG_TAG = "RequestResult";

    /**
     * 基本结果数据
     */
    public static class BaseResult {
        /**
         * Leaves code and message at their empty-string defaults, so a fresh result reports
         * isSuccess() as false until a code is set.
         */
        public BaseResult() {

        }

        public BaseResult(String _code, String _msg) {
            code = _code;
            message = _msg;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setCode(String _code) {
            code = _code;
        }

        public void setMessage(String _msg) {
            message = _msg;
        }

        @Override
        public String toString() {
            return "code:" + code + ", msg:" + message;
        }

        // 以下三种返回码都视为成功
        public boolean isSuccess() {
            return code.equals("0000") || code.equals("000000") || code.equals("0");
        }

        /**
         * Starts as an empty string rather than null, so isSuccess() can be called on a result
         * that was never filled in.
         */
        public String code = ""; // 返回码
        public String message = "";
    }

    public static class Credential {
        public String token = "";
        public String userId = "";
        public String secret = "";
    }

    public static class RingDetail {
        public String getRingCode() {
            return ringCode;
        }

        public String getRingId() {
            return ringId;
        }

        public String getName() {
            return name;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
        public String ringId = "";
        public String name = "";
        public String singer = "";
        public String downloadUrl = "";
        public String previewUrl = "";
        public String ringCode = "";
        public String coverUrl = "";
        public String duration = "";
        public String size = "";
        public String category = "";
    }

    public static class CategoryResult extends BaseResult {
        public String category = "";

        public String  getCategory() {
            return category;
        }
    }


    public static class ChannelResult extends BaseResult {
        public String channel = "";

        public String getChannel(){return channel;}
    }
    public static class RingItemsResult extends BaseResult {

        public List<RingDetail> getRingItems() {
            return ringItems;
        }

        /**
         * Has no default, so it stays null until a list is assigned; callers get null, not an
         * empty list, from getRingItems() in that case.
         */
        public List<RingDetail> ringItems;
    }

    public static class RingDataResult extends BaseResult {

        public RingData getRingData() {
            return ring;
        }
        /**
         * Null until assigned.
         */
        public RingData ring;
    }
    public static class ErrorResult extends BaseResult {

        public String getText() {
            return text;
        }

        public int getCount() {
            return count;
        }

        public String getExtra() {
            return extra;
        }

        public String text = "";
        /**
         * Defaults to 0 when no count is set.
         */
        public int count;
        public String extra = "";

    }

    /**
     * Either part may be null; a null part counts as not successful.
     */
    public static class DualResult extends BaseResult {
        public BaseResult first;
        public BaseResult second;

        public boolean isFirstSuccess() {
            return first != null && first.isSuccess();
        }

        public boolean isSecondSuccess() {
            return second != null && second.isSuccess();
        }
    }


    public static class CailingOrderResult extends BaseResult {
        /**
         * None of these fields has a default, so each is null until filled.
         */
        public RingInfo bindInfo;
        public RingInfo loginInfo;
        public EmptyCailing detail;
        public String title;
        public String body;
    }
    public static class NameResult extends BaseResult {
        public String getName() {
            return name;
        }

        public String name ="";

    }

    public static class MusicListResult extends BaseResult {
        public RingDetail getRingDetail() {
            return ringDetail;
        }

        public String getTips() {
            return tips;
        }

        public RingDetail ringDetail;
        public String tips = "";
    }

    public static class Detail {
        public String title;
        public String artist;
        public String album;
        public String coverUrl;
        public String price;
        public String description;
    }

    public static class DetailResult extends BaseResult {
        public Detail detail;
        public String url;
    }

    public static class Subscriber    {
        public String phone;
        public String userName;
        public String level;
        public String avatar;
        public String email;
    }

    public static class FlagResult extends BaseResult {
        public boolean enabled;
        public String provinceId;
    }

    public static class UserIdResult extends BaseResult {
        public String userId;
        public String getUserId() {
            return userId;
        }
    }
    public static class PhoneResult extends BaseResult {
        public String phone;
        public String getPhone() {
            return  phone;
        }
    }
   public static class CheckResult extends BaseResult {
        public BaseResult status;
        public BaseResult flagOne;
        public BaseResult flagTwo;


        /**
         * Accepts only the exact code "0000", unlike isSuccess(), which also accepts "000000" and
         * "0"; a missing status gives false.
         */
        public boolean isSuccessCode() {
            if (status != null) {
                return status.getCode().equals("0000");
            } else {
                return false;
            }
        }
        public boolean isFirstFlag() {
            // A null flagOne or a plain BaseResult fails the instanceof test, so only a FlagResult
            // can report true.
            if (flagOne instanceof FlagResult) {
                return ((FlagResult) flagOne).enabled;
            } else {
                return false;
            }
        }

        public boolean isSecondFlag() {
            // Same rule as isFirstFlag, applied to flagTwo.
            if (flagTwo instanceof FlagResult) {
                return ((FlagResult) flagTwo).enabled;
            } else {
                return false;
            }
        }

    }

    public static class PayResult extends BaseResult {
        public String payStatus;
        public String orderId;
    }

    public static class ChargeResult extends BaseResult {
        public String payUrl;
        public String orderId;
        public String amount;
    }

    public static class MessageResult extends BaseResult {
        public String text;
    }

   public static class OpenStatusResult extends BaseResult {
        /**
         * The default "-1" is not one of the open values, so isOpen() is false until a status is
         * stored.
         */
        public String status = "-1";

        public boolean isOpen() {
            // Only "0", "2" and "4" count as open; for example "1" or "3" returns false.
            return status.equals("0") || status.equals("2") || status.equals("4");
        }
    }

    public static class NetworkTypeResult extends BaseResult {
        public String networkType;
    }

    public static class ProvinceInfo extends BaseResult {
        public String provinceId;
        public String provinceName;
    }

    public static class SwitchResult extends BaseResult {
        public boolean enabled;
    }


    /**
     * Each part is typed BaseResult, so every getter below checks the concrete subclass before
     * reading its field.
     */
    public static class ServiceStatus extends BaseResult {
        public BaseResult switchResult;
        public BaseResult provinceInfo;
        public BaseResult openStatus;
        public BaseResult networkType;

        public boolean isPermitted() {
            // Needs all three: a non-null success result, the OpenStatusResult type, and a status
            // that isOpen() accepts; a success code alone with status "-1" still gives false.
            return openStatus != null && openStatus.isSuccess()
                    && (openStatus instanceof RequestResults.OpenStatusResult
                    && ((RequestResults.OpenStatusResult) openStatus).isOpen());
        }

        /**
         * 开关是否打开
         */
        public boolean isSwitchOn() {
            // The sub-result must be a SwitchResult with a success code; enabled is only read
            // after the cast, and any other case gives false.
            return switchResult != null && switchResult.isSuccess()
                    && (switchResult instanceof SwitchResult
                    && ((SwitchResult) switchResult).enabled);
        }

        public String getProvinceId() {
            // Returns "" rather than null when the province lookup is missing, failed or of
            // another type.
            return provinceInfo != null && provinceInfo.isSuccess()
                    && (provinceInfo instanceof ProvinceInfo)
                    ? ((ProvinceInfo) provinceInfo).provinceId : "";
        }

        /**
         * 用户当前的网路类型
         */
        public String getNetworkType() {
            // Returns "" under the same conditions as getProvinceId; the network type string
            // itself is passed through unchanged.
            return networkType != null && networkType.isSuccess()
                    && (networkType instanceof NetworkTypeResult)
                    ? ((NetworkTypeResult) networkType).networkType : "";
        }
        //判断当前是否为 4g网络
        public boolean is4G() {
            // Only the exact string "4" counts as 4G; a NetworkTypeResult whose networkType was
            // never set has a null field here.
            if (networkType != null && networkType.isSuccess()
                    && (networkType instanceof NetworkTypeResult)) {
                NetworkTypeResult resultType = (NetworkTypeResult) networkType;
                Logger.debug(LOG_TAG, "is4G, return:" + resultType.networkType.equals("4"));
                return resultType.networkType.equals("4");
            } else {
                Logger.debug(LOG_TAG, "is4G, return:false");
                return false;
            }
        }
        //4g网络且在线参数cucc_all_4g_open 不为 false
        public boolean isAll4gOpen() {
            // The parameter is read on every call, so a changed online value takes effect the next
            // time this is called.
            String cucc_all_4g_open = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "cucc_all_4g_open");
            // Any value other than the exact string "false", including an empty one, leaves the 4G
            // case open.
            return  is4G() && !cucc_all_4g_open.equals("false");
        }
        //判断当前用户是否被允许设置免费的彩铃
        public boolean isFreeCailingQualified() {
            String fourGCailingSwitch = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "cu_4g_cailing_free_switch");
            // The 4G route is tried first; if it passes, the province list is never consulted.
            if (is4G() && !fourGCailingSwitch.equals("false")) {
                Logger.debug(LOG_TAG, "isFreeCailingQualified, return true");
                return true;
            }

            // Without a successful ProvinceInfo the user is not qualified, whatever the 3G list
            // holds.
            if (provinceInfo != null && provinceInfo.isSuccess() && (provinceInfo instanceof ProvinceInfo)) {
                ProvinceInfo  info = (ProvinceInfo)provinceInfo;
                String thressGStr = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "cu_3g_cailing_free");
                // A plain substring test on the config string, not a split list: provinceId "31"
                // matches in "11,31,51". An empty or missing list always fails this test.
                if (!TextUtils.isEmpty(thressGStr) && thressGStr.contains(info.provinceId)) {
                    Logger.debug(LOG_TAG, "isFreeCailingQualified, return true 2, provinceId:" + info.provinceId + ", ids:" + thressGStr);
                    return true;
                } else {
                    Logger.debug(LOG_TAG, "isFreeCailingQualified, return false");
                    return false;
                }
            } else{
                Logger.debug(LOG_TAG, "isFreeCailingQualified, return false 2");
                return false;
            }
        }

    }

    public static class OrderListResult extends BaseResult {
        public int count;
        /**
         * Null until filled; count is a separate field and is not derived from the array length.
         */
        public OrderItem[] items;
    }
    public static class OrderItem {
        public String orderId = "";
        public String productId = "";
        public String amount = "";
        public String time = "";
        public String status = "";
        public String name = "";
        public String ringId = "";
    }

    public static class RingListResult extends BaseResult {
        public int count;
        /**
         * Null until filled; count is kept separately from the array length, as in
         * OrderListResult.
         */
        public RingItem[] rings;
    }
    public static class RingItem {
        public String ringId = "";
        public String name = "";
        public String singer = "";
        public String url = "";
        public String cover = "";
        public String price = "";
        public String duration = "";
        public String size = "";
    }

    public static class AreaResult extends BaseResult {
        public String areaCode;
        public String areaName;
        public Area area;
    }
    public static class Area {
        public String code;
        public String name;
    }
    public static class ProvinceResult extends BaseResult {
        public String provinceId;
        public String provinceName;
    }
    public static class ProductResult extends BaseResult {
        public ProductInfo product;
    }
    public static class ProductInfo {
        public String productId;
        public String productName;
        public String type;
        public String price;
        public String period;
        public String status;
        public String imageUrl;
        public String url;

        public String description;
    }

    public static class LoginResult extends BaseResult {
        public String nickname;
        public String mobile;
        public String userId;
        public String token;
    }

    public static class TokenResult extends BaseResult {
        public String token;
    }
}
