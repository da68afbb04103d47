/*
 * Shows a full-screen, focusable popup that explains the permissions the app asks for and hides
 * the rows that do not apply to the running Android version. Both buttons simply dismiss it. Every
 * dismissal then reaches onDismiss, which tells the registered listener through onKnow, so callers
 * react to the popup closing rather than to a particular button.
 */
package com.brivatia.sunlogin.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.yanzhenjie.nohttp.tools.ResCompat;

public class RequestPermissionPopup extends BasePopup implements
		View.OnClickListener, PopupWindow.OnDismissListener {
	private RequestPermissionListener requestPermissionListener;

	public RequestPermissionPopup(Context context) {

		super(context, R.layout.request_permission_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key input such as the back key instead of passing it to
		// the window beneath.
		setFocusable(true);
		setBackgroundDrawable(ResCompat.getDrawable(R.drawable.transparent));
	}

	@Override
	protected void onInitView(View contentView) {
		super.onInitView(contentView);
		View deviceInfoRequestPermissionView = contentView
				.findViewById(R.id.device_info_permission_view);
		View storageRequestPermissionView = contentView
				.findViewById(R.id.storage_permission_view);
		View callRequestPermissionView = contentView
				.findViewById(R.id.call_permission_view);

		// The checks are nested, so the storage row is hidden only when both the P and Q checks
		// pass; the device-info row is hidden whenever the P check passes.
		if (BuildConfig.hasP()) {
			deviceInfoRequestPermissionView.setVisibility(View.GONE);
			if (BuildConfig.hasQ()) {
				storageRequestPermissionView.setVisibility(View.GONE);
			}
		}
		contentView.findViewById(R.id.to_Setting).setOnClickListener(this);
		contentView.findViewById(R.id.close_view).setOnClickListener(this);
		setOnDismissListener(this);
	}

	@Override
	public void show(View parent) {
		setAnimationStyle(R.style.anim_popup_dir);
		// With MATCH_PARENT width and height, anchoring at bottom-end with zero offsets makes the
		// popup cover the parent window, and the animation style set just before applies to this
		// showing.
		showAtLocation(parent, Gravity.BOTTOM | Gravity.END, 0, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both handled ids only dismiss; any further action is left to the listener, which
		// onDismiss calls after dismiss().
		if (id == R.id.to_Setting) {
			dismiss();
		} else if (id == R.id.close_view) {
			dismiss();
		}
		// Click tracking runs for every view routed here, including ids neither branch matched.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Runs on any dismissal, not only the two button clicks, so onKnow fires however the popup
	 * closes; with no listener set, nothing happens.
	 */
	@Override
	public void onDismiss() {
		if (requestPermissionListener != null) {
			requestPermissionListener.onKnow();
		}
	}

	public interface RequestPermissionListener {
		void onKnow();
	}

	/**
	 * Only one listener is kept: a later call replaces the earlier one, and passing null stops
	 * notifications.
	 */
	public void setOnRequestPermissionListener(
			RequestPermissionListener requestPermissionListener) {
		this.requestPermissionListener = requestPermissionListener;
	}
}
