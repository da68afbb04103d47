package com.brivatia.sunlogin.util;

import android.app.Application;
import android.content.Context;

import com.clj.fastble.BleManager;
import com.brivatia.nohttp.config.RequestConfig;
import com.brivatia.nohttp.request.HttpRequestUtils;
import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.interceptor.PrivatizationInterceptorImpl;
import com.brivatia.sunlogin.util.appops.AppOsPermissionWithRoot;
import com.brivatia.sunlogin.util.db.CollectionsSqlClient;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import skin.support.SkinCompatManager;

/**
 * 手动初始化开关：
 */
public class AppHelper {
    private static final String HTTP_REQUEST = "HTTP_Request";
    private static Disposable disposableAutoMediaProjectionSync;
    public static void initLaunchNeeded(Application app){
        ContextHolder.initContext(app);
        CustomizeUtils.initCustomizeConfig(app);
        initHttp(app);
        initSkin(app);
    }
    /**
     * 初始化网络请求库
     *
     */

    public static void initHttp(Context context) {
        RequestConfig config =
                RequestConfig.newBuilder(context)
                        .logTag(HTTP_REQUEST)
                        .printLog(false)
                        .setUserAgent(UIUtils.getUserAgent())
                        .sslContext(SSLContextUtil.getSSlContext())
                        .hostnameVerifier(SSLContextUtil.getHostnameVerifier())
                        .setSSLSocketFactory(SSLContextUtil.getSSlContext().getSocketFactory())
                        .builderPrivatizationInterceptor(PrivatizationInterceptorImpl.getInstance())
                        .addHeader("Accept-Language", LanguageUtils.getLang())
                        .addHeader("Country-Region", LanguageUtils.getCountry())
                        .build();
        HttpRequestUtils.initialize(config);
    }

    private static void initSkin(Application app){
        SkinCompatManager.withoutActivity(app)
                .loadSkin();
    }

    /**
     * 初始化程序启用需要延时初始化的SDK
     *
     * @param app
     */
    public static void initSDKLaunchDelay(Application app) {
        if (app != null) {
            ((SunloginApplication) app).initialize(app.getApplicationContext());
            initBleManager(app);
        }
    }

    /**
     * 参数设置
     * @param app
     */
    public static void initBleManager(Application app){
        BleManager.getInstance().init(app);
        BleManager.getInstance()
                .enableLog(false)
                .setSplitWriteNum(100)
                .setReConnectCount(1, 5000)
                .setOperateTimeout(5000);
    }

    //初始化敏感SDK 需要隐私接口授权
    public static void initPrivacySDK(Application application) {
        TruckMessageUtils.initTruckMessage(application);
        PushManagerUtils.initPush(application);
        DeviceInfoUtils.initGetOAID(application);
        SensorDataAnalytics.initAnalytics(application);
        // 从数据库初始化收集数据
        disposableAutoMediaProjectionSync = initAutoMediaProjectionSync(application);
    }

    private static Disposable initAutoMediaProjectionSync(Context context){
        return initPrivacyCollect(context)
                .flatMap(aBoolean -> autoRootPermission(context))
                .compose(Subscribe.switchSchedulers())
                .subscribe(v -> {
                },throwable -> {

                });
    }

    /**
     * 如果有root权限，打开系统权限
     * @param mContext
     * @return
     */
    private static Flowable<Boolean> autoRootPermission(Context mContext){
        return Flowable.create(emitter -> {
            if (RootTools.isRootAvailable() && RootTools.haveRootPermission()) {
                if (AppOsPermissionWithRoot.hasAccessibilityService(mContext)) {
                    AppOsPermissionWithRoot.openAccessibilityService(mContext);
                }
                AppOsPermissionWithRoot.openMediaProjection(mContext);
                AppOsPermissionWithRoot.openSystemPermission(mContext);
                if(!emitter.isCancelled()){
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
            if (!emitter.isCancelled()) {
                emitter.onNext(false);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }


    private static Flowable<Boolean> initPrivacyCollect(Context context){
       return CollectionsSqlClient.getInstance().initDbData(context);
    }

    /**
     * 退出应用时停止root自启动
     */
    public static void disposableAutoMediaProjection(){
        Subscribe.disposable(disposableAutoMediaProjectionSync);
    }

    public static String getTag() {
        return HTTP_REQUEST;
    }
}
