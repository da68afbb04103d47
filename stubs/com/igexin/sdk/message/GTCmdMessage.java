// Stand-in for the GeTui push SDK (not served): a command result passed to GTIntentService.
package com.igexin.sdk.message;

/**
 * GeTui push event payload; the app only logs it.
 */
public class GTCmdMessage {

    public GTCmdMessage() {
    }
}
