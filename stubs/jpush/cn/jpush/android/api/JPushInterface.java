/*
 * Stand-in for the JPush push client (cn.jpush.android.api), which no registry serves.
 * Push is a server's service: this keeps the client state the app sets (init, stopped,
 * alias) so the app's code runs; notifications reach the app as the JPush intents
 * that EvaletReceiver handles, sent by whoever plays the push server.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean inited;
    private static boolean stopped;
    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        inited = true;
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped || !inited;
    }

    /** Sets the alias the push server addresses this device by; ignored while stopped, as JPush ignores calls after stopPush. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        if (!stopped) {
            alias = newAlias;
        }
    }

    public static String getAlias() {
        return alias;
    }
}
