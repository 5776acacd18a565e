package com.velravia.evalet.utils;

/**
 * Drops repeated taps: a click counts only when the last counted one is at least
 * MIN_CLICK_INTERVAL ms ago.
 */
public class ClickEffectUtil {

    private static final long MIN_CLICK_INTERVAL = 500;

    private static ClickEffectUtil instance;

    private long lastClickTime = 0;

    private ClickEffectUtil() {
    }

    public static synchronized ClickEffectUtil getInstance() {
        if (instance == null) {
            instance = new ClickEffectUtil();
        }
        return instance;
    }

    public boolean isEffectiveClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
