// Stand-in for Umeng social share's platform enum (com.umeng.socialize, not on Maven Central).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, RENREN
}
