// Stand-in for the Xiaomi push SDK's message (com.xiaomi.mipush.sdk.MiPushMessage): its content only.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
