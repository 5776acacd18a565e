package com.velravia.evalet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A device id that stays the same across launches. It is made once, from ANDROID_ID when the
 * device has a usable one, else at random, and kept in the "device_id" preferences file.
 */
public class DeviceUuidFactory {

    private static final String sp_file_name = "device_id";
    private static final String KEY_DEVICE_ID = "device_id";
    /** The ANDROID_ID that a batch of old devices all share. */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private static String uuid;

    public static synchronized String getDeviceUuid(Context context) {
        if (uuid != null) {
            return uuid;
        }
        SharedPreferences sp = context.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        uuid = sp.getString(KEY_DEVICE_ID, null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && androidId.length() > 0 && !BAD_ANDROID_ID.equals(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
            } else {
                uuid = UUID.randomUUID().toString();
            }
            sp.edit().putString(KEY_DEVICE_ID, uuid).commit();
        }
        return uuid;
    }
}
