/*
 * Keeps a Context plus two in-memory flags, first login and whether to show the upgrade prompt.
 * Both flags start true on each new instance and change only through their setters.
 */
package com.brivatia.sunlogin.system;

import android.content.Context;

public class SystemProperty {
	
	private Context mContext = null;
	
	private  boolean mIsPopUpgrade = true;
	
	private  boolean mFirstLogin = true;
	
	static final int MIN_SOUND_CHAT_VERSION_CODE = 9;
	public SystemProperty(Context context)
	{
		mContext = context;
	}
	public boolean IsSoundChatSupported()
	{
		return true;
	}
	protected Context getContext()
	{
		return mContext;
	}
	public boolean isFirstLogin() {
		return mFirstLogin;
	}
	public boolean isPopUpgrade() {
		return mIsPopUpgrade;
	}
	public void setFirstLogin(boolean mFirstLogin) {
		this.mFirstLogin = mFirstLogin;
	}
	public void setPopUpgrade(boolean mIsPopUpgrade) {
		this.mIsPopUpgrade = mIsPopUpgrade;
	}
}
