/*
 * Callbacks for the confirm and cancel choices of a dialog.
 */
package com.brivatia.sunlogin.interfaces;

public interface ICustomDialogListener {
    void onConfirm();

    void onCancel();

}
