package com.soldaren.deamon;

import android.content.Context;

/**
 * What to keep alive: the app (by its package, the service name) and how.
 */
public class KeepLiveConfig {

    final Context context;
    final String accountName;
    final String serviceName;
    final String processName;
    final boolean resident;
    final int flags;

    private KeepLiveConfig(Builder builder) {
        context = builder.context;
        accountName = builder.accountName;
        serviceName = builder.serviceName;
        processName = builder.processName;
        resident = builder.resident;
        flags = builder.flags;
    }

    public static class Builder {
        private Context context;
        private String accountName;
        private String serviceName;
        private String processName;
        private boolean resident;
        private int flags;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder setServiceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Builder setProcessName(String processName) {
            this.processName = processName;
            return this;
        }

        public Builder setResident(boolean resident) {
            this.resident = resident;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public KeepLiveConfig build() {
            return new KeepLiveConfig(this);
        }
    }
}
