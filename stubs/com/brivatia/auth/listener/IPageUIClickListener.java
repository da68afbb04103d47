// Stand-in for the one-tap sign-in SDK (not served): clicks on the SDK's sign-in page.
package com.brivatia.auth.listener;

/**
 * Clicks on the one-tap sign-in page: a custom view (its id), the switch-login text, the bind
 * text, and the user backing out.
 */
public interface IPageUIClickListener {

    void onPageClick(int type);

    void onSwitchLoginClick();

    void onSwitchBindClick();

    void onUserCancel();
}
