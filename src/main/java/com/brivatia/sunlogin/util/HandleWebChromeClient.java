/*
 * Adapts WebView page callbacks for the hosting screen: JavaScript alerts are shown in a
 * ConfirmDialog, while page titles and file-chooser requests are forwarded as Messages to the
 * Handler given at construction. The receiving Handler tells them apart by what: 1 carries the
 * title string, 2 a ValueCallback<Uri>, and 3 an UploadFileParams holding the chooser params and
 * callback.
 */
package com.brivatia.sunlogin.util;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivatia.sunlogin.bean.UploadFileParams;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class HandleWebChromeClient extends WebChromeClient {

    private Handler mHandler;

    /**
     * Without a handler, titles and file-chooser requests are dropped and onShowFileChooser
     * returns false.
     */
    public HandleWebChromeClient() {
    }
    public HandleWebChromeClient(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        LogUtil.i("onProgressChanged", "loadResource>>>" + newProgress);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    /**
     * Returning true tells WebView the alert is handled here; the page waits until result.confirm
     * runs from the dialog's positive button.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        if (view != null) {
            ConfirmDialog dialog = new ConfirmDialog(view.getContext());
            dialog.setTitleText(view.getContext().getResources().getString(R.string.dialog_title_common));
            dialog.setMessageText(UIUtils.getEscapeHtmlSequenceMessage(message));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, view.getContext().getResources().getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            dialog.show();
        }
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Empty titles are not forwarded, and neither are titles that start with an http or https
        // scheme.
        if (!TextUtils.isEmpty(title) &&!title.startsWith("https://") && !title.startsWith("http://") && mHandler != null) {
            Message message = Message.obtain(mHandler);
            message.what = 1;
            message.obj = title;
            message.sendToTarget();
        }
    }

    /**
     * This method is not an override, so it runs only if something calls it by name; the
     * single-file callback goes out as what 2.
     */
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mHandler != null) {
            Message message = Message.obtain(mHandler, 2, uploadMsg);
            message.sendToTarget();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.i("onShowFileChooser", "onShowFileChooser");
        if (mHandler != null) {
            UploadFileParams uploadFileParams = new UploadFileParams();
            uploadFileParams.setFileChooserParams(fileChooserParams);
            uploadFileParams.setFilePathCallback(filePathCallback);
            Message message = Message.obtain(mHandler, 3, uploadFileParams);
            message.sendToTarget();
        }
        // True tells WebView that filePathCallback will be invoked later by the handler's owner;
        // false lets WebView fall back to its default handling.
        return mHandler != null;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
