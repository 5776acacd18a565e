package com.velravia.evalet.error;

import com.android.volley.VolleyError;

/**
 * Status 2100: this app version is too old. Carries the update dialog's text and the download
 * page url.
 */
public class LowVersionError extends VolleyError {
    private static final long serialVersionUID = 3179052247836402512L;
    private String releaseNote;
    private String url;
    private String title;

    public LowVersionError(String releaseNote, String url, String title) {
        super(releaseNote);
        this.releaseNote = releaseNote;
        this.url = url;
        this.title = title;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

}
