/*
 * Shows a scan-to-login QR code and reacts to what happens after it is scanned. When the view is
 * built, initView asks the shared WebSocketClient to prepare a connection. The listener then
 * connects to the address it is given and, once connected, draws a QR code built from that
 * connection's code. Incoming messages carry a statuscode that shows the scanned banner, hands off
 * to loginQrCode, or closes the socket and shows the retry view. The isInvalidImage flag gates
 * saving and sharing: it is set when a code is drawn and cleared on failure. The share layout is
 * rendered off screen into a screen-sized bitmap and written to the download folder.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.base.BaseLoginWithToken;
import com.brivatia.sunlogin.base.BasePresenter;
import com.brivatia.sunlogin.bean.WebSocketInfo;
import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.factory.storage.StorageFactoryManager;
import com.brivatia.sunlogin.interfaces.ILinkStatusChangeListener;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.FileUtil;
import com.brivatia.sunlogin.util.Imageutil;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LinkConnectStatusPusher;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.ZXingUtils;
import com.brivatia.sunlogin.websocket.IWebSocketConnect;
import com.brivatia.sunlogin.websocket.WebSocketClient;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ScanLoginUIView extends BaseLoginWithToken implements ILinkStatusChangeListener {

    private static final String AUTH_CODE = "auth_code";
    private static final String PLATFORM = "platform";
    private static final String ANDROID_PLATFORM = "Android";
    private static final String ACTION = "action";
    private static final String ACTION_LOGIN_CLIENT = "sunlogin_client_android_login";
    /**
     * Compared against the statuscode field of each socket message in handleMessage.
     */
    private static final int CODE_ACCEPT_TOKEN = 200;
    private static final int CODE_ACCEPT_REQUEST = 202;
    private static final int CODE_FORBIDDEN = 403;
    private static final int CODE_TIME_OUT = 504;
    /**
     * Prepended to the Base64 payload to form the exact string encoded in the QR code.
     */
    private static final String LOGIN_CLIENT_SUFFIX = "scan_login.";
    /**
     * One fixed name, so each save or share replaces the image written before it.
     */
    private static final String FILE_NAME = "sunlogin_qrcode.png";


    private String filePath;
    private View scan_success, shareView;
    private WebSocketInfo mWebSocketInfo;
    private ImageView qrShareImage, qrCodeImage;
    /**
     * Starts false, turns true in generationQrCodeBitmap and false again in connectedFail; the
     * save and share clicks check it.
     */
    private boolean isInvalidImage;
    private WebSocketClient webSocketClient;
    private IWebSocketConnect mWebSocketConnectListener;
    private View retryView;
    /**
     * A single handler serves the banner, retry, save and share views and tells them apart by view
     * id.
     */
    private EventListener eventListener = new EventListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy; status changes arrive through onLinkStatusChanged.
        LinkConnectStatusPusher.getInstance().addLoginStatusListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView, so initView and its connection attempt run once per
        // fragment instance, not each time the view is re-created.
        if (mView == null) {
            mView = inflater.inflate(R.layout.scan_login_view, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        initViewDownloading();
        TextView textView = mView.findViewById(R.id.g_headtitle_title_textview);
        textView.setText(R.string.scan_login_title);
        // The directory is created here because both click paths later write FILE_NAME into it.
        filePath = StorageFactoryManager.getInstance().getStoragePath(StorageConstant.DOWNLOAD_PATH);
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        mView.findViewById(R.id.g_headtitle_right_button).setVisibility(View.INVISIBLE);

        webSocketClient = WebSocketClient.getInstance();

        qrCodeImage = mView.findViewById(R.id.qrcode);

        retryView = mView.findViewById(R.id.retry_view);

        scan_success = mView.findViewById(R.id.scan_success);
        scan_success.setOnClickListener(eventListener);
        retryView.setOnClickListener(eventListener);


        // Inflated with no parent and never attached; it exists only as the source that
        // generationBitmap draws for saving and sharing.
        shareView = LayoutInflater.from(getActivity()).inflate(R.layout.share_image_view, null);
        qrShareImage = shareView.findViewById(R.id.qrcode_image);

        mView.findViewById(R.id.save_qrcode).setOnClickListener(eventListener);
        mView.findViewById(R.id.share_qrcode).setOnClickListener(eventListener);
        loginType = 3;
        // Callback order is prepare, connect, connected, then messages; a close, a failure and a
        // timeout all end in connectedFail.
        mWebSocketConnectListener = new IWebSocketConnect() {

            @Override
            public void onPrepareConnect(WebSocketInfo webSocketInfo) {
                // Stored before connecting because generationQrCodeBitmap reads its code once the
                // socket reports it is connected.
                mWebSocketInfo = webSocketInfo;
                webSocketClient.connect(webSocketInfo.getWsAddr());
            }

            @Override
            public void onConnectTimeOut() {
                connectedTimeOut();
            }

            @Override
            public void onWebSocketClose() {
                connectedFail();
            }

            @Override
            public void onConnectFail() {
                connectedFail();
            }

            @Override
            public void onWebSocketConnected() {
                generationQrCodeBitmap();
            }

            @Override
            public void handlerMessage(String message) {
                handleMessage(message);
            }
        };
        // First attempt at view creation; tapping the retry view calls the same method.
        retryConnect();
    }

    /**
     * A detached view has no size, so it is measured at exactly the screen size and laid out
     * before drawing. Example: a 1080x2340 screen gives an ARGB_8888 bitmap of 1080*2340*4 bytes,
     * about 10 MB, painted white first with anti-aliasing and bitmap filtering on.
     */
    private Bitmap generationBitmap(View view) {
        int width = UIUtils.getScreenWidth(getActivity());
        int height = UIUtils.getScreenHeight(getActivity());
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        view.draw(canvas);
        return bitmap;
    }

    private void generationQrCodeBitmap() {
        // The flag is set and both overlays are hidden so a fresh code is usable and not covered
        // by an earlier retry or scanned state.
        isInvalidImage = true;
        scan_success.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.INVISIBLE);

        String authCode = mWebSocketInfo.getCode();
        Map<String, Object> map = new HashMap<>();
        map.put(ACTION, ACTION_LOGIN_CLIENT);
        map.put(AUTH_CODE, authCode);
        map.put(PLATFORM, ANDROID_PLATFORM);
        String jsonString = JSONUtils.generationJSON(map);
        // The action, auth code and platform map becomes JSON and is then Base64-encoded without
        // line breaks. This yields one unbroken string, for example scan_login. followed by the
        // encoded text.
        String loginString = LOGIN_CLIENT_SUFFIX + Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
        Bitmap bitmap = ZXingUtils.generationQrCodeImage(loginString);

        // The same bitmap goes to both images, so a saved or shared image matches the one on
        // screen.
        qrShareImage.setImageBitmap(bitmap);
        qrCodeImage.setImageBitmap(bitmap);
    }

    private void handleMessage(String message) {
        // Codes other than the four handled here leave the screen unchanged.
        int result = JSONUtils.parseJsonInt(message, "statuscode");
        LogUtil.i("SunloginClient", "result>>>" + result);
        if (result == CODE_ACCEPT_REQUEST) {
            // Status 202 only shows the scanned banner; the login itself waits for a later 200
            // message, which carries the full message to loginQrCode.
            scan_success.setVisibility(View.VISIBLE);
        } else if (result == CODE_ACCEPT_TOKEN) {
            loginQrCode(message);
        } else if (result == CODE_FORBIDDEN) {
            connectedForbidden();
        } else if (result == CODE_TIME_OUT) {
            connectedTimeOut();
        }
    }

    @Override
    public void onLinkStatusChanged(int status, int errorCode) {
        // Arguments are passed to the base class with errorCode first and status second.
        updateAccountLoginServerStatus(errorCode, status);
    }

    /**
     * Timeout and forbidden are separate entry points, but both lead to the same failure handling.
     */
    private void connectedTimeOut() {
        connectedFail();
    }


    private void connectedForbidden() {
        connectedFail();
    }

    private void connectedFail() {
        // Clearing the flag makes save and share show the invalid-code toast. The retry view then
        // offers a new connection, and with it a new code.
        isInvalidImage = false;
        webSocketClient.disConnect();
        retryView.setVisibility(View.VISIBLE);
        scan_success.setVisibility(View.INVISIBLE);
    }

    private void retryConnect() {
        // With no active network, no connection is requested and only a toast appears; the current
        // views stay as they are.
        if (NetWorkUtil.hasActiveNet(getActivity())) {
            webSocketClient.prepareConnectedWebSocket(mWebSocketConnectListener);
        } else {
            showToast(R.string.enet_net_error);
        }
    }

    @Override
    protected boolean onLeftClick() {
        return onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled here.
        backFragment(3);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LinkConnectStatusPusher.getInstance().removeLoginStatusListener(this);
        // The client comes from getInstance, so it is disconnected and its message handler cleared
        // when this fragment is destroyed.
        disConnectAndRemoveListener();
    }

    private void disConnectAndRemoveListener() {
        // This null check covers a fragment destroyed before initView ran, when webSocketClient is
        // still unset.
        if (webSocketClient != null) {
            webSocketClient.disConnect();
            webSocketClient.setWebSocketMessageHandler(null);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // This view uses no presenter.
        return null;
    }


    private class EventListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.scan_success) {
                // Tapping the scanned banner only hides it; the connection stays open.
                scan_success.setVisibility(View.INVISIBLE);
            } else if (id == R.id.retry_view) {
                retryConnect();
            } else if (id == R.id.save_qrcode) {
                if (isInvalidImage) {
                    Bitmap bitmap = generationBitmap(shareView);
                    // Any earlier file is deleted first, so saveBitmap writes a fresh file under
                    // the fixed name.
                    File file = new File(filePath, FILE_NAME);
                    if (file.exists()) {
                        file.delete();
                    }
                    Imageutil.saveBitmap(bitmap, file, getActivity(), true);
                    showToast(R.string.save_qrcode_success);
                } else {
                    showToast(R.string.qrcode_invalid);
                }
            } else if (id == R.id.share_qrcode) {
                if (isInvalidImage) {
                    Bitmap bitmap = generationBitmap(shareView);
                    File file = new File(filePath, FILE_NAME);
                    if (file.exists()) {
                        file.delete();
                    }
                    // Written with false here, where saving passes true, and the file is then
                    // passed to FileUtil.shareFile.
                    Imageutil.saveBitmap(bitmap, file, getActivity(), false);
                    FileUtil.shareFile(getActivity(), file);
                } else {
                    showToast(R.string.qrcode_invalid);
                }
            }
            // Every click is reported to the analytics helper, whichever view was tapped.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
