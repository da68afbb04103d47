package com.brivatia.sunlogin.rpa.interfaces;

/**
 * 解析rpa控制指令回调
 */
public interface OnRpaProtocolCallback {
    /**
     * 开始录制
     *
     * @param rpaId     云端rpa视频ID
     * @param timestamp 时间戳
     */
    void startRpaRecord(int rpaId, long timestamp);

    /**
     * 结束录制
     *
     * @param rpaId 云端rpa视频ID
     */
    void stopRpaRecord(int rpaId);

    /**
     * 暂停录制
     *
     * @param rpaId 云端rpa视频ID
     */
    void pauseRpaRecord(int rpaId);

    /**
     * 删除录制
     *
     * @param rpaId 云端rpa视频ID
     */
    void deleteRpaRecord(int rpaId);

    /**
     * 保存录制
     *
     * @param rpaId 云端rpa视频ID
     */
    void saveRpaRecord(int rpaId, String picPath);

    /**
     * 编辑rpa录制记录
     */
    void editRpaRecordName(int rpaId, String rpaName);

    /**
     * 执行操作
     *
     * @param operationId 客户端生成的操作ID
     */
    void executeRpaOperation(int operationId);

    /**
     * 停止执行操作
     *
     * @param operationId 客户端生成的操作ID
     */
    void stopRpaOperation(int operationId);

    /**
     * 设置rpa执行参数
     *
     * @param operationId 客户端生成的操作ID
     * @param interval    rpa执行间隔
     * @param intervalTime 执行间隔时间
     * @param isExecuteNow 是否立刻执行
     */
    void onSetRpaOperationConfig(int operationId, int interval, long intervalTime, boolean isExecuteNow);

    /**
     * apk录制时发送控制端触摸事件
     */
    void onTouchEvent(int rpaId, int x, int y,boolean isDown);

    /**
     * apk录制发送控制端键盘事件
     */
    void onKeyCodeEvent(int keyCode,boolean isDown);
}
