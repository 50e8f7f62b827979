/*
 * Registers as a notification listener, but both the posted and the removed callbacks have empty
 * bodies, so every notification event passes through unhandled.
 */
package com.soldaren.deamon.systemService;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class DuoNotificationListenerService extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification listener) {
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification listener) {
    }
}
