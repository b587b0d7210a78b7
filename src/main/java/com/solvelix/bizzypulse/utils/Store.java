package com.solvelix.bizzypulse.utils;

/**
 * App stores whose page the update checker reads: the page of a package is the prefix plus the
 * package name.
 */
public enum Store {
    GOOGLE_PLAY("https://play.google.com/store/apps/details?id=");

    private final String pagePrefix;

    Store(String pagePrefix) {
        this.pagePrefix = pagePrefix;
    }

    public String pageOf(String packageName) {
        return pagePrefix + packageName;
    }
}
