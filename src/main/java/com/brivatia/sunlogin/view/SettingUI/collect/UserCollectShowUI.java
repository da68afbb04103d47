/*
 * Lists collected information records of one category, read from the local database through
 * CollectionsSqlClient and limited to a window of 7, 30 or 365 days. The category arrives in the
 * fragment arguments during onCreate, before initView uses it for the title. Each refresh cancels
 * the previous query, builds a new Flowable for the current window, and runs it through
 * Subscribe.switchSchedulers. The result is copied into one list that the adapter shares. Choosing
 * a window in the popup stores its position and triggers another refresh, and onDestroy cancels
 * any pending query.
 */
package com.brivatia.sunlogin.view.SettingUI.collect;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.adapter.UserCollectionAdapter;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.InfoCollectionBean;
import com.brivatia.sunlogin.popup.UserCollectTimeSelectPop;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.db.CollectionsSqlClient;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class UserCollectShowUI extends FragmentUI implements View.OnClickListener {

    /**
     * Argument key read in onCreate. If the argument is absent, category stays 0, which is
     * CATEGORY_PERSONAL.
     */
    public static final String CATEGORY = "category";
    public static final int CATEGORY_PERSONAL = 0;
    public static final int CATEGORY_DEVICE = 1;

    private View mView;
    private RecyclerView mListView;
    private UserCollectTimeSelectPop userCollectTimeSelectPop;
    private List<InfoCollectionBean> collectionBeanList = new ArrayList<>();
    private UserCollectionAdapter adapter;
    private Activity activity;
    private Disposable disposableRefresh;
    private int category;
    /**
     * Index into TIME_LIMIT. It starts at 0, so the first load covers 7 days. dataRefresh indexes
     * the array with it, so it has to stay at 0, 1 or 2.
     */
    private int currentPositionSelect;
    private TextView tvTimeLimit;
    // days covered by each time-range option
    private static final int[] TIME_LIMIT = {7, 30, 365};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getInt(CATEGORY);
        }
        // The activity is kept so that the database query and the popup can use it.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_user_collect_show, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView  textView = mView.findViewById(R.id.g_headtitle_title_textview);
        textView.setText(getString(R.string.user_collect_title));
        // This replaces the generic title set just above with one chosen by category.
        textView.setText(getString((category == CATEGORY_PERSONAL) ?
                R.string.user_collect_class_user_netInfo : R.string.user_collect_class_user_device_info));
        mView.findViewById(R.id.lin_time_limit_select).setOnClickListener(this);
        tvTimeLimit = mView.findViewById(R.id.tv_time_limit);
        mListView = mView.findViewById(R.id.list);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        refreshUI();
    }

    private void initTimeLimitSelect() {
        // The popup is built lazily on the first tap of the time row, so its listener is
        // registered only once.
        userCollectTimeSelectPop = new UserCollectTimeSelectPop(activity);
        userCollectTimeSelectPop.setOnTimeSelectListener(position -> {
            currentPositionSelect = position;
            // Positions 0 and 1 get the first and second labels; any other position gets the
            // third.
            tvTimeLimit.setText((position == 0) ? getString(R.string.user_collect_select_time_limit_first) :
                    (position == 1) ? getString(R.string.user_collect_select_time_limit_second) : getString(R.string.user_collect_select_time_limit_third));
            refreshUI();
        });
    }

    private void refreshUI() {
        // Disposing the earlier subscription first means a slower, older query cannot overwrite
        // the list after a newer window has been chosen.
        Subscribe.disposable(disposableRefresh);
        disposableRefresh = dataRefresh().compose(Subscribe.switchSchedulers())
                .subscribe(infoCollectionBeans -> {
                    // A null result is skipped and the current list stays on screen; an empty list
                    // clears it.
                    if (infoCollectionBeans != null) {
                        viewRefresh(infoCollectionBeans);
                    }
                }, error -> LogUtil.i("SunloginClient", "UserCollectShowUI refresh error>>>> " + error.getMessage()));
    }

    private Flowable<List<InfoCollectionBean>> dataRefresh() {
        // The limit is read when the Flowable is built, not when it runs. For example, selecting
        // position 1 gives a 30-day query even if the selection changes again before it executes.
        int limit = TIME_LIMIT[currentPositionSelect];
        // The query result is emitted as its own list; viewRefresh refills the adapter's list on the
        // main thread because the adapter holds that same list instance.
        return Flowable.create(e -> {
            List<InfoCollectionBean> list = CollectionsSqlClient.getInstance().queryInfoByCategory(activity, category, limit);
            // Nothing is emitted if the subscription was disposed while the query was running.
            if (!e.isCancelled()) {
                e.onNext(list);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    private void viewRefresh(List<InfoCollectionBean> collectionBeanList) {
        this.collectionBeanList.clear();
        this.collectionBeanList.addAll(collectionBeanList);
        // The first result creates the adapter around this.collectionBeanList; later results only
        // notify it.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }else {
            adapter = new UserCollectionAdapter(getActivity(), R.layout.item_user_collect_info,
                    this.collectionBeanList);
            mListView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lin_time_limit_select) {
            if (userCollectTimeSelectPop == null) {
                initTimeLimitSelect();
            }
            userCollectTimeSelectPop.show(mView);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops a query that is still running from delivering its rows to a
        // destroyed fragment.
        Subscribe.disposable(disposableRefresh);
    }
}
