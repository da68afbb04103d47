/*
 * Holds the login settings (account name, password, key code, login type, auto-login and
 * remember-password flags) in memory and persists them in a private SharedPreferences file. The
 * constructor loads them through UnSerialize. Callers then change fields with SetAccountInfo and
 * SetAutoLogin, and nothing is written until save() runs Serialize, except registClearAutoLogin,
 * which writes its flag at once. Flags are stored as "true"/"false" strings, and the password is
 * stored only after passing through mDES.
 */
package com.brivatia.sunlogin.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivatia.sunlogin.util.DES;

public class Config {
	// 客户端应用程式的默认配置文件
	public static final String CONST_ORAY_CFG = "__ORAY_!@#328x8xed3__";

	// 客户端登陆的账号信息
	private static final String CONST_ORAY_ACCOUNT_NAME = "__ORAY_ACCOUNT_NAME__";
	private static final String CONST_ORAY_ACCOUNT_PSWD = "__ORAY_ACCOUNT_PSWD__";
	private static final String CONST_ORAY_ACCOUNT_MD5_PWWD = "_ORAY_ACCOUNT_MD5_PSWD_";
	private static final String CONST_ORAY_ACCOUNT_AUTOLOGIN = "__ORAY_ACCOUNT_AUTOLOGIN__";
	private static final String CONST_VERSION_UPGRADE = "CONST_VERSION_UPGRADE";
	private static final String CONST_ORAY_REMBER_PSWD = "__ORAY_REMBER_PSWD";
	private static final String CONST_ORAY_KEY_CODE = "__ORAY_KEY_CODE__";
	private static final String CONST_ORAY_LOGIN_TYPE = "__ORAY_LOGIN_TYPE__";

	/**
	 * GetAccountInfo and SetAccountInfo handle only NAME, PSWD, KEYCODE, LOGIN_TYPE and
	 * SERVER_LEVEL; for any other constant, reads return "" and writes are ignored.
	 */
	public static enum ACCOUNTFIELD {
		NAME, PSWD, TOKEN, AUTOLOGIN, CUSTOMPSWD, TURNONPSWD, MOUSETOUCH_MODE, CAMERA_ROTATE, SUNLOGIN_CODE, KEYCODE, LOGIN_TYPE, SERVER_LEVEL
	};

	public static final String LOGIN_TYPE_KEYCODE = "login_keycode";
	public static final String LOGIN_TYPE_ACCOUNT = "login_account";

	private String mAccountName;
	private String mAccountPswd;
	private boolean mAutoLogin;
	private boolean mRemberPswd;
	private String mkeyCode;
	private String loginType;
	/**
	 * serverLevel is never read from or written to preferences, so each new Config starts at "0".
	 */
	private String serverLevel = "0";

	private SharedPreferences mSp;
	private DES mDES;

	public Config(Context context) {
		mDES = new DES(context);
		mSp = context.getSharedPreferences(CONST_ORAY_CFG, Context.MODE_PRIVATE);
		// mDES and mSp must be set before this, because UnSerialize reads through both.
		UnSerialize();
	}

	public void save() {
		Serialize();
	}

	/**
	 * Writes only the auto-login key, straight away; other pending in-memory changes still need
	 * save().
	 */
	public void registClearAutoLogin() {
		SetAutoLogin(false);
		mSp.edit().putString(CONST_ORAY_ACCOUNT_AUTOLOGIN, "false").apply();
	}

	public String GetAccountInfo(ACCOUNTFIELD af) {
		String _t_account = "";
		switch (af) {
		case NAME:
			_t_account = mAccountName;
			break;
		case PSWD:
			_t_account = mAccountPswd;
			break;
		case KEYCODE:
			_t_account = mkeyCode;
			break;
		case LOGIN_TYPE:
			_t_account = loginType;
			break;
		case SERVER_LEVEL:
			_t_account = serverLevel;
			break;
		default:
			break;
		}
		return _t_account;
	}

	public void SetAccountInfo(ACCOUNTFIELD af, String val) {
		switch (af) {
		case NAME:
			mAccountName = val;
			break;
		case PSWD:
			mAccountPswd = val;
			break;
		case KEYCODE:
			mkeyCode = val;
			break;
		case LOGIN_TYPE:
			loginType = val;
			break;
		case SERVER_LEVEL:
			serverLevel = val;
		default:
			break;
		}
	}

	private void Serialize() {
		SharedPreferences.Editor form = mSp.edit();

		// With remember-password off, the password is also blanked in memory, so after save()
		// GetAccountInfo(PSWD) returns "".
		if (!mRemberPswd) {
			mAccountPswd = "";
			form.putString(CONST_ORAY_ACCOUNT_PSWD, "");
			form.putString(CONST_ORAY_REMBER_PSWD, "false");
		} else {
			form.putString(CONST_ORAY_REMBER_PSWD, "true");
		}

		if (mAutoLogin) {
			form.putString(CONST_ORAY_ACCOUNT_AUTOLOGIN, "true");
		} else {
			form.putString(CONST_ORAY_ACCOUNT_AUTOLOGIN, "false");
		}
		// 保存账号密码
		if (mAccountName != null && mAccountName.length() > 0) {
			form.putString(CONST_ORAY_ACCOUNT_NAME, mAccountName);
		}
		if (mAccountPswd != null && mAccountPswd.length() > 0) {
			form.putString(CONST_ORAY_ACCOUNT_PSWD,
					mDES.getEncString(mAccountPswd));
		} else {
			form.remove(CONST_ORAY_ACCOUNT_PSWD);
		}
		// Expects mkeyCode to be non-null; UnSerialize sets it to at least "".
		if (mkeyCode.length() > 0) {
			form.putString(CONST_ORAY_KEY_CODE, mkeyCode);
		} else {
			form.remove(CONST_ORAY_KEY_CODE);
		}

		// An empty login type leaves the stored value unchanged.
		if (loginType.length() > 0) {
			form.putString(CONST_ORAY_LOGIN_TYPE, loginType);
		}
		form.apply();

	}

	private void UnSerialize() {
		SharedPreferences form = mSp;
		mAccountName = form.getString(CONST_ORAY_ACCOUNT_NAME, "");
		mAccountPswd = form.getString(CONST_ORAY_ACCOUNT_PSWD, "");
		mkeyCode = form.getString(CONST_ORAY_KEY_CODE, "");
		loginType = form.getString(CONST_ORAY_LOGIN_TYPE, "");

		// A missing key reads as "", so only a stored value is decoded.
		if (!TextUtils.isEmpty(mAccountPswd)) {
			mAccountPswd = mDES.getDecString(mAccountPswd);
		}
		// Both flags default to true when absent, so a first run has auto-login and
		// remember-password on.
		mAutoLogin = form.getString(CONST_ORAY_ACCOUNT_AUTOLOGIN, "true")
				.equalsIgnoreCase("true");
		mRemberPswd = form.getString(CONST_ORAY_REMBER_PSWD, "true")
				.equalsIgnoreCase("true");

	}

	public boolean IsAutoLogin() {
		return mAutoLogin;
	}

	public void SetAutoLogin(boolean autologin) {
		mAutoLogin = autologin;
	}

}
