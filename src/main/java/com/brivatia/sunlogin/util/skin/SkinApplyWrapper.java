/*
 * Listener base with empty callbacks, so a subclass overrides only the skin stages it needs.
 */
package com.brivatia.sunlogin.util.skin;

public abstract class SkinApplyWrapper implements SkinApplyListener {

    @Override
    public void onApplyStart() {
    }

    @Override
    public void onApplySuccess() {

    }
    
    @Override
    public void onApplyError() {

    }
}
