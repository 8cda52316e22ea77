package com.bu.unitedteamfree.data;

/**
 * One of yesterday's entries: its page is userAppWebUrl followed by path.
 */
public class Yesterday {
    private String title;
    private String path;
    private String userAppWebUrl;

    public Yesterday(String title, String path, String userAppWebUrl) {
        this.title = title;
        this.path = path;
        this.userAppWebUrl = userAppWebUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPageUrl() {
        return userAppWebUrl + path;
    }
}
