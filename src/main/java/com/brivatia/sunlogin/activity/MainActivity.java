/*
 * Runs the main screen shown after login: it fills a host card with name, description and
 * formatted fast code, lists active remote-control sessions that can be swiped away to disconnect
 * them, and shows the service's connection status through icons, an animation and clickable hints.
 * Setup happens once in onCreateView, which inflates and caches the layout, then wires the views,
 * the sliding menu, an optional location request and the shake-to-feedback sensor. Data arrives
 * through callbacks registered on the native client manager: host info once, the control list, and
 * service status, which registers itself again after most updates. onStart begins status listening
 * and onDestroy removes listeners, posted callbacks, the sensor and location updates. A Handler
 * turns shake events and root-status completion into UI actions, and the menu buttons open other
 * screens, a shortcut popup, or log out, which also wipes stored credentials.
 */
package com.brivatia.sunlogin.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.LocalSocket;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.adapter.SwipeAdapter;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.popup.LoadingPopup;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.ProgressIndicator;
import com.brivatia.sunlogin.view.SlidingMenu;
import com.brivatia.sunlogin.view.SwipeListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class MainActivity extends FragmentUI implements View.OnClickListener,
		SwipeAdapter.onRightItemClickListener, RemoteClientJNI.OnGetHostInfoListener,
		RemoteClientJNI.OnGetControlListListener, Runnable, RemoteClientJNI.OnGetStautsListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "MainActivity";
	/**
	 * Static so getSlidingMenu can reach it from other classes; onDestroy clears it only when it
	 * still points at this instance's menu.
	 */
	private static SlidingMenu mSlidingMenu;
	private View mContent;
	/**
	 * Created lazily by FormetFileSize and then shared by every call.
	 */
	private static DecimalFormat df = null;
	/**
	 * The logged-in user's info from the native manager; the fast code shown on the host card is
	 * read from here, not from mHost.
	 */
	private HostInfo mHostinfo;
	private ShakeListener mShakeListener;
	SwipeAdapter mAdapter;
	private List<ConnectItem> mList;
	private ViewGroup mRl_noconnect_guide;
	private PopupWindow mPopupWindow;
	private SwipeListView mListView;
	private View mLl_support;
	private TextView mTv_support;
	private Button adviceFeedback;
	private ToggleButton mTdb_auto_launch;
	private ToggleButton mTdb_shake_suggest;
	private LoadingPopup mLoadingPopup;
	/**
	 * Root view, inflated once and returned again on later onCreateView calls so setup and
	 * listener registration do not repeat.
	 */
	private View mView;
	private Activity mActivity;
	private RemoteClientJNI mManager;
	private View mCheckRootView;
	private View mLoadingView;
	private TextView mHostName;
	private TextView mHostDesc;
	private TextView mName;
	private TextView mDesc;
	private TextView mFastcode;
	private TextView mCode;
	private boolean isFromAccessPwdUI;
	private SunloginApplication mApplication;
	/**
	 * Host handed over by the previous screen under the "HOST" key; when null, initView asks the
	 * native manager for it instead.
	 */
	private HostInfo mHost;
	private ImageView mHostStautsImageView;
	private Button ShortcutKey;
	private Button logoutButton;
	private Button newBieButton;
	private Button aboutButton;
	private Button seeLogButton;
	private Button setAccessPwdButton;
	private ProgressIndicator mIndicator;
	private boolean mIsFirstPop = true;
	/**
	 * Set to 1 by onBackPressed so onDialogClick can tell that dialog 1000 came from the back key.
	 */
	private int mDialog = 0;
	/**
	 * Last service status accepted by OnGetServiceStauts; 1 keeps run() reposting itself, and -2
	 * errors force it to 3.
	 */
	private int mStauts = 0;
	private ImageView mGifView;
	/**
	 * Background of the status GIF view; started while connecting and stopped once online or once
	 * a control list arrives.
	 */
	private AnimationDrawable ad;
	private boolean isOpenShake = false;
	private LocationManager mAlm;
	private SensorManager mSensorManager;
	private View mHeaderView;
	private Timer mCheckScreenTimer;
	private MediaProjection mMediaProjection;
	private MediaProjectionManager mMediaProjectionManager;

	private static final int WHAT_SHOWROOTTEXT = 1;
	/**
	 * Message 0 comes from ShakeListener and opens the feedback screen; WHAT_SHOWROOTTEXT comes
	 * from the root-status callback in initView and refreshes the root hint text.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {

				startFragment(AdviceFeekBackUI.class, null);
				break;
			}
			case WHAT_SHOWROOTTEXT:
				showRootStatusText();

				break;

			default:
				break;
			}
		};
	};
	private View titleLeftButton;
	private View mUpgradeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (SunloginApplication) getActivity().getApplication();
		mManager = mApplication.getRemoteClientJNI();
		// getAndRemove consumes the entry, so a later onCreate finds no host and falls back to
		// requesting it.
		mHost = (HostInfo) getObjectMap().getAndRemove("HOST");
		mHostinfo = mManager.getUser();
		mActivity = getActivity();
		((Main) mActivity).startLocalService();
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			isFromAccessPwdUI = mBundle.getBoolean("isFromAccessPwdUI");
		}
		// Records entry to the main page as an analytics click event.
		getAnalyticsManager().sendClickEvent("账号登录", "登录", "进入主页面");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup order matters: initView must run first because initDragLayout uses mContent and
		// initShake reads the shake toggle's restored state.
		if (mView == null) {
			mView = inflater.inflate(R.layout.mainactivity_frame_ui, container,
					false);
			initView();
			initDragLayout();
			initGps();
			initShake();
		}

		return mView;
	}

	/**
	 * Registers the accelerometer listener only when the saved shake setting (restored into the
	 * toggle by initView) is on; the listener object is always created so onCheckedChanged can
	 * register it later.
	 */
	private void initShake() {
		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		mShakeListener = new ShakeListener();
		if (mTdb_shake_suggest.isChecked()) {
			mSensorManager.registerListener(mShakeListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void initGps() {

		mAlm = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		// Location updates are requested only if the GPS provider is enabled at setup time;
		// otherwise mGpsListener stays null and onDestroy skips removing it.
		if (mAlm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			getLocation();

		}

	}

	private LocationManager mLocationManager;
	private LocationListener mGpsListener;

	/**
	 * Picks the best enabled provider for a fine, low-power, free fix with speed, altitude and
	 * bearing, subscribes to updates, and logs the last known fix right away.
	 */
	private void getLocation() {

		mLocationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// 高精度
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 要求速度
		criteria.setSpeedRequired(true);
		// 要求海拔
		criteria.setAltitudeRequired(true);
		// 要求方位
		criteria.setBearingRequired(true);
		// 不允许有花费
		criteria.setCostAllowed(false);
		// 低功耗
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// 获取最佳服务对象
		String provider = mLocationManager.getBestProvider(criteria, true);
		// Returns without subscribing only when both fine and coarse location permissions are
		// denied; either one suffices to continue.
		if (ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(mActivity,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// 1 * 60 * 60 * 1000 = 3,600,000 ms (one hour) minimum between updates and 10 * 100 * 10 =
		// 10,000 m minimum distance, so updates are rare.
		mLocationManager.requestLocationUpdates(provider, 1 * 60 * 60 * 1000,
				10 * 100 * 10, mGpsListener = new LocationListener() {

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
						// 位置状态发生改变
						switch (status) {
						// GPS状态为可见时
						case LocationProvider.AVAILABLE:
							Log.i("MainActivity", "当前GPS状态为可见状态");
							break;
						// GPS状态为服务区外时
						case LocationProvider.OUT_OF_SERVICE:
							Log.i("MainActivity", "当前GPS状态为服务区外状态");
							break;
						// GPS状态为暂停服务时
						case LocationProvider.TEMPORARILY_UNAVAILABLE:
							Log.i("MainActivity", "当前GPS状态为暂停服务状态");
							break;
						}
					}

					@Override
					public void onProviderEnabled(String provider) {
						// Same either-permission check as in getLocation before reading the last
						// known location of the re-enabled provider.
						if (ActivityCompat
								.checkSelfPermission(
										getActivity(),
										Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
								&& ActivityCompat
										.checkSelfPermission(
												getActivity(),
												Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							return;
						}
						Location lc = mLocationManager
								.getLastKnownLocation(provider);
						getLocationInfo(lc);
					}

					@Override
					public void onProviderDisabled(String provider) {

					}

					@Override
					public void onLocationChanged(Location location) {
						LogUtil.d(TAG, "时间：" + location.getTime());
						LogUtil.d(TAG, "经度：" + location.getLongitude());
						LogUtil.d(TAG, "纬度：" + location.getLatitude());
						LogUtil.d(TAG, "海拔：" + location.getAltitude());
						LogUtil.d(TAG, "精度：" + location.getAccuracy());
						LogUtil.d(TAG, "速度：" + location.getSpeed());
						LogUtil.d(TAG, "方位：" + location.getBearing());
						getLocationInfo(location);
					}
				});
		// The last known fix may be null, which getLocationInfo ignores; an exception here is
		// caught and shown as a toast asking for GPS permission.
		Location lc = mLocationManager.getLastKnownLocation(provider);
		try {
			getLocationInfo(lc);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "请允许GPS权限", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Converts a fix into a string map of latitude, longitude, accuracy, time, speed and bearing,
	 * serialises it to JSON and only logs it; a null fix does nothing.
	 */
	private void getLocationInfo(Location lc) {

		if (lc != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("latitude", "" + lc.getLatitude());
			map.put("longitude", "" + lc.getLongitude());
			map.put("accuracy", "" + lc.getAccuracy());
			map.put("time", "" + lc.getTime());
			map.put("speed", "" + lc.getSpeed());
			map.put("bearing", "" + lc.getBearing());
			String json = UIUtils.map2JsonString(map);
			LogUtil.d(TAG, "json：" + json);

		}
	}

	private void initView() {
		setAccessPwdButton = (Button) mView.findViewById(R.id.setAccessPwdButton);
		seeLogButton = (Button) mView.findViewById(R.id.seeLogButton);
		aboutButton = (Button) mView.findViewById(R.id.aboutButton);
		ShortcutKey = (Button) mView.findViewById(R.id.ShortcutKey);
		newBieButton = (Button) mView.findViewById(R.id.newBieButton);
		logoutButton = (Button) mView.findViewById(R.id.logoutButton);
		mTdb_auto_launch = (ToggleButton) mView
				.findViewById(R.id.tdb_auto_launch);
		mTdb_auto_launch.setOnCheckedChangeListener(this);

		// Label is the auto-launch text, a space, the long-connection text and a trailing space;
		// both spans cover everything after the first string, greying it (0xff999999) and
		// shrinking it to 14 dip.
		String allText = getString(R.string.more_auto_launch) + " "
				+ getString(R.string.more_keep_long_connection) + " ";
		SpannableString spannable = new SpannableString(allText);
		spannable.setSpan(
				new ForegroundColorSpan(0xff999999), getString(
						R.string.more_auto_launch).length(), allText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(
				new AbsoluteSizeSpan(14, true), getString(
						R.string.more_auto_launch).length(), allText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The same styled text is set as the plain, on and off labels so toggling does not replace
		// it with a default label.
		mTdb_auto_launch.setText(spannable);
		mTdb_auto_launch.setTextOn(spannable);
		mTdb_auto_launch.setTextOff(spannable);

		boolean isAutoStart = UIUtils.getSaveAutoStatus();
		LogUtil.d("CONFIG", "" + isAutoStart);
		mTdb_auto_launch.setChecked(isAutoStart);

		mTdb_shake_suggest = (ToggleButton) mView
				.findViewById(R.id.tdb_shake_suggest);
		mTdb_shake_suggest.setOnCheckedChangeListener(this);
		// setChecked here runs after the listener is attached, but onCheckedChanged acts only on
		// pressed buttons, so restoring the saved state does not write it back or touch the
		// sensor.
		boolean isShakeOpen = SPUtils.getBoolean(
				"shake_suggest", false, getActivity());
		mTdb_shake_suggest.setChecked(isShakeOpen);

		setAccessPwdButton.setOnClickListener(this);
		seeLogButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		ShortcutKey.setOnClickListener(this);
		newBieButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		mUpgradeView = mView.findViewById(R.id.tabmore_upgrade_icon);
		titleLeftButton = mView.findViewById(R.id.menu_button);
		titleLeftButton.setOnClickListener(this);

		mContent = mView.findViewById(R.id.content);
		mHostStautsImageView = (ImageView) mView.findViewById(R.id.host_stauts);
		mGifView = (ImageView) mView.findViewById(R.id.host_stauts_gif);
		ad = (AnimationDrawable) mGifView.getBackground();
		mLoadingView = mView.findViewById(R.id.g_loading);
		mIndicator = (ProgressIndicator) mView
				.findViewById(R.id.g_loading_text_textview);

		mHostName = (TextView) mView.findViewById(R.id.hostName);
		mHostDesc = (TextView) mView.findViewById(R.id.hostDesc);
		mName = (TextView) mView.findViewById(R.id.Name);
		mDesc = (TextView) mView.findViewById(R.id.Desc);
		mLl_support = mView.findViewById(R.id.ll_support);
		mTv_support = (TextView) mView.findViewById(R.id.support);
		mCode = (TextView) mView.findViewById(R.id.code);
		mFastcode = (TextView) mView.findViewById(R.id.Fastcode);
		// Uses the host passed in if there is one; otherwise registers for the callback first and
		// then requests host info, which OnGetHostInfo fills in and then unregisters itself.
		if (mHost != null) {
			OnGetHostInfo(true, mHost);
		} else {
			mManager.addOnGetHostInfoListener(this);
			mManager.getHostInfo();
		}

		mCheckRootView = mView.findViewById(R.id.check_root_layout);
		mHeaderView = mView.findViewById(R.id.header_ui);
		mListView = (SwipeListView) mView.findViewById(R.id.list);
		mListView.setVisibility(View.INVISIBLE);
		mRl_noconnect_guide = (ViewGroup) mView
				.findViewById(R.id.rl_noconnect_guide);
		TextView tv_help = (TextView) mView.findViewById(R.id.tv_help);
		setLinkText("http://remote-help.example/client/help", tv_help);
		// The control-list listener is registered before getControlList schedules the first poll.
		mManager.addOnGetControlListListener(this);
		getControlList();
		// Shows the current root hint at once, and again when LocalSocketService reports that its
		// root check has finished.
		showRootStatusText();
		LocalSocketService.setRootStatusListener(new LocalSocketService.RootStatusListener() {

			@Override
			public void getRootStatusFinish() {
				// Goes through mHandler so the text update runs on the handler's thread rather
				// than the service's; the listener then removes itself, so it fires at most once.
				mHandler.sendEmptyMessage(WHAT_SHOWROOTTEXT);
				LocalSocketService.removeRootStatusListener();
			}
		});

	}

	/**
	 * Makes the TextView's whole current text a clickable span in 0xfffcd978 with no underline; a
	 * click opens HelpFragment.
	 */
	private void setLinkText(final String url, TextView tv) {
		String support = tv.getText().toString();

		SpannableString spannable_support = new SpannableString(support);
		spannable_support.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				startFragment(HelpFragment.class, null);
			}

			public void updateDrawState(TextPaint ds) {
				// 去除下划线
				ds.setUnderlineText(false);
			};
		}, 0, support.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannable_support.setSpan(
				new ForegroundColorSpan(0xfffcd978), 0, support.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(spannable_support);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUpgradeIcon();
	}

	/**
	 * Shows the shortcut-key layout in a full-screen popup at the centre of the root view; its
	 * close icon dismisses it, and so does the back key through onBackPressed.
	 */
	protected void showKeywordPop() {
		View view = View.inflate(getActivity(), R.layout.pop_shortcut_key, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setTouchable(true);
		View iv_close_popupwindow = view
				.findViewById(R.id.iv_close_popupwindow);
		iv_close_popupwindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// A transparent background drawable is set along with the touchable popup.
		mPopupWindow.setBackgroundDrawable(getActivity().getResources()
				.getDrawable(android.R.color.transparent));
		mPopupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);

	}

	private void initDragLayout() {
		mSlidingMenu = (SlidingMenu) mView.findViewById(R.id.menu);
		// Tapping the main content while the sliding menu is open closes it; taps while closed do
		// nothing.
		mContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getSlidingMenu().isOpen()) {
					getSlidingMenu().toggle();
				}

			}
		});
	}

	/**
	 * Turns off auto-login in the saved Config and blanks the six stored login and fast-code
	 * values in the native config, so the login screen starts empty.
	 */
	private void cleanAutoLoginConfig() {

		Config cfg = getConfig();
		cfg.SetAutoLogin(false);
		cfg.save();
		mManager.setConfig("user", "");
		mManager.setConfig("pass", "");
		mManager.setConfig("sunlogincode", "");
		mManager.setConfig("fastcode", "");
		mManager.setConfig("fastcodepwd", "");
		mManager.setConfig("fastcodelic", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.setAccessPwdButton:
			startFragment(AccessPwdVeriyUI.class, null);
			break;

		case R.id.ShortcutKey:
			showKeywordPop();
			break;

		case R.id.seeLogButton:
			startFragment(LookupLogUI.class, null);
			break;

		case R.id.newBieButton:

			startFragment(NewBieGuideUI.class, null);
			break;

		case R.id.aboutButton:
			startFragment(AboutSettingUI.class, null);
			break;

		// Logout order: end the native session, clear the first-login flag, wipe stored
		// credentials, then open the login screen.
		case R.id.logoutButton:
			mManager.logout();
			getSystemProperty().setFirstLogin(false);
			cleanAutoLoginConfig();
			startFragment(LoginUI.class, null, 3, true);
			break;
		case R.id.menu_button:
			getSlidingMenu().toggle();
			break;

		default:
			break;

		}
	}

	/**
	 * May return null after the owning fragment is destroyed.
	 */
	public static SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	private void checkUpgrade() {
		boolean hasNetwork = NetWorkUtil.hasActiveNet(getActivity());
		if (!hasNetwork) {
			showDialogConfirm(R.string.accountlogon_network_noconnect);
		} else {
			if (mLoadingPopup == null) {
				mLoadingPopup = new LoadingPopup(getActivity());
				mLoadingPopup.setText(R.string.more_checkingupgrade);
			}
			if (!mLoadingPopup.isShowing()) {
				mLoadingPopup.show(mView);
			}

		}
	}

	private void refreshUpgradeIcon() {
	}

	/**
	 * Dialog 1000 raised by the back key (mDialog == 1): the positive button stops status
	 * listening and the click counts as handled; all other dialogs go to the base class.
	 */
	@Override
	protected boolean onDialogClick(int dialogId, int which) {
		boolean handler = true;
		if (1000 == dialogId && 1 == mDialog) {
			if (DialogInterface.BUTTON_POSITIVE == which) {
				stopQueryStatus();
			}

		} else {
			handler = super.onDialogClick(dialogId, which);
		}
		return handler;
	}

	/**
	 * Scales by powers of 1024 (1024, 1048576 = 1024², 1073741824 = 1024³) and always prints two
	 * decimals; for example 1536 gives 1.50K and 512 gives 512.00B.
	 */
	public static String FormetFileSize(long fileS) {
		String fileSizeString = "";
		if (df == null)
			df = new DecimalFormat("#.00");
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * Needs a non-null string of at least 10 characters, otherwise returns ""; it skips the first
	 * character and groups the next nine in threes, so "0123456789" becomes "123 456 789".
	 */
	public static String FormatFastcode(String s) {
		String new_fastcode = "";
		if (!s.isEmpty() && s.length() >= 10) {
			new_fastcode = String.format("%s %s %s", s.substring(1, 4),
					s.substring(4, 7), s.substring(7, 10));
		}
		return new_fastcode;
	}

	@Override
	protected boolean onLeftClick() {
		return true;
	}

	/**
	 * Back closes the shortcut popup first, then the sliding menu, and only then asks through
	 * dialog 1000; it always returns true so the key is consumed.
	 */
	@Override
	public boolean onBackPressed() {

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else if (getSlidingMenu().isOpen()) {
			getSlidingMenu().toggle();
		} else {
			mDialog = 1;
			showDialog(1000, null);
		}
		return true;
	}

	/**
	 * Detects shakes from accelerometer samples and signals mHandler, which opens the feedback
	 * screen.
	 */
	public class ShakeListener implements SensorEventListener {
		/**
		 * Whether the previous sample was over the limit.
		 */
		private boolean mOverLimit;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType(); // values[0]:X轴，values[1]：Y轴，values[2]：Z轴
			float[] values = event.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// 17 m/s² on any axis is well above gravity alone (about 9.8), so only a sharp
				// shake counts. Only the first sample of a run over the limit posts message 0,
				// which opens the feedback screen.
				boolean overLimit = Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17
						|| Math.abs(values[2]) > 17;
				if (overLimit && !mOverLimit) {
					mHandler.sendEmptyMessage(0);
				}
				// Stored after the check so the next sample compares against this one; a sample at
				// or under 17 on every axis re-arms the trigger.
				mOverLimit = overLimit;
			}

		}
	}

	/**
	 * Swipe-row button: applies the button's horizontal scroll to the row view, tells the native
	 * manager to disconnect that session's IP with the "desktop" plugin type, and removes the
	 * entry before refreshing the adapter; position must be a valid index in mList.
	 */
	@Override
	public void onRightItemClick(View v, int position) {
		View view = mAdapter.getView(position, (View) v.getParent(), mListView);
		int scrollX = v.getScrollX();
		view.scrollTo(scrollX, 0);
		mManager.disconnectPlugin(mList.get(position).getReleaseIP(), "desktop");
		mList.remove(position);
		mAdapter.refreshAdapter(mList);
	}

	/**
	 * Disconnects and removes only the first session, and does nothing when the manager or list is
	 * missing or the list is empty.
	 */
	public void disconnectPlugin() {
		if (mManager != null && mList != null && mList.size() > 0) {
			mManager.disconnectPlugin(mList.get(0).getReleaseIP(), "desktop");
			mList.remove(0);
		}
	}

	@Override
	public void OnGetHostInfo(boolean isSuccess, HostInfo host) {
		if (isSuccess) {
			mHost = host;
			mHostName.setText(mHost.getHostName());
			// A description equal to "default" or empty is hidden; any other value is shown in
			// parentheses in both the header and the card.
			if (!mHost.getHostDesc().equals("default")
					&& !TextUtils.isEmpty(mHost.getHostDesc())) {
				mHostDesc.setText("(" + mHost.getHostDesc() + ")");
				mDesc.setText("(" + mHost.getHostDesc() + ")");
				mHostDesc.setVisibility(View.VISIBLE);
				mDesc.setVisibility(View.VISIBLE);
			} else {
				mHostDesc.setText("");
				mHostDesc.setVisibility(View.GONE);
				mDesc.setText("");
				mDesc.setVisibility(View.GONE);
			}
			mName.setText(mHost.getHostName());
			mCode.setText(FormatFastcode(mHostinfo.getFastcode()));
			mFastcode.setText(getString(R.string.fastcode) + ":"
					+ FormatFastcode(mHostinfo.getFastcode()));
		}
		// Removed on failure too, so host info is requested and handled once.
		mManager.removeOnGetHostInfoListener(this);
	}

	/**
	 * controlListInfo holds two pipe-separated strings in the same order, IPs at index 0 and times
	 * at index 1; for example "a|b" and "t1|t2" give two sessions, a at t1 and b at t2, and the
	 * time string must have at least as many entries as the IP string.
	 */
	@Override
	public void OnGetControlListInfo(boolean isSuccess,
			ArrayList<String> controlListInfo) {
		if (isSuccess) {

			mList = new ArrayList<ConnectItem>();
			String ip_list = controlListInfo.get(0);
			String time_list = controlListInfo.get(1);
			mList = new ArrayList<ConnectItem>();
			if (!TextUtils.isEmpty(ip_list)) {
				String[] ip = ip_list.split("\\|");
				String[] time = time_list.split("\\|");
				for (int i = 0; i < ip.length; i++) {
					ConnectItem item = new ConnectItem();

					item.setReleaseIP(ip[i]);
					item.setReleaseTime(time[i]);
					mList.add(item);
				}
				// With at least one session, the list replaces the loading and guide views and the
				// status icon shows the online level.
				mListView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.INVISIBLE);
				mRl_noconnect_guide.setVisibility(View.INVISIBLE);
				mHostStautsImageView.setVisibility(View.VISIBLE);
				mHostStautsImageView.setImageLevel(getImageLevel(1));
				ad.stop();
				// The wake broadcast is matched by a single releaselock broadcast on the next
				// failed fetch, tracked by isWakeToRelease.
				getActivity().sendBroadcast(
						new Intent("com.brivatia.sunlogin.service.wake"));
				isWakeToRelease = true;
			}

			// The adapter is created on the first result using the list view's right-button width
			// and only refreshed afterwards; an empty successful result still refreshes it with an
			// empty list.
			if (mAdapter != null) {
				mAdapter.refreshAdapter(mList);
			} else {
				mAdapter = new SwipeAdapter(getActivity(), mList,
						mListView.getRightViewWidth());
				mListView.setAdapter(mAdapter);
				mAdapter.setOnRightItemClickListener(this);
			}

		} else {
			// On failure the list is hidden and the not-connected guide and text are shown with no
			// icon.
			mListView.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mRl_noconnect_guide.setVisibility(View.VISIBLE);
			mHostStautsImageView.setImageLevel(getImageLevel(1));
			mIndicator.setCompoundDrawables(null, null, null, null);
			setLoadingText(R.string.notconnect);

			if (isWakeToRelease) {
				getActivity().sendBroadcast(
						new Intent("com.brivatia.sunlogin.service.releaselock"));
				isWakeToRelease = false;
			}
		}

	}

	/**
	 * Schedules one run() after 3000 ms on the background handler; run() keeps rescheduling only
	 * while mStauts is 1.
	 */
	public void getControlList() {
		getBackgroundHandler().postDelayed(this, 3000);
	}

	/**
	 * Values 0 to 3 of the application's root status each pick a message and link label and show
	 * the support row; -1 and any other value leave it unchanged.
	 */
	public void showRootStatusText() {
		switch (SunloginApplication.rootStatus) {
		case -1:

			break;

		case 0:
			// 无root权限
			rootTips(getString(R.string.device_not_root_5),
					getString(R.string.how_to_root));
			mLl_support.setVisibility(View.VISIBLE);

			break;

		case 1:
			rootTips(getString(R.string.device_not_root_4_4),
					getString(R.string.how_to_root));
			mLl_support.setVisibility(View.VISIBLE);

			break;
		case 2:
			rootTips(getString(R.string.not_root_permission_5),
					getString(R.string.how_to_get_permission));
			mLl_support.setVisibility(View.VISIBLE);

			break;
		case 3:
			// 不能获取root权限
			rootTips(getString(R.string.not_root_permission_4_4),
					getString(R.string.how_to_get_permission));
			mLl_support.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}
	}

	/**
	 * Only the link part is clickable: it starts after the text and one space, so text of length
	 * 10 with a link of length 6 gives the span 11 to 17. A click opens HelpFragment.
	 */
	private void rootTips(String text, String link) {

		SpannableString span_root = new SpannableString(text + " " + link);
		span_root.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				startFragment(HelpFragment.class, null);

			}
		}, text.length() + 1, text.length() + link.length() + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTv_support.setText(span_root);
		mTv_support.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	public void run() {
		// Any other status ends the 3000 ms chain until getControlList starts it again.
		if (mStauts == 1) {

			getBackgroundHandler().postDelayed(this, 3000);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Status and control-list listening stop and the 3000 ms repost is cancelled, so no
		// callback reaches this fragment after it is destroyed.
		stopQueryStatus();
		mManager.removeOnGetControlListListener(this);
		// Stopping the animation only if it runs avoids a redundant stop.
		if (ad.isRunning()) {
			ad.stop();
		}
		getBackgroundHandler().removeCallbacks(this);
		// Called regardless of the shake toggle so the accelerometer is released whether it was
		// registered at setup or later.
		mSensorManager.unregisterListener(mShakeListener);
		// Only present when getLocation got as far as subscribing.
		if (mGpsListener != null) {
			mLocationManager.removeUpdates(mGpsListener);
			mGpsListener = null;
		}
		// The static menu is cleared only if it belongs to this view, so a menu set by a newer
		// instance is kept.
		if (mSlidingMenu == mView.findViewById(R.id.menu)) {
			mSlidingMenu = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		startQueryStatus();

		int[] values = new int[2];
		// Reads the current status synchronously into values; index 1 is the status used to pick
		// the icon level before any callback arrives.
		mManager.getStatus(values);
		mHostStautsImageView.setImageLevel(getImageLevel(values[1]));
	}

	private void startQueryStatus() {
		mManager.addOnGetStautsListener(this);
	}

	private void stopQueryStatus() {
		mManager.removeOnGetStautsListener(this);
	}

	/**
	 * True after a wake broadcast has been sent and not yet matched by a releaselock broadcast.
	 */
	private boolean isWakeToRelease = false;
	private int i = 0;
	private LocalSocket sender = null;

	/**
	 * Error code -1000 shows the connecting animation; 0 applies a status change; -2 shows a
	 * settings hint; any other code resets mStauts to 0. All paths except -2 register for the next
	 * status at the end.
	 */
	@Override
	public void OnGetServiceStauts(int Errorcode, int Status) {
		boolean query = true;
		if (Errorcode == -1000) {
			startQueryStatus();
			switchLoading(true);
			Drawable d1 = getActivity().getResources().getDrawable(
					R.drawable.progress_loading_anim);
			d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
			mIndicator.setCompoundDrawables(d1, null, null, null);
			ad.start();
			setLoadingText(R.string.CONNECT_SERVER);
			// Reset so that the next status with error code 0 is treated as a change.
			mStauts = 0;
		} else if (Errorcode == 0) {
			// Only a status different from the last one updates the UI, so repeated reports of the
			// same status do nothing.
			if (mStauts != Status) {
				mStauts = Status;
				if (Status == 1) {
					switchLoading(false);
					mHostStautsImageView.setVisibility(View.VISIBLE);
					mHostStautsImageView.setImageLevel(getImageLevel(1));
					ad.stop();
					// Once online, a control list that has already loaded and is empty brings back
					// the not-connected guide; before any list arrives (null) nothing is shown.
					if (mList != null) {
						if (mList.isEmpty()) {
							mLoadingView.setVisibility(View.VISIBLE);
							mIndicator.setCompoundDrawables(null, null, null,
									null);
							setLoadingText(R.string.notconnect);
							mRl_noconnect_guide.setVisibility(View.VISIBLE);
						}
					}

				} else if (Status == 0) {

					switchLoading(false);
					mHostStautsImageView.setImageLevel(getImageLevel(0));
				} else if (Status == 3 || 2 == Status) {
					// Statuses 2 and 3 both show the loading state; without a network the
					// indicator shows a warning and becomes a tap target for network settings.
					switchLoading(true);
					boolean hasNetwork = NetWorkUtil
							.hasActiveNet(getActivity());
					if (!hasNetwork) {
						Drawable warning = getActivity().getResources()
								.getDrawable(R.drawable.warning);
						warning.setBounds(0, 0, warning.getMinimumWidth(),
								warning.getMinimumHeight());
						mIndicator.setCompoundDrawables(warning, null, null,
								null);
						mIndicator.setText(R.string.no_internet);
						mIndicator.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent;
								// Newer SDKs use the wireless settings action; older ones address
								// the settings component directly.
								if (Build.VERSION.SDK_INT > 10) {
									intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
								} else {
									intent = new Intent();
									ComponentName component = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									intent.setComponent(component);
									intent.setAction("android.intent.action.VIEW");
								}
								getActivity().startActivityForResult(intent, 0);
							}
						});
					} else {
						Drawable d1 = getActivity().getResources().getDrawable(
								R.drawable.progress_loading_anim);
						d1.setBounds(0, 0, d1.getMinimumWidth(),
								d1.getMinimumHeight());
						mIndicator.setCompoundDrawables(d1, null, null, null);
						ad.start();
						setLoadingText(R.string.CONNECT_SERVER);
					}
				}

			}

		} else if (Errorcode == -2) {
			switchLoading(true);
			// Setting 3 means a later status of 3 with error code 0 is not seen as a change.
			mStauts = 3;
			mHostStautsImageView.setImageLevel(getImageLevel(-2));
			String clicktext = mActivity.getString(R.string.set_network);
			Drawable d2 = getActivity().getResources().getDrawable(
					R.drawable.icon_sigh);
			d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
			mIndicator.setCompoundDrawables(d2, null, null, null);
			SpannableString ss = new SpannableString(clicktext);
			// Only the last four characters of the set-network string are clickable and open
			// system settings; for a 12-character string that is positions 8 to 12.
			ss.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					getActivity().startActivity(intent);
				}

			}, clicktext.length() - 4, clicktext.length(),
					Spanned.SPAN_MARK_MARK);
			mIndicator.setText(ss);
			mIndicator.setMovementMethod(LinkMovementMethod.getInstance());
			// The only path that skips re-registering for status at the end.
			query = false;
		} else {
			mStauts = 0;
		}

		if (query) {
			startQueryStatus();
		}
	}

	/**
	 * Maps a status to a drawable level: 1 gives 1, 0 and -2 give 2, anything else gives 0, so
	 * getImageLevel(3) is 0.
	 */
	private static int getImageLevel(int value) {
		int level = 0;
		if (value == 1) {
			level = 1;
		} else if (value == 0) {
			level = 2;
		} else if (value == -2) {
			level = 2;
		}
		return level;
	}

	/**
	 * Shows either the animated GIF view (loading) or the static status image, never both.
	 */
	public void switchLoading(boolean loading) {
		if (loading) {
			mHostStautsImageView.setVisibility(View.INVISIBLE);
			mGifView.setVisibility(View.VISIBLE);
		} else {
			mHostStautsImageView.setVisibility(View.VISIBLE);
			mGifView.setVisibility(View.INVISIBLE);
		}
	}

	public void setLoadingText(int errorId) {
		setLoadingText(getActivity().getString(errorId));
	}

	public void setLoadingText(String err) {
		mIndicator.setText(err);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only user presses count; programmatic setChecked calls, such as the restore in initView,
		// fall through.
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
			case R.id.tdb_shake_suggest:
				if (isChecked) {
					mSensorManager
							.registerListener(
									mShakeListener,
									mSensorManager
											.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
									SensorManager.SENSOR_DELAY_NORMAL);
				} else {
					mSensorManager.unregisterListener(mShakeListener);
				}
				// Persists the shake setting under "shake_suggest", the key initView reads to
				// restore the toggle.
				SPUtils.putBoolean("shake_suggest", isChecked,
						getActivity());
				break;
			case R.id.tdb_auto_launch:
				UIUtils.saveAutoStartState(isChecked);
				break;

			default:
				break;
			}
		}
	}

	private void getAppDetailSettingIntent(Context context) {
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 9) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", getActivity()
					.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName",
					getActivity().getPackageName());
		}
		getActivity().startActivity(localIntent);
	}

}
