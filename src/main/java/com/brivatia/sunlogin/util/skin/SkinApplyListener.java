/*
 * Callback contract for the three stages of applying a skin.
 */
package com.brivatia.sunlogin.util.skin;

public interface SkinApplyListener {

    void onApplyStart();

    void onApplySuccess();

    void onApplyError();

}
