// Stand-in for the Umeng push SDK (not served): the result callback of PushAgent.addAlias.
package com.umeng.message.api;

/**
 * Tells whether binding an alias worked, with a message.
 */
public interface UPushAliasCallback {

    void onMessage(boolean isSuccess, String message);
}
