/*
 * Shows the client log text and lets the user copy it to the clipboard or send it by email. When
 * BuildConfig.hasQ() holds, the copy action also places a timestamped copy of this week's log file
 * in the public download folder. While the view is being set up, requestPermission asks for write
 * permission on API 23 and above when hasQ() is false, and leaves the screen if it is refused or
 * the request fails. Page start and end are reported in onResume and onPause, and the permission
 * subscription is released in onDestroy.
 */
package com.brivatia.sunlogin.view.MineUI;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.constants.Constant;
import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.DateUtils;
import com.brivatia.sunlogin.util.FileOperationUtils;
import com.brivatia.sunlogin.util.FileUtil;
import com.brivatia.sunlogin.util.LogManageUtils;
import com.brivatia.sunlogin.util.PermissionUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LookupLogUI extends FragmentUI implements View.OnClickListener {
    private Disposable permissionDisposable;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is cached in mView, so initView and the permission request run only
        // on the first call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.lookup_log_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView title = (TextView) mView
                .findViewById(R.id.g_headtitle_title_textview);
        title.setText(R.string.log);

        Button rightLeftButton = mView
                .findViewById(R.id.g_headtitle_right_button);
        Button copyLogButton = mView.findViewById(R.id.copyLogButton);
        Button sendEmailButton = mView.findViewById(R.id.sendEmailButton);
        TextView messageTextView = mView
                .findViewById(R.id.logText);

        // The log text is read once here; the screen shows that snapshot, while copy and email
        // read getLogData() again at click time.
        String logData=getLogManager().getLogData();

        rightLeftButton.setVisibility(View.INVISIBLE);
        copyLogButton.setOnClickListener(this);
        sendEmailButton.setOnClickListener(this);
        messageTextView.setText(logData);

        // Runs after the views are wired, so a refusal closes a screen that already shows the log.
        requestPermission();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The file copy runs before the clipboard copy; the clipboard copy happens even when no
        // log file exists.
        if (id == R.id.copyLogButton) {
            copyLogFileToPublic();
            LogManageUtils.CopyClip(getLogManager().getLogData(), getActivity());
            TruckMessageUtils.onEvent(getActivity(), "_log_copy");
            StatisticUtil.sendSensorEvent("我的_主机日志", "主机日志_复制");
        } else if (id == R.id.sendEmailButton) {
            LogManageUtils.SendEmail(getLogManager().getLogData(), getActivity());
            TruckMessageUtils.onEvent(getActivity(), "_log_send_email");
            StatisticUtil.sendSensorEvent("我的_主机日志", "主机日志_邮箱");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void requestPermission() {
        // On the hasQ() path no permission is requested; below API 23 nothing is done at all.
        if (BuildConfig.hasQ()) {
            getApplication().getLogManager();
        } else if (Build.VERSION.SDK_INT >= 23) {
            // A denial and an error both call backFragment, so the screen is left either way.
            permissionDisposable = PermissionUtils
                    .requestWRPermission(getActivity(), false)
                    .subscribe(isOK -> {
                        if (isOK) {
                            getApplication().getLogManager();
                        } else {
                            backFragment();
                        }
                    }, e -> backFragment());
        }
    }

    private void copyLogFileToPublic() {
        if (BuildConfig.hasQ()) {
            // The file name depends on the current week; for example, if DateUtils.getWeek()
            // returns 3, the source is client_week3.log in the log folder under the app file
            // directory.
            File srcFile = new File(FileUtil.getFileDirPath()
                    + Constant.mLogPath, "client_week"
                    + DateUtils.getWeek() + ".log");

            // If this week's file does not exist, nothing is copied.
            if (srcFile.exists()) {
                // The timestamp prefix, e.g. year_month_day_hour_minute_second, gives copies made
                // in different seconds distinct names like <timestamp>_client_week.log.
                SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
                String timestamp = format.format(System.currentTimeMillis());
                String dstFileName = timestamp + "_client_week.log";
                FileOperationUtils.copyPrivateFileToDownload(getActivity(), false, StorageConstant.LOG_FILE_DOWNLOAD_PATH,
                        srcFile.getParent() + File.separator, dstFileName, srcFile.getName());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TruckMessageUtils.onPageStart("LookupLogUI");
    }

    @Override
    public void onPause() {
        super.onPause();
        TruckMessageUtils.onPageEnd("LookupLogUI");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the permission subscription; the field is still null when no request was made,
        // on the hasQ() path or below API 23.
        Subscribe.disposable(permissionDisposable);
    }
}
