/*
 * Base class for screens that a Main activity hosts through its LocalManager, acting like a
 * fragment with its own lifecycle callbacks, view and dialogs. The host binds the activity with
 * onAttach and then calls prepareView. prepareView builds the view through onCreateView, pads it
 * for the status bar and wires the title bar's back and right buttons. Forward navigation climbs
 * the parent chain to the outermost screen before LocalManager is called, while back navigation
 * goes straight to LocalManager. Most helpers dereference the attached activity, so they need
 * onAttach to have run and the activity to be a Main whose Application is a SunloginApplication.
 */
package com.brivatia.sunlogin.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.sunlogin.databasehelper.ClientAccountManager;
import com.brivatia.sunlogin.google.analytics.AnalyticsManager;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.system.LogManager;
import com.brivatia.sunlogin.system.ObjectMap;
import com.brivatia.sunlogin.util.MainHandlerHelper;
import com.brivatia.sunlogin.util.StatusBarUtil;
import com.brivatia.sunlogin.util.ToastUtils;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class FragmentUI
{
	protected RemoteClientJNI getRemoteClientJNI()
	{
		// Each application accessor casts the activity's Application to SunloginApplication and
		// throws NullPointerException if called before onAttach has set mActivity.
		return ((SunloginApplication) mActivity.getApplication()).getRemoteClientJNI();
	}
	
	protected SunloginApplication getApplication()
	{
		return (SunloginApplication) mActivity.getApplication();
	}
	
	public Config getConfig()
	{
		return ((SunloginApplication) mActivity.getApplication()).getConfig();
	}
	
	public ClientAccountManager getAccountManager()
	{
		return ((SunloginApplication) mActivity.getApplication()).getAccountManager();
	}
	
	public AnalyticsManager getAnalyticsManager()
	{
		return ((SunloginApplication) mActivity.getApplication()).getAnalyticsManager();
	}
	
	public void openOptionsMenu()
	{
		mActivity.openOptionsMenu();
	}
	
	protected LocalManager getLocalManager()
	{
		// Casts the host to Main; a screen attached to any other activity throws
		// ClassCastException here and in every navigation call.
		return ((Main) mActivity).getLocalManager();
	}
	
	public void startFragment(Class<? extends FragmentUI> clazzFragment, Bundle sBundle)
	{
		startFragment(clazzFragment, sBundle, false);
	}
	
	public void removeAllFragment()
	{
		// Unlike the other navigation helpers, this one tolerates a null LocalManager and then
		// does nothing.
		LocalManager localManager = getLocalManager();
		if (localManager != null)
		{
			localManager.removeFragment();
		}
	}
	
	public void startFragment(Class<? extends FragmentUI> clazzFragment, Bundle sBundle, boolean animated)
	{
		// A nested screen forwards the request up its parent chain, so only the outermost screen
		// calls LocalManager and is passed as the source. For example, child C with parent P ends
		// in P's call, with P as the source.
		FragmentUI parent = getParent();
		if (parent != null)
		{
			parent.startFragment(clazzFragment, sBundle, animated);
		}
		else
		{
			((Main) getActivity()).getLocalManager().startFragment(clazzFragment, sBundle, FragmentUI.this, animated);
		}
	}
	
	public void startFragment(Class<? extends FragmentUI> clazzFragment, Bundle sBundle, int requestCode)
	{
		startFragment(clazzFragment, sBundle, requestCode, false);
	}
	
	public void startFragment(Class<? extends FragmentUI> clazzFragment, Bundle sBundle, int requestCode, boolean animated)
	{
		// A null class is ignored here, while the overload without a request code passes it on
		// unchecked.
		if ( clazzFragment == null)
		{
			return ;
		}
		
		FragmentUI parent = getParent();
		if (parent != null)
		{
			parent.startFragment(clazzFragment, sBundle,requestCode, animated);
		}
		else
		{
			((Main) getActivity()).getLocalManager().startFragment(clazzFragment, sBundle, requestCode, FragmentUI.this, animated);
		}
	}
	
	public void backFragment()
	{
		backFragment((Bundle) null);
	}
	
	/**
	 * Back navigation does not climb to the parent: this screen itself is handed to LocalManager
	 * as the one being left.
	 */
	public void backFragment(int reuestCode)
	{
		((Main) getActivity()).getLocalManager().backFragment(reuestCode, FragmentUI.this);
	}
	
	public void backFragment(Bundle sBundle)
	{
		((Main) getActivity()).getLocalManager().backFragment(sBundle, FragmentUI.this);
	}
	
	public void backToFragment(Class<? extends FragmentUI> clazzFragment, Bundle sBundle)
	{
		((Main) getActivity()).getLocalManager().backToFragment(clazzFragment, sBundle, FragmentUI.this);
	}

	public void backToFragment(Class<? extends FragmentUI> clazzFragment, Bundle sBundle, int requestCode)
	{
		((Main) getActivity()).getLocalManager().backToFragment(clazzFragment, sBundle, requestCode, FragmentUI.this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Bundle data)
	{}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{}
	
	public void onAttach(Activity activity)
	{
		// Binds the activity that every other helper relies on. mCalled is set here and by each
		// other base lifecycle callback, so an override that calls super leaves it true.
		mCalled = true;
		this.mActivity = activity;
	}
	public boolean onBackPressed()
	{
		// By default this reports the back press as not handled by the screen.
		return false;
	}
	
	protected void onConfigurationChanged(Configuration paramConfiguration)
	{
		mCalled = true;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		mCalled = true;
	}
	
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		return null;
	}
	
	public LayoutInflater getLayoutInflater()
	{
		return getActivity().getLayoutInflater();
	}
	
	protected Dialog onCreateDialog(int paramInt, Bundle paramBundle)
	{
		return null;
	}
	
	protected boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return null;
	}
	
	public void onDestroy()
	{
		mCalled = true;
	}
	
	public void onDestroyView()
	{
		mCalled = true;
	}
	
	@Deprecated
	protected boolean onDialogClick(int dialogID, int which)
	{
		return false;
	}
	
	protected boolean onDialogClick(int dialogID, int which, Bundle dialogBundle)
	{
		return false;
	}
	
	protected boolean onLeftClick()
	{
		return false;
	}
	
	public void onLowMemory()
	{
		mCalled = true;
	}
	
	protected boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}
	
	public void onPause()
	{
		mCalled = true;
	}
	
	protected void onPrepareDialog(int paramInt, Dialog paramDialog, Bundle paramBundle)
	{}
	
	protected boolean onPrepareOptionsMenu(Menu menu)
	{
		return false;
	}
	
	public void onResume()
	{
		mCalled = true;
	}
	
	protected boolean onRightClick()
	{
		return false;
	}
	
	/**
	 * Click handler shared by the title bar's back and right buttons and attached to them in
	 * prepareView.
	 */
	class EventListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			int id = view.getId();
			if (id == R.id.g_headtitle_leftback_button)
			{
				// The back button goes back one screen unless onLeftClick returns true to claim
				// the click. The right button only calls onRightClick and ignores its result.
				if (!onLeftClick())
				{
					backFragment();
				}
			}
			else if (id == R.id.g_headtitle_right_button)
			{
				onRightClick();
			}
			// Each click handled here is then reported to the Sensors Data auto-tracking helper,
			// whichever branch ran.
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	}
	
	public void onSaveInstanceState(Bundle outState)
	{}
	
	public void onStart()
	{
		mCalled = true;
	}
	
	public void onStop()
	{
		mCalled = true;
	}
	
	public View prepareView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Subclasses supply the view. When it is null, no padding or button wiring happens, but
		// mView is still overwritten with null.
		View v = onCreateView(inflater, container, savedInstanceState);
		if (v != null)
		{
			setStatusBar(v);
			// The title bar buttons are optional; a layout without them simply gets no listener.
			View leftBack = v.findViewById(R.id.g_headtitle_leftback_button);
			if (leftBack != null )
			{
				leftBack.setOnClickListener(mEventListener);
			}
			View rightBack = v.findViewById(R.id.g_headtitle_right_button);
			if (rightBack != null )
			{
				rightBack.setOnClickListener(mEventListener);
			}
		}
		mView = v;
		if(mView != null){
			// A clickable root consumes touches that would otherwise fall through to views lying
			// beneath this screen's view.
			mView.setClickable(true);
		}
		return v;
	}
	
	/**
	 * 默认对所有Fragment提供一句白 何一黑状态栏模式的兼容处理
	 * @param view
	 */
	protected void setStatusBar(View view) {
		/**渐变状态栏模式*/
		if (view != null) {
			// Top padding equal to the status bar height keeps the content from sitting under the
			// translucent status bar set up next.
			view.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
		}
		StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
		// Runs after the translucency call so the status bar icon mode ends up matching the
		// current skin.
		setDefaultMode();
	}
	
	/**
	 * The skin named "default" gets light mode and any other skin gets dark mode. Unlike
	 * setLightMode and setDarkMode, this makes no SDK version check.
	 */
	protected void setDefaultMode() {
		/**默认状态栏模式*/
		if ("default".equals(SkinManagerUtils.getSkin()))
			StatusBarUtil.setLightMode(getActivity());
		else
			StatusBarUtil.setDarkMode(getActivity());
	}
	
	protected void setLightMode() {
		/**浅色模式*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0
			StatusBarUtil.setLightMode(getActivity());
		}
	}
	
	protected void setDarkMode() {
		/**深色模式*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0
			StatusBarUtil.setDarkMode(getActivity());
		}
	}
	
	public void hideSoftInput()
	{
		InputMethodManager manager = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
		// Needs mView for the window token, so it does nothing before prepareView or when
		// onCreateView returned null. HIDE_NOT_ALWAYS leaves a keyboard the user opened
		// explicitly.
		if (mView != null && manager != null)
		{
			manager.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState)
	{}
	
	protected void onWindowFocusChanged(boolean hasFocus)
	{}

	public ObjectMap getObjectMap()
	{
		return ((SunloginApplication) mActivity.getApplication()).getObjectMap();
	}
	
	public LogManager getLogManager()
	{
		return ((SunloginApplication) mActivity.getApplication()).getLogManager();
	}
	
	public final boolean showDialog(int id, Bundle bundle)
	{
		// Made anew on each showing, so it shows this bundle's texts on every host (Robolectric
		// prepares a managed dialog only when it creates it).
		getActivity().removeDialog(id);
		return getActivity().showDialog(id, bundle);
	}
	
	/**
	 * Activity.dismissDialog throws IllegalArgumentException when no dialog with this id was ever
	 * shown.
	 */
	public final void dismissDialog(int id)
	{
		getActivity().dismissDialog(id);
	}
	
	public void setParent(FragmentUI parent)
	{
		this.mParent = parent;
	}
	
	private Map<Integer, Boolean> mapDialog = new HashMap<Integer, Boolean>();
	private Activity mActivity;
	/**
	 * Set only through setArguments; null otherwise.
	 */
	private Bundle mArguments;
	
	public static final int ANIMATION_PUSH_IN_RIGHT = 0;
	public static final int ANIMATION_PUSH_IN_LEFT = 1;
	public static final int ANIMATION_OVERLAP_IN_BOTTOM = 2;
	public static final int ANIMATION_OVERLAP_OUT_BOTTOM = 3;
	public static final int ANIMATION_NONE = 4;
	
	/**
	 * Bundle keys under which dialog texts are passed; showDialogConfirm fills the title and
	 * message keys.
	 */
	public static final String DIALOG_TITLE = "DIALOG_EXIT_TITLE";
	public static final String DIALOG_MESSAGE = "DIALOG_EXIT_CONTENT";
	public static final String DIALOG_BUTTON_POSITIVE_TEXT = "DIALOG_BUTTON_POSITIVE_TEXT";
	public static final String DIALOG_BUTTON_NEGATIVE_TEXT = "DIALOG_BUTTON_NEGATIVE_TEXT";
	public static final String DIALOG_BUTTON_NEUTRAL_TEXT = "DIALOG_BUTTON_NEUTRAL_TEXT";
	public static final String DIALOG_BUTTON_CHECK_TEXT = "DIALOG_BUTTON_CHECK_TEXT";
	public static final String DIALOG_BUTTON_CHECK_STATUS = "DIALOG_BUTTON_CHECK_STATUS";
	
	/**
	 * Ids passed to showDialog; DIALOG_ID_CONFIRM is the one the confirm helpers use.
	 */
	public static final int DIALOG_ID_POSITIVE_NEGATIVE = 1000;
	public static final int DIALOG_ID_CONFIRM = 1002;
	public static final int DIALOG_ID_POSITIVE_NEGATIVE_CHECK = 1003;

	private Toast mToast;
	private EventListener mEventListener = new EventListener();

	/**
	 * When set, startFragment calls are forwarded to this parent instead of to LocalManager.
	 */
	private FragmentUI mParent;
	/**
	 * Root view stored by prepareView and returned by getView; null before prepareView or when
	 * onCreateView returned null.
	 */
	View mView;
	boolean mCalled;

	public void showDialogConfirm(int message)
	{
		// In the overload chain, resource ids become strings and the String, String form builds
		// the bundle. Both one-argument forms use the common dialog title.
		showDialogConfirm(R.string.dialog_title_common, message);
	}
	
	protected void showDialogConfirm(String message)
	{
		showDialogConfirm(getActivity().getString(R.string.dialog_title_common), message);
	}

	protected void showDialogConfirm(int title, int message)
	{
		String sTitle = getActivity().getString(title);
		String sMessage = getActivity().getString(message);
		showDialogConfirm(sTitle, sMessage);
	}

	protected void showDialogConfirm(String title, String message)
	{
		Bundle bundle = new Bundle();
		bundle.putString(DIALOG_TITLE, title);
		bundle.putString(DIALOG_MESSAGE, message);
		// Nothing is shown when the screen is detached or the activity is finishing.
		if(getActivity() != null && !getActivity().isFinishing()){
			showDialog(DIALOG_ID_CONFIRM, bundle);
		}
	}
	
	protected void dismissDialogConfirm()
	{
		// Swallows the exception dismissDialog throws when the confirm dialog was never shown, so
		// callers may dismiss it unconditionally.
		try {
			dismissDialog(DIALOG_ID_CONFIRM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected String getString(int resId)
	{
		return getActivity().getString(resId);
	}
	
	public final String getString(int resId,Object ... params)
	{
		// Formats with the activity's resources; for example, a pattern "%1$d items" with argument
		// 3 gives "3 items".
		return getActivity().getString(resId,params);
	}
	
	public String[] getStringArray(int resId)
	{
		return getActivity().getResources().getStringArray(resId);
	}
	
	public void showToast(int resourseId)
    {
		// Posted through the shared MainHandlerHelper rather than shown within the caller's stack;
		// ToastUtils.showSingleToast does the display.
		getMainHandler().post(()-> ToastUtils.showSingleToast(resourseId));
    }
	
	public void showToast(String text){
		getMainHandler().post(()-> ToastUtils.showSingleToast(text));
	}
	
	public void showToastCenter(String text)
	{
		// One Toast with the centred layout is built on first use and reused, so later calls
		// replace its text instead of inflating a new view.
		if(mToast == null)
		{
			mToast = new Toast(getActivity());
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View view = inflater.inflate(R.layout.centor_toast_view, null);
			mToast.setView(view);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		// Relies on the inflated layout containing the toast_text view.
		TextView view=  mToast.getView().findViewById(R.id.toast_text);
		view.setText(text);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	protected void showAlpha(boolean isShow){
		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		// 0.3 dims the whole activity window and 1.0 restores full opacity.
		params.alpha = isShow ? 0.3f : 1.0f;
		getActivity().getWindow().setAttributes(params);
	}
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		mCalled = true;
	}
	
	public Activity getActivity()
	{
		return this.mActivity;
	}
	
	public final Bundle getArguments()
	{
		return this.mArguments;
	}
	
	public FragmentUI getParent()
	{
		return this.mParent;
	}
	
	public void changeSkin(String skinID){
		// Does nothing before onAttach; otherwise the Main host performs the skin change.
		if(mActivity != null)
			((Main)mActivity).changeSkin(skinID);
		
	}

	public void changeSkinSuccess(){
	}
	
	public View getView()
	{
		return this.mView;
	}

	public void setArguments(Bundle arguments)
	{
		this.mArguments = arguments;
	}
	
	public MainHandlerHelper getMainHandler(){
		// Returns the process-wide MainHandlerHelper singleton, not a handler owned by this
		// screen.
		return MainHandlerHelper.getInstance();
	}

	public boolean dispatchTouchEvent(MotionEvent ev){
		// By default the event is not consumed.
		return false;
	}
}
