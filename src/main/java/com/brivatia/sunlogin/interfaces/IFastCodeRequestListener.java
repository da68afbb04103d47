package com.brivatia.sunlogin.interfaces;

/**
 * showRequestDialog receives account, nickname and serial to show; onDismissRequest hides it.
 */
public interface IFastCodeRequestListener {

    void showRequestDialog(String account,String nickName,String serial);
    void onDismissRequest();
}
