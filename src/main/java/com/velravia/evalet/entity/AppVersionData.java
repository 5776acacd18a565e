/*
 * Read-only version record holding the current and lowest supported version codes as long values,
 * plus a change log text and a download url.
 */
package com.velravia.evalet.entity;

/**
 * App version info; the version codes are long.
 */
public class AppVersionData {
    private long currentVersion;
    /**
     * Kept as a long like currentVersion, so the two compare directly without any narrowing.
     */
    private long lastSupportVersion;
    private String changeLog;
    private String downloadUrl;

    public long getCurrentVersion() {
        return currentVersion;
    }

    public long getLastSupportVersion() {
        return lastSupportVersion;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
