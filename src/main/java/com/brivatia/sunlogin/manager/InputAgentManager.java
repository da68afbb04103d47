package com.brivatia.sunlogin.manager;

import android.content.Context;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.CodecParamBean;
import com.brivatia.sunlogin.service.CommandLineDesc;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.CommandLinux;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.ThreadPoolManager;
import com.brivatia.sunlogin.util.codec.CodecParamUtil;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;

/**
 * 输入代理（liborayinput_agent5.so，root 下以独立进程运行，通过 IPC 注入输入事件）管理：
 * 是否支持各种控制方式、启动/查找/结束代理进程、代理启动参数。
 * 代理进程由 LocalSocketService 的定时任务在其不存在时重新拉起，所以结束它即可让新参数生效。
 */
public class InputAgentManager {
    private static final String TAG = "SunloginClient";
    /**
     * ps 输出中的进程关键字，与 LocalSocketService 的检查一致
     */
    private static final String AGENT_PROCESS = "orayinput_agent";

    /**
     * 是否通过输入代理IPC控制。三星设备激活了Knox授权时改用Knox SDK控制（不走IPC）。
     */
    public static boolean isSupportIpc(Context context) {
        Context ctx = context != null ? context : ContextHolder.getContext();
        try {
            return !(KnoxUtils.isSupportSamsungSdk() && KnoxUtils.isLicenseActive(ctx));
        } catch (Exception e) {
            LogUtil.i(TAG, "[InputAgentManager] isSupportIpc exception: " + e.getMessage());
            return true;
        }
    }

    /**
     * 设备已root且走IPC时，需要以root运行输入代理
     */
    public static boolean isSupportIpcWithRoot(Context context) {
        return isSupportIpc(context) && RootTools.isRootAvailable();
    }

    /**
     * 是否具备任一种控制本机的能力：UU Pro、三星Knox、系统签名、root授权或无障碍控制
     */
    public static boolean isSupportControl(Context context) {
        Context ctx = context != null ? context : ContextHolder.getContext();
        return BluetoothConnectUtils.isUUProConnected()
                || !isSupportIpc(ctx)
                || ContextHolder.isSystemSignature()
                || SunloginApplication.isRootPermission()
                || AccessibilityServiceUtils.isSupportAccessibilityControl(ctx);
    }

    /**
     * 输入代理启动参数（接在可执行文件路径后面）：当前画质的码率、帧率、画质档位和是否软编码
     */
    public static String getInputAgentParam(Context context) {
        Context ctx = context != null ? context : ContextHolder.getContext();
        CodecParamBean bean = CodecParamUtil.getCodecParameter(ctx);
        return " -bitrate " + bean.getBitrate()
                + " -fps " + bean.getFrameRate()
                + " -quality " + bean.getQuality()
                + " -softencode " + (CodecParamUtil.isSoftEncode() ? 1 : 0);
    }

    /**
     * 在后台运行输入代理
     *
     * @param command 可执行文件路径加参数
     * @param isRoot  是否以root运行
     */
    public static void runInputAgent(String command, boolean isRoot, Context context) {
        LogUtil.i(TAG, "[InputAgentManager] runInputAgent, root: " + isRoot + ", cmd: " + command);
        // "&" keeps the agent running after the shell returns.
        CommandLinux.execCommandNoResult(command + " &", isRoot);
    }

    /**
     * 结束输入代理进程（新旧两个版本的代理）
     */
    public static void searchAndKillInputAgent(boolean isRoot, Context context) {
        LogUtil.i(TAG, "[InputAgentManager] searchAndKillInputAgent, root: " + isRoot);
        CommandLinux.searchAndKill(AGENT_PROCESS, CommandLineDesc.INPUTAGENT5, isRoot);
        CommandLinux.searchAndKill(AGENT_PROCESS, CommandLineDesc.INPUTAGENT, isRoot);
    }

    /**
     * 结束输入代理（仅root授权时，异步），之后由 LocalSocketService 的定时检查以新参数重新启动
     */
    public static void killInputAgent(Context context) {
        if (!SunloginApplication.isRootPermission()) {
            return;
        }
        // Shell commands under su can take a while, so they stay off the caller's (UI) thread.
        ThreadPoolManager.getShortPool().execute(() -> searchAndKillInputAgent(true, context));
    }
}
