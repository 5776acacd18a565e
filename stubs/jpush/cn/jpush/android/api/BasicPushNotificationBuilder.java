/*
 * Stand-in for JPush's notification style builder (see JPushInterface): holds the
 * notification defaults the app sets.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
