// Stand-in for the GeTui push SDK (not served): a notification message passed to GTIntentService.
package com.igexin.sdk.message;

/**
 * GeTui push event payload; the app only logs it.
 */
public class GTNotificationMessage {

    public GTNotificationMessage() {
    }
}
