// Stand-in for the Umeng push SDK (not served): a push message, as handed to the click handler.
package com.umeng.message.entity;

/**
 * A received push message: what a click on it opens (after_open: go_app, go_url, go_activity or
 * go_custom) and the URL it carries.
 */
public class UMessage {
    public String after_open;
    public String url;

    public UMessage() {
    }
}
