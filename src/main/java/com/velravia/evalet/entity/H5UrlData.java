/*
 * Pairs an h5_key string with an h5_url string, each stored as set and read back through
 * underscore-named accessors.
 */
package com.velravia.evalet.entity;

public class H5UrlData {
    private String h5_key;
    private String h5_url;

    public String getH5_key() {
        return h5_key;
    }

    public void setH5_key(String h5_key) {
        this.h5_key = h5_key;
    }

    public String getH5_url() {
        return h5_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }
}
