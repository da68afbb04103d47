/*
 * Keeps two in-memory blocklists, one of user names and one of client names, fills them from a
 * server request, and pushes them into the native remote-client layer as filters.
 * initAllRemoteBlackList fetches both lists, stores them, calls updateJniBlackInfo, then queues a
 * Handler message that calls it again. The fetch therefore repeats until
 * stopRequestBlackListLooper or release removes the queued message. showAddRemoteBlackDialog adds
 * one user on the server and, on success, updates the local list and native filter without waiting
 * for the next poll. All state is static and shared by every caller.
 */
package com.brivatia.sunlogin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.dialog.AddRemoteBlackDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.socket.WebSocketManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RemoteBlackUtils {
    //3分钟轮询时长
    private static final int THREE_MIN_DELAY = 3 * 60 * 1000;
    //30分钟轮询时长
    private static final int THIRTY_MIN_DELAY = 30 * 60 * 1000;

    /**
     * Handle of the latest blocklist fetch; release disposes it together with the add-request
     * handle.
     */
    private static Disposable mRemoteBlackListDisposable;
    private static Disposable mAddUserRemoteBlackListDisposable;

    /**
     * The users and clients lists are what the native filters receive; a successful fetch assigns
     * whatever list object the response returns.
     */
    private static List<String> mLocalBlackUsersList = new ArrayList<>();
    private static List<String> mLocalBlackClientsList = new ArrayList<>();

    private static final int ACTION_INIT_ALL_BLACKLIST_LOOPER = 100;

    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_INIT_ALL_BLACKLIST_LOOPER:
                    initAllRemoteBlackList();
                    break;
            }
        }
    };

    /**
     * Removes any queued poll first, then requests both lists. A null users or clients list in the
     * response leaves that local list as it was. Success and failure both reschedule, so a failed
     * request is retried after the same delay.
     */
    public static void initAllRemoteBlackList() {
        stopRequestBlackListLooper();
        mRemoteBlackListDisposable = RequestServiceUtils.getRemoteBlackList()
                .compose(Subscribe.switchSchedulers())
                .subscribe(remoteBlackBean -> {
                    if (remoteBlackBean != null) {
                        if (remoteBlackBean.getUsers() != null) {
                            mLocalBlackUsersList = remoteBlackBean.getUsers();
                        }
                        if (remoteBlackBean.getClients() != null) {
                            mLocalBlackClientsList = remoteBlackBean.getClients();
                        }
                        updateJniBlackInfo();
                        startRequestBlackListLooper();
                    }
                }, throwable -> {
                    startRequestBlackListLooper();
                });
    }

    /**
     * Replaces any queued poll with one due in 30 minutes when the web socket reports connected,
     * or in 3 minutes otherwise; the state is read only here, so a connection change affects the
     * delay only at the next reschedule.
     */
    private static void startRequestBlackListLooper() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeMessages(ACTION_INIT_ALL_BLACKLIST_LOOPER);
            handler.sendEmptyMessageDelayed(ACTION_INIT_ALL_BLACKLIST_LOOPER,
                    WebSocketManager.getInstance().isConnectWebSocket() ? THIRTY_MIN_DELAY : THREE_MIN_DELAY);
        }
    }

    public static void stopRequestBlackListLooper() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeMessages(ACTION_INIT_ALL_BLACKLIST_LOOPER);
        }
    }

    /**
     * Shows a confirm dialog. On confirm it sends the add request and logs a statistics event
     * right away, before the result arrives. On success the same dialog becomes a result notice
     * with only a close button, and the user is appended locally and the native user filter
     * refreshed. On failure only a toast is shown and the dialog text is left unchanged.
     */
    public static void showAddRemoteBlackDialog(Context context, String itemName) {
        AddRemoteBlackDialog addRemoteBlackDialog = new AddRemoteBlackDialog(context);
        addRemoteBlackDialog.setTitle(R.string.dialog_title_common);
        addRemoteBlackDialog.setTextMessage(R.string.str_add_remote_black_message);
        addRemoteBlackDialog.setConfirmBtn(R.string.str_add_remote_black,
                (dialog, which) -> {
                    mAddUserRemoteBlackListDisposable = RequestServiceUtils.addUserRemoteBlackList(itemName).
                            compose(Subscribe.switchSchedulers())
                            .subscribe(result -> {
                                addLocalBlackUser(itemName);
                                updateJniBlackUsersList();
                                addRemoteBlackDialog.setTitle(R.string.str_add_remote_black_success);
                                addRemoteBlackDialog.setTextMessage(R.string.str_add_remote_black_success_message);
                                addRemoteBlackDialog.setCancelBtnVisibility(false);
                                addRemoteBlackDialog.setConfirmBtn(R.string.close, (dialog1, which1) -> {
                                    addRemoteBlackDialog.dismiss();
                                });
                            }, throwable -> {
                                ToastUtils.showSingleToast(R.string.str_add_remote_black_failed);
                            });
                    StatisticUtil.sendSensorEvent("主界面","引导拉黑弹层","拉黑");
                });
        addRemoteBlackDialog.setCancelBtn(R.string.str_not_add_remote_black);
        if (!addRemoteBlackDialog.isShowing()) {
            addRemoteBlackDialog.show();
        }
    }

    /**
     * Appends without a duplicate check, so adding the same name twice puts it in the list twice.
     */
    public static void addLocalBlackUser(String itemName) {
        if (mLocalBlackUsersList != null) {
            mLocalBlackUsersList.add(itemName);
        }
    }

    public static void clearLocalBlackUsersList() {
        if (mLocalBlackUsersList != null) {
            mLocalBlackUsersList.clear();
        }
    }

    /**
     * An empty list clears the native user filter instead of setting an empty one.
     */
    public static void updateJniBlackUsersList() {
        if (mLocalBlackUsersList != null && mLocalBlackUsersList.size() > 0) {
            RemoteClientJNI.getInstance().setUsersFilter(mLocalBlackUsersList);
        } else {
            RemoteClientJNI.getInstance().clearUsersFilter();
        }
    }

    public static void addLocalBlackClient(String itemName) {
        if (mLocalBlackClientsList != null) {
            mLocalBlackClientsList.add(itemName);
        }
    }

    public static void clearLocalBlackClientsList() {
        if (mLocalBlackClientsList != null) {
            mLocalBlackClientsList.clear();
        }
    }

    /**
     * Same rule as for users: an empty list clears the native client filter.
     */
    public static void updateJniBlackClientsList() {
        if (mLocalBlackClientsList != null && mLocalBlackClientsList.size() > 0) {
            RemoteClientJNI.getInstance().setClientsFilter(mLocalBlackClientsList);
        } else {
            RemoteClientJNI.getInstance().clearClientsFilter();
        }
    }

    /**
     * Pushes both local lists to the native layer, users first, then clients.
     */
    public static void updateJniBlackInfo() {
        updateJniBlackUsersList();
        updateJniBlackClientsList();
    }

    /**
     * Empties both lists, removes the queued poll and disposes both request handles; the native
     * filters are not cleared here and keep what was last set until an update call.
     */
    public static void release() {
        clearLocalBlackClientsList();
        clearLocalBlackUsersList();
        stopRequestBlackListLooper();
        Subscribe.disposable(mRemoteBlackListDisposable, mAddUserRemoteBlackListDisposable);
    }
}
