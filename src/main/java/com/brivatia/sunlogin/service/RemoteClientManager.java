/*
 * Wraps a native remote-access client library behind an asynchronous Java API. Public request
 * methods lazily start one background HandlerThread, queue a message to it unless an identical
 * request is already waiting, and return at once; the background handler then makes the blocking
 * native call. Results come back as messages to a handler bound to the constructing thread's
 * looper, which fans them out to registered listeners, newest first. Configuration reads and
 * writes, connection checks and status or error text lookups call straight through on the caller's
 * thread. The private jni-prefixed methods take results as arguments and post them onto the same
 * result path.
 */
package com.brivatia.sunlogin.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brivatia.sunlogin.R;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.jni.JavaCxxObject;
import com.brivatia.sunlogin.util.MacUtil;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.UIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Extends JavaCxxObject and supplies its native object through onCreateCxxObject. Each instance
 * owns its background thread until close is called.
 */
public class RemoteClientManager extends JavaCxxObject
{


	/**
	 * Receives the error code of a start-service result, delivered on the main handler's thread.
	 */
	public interface OnStartServiceListener{
		void OnStartService(int errorcode);
	}
	
	/**
	 * Receives an error code and one of the STATUS_ values, from either queryStatusImpl or
	 * jniOnGetServiceStatus.
	 */
	public interface OnGetStautsListener{
		void OnGetServiceStauts( int errorcode, int stauts);
	}
	
	/**
	 * Receives the success flag and list that jniGetControlList was given.
	 */
	public interface OnGetControlListListener{
		void OnGetControlListInfo(boolean success, ArrayList<String> controlListInfo);
	}
	
	/**
	 * Receives host details read from the "base" configuration section.
	 */
	public interface OnGetHostInfoListener{
		void OnGetHostInfo(boolean success, HostInfo info);
	}
	
	/**
	 * Status values that GetStatusString maps to localized resource text; any other value gets the
	 * default status string.
	 */
	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_ONLINE = 1;
	public static final int STATUS_LOGGING = 2;
	public static final int STATUS_RETRY = 3;

	/**
	 * Result codes that GetErrorString turns into messages; E_ERR_SERVICE_NOTRUN is set only by
	 * queryStatusImpl when reconnecting fails.
	 */
	public static final int E_ERR_OK = 0;
	public static final int E_LICENSE_RET_AUTH_FAIL=1;
	public static final int E_ERR_SERVICE_NOTRUN = -1000;
	public static final int E_LOGON_RESULT_ER = -1;
	public static final int E_LOGON_RESULT_NOLICENSE = -2;
	public static final int E_CONNECTSRV_FAIL=-4;
	public static final int E_ADDHOST_FAIL=-5;
	public static final int E_GETLICENSE_FAIL=-6;
	public static final int E_NOT_ALLOWED_ACCOUNT = -7;
	
	
	
	/**
	 * A failed library load is printed and swallowed, so construction still succeeds and the first
	 * native call throws UnsatisfiedLinkError instead.
	 */
	static
	{
		try{
			System.loadLibrary("OraySunloginService");
		}catch(Throwable tr){
			tr.printStackTrace();
		}
	}
	/**
	 * Used only to read the device MAC address before an account login.
	 */
	private Context mContext ;
	public RemoteClientManager(Context context)
	{
		super();
		mContext  = context ;
	}
	
	private static final int MSG_GET_STAUTS = 1001;
	private static final int MSG_START_SERVICE = 1002;
	private static final int MSG_LOGIN = 1003;
	private static final int MSG_LOGOUT = 1004;
	private static final int MSG_GET_CONTROL_LIST = 1005;
	private static final int MSG_GET_HOST_INFO = 1006;
	private static final int MSG_USER_LOGIN = 1007;
	
	/**
	 * Each reply code is its request code plus 1000, so MSG_GET_STAUTS 1001 answers as 2001.
	 * Replies go to mMainHandler and requests go to mBgHandler, so the two ranges never meet in
	 * one switch.
	 */
	private static final int MSG_START_SERVICE_RES = MSG_START_SERVICE+1000;
	private static final int MSG_GET_STAUTS_RES = MSG_GET_STAUTS+1000;
	private static final int MSG_GET_CONTROL_LIST_RES = MSG_GET_CONTROL_LIST+1000;
	private static final int MSG_GET_HOST_INFO_RES = MSG_GET_HOST_INFO+1000;
	
	private static final int MSG_DISCONNECTPLUGIN = 1010;

	private Process mSuProcess ;
	
	private ArrayList<OnGetStautsListener> mGetStautsListener;
	private ArrayList<OnStartServiceListener> mOnStartListener;
	private ArrayList<OnGetControlListListener> mControlListListener;
	private ArrayList<OnGetHostInfoListener> mHostInfoListener;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, and
	 * that thread must have one. All listener callbacks run there.
	 */
	private MainHandler mMainHandler = new MainHandler();
	
	
	/**
	 * Created on the first request by prepareBgThread; mBgHandler is non-null exactly when this
	 * is.
	 */
	private HandlerThread mBgThread;
	private BgHandler mBgHandler;

	    public int logout()
	    {
	    	prepareBgThread();
	    	// hasMessages drops a repeat request while one is still queued, but not while one is
	    	// already running, so a logout requested during a running logout still queues.
	    	if( !mBgHandler.hasMessages(MSG_LOGOUT))
			{
				Message msg = Message.obtain( mBgHandler, MSG_LOGOUT );
				msg.sendToTarget();
			}
	    	return 0 ;
	    }
	
		public int queryStatus()
	    {
	    	prepareBgThread();
	    	if( !mBgHandler.hasMessages(MSG_GET_STAUTS) )
			{
				Message msg = Message.obtain( mBgHandler, MSG_GET_STAUTS);
				msg.sendToTarget();
			}
	    	return 0 ;
	    }
	    public int loginWithAccount(String account, String password)
	    {
	    	prepareBgThread();
	    	// login and loginWithAccount share MSG_LOGIN, so a pending request of either kind
	    	// silently discards the other; arg1 0 marks the account form for loginImpl.
	    	if( !mBgHandler.hasMessages(MSG_LOGIN) )
			{	
				Message msg = Message.obtain( mBgHandler, MSG_LOGIN);
				msg.arg1 = 0 ;
				msg.obj = new Object[]{ account, password};
				msg.sendToTarget();
			}
	    	return 0 ;
	    }
	    public int login( String keycode )
	    {
	    	prepareBgThread();
	    	if( !mBgHandler.hasMessages(MSG_LOGIN) )
			{
				Message msg = Message.obtain( mBgHandler, MSG_LOGIN);
				// arg1 1 tells loginImpl that obj is a single key-code string rather than an
				// account and password pair.
				msg.arg1 = 1 ;
				msg.obj = keycode ;
				msg.sendToTarget();
			}
	    	return 0 ;
	    }
	    
	    public boolean isRoot()
	    {
	    	return RootTools.isRootAvailable() ;
	    }
	    public boolean	addOnGetStautsListener(OnGetStautsListener l)
	    {
	    	// Null is rejected with an unchecked exception, and a duplicate returns false without
	    	// being added twice. The same rules apply to the other add and remove methods.
	    	if( l == null )
	    	{
	    		throw new RuntimeException();
	    	}
	    	if( mGetStautsListener==null)
	    	{
	    		mGetStautsListener = new ArrayList<RemoteClientManager.OnGetStautsListener>();	    		
	    	}
	    	if( mGetStautsListener.contains(l))
	    	{
	    		return false ;
	    	}
	    	return mGetStautsListener.add(l);
	    }
	    public boolean	removeOnGetStautsListener(OnGetStautsListener l)
	    {
	    	if( l == null )
	    	{
	    		throw new RuntimeException();
	    	}
	    	// Returns false when nothing was ever registered, because the list is created only on
	    	// the first add.
	    	if( mGetStautsListener!=null)
	    	{
	    		return mGetStautsListener.remove(l);
	    	}else{
	    		return false ;
	    	}
	    }
	    public boolean	removeAllGetStausListener()
	    {
	    	if( mGetStautsListener!=null)
	    	{
	    		mGetStautsListener.clear();
	    	}
	    	return true;
	    }
	    	    
	    public boolean	addOnStartListener(OnStartServiceListener l)
	    {
	    	if( l == null )
	    	{
	    		throw new RuntimeException();
	    	}
	    	if( mOnStartListener==null)
	    	{
	    		mOnStartListener = new ArrayList<RemoteClientManager.OnStartServiceListener>();	    		
	    	}
	    	if( mOnStartListener.contains(l))
	    	{
	    		return false ;
	    	}
	    	return mOnStartListener.add(l);
	    }
	    public boolean	removeOnStartListener(OnStartServiceListener l)
	    {
	    	if( l == null )
	    	{
	    		throw new RuntimeException();
	    	}
	    	if( mOnStartListener!=null)
	    	{
	    		return mOnStartListener.remove(l);
	    	}else{
	    		return false ;
	    	}
	    }
	    
	    private class MainHandler extends Handler{
	    	@Override
	    	public void handleMessage(Message msg)
	    	{
	    		switch( msg.what )
	    		{
	    		// arg1 carries the error code and arg2 the status, matching how queryStatusImpl
	    		// and jniOnGetServiceStatus fill the message.
	    		case MSG_START_SERVICE_RES:
	    			onStart( msg.arg1);
					break ;
				case MSG_GET_STAUTS_RES:
				{
					onGetStauts(msg.arg1, msg.arg2);
				}
					break ;
				case MSG_GET_CONTROL_LIST_RES:
				{
					// jniGetControlList packs the payload as {Boolean success, ArrayList list}, so
					// the array order here must match it.
					Object[] obj = (Object[]) msg.obj;
					onGetControlList((Boolean)obj[0], (ArrayList<String>)obj[1]);
					break;
				}	
				case MSG_GET_HOST_INFO_RES:
				{
					HostInfo info = (HostInfo) msg.obj;
					boolean success = false ;
					// getHostInfoImpl always posts a new HostInfo, so success comes out true on
					// that path.
					if( info != null)
					{
						success= true;
						
					}	
					onGetHostInfo(success, info);
					break;
				}					
	    		}
	    	}
	    }
	    
	    private class BgHandler extends Handler{
			public BgHandler(Looper looper) {
				super(looper);
			}
			@Override
			public void handleMessage(Message msg) {
				// Each case runs a blocking native call on the background thread, and requests are
				// handled one at a time in queue order.
				switch( msg.what )
				{
				case MSG_GET_STAUTS:
				{
					queryStatusImpl();
				}
					break ;
				case MSG_LOGIN:
				{
					loginImpl(msg);
					break;
				}
				case MSG_LOGOUT:
				{
					nativeLogout();
					break;
				}
				case MSG_GET_CONTROL_LIST:
				{
					getControlListInfoImpl();
					break;
				}
				case MSG_GET_HOST_INFO:
				{
					getHostInfoImpl();
					break;
				}
				case MSG_USER_LOGIN:
				{
					// obj is {account, password}, as built by userLogin.
					Object[] obj=(Object[])msg.obj;
					nativeUserLogin((String)obj[0], (String)obj[1]);
					break;			
				}
				case MSG_DISCONNECTPLUGIN:
				{
					// obj is {peername, plugin}, as built by disconnectPlugin.
					Object[] obj=(Object[])msg.obj;
					nativeDisconnectPlugin((String)obj[0], (String)obj[1]);
					break;			
				}
				}
			}
		};

	    
	    protected void onGetStauts( int errorcode, int stauts)
	    {
	    	int size = 0 ;
	    	if(mGetStautsListener!=null)
	    	{
	    		size=mGetStautsListener.size();
	    	}
			// Iterates from the last-added listener to the first, so a listener can remove itself
			// during its callback without shifting the ones still to be called.
			for (int i = size-1; i >= 0; i--) {
				OnGetStautsListener l = mGetStautsListener.get(i);
				l.OnGetServiceStauts(errorcode, stauts);
			}
	    }
	    protected void onStart(int errorcode ){
	    	int size = 0 ;
	    	if(mOnStartListener!=null)
	    	{
	    		size=mOnStartListener.size();
	    	}
			for (int i = size-1; i >= 0; i--) {
				OnStartServiceListener l = mOnStartListener.get(i);
				l.OnStartService(errorcode);
			}
		}
		public void close()
		{
			// Looper.quit discards queued requests that have not started, so their listeners are
			// never called.
			closeBgThread();
			
		}

		    private static void chmod755(OutputStream os, String cmd) throws IOException{
		    	os.write(("chmod 755 "+cmd+"\n").getBytes());
		    	os.flush();
		    }
		    private static void kill( OutputStream os, String pidfile ) throws IOException{
		    	os.write(("kill `cat "+pidfile+"` \n").getBytes());
		    	os.flush();
		    }
		    private static void exec(OutputStream os, String cmd) throws IOException{
		    	// Appends output redirection and a trailing ampersand, so the shell starts the
		    	// command in the background and returns without waiting or printing.
		    	os.write((cmd+" 1>/dev/null 2>/dev/null &\n").getBytes());
		    	os.flush();
		    }
		    private boolean isExistProcess(OutputStream os, InputStream is, String process_name) throws IOException{
		    	// grep's exit status is echoed as a line of its own; "0" means a match was found.
		    	os.write(("ps | grep "+process_name+" 1>/dev/null 2>/dev/null; echo $? \n").getBytes());
		    	os.flush();
		    	Scanner scanner = new Scanner(is);
		    	// Blocks until the shell prints a line.
		    	String line = scanner.nextLine();
		    	scanner.close();
		    	
		    	if( line!=null && "0".equals( line.trim()))
		    	{
		    		return true;
		    	}
		    	return false ;
		    }
		    private static void sleep( OutputStream os, int second) throws IOException{
		    	os.write(("sleep "+String.valueOf(second)+" \n").getBytes());
		    	os.flush();
		    }
		    private static void exit(OutputStream os)throws IOException{
		    	os.write("exit \n".getBytes());
		    	os.flush();
		    }
		    private void prepareBgThread() {
		    	if( mBgThread == null )
		    	{
		    		mBgThread = new HandlerThread("local_service");
		    		mBgThread.start();
		    		mBgHandler = new BgHandler(mBgThread.getLooper());
		    	}
			}
		    private void closeBgThread(){
		    	if( mBgThread!= null )
		    	{
		    		mBgThread.quit();
		    	}
		    }
		    
		    
		    private void queryStatusImpl() {
		    	int[] out = new int[2];

				// The native call fills out[0] with an error code and out[1] with a status.
				int ret = nativeGetStauts(out);
				Message msg = Message.obtain(mMainHandler, MSG_GET_STAUTS_RES);
				msg.arg1 = out[0];
				// A non-zero native result with no live connection triggers one reconnect attempt.
				// If, say, nativeGetStauts returns -1, isConnected is false and connect returns
				// -4, then arg1 becomes -1000. On a successful reconnect arg1 keeps out[0] from
				// the failed query.
				if (ret != 0 && !isConnected()) {
					if (connect() != E_ERR_OK) {
						msg.arg1 = E_ERR_SERVICE_NOTRUN;
					}
				}
				// The status is passed on unchanged even when arg1 was replaced.
				msg.arg2 = out[1];
				msg.sendToTarget();
			}
		    
		    private void loginImpl(Message msg) {
		    	// Any arg1 other than 0 or 1 does nothing.
		    	if( msg.arg1 == 0 )
		    	{
		    		Object[] objs = (Object[] )msg.obj;
		    		String user = (String )objs[0] ;
		    		String pass = (String )objs[1];
		    		System.out.printf("login with user(%s)", user);
		    		// The MAC is written to the configuration before the account login, and only
		    		// for this form.
		    		writeMacToIni();
		    		nativeLogin( user, pass);
		    	}else if( 1 == msg.arg1 )
		    	{
		    		nativeLogin1((String)msg.obj);
		    	}
			}

		private native int nativeCompareVersion(int version);
		private native int nativeCreateCxxObject();
		private native int nativeIsConnected();
		private native int nativeConnect();
		private native int nativeDisconnect();
		private native int nativeDisconnectPlugin(String peername, String plugin);
		private native int nativeKillServer();
		private native int nativeGetStauts(int[] out);
		private native int nativeLogin(String user, String pass);
		private native int nativeLogin1(String keycode);
		private native int nativeLogout();
		private native int nativeUpdateInfo(String gps_json);
		private native boolean nativeSetConfig(String secation, String key,
				String value);
		private native String nativeGetConfig(String secation, String key);
		private native int nativeLoginByMac(String mac);
		private native boolean nativeGetControlList();
		private native HostInfo nativeGetHostInfo();
		private native int nativeSetAccessPassword(String password);
		private native int nativeUserLogin(String user, String pass);


		/**
		 * Returns the int from nativeCreateCxxObject widened to long.
		 */
		@Override
		protected long onCreateCxxObject() {

			return nativeCreateCxxObject();
		}
		
		public int userLogin(String account, String password)
		{
			prepareBgThread();
	    	if( !mBgHandler.hasMessages(MSG_USER_LOGIN))
			{
				Message msg = Message.obtain( mBgHandler, MSG_USER_LOGIN);
				msg.obj = new Object[]{ account, password};
				msg.sendToTarget();
			}
	    	return 0 ;
		}

		private void userLoginImpl(Message msg)
		{
			Object[] objs = (Object[] )msg.obj;
			String user = (String )objs[0];
			String pass = (String )objs[1];
			nativeUserLogin( user, pass);
		}

		/**
		 * Reads six "base" configuration values synchronously on the caller's thread and copies
		 * them into a new HostInfo. Nothing is posted to listeners.
		 */
		public HostInfo getUser(){
			HostInfo hostinfo = new HostInfo();
			String username = nativeGetConfig("base", "user");
			String password = nativeGetConfig("base", "pass");
			String code = nativeGetConfig("base", "sunlogincode");
			String fastcode = nativeGetConfig("base","fastcode");
			String hostname = nativeGetConfig("base","hostname");
			String hostdesc = nativeGetConfig("base","hostdesc");
			hostinfo.setUserName(username);
			hostinfo.setPassword(password);
			hostinfo.setCode(code);
			hostinfo.setFastcode(fastcode);
			hostinfo.setHostName(hostname);
			hostinfo.setHostDesc(hostdesc);
			return hostinfo;
		}
		
		/**
		 * Always returns true, because it only queues the request; the outcome reaches listeners
		 * later through jniGetControlList.
		 */
		public boolean getControlListInfo(){
	    	prepareBgThread();
	    	if( !mBgHandler.hasMessages(MSG_GET_CONTROL_LIST))
			{
				Message msg = Message.obtain( mBgHandler, MSG_GET_CONTROL_LIST);
				msg.sendToTarget();
			}
			return true;
		}
		public boolean getHostInfo(){
			prepareBgThread();
	    	if( !mBgHandler.hasMessages(MSG_GET_HOST_INFO))
			{
				Message msg = Message.obtain( mBgHandler, MSG_GET_HOST_INFO);
				msg.sendToTarget();
			}
			return true;
		}
		/**
		 * Runs on the background thread and reads three "base" values. A host description of
		 * "default" is sent as an empty string, so "default" becomes "".
		 */
		private void getHostInfoImpl(){
			HostInfo host = new HostInfo();
			String hostname = nativeGetConfig("base","hostname");
			String hostdesc = nativeGetConfig("base", "hostdesc");
			String ranmacode = nativeGetConfig("base", "sunlogincode");
			if( "default".equals(hostdesc) )
			{
				hostdesc = "";
			}
			host.setHostName(hostname);
			host.setHostDesc(hostdesc);
			host.setCode( ranmacode);
			Message msg = Message.obtain(mMainHandler, MSG_GET_HOST_INFO_RES);
			msg.obj = host ;
			msg.sendToTarget();
		}
		public boolean setAccessPassword(String password){
			// Writes the password to configuration, then queues a host-info refresh so listeners
			// see current data. The return value reflects only the write.
			boolean res = nativeSetConfig("base", "password", password);
			getHostInfo();
			return res;
		}

		public void setConfig(String key, String value) {
			nativeSetConfig("base", key, value);
		}

		public String getAccessPassword() {
			return nativeGetConfig("base", "password");
		}

	
	
	
//callback
	private boolean getControlListInfoImpl()
	{
		// Only asks the native side for the list; the data itself arrives through
		// jniGetControlList.
		return nativeGetControlList();
	}
	
	/**
	 * Only posts a message, so it may run on any thread, and listeners get the data on the main
	 * handler's thread.
	 */
	private void jniGetControlList(boolean success, ArrayList<String> controlListInfo)
	{
		Message msg = Message.obtain( mMainHandler, MSG_GET_CONTROL_LIST_RES);
		msg.obj = new Object[]{ success, controlListInfo};
		msg.sendToTarget();
	}
	
	protected void onGetControlList(boolean success, ArrayList<String> controlListInfo)
	{
    	int size = 0 ;
    	if(mControlListListener!=null)
    	{
    		size=mControlListListener.size();
    	}
		for (int i = size-1; i >= 0; i--) {
			OnGetControlListListener l = mControlListListener.get(i);
			l.OnGetControlListInfo(success, controlListInfo);
		}
	}
	
	protected void onGetHostInfo(boolean success, HostInfo info)
	{
    	int size = 0 ;
    	if( mHostInfoListener!=null)
    	{
    		size = mHostInfoListener.size();
    	}
    	for (int i = size-1; i >= 0; i--) {
    		OnGetHostInfoListener l = mHostInfoListener.get(i);
    		l.OnGetHostInfo(success, info);
    	}
	}
	
	
    public boolean addOnGetControlListListener(OnGetControlListListener l)
    {
    	if( l == null )
    	{
    		throw new RuntimeException();
    	}
    	if( mControlListListener==null)
    	{
    		mControlListListener = new ArrayList<RemoteClientManager.OnGetControlListListener>();	    		
    	}
    	if( mControlListListener.contains(l))
    	{
    		return false ;
    	}
    	return mControlListListener.add(l);
    }
    
    public boolean removeOnGetControlListListener(OnGetControlListListener l)
    {
    	if( l == null)
    	{
    		throw new RuntimeException();
    	}
    	if(mControlListListener!=null)
    	{
    		return mControlListListener.remove(l);
    	}else{
    		return false;
    	}
    }
    public boolean addOnGetHostInfoListener(OnGetHostInfoListener l)
    {
    	if( l == null)
    	{
    		throw new RuntimeException();
    	}
    	if( mHostInfoListener==null)
    	{
    		mHostInfoListener = new ArrayList<RemoteClientManager.OnGetHostInfoListener>();
    	}
    	if( mHostInfoListener.contains(l))
    	{
    		return false;
    	}
    	return mHostInfoListener.add(l);
    }
    public boolean removeOnGetHostInfoListener(OnGetHostInfoListener l)
    {
    	if( l == null)
    	{
    		throw new RuntimeException();
    	}
    	if( mHostInfoListener != null)
    	{
    		return mHostInfoListener.remove(l);
    	}else{
    		return false ;
    	}
    }
	public boolean isReady() {
		return isConnected();
	}
	
	private boolean writeMacToIni()
	{
		// A null MAC skips the configuration write and returns false.
		String mac = MacUtil.getMacAddress(mContext) ;
		System.out.printf("write mac(%s) to ini",mac);
		if(mac!=null)
		{
			return nativeSetConfig("base", "mac", mac);	
		}
		return false ;
	}

	public int updateInfo(String gps_json) {
		return nativeUpdateInfo( gps_json);
	}
	public int killServer() {

			return nativeKillServer() ;
	}
	
	public boolean isConnected(){
		// The native call returns 0 when connected, so 0 maps to true here.
		return nativeIsConnected() ==0;
	}
	
	public int connect() {
		return nativeConnect() ;
	}
	public int disconnect(){
		return nativeDisconnect();
	}
	
	/**
	 * Queued like the other requests, so a second call made while one is still pending is dropped
	 * even if its peer or plugin differs.
	 */
	public int disconnectPlugin(String peername, String plugin){
		
		prepareBgThread();
    	if( !mBgHandler.hasMessages(MSG_DISCONNECTPLUGIN))
		{
			Message msg = Message.obtain( mBgHandler, MSG_DISCONNECTPLUGIN);
			msg.obj = new Object[]{peername, plugin};
			msg.sendToTarget();
		}
			
		return 0;
	}

	// 获得状态的描述
	public static String GetStatusString(int status) {

		String statusString;

		// Reads the resources through the context from UIUtils rather than mContext, so this
		// static method works without an instance.
		switch (status) {
		case STATUS_OFFLINE:
			statusString = UIUtils.getContext()
					.getString(R.string.status_offline);
			break;
		case STATUS_ONLINE:
			statusString = UIUtils.getContext()
					.getString(R.string.status_online);
			break;
		case STATUS_LOGGING:
			statusString = UIUtils.getContext().getString(
					R.string.status_logining);
			break;
		case STATUS_RETRY:
			statusString = UIUtils.getContext().getString(R.string.status_retry);
			break;
		default:
			statusString = UIUtils.getContext().getString(
					R.string.status_default);
			break;
		}

		return statusString;
	}

	public static String GetErrorString(int error) {

		// Values with no case keep this default text with the number appended, so an input of 5
		// gives the prefix followed by "5".
		String errorString = "未知错误：" + error;

		switch (error) {
		// Success maps to an empty message rather than null.
		case 0:
			errorString = "";
			break;
		case E_LICENSE_RET_AUTH_FAIL:
			errorString = "错误：验证失败(护照名和密码错误)";
			break;
		case E_LOGON_RESULT_ER:
			errorString = "错误：用户名或密码错";
			break;
		case E_LOGON_RESULT_NOLICENSE:
			errorString = "错误：授权码无效";
			break;
		case E_CONNECTSRV_FAIL:
			errorString = "错误：连接服务器失败";
			break;
		case E_ADDHOST_FAIL:
			errorString = "错误：添加主机失败";
			break;
		case E_GETLICENSE_FAIL:
			errorString = "错误：获取授权码失败";
			break;
		case E_NOT_ALLOWED_ACCOUNT:
			errorString = "错误：不允许的账号";
			break;
		case -8:
			errorString = "错误：非法的响应结果";
			break;
		case -9:
			errorString = "错误：对方关闭连接";
			break;
		case 1000:
			errorString = "错误：授权码无效";
			break;

		case 1001:
			errorString = "错误：缺少必要参数";
			break;

		case 1004:
			errorString = "错误：参数错误";
			break;

		case 1100:
			errorString = "错误：主机创建失败";
			break;

		case 1101:
			errorString = "错误：主机不存在或已经被删除";
			break;

		case 1102:
			errorString = "错误：葵码创建失败（创建主机时）";
			break;

		case 1110:
			errorString = "错误：服务创建失败（创建主机时）";
			break;

		case 1200:
			errorString = "错误：授权不存在";
			break;

		case 1201:
			errorString = "错误：授权不属于当前请求用户";
			break;

		case 1202:
			errorString = "错误：授权( 创建主机 )已被其他主机绑定";
			break;

		case 1203:
			errorString = "错误：当前用户没有操作主机的权限";
			break;

		case 1204:
			errorString = "错误：主机不存在";
			break;

		case 1213:
			errorString = "错误：主机数超出限制";
			break;

		case 1220:
			errorString = "错误：生成快速访问码失败";
			break;

		case 1230:
			errorString = "错误：保存数据失败";
			break;

		case 2001:
			errorString = "错误：登录客户端版本过旧";
			break;

		case 2002:
			errorString = "错误：登陆验证失败";
			break;

		default:
			break;
		}

		return errorString;
	}
	
		
		/**
		 * Builds the same reply as queryStatusImpl, so status listeners cannot tell which path
		 * produced a result. It logs both values first.
		 */
		private void jniOnGetServiceStatus( int errcode, int status)
		{	
			Log.i("AndroidSunlogin", "====== status="+status+", errcode="+errcode);
			Message msg = Message.obtain(mMainHandler, MSG_GET_STAUTS_RES);
			msg.arg1 = errcode;
			msg.arg2 = status;
			msg.sendToTarget();
			
		}
		
		


}
