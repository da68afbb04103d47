/*
 * Base fragment for web pages that routes events through a Handler on the main looper. A sender
 * posts a Message: its what value picks the action and its obj carries the payload. WebViewHandler
 * then starts a file chooser, dials a number, opens a URL or calls an overridable hook.
 * File-chooser callbacks wait in fields until onActivityResult answers them by request code, and
 * are then cleared. Subclasses give the empty hooks such as closeWindow, handleViewTitle and
 * handleJumpUrl their behavior. createPresenter returns null, so this base uses no presenter.
 */
package com.brivatia.sunlogin.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.brivatia.sunlogin.bean.OpenUrlParams;
import com.brivatia.sunlogin.bean.UploadFileParams;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.WebViewUtils;

public class BaseWebView extends BaseLoginWithToken {
    /*************************       WebView      ************************/
    private static final int FILECHOOSER_RESULTCODE = 9;
    /**
     * Request codes for startActivityForResult. onActivityResult matches 9 to the single-file
     * callback and 10 to the multi-file one. They are separate from the message codes below, where
     * JUMP_URL is also 9.
     */
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 10;
    /**
     * Pending chooser callbacks, single and multiple. Each holds at most one request and is set to
     * null once it has been answered.
     */
    private ValueCallback<Uri> uploadMsg;
    private ValueCallback<Uri[]> mUploadMultMessage;
    /*************************       WebView      ************************/

    /*************************       MessageHandler      ************************/
    public static final int VIEW_TITLE = 1;
    public static final int MSG_OPEN_GRALLY = 2;
    public static final int MSG_OPEN_MULT_GRALLY = 3;
    public static final int TEL_NUMBER = 4;
    public static final int CLOSE_WINDOW = 5;

    /**
     * 海外:弹出地区选择列表
     */
    public static final int MSG_ABOARD_AUTH = 6;

    /**
     * 切换登录方式
     */
    public static final int MSG_SWITCH_LOGIN_TYPE = 7;
    /**
     * 打开链接
     */
    public static final int MSG_OPEN_URL = 8;
    /**
     * 跳转链接
     */
    public static final int JUMP_URL = 9;
    /**
     * Created in onCreate on the main looper, so posted messages are handled on the main thread
     * whatever thread sent them. It is null before onCreate.
     */
    protected Handler mHandler;

    /**
     * 异步消息处理机制
     */
    protected class WebViewHandler extends Handler {
        WebViewHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A what value with no case is ignored. Most cases check the type of obj before they
            // cast it.
            switch (msg.what) {
                case VIEW_TITLE:
                    if (msg.obj instanceof String) {
                        handleViewTitle((String) msg.obj);
                    }
                    break;

                case MSG_OPEN_GRALLY:
                    // A null obj leaves uploadMsg null and opens no chooser. Otherwise the
                    // callback waits for the FILECHOOSER_RESULTCODE result.
                    uploadMsg = (ValueCallback<Uri>) msg.obj;
                    if (uploadMsg != null) {
                        uploadGallery();
                    }
                    break;
                case MSG_OPEN_MULT_GRALLY:
                    Log.i("onShowFileChooser", "receive msg");
                    // A multi-file callback that is still pending is answered with null before a
                    // new one is stored, so the earlier request is not left waiting.
                    if (mUploadMultMessage != null) {
                        mUploadMultMessage.onReceiveValue(null);
                        mUploadMultMessage = null;
                    }
                    UploadFileParams uploadFileParams = (UploadFileParams) msg.obj;
                    // If the params, the chooser params or the callback is missing, the case ends
                    // without opening a chooser. Any old callback was already answered and cleared
                    // above.
                    if (uploadFileParams == null || uploadFileParams.getFileChooserParams() == null || uploadFileParams.getFilePathCallback() == null) {
                        break;
                    }
                    mUploadMultMessage = uploadFileParams.getFilePathCallback();
                    uploadGallery(uploadFileParams.getFileChooserParams());
                    break;
                case TEL_NUMBER:
                    if (msg.obj instanceof String) {
                        WebViewUtils.tel((String) msg.obj, getActivity());
                    }
                    break;
                case CLOSE_WINDOW:
                    closeWindow();
                    break;
                case MSG_ABOARD_AUTH:
                    if (msg.obj instanceof String) {
                        handleAboardLogin((String) msg.obj);
                    }
                    break;
                case MSG_OPEN_URL:
                    if (msg.obj instanceof OpenUrlParams) {
                        handleJumpWebUrl((OpenUrlParams) msg.obj);
                    }
                    break;
                case JUMP_URL:
                    if (msg.obj instanceof String) {
                        handleJumpUrl((String) msg.obj);
                    }
                    break;
                case MSG_SWITCH_LOGIN_TYPE:
                    switchLoginType();
                    break;
            }
        }
    }
    /*************************       MessageHandler      ************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 异步消息处理
        mHandler = new WebViewHandler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 上传文件（多选）
     */
    private void uploadGallery(WebChromeClient.FileChooserParams fileChooserParams) {
        // createIntent builds a picker intent from the page's file input settings.
        Intent content = fileChooserParams.createIntent();
        try {
            // Started through the host activity, so the fragment must be attached when this runs.
            getActivity().startActivityForResult(content, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        } catch (ActivityNotFoundException e) {
            // No app can handle the chooser intent, so the callback is answered with null and
            // cleared, and any later result for this request code is ignored.
            mUploadMultMessage.onReceiveValue(null);
            mUploadMultMessage = null;
        }
    }

    /**
     * 上传文件
     */
    private void uploadGallery() {
        // Asks for any openable file of any MIME type. The chooser titled "File Browser" lets the
        // user pick which app supplies it.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        getActivity().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
    }

    /**
     * 打开链接
     */
    protected void handleJumpWebUrl(OpenUrlParams params) {
        UIUtils.redirectURL(params.getUrl(), getActivity());
    }

    /**
     * 跳转链接
     */
    private void handleJumpUrl(String params) {
        handleJumpUrl(params, false);
    }

    /**
     * 跳转链接
     */
    protected void handleJumpUrl(String url, boolean isSetReceiverTitle) {
    }

    /**
     * 切换登录方式
     */
    protected void switchLoginType() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each branch answers its own callback once and then clears it. A result that arrives with
        // no pending callback is ignored.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == uploadMsg) {
                return;
            }
            Uri result = null;
            // A cancel, an error or a missing intent gives null. That null is still delivered,
            // which ends the page's request.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            uploadMsg.onReceiveValue(result);
            uploadMsg = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMultMessage) {
                return;
            }
            // parseResult turns the result code and intent into a Uri array, or null when the user
            // cancelled.
            mUploadMultMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mUploadMultMessage = null;
        }

    }

    /**
     * Empty hooks here. Subclasses override them to act on CLOSE_WINDOW, VIEW_TITLE and
     * MSG_ABOARD_AUTH messages.
     */
    protected void closeWindow() {

    }

    protected void handleViewTitle(String title) {

    }

    /**
     * 海外:弹出地区选择列表
     */
    protected void handleAboardLogin(String params) {

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
