/*
 * Writes default codec settings to storage the first time it runs: quality 1 and three
 * CodecParamBean presets in slots 0, 1 and 2. The presets differ only in their first value:
 * 600000, 2000000 and 4000000.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

import com.brivatia.sunlogin.bean.CodecParamBean;
import com.brivatia.sunlogin.util.codec.CodecParamUtil;

public class CodecManage {

    /**
     * 第一次启动程序的时候执行，后续不再保存
     */
    public static void initCodecParameter(Context context) {
        // The initialized flag is stored before the defaults, and every later call returns here,
        // so values changed after the first run are not overwritten. A null context is ignored.
        if (context == null || CodecParamUtil.isInitialized(context)) {
            return;
        }
        CodecParamUtil.putIsInitialized(context, true);
        CodecParamUtil.putQuality(context, 1);
        CodecParamUtil.putCodecParameter(context, new CodecParamBean(600 * 1000, 25, 0), 0);
        CodecParamUtil.putCodecParameter(context, new CodecParamBean(2000 * 1000, 25, 1), 1);
        CodecParamUtil.putCodecParameter(context, new CodecParamBean(4000 * 1000, 25, 2), 2);
    }
}
