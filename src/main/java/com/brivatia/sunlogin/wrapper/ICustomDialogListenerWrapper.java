/*
 * Empty confirm and cancel handlers for ICustomDialogListener; override only the one needed.
 */
package com.brivatia.sunlogin.wrapper;

import com.brivatia.sunlogin.interfaces.ICustomDialogListener;

public class ICustomDialogListenerWrapper implements ICustomDialogListener {
    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }
}
