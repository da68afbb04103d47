// Stand-in for the Umeng push SDK (not served): a push message. No message ever arrives through the stand-in.
package com.umeng.message.entity;

/**
 * A received push message. The app only passes it along, so it carries nothing here.
 */
public class UMessage {

    public UMessage() {
    }
}
