// Stand-in for the Baidu mobads SDK's request parameters (com.baidu.mobad, not on Maven Central).
package com.baidu.mobad.feeds;

public class RequestParameters {
    public static class Builder {
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
