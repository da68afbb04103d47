/*
 * Runs two background threads that report the native remote client's login status. One thread
 * repeatedly posts the status to a test endpoint whose host and port come from shared preferences.
 * The other keeps a small HTTP server on port 8080 that answers every request with the status as a
 * JSON-like string. Both read the second element of a two-element array filled by getStatus and
 * turn it into text with status2String. run starts both threads and stop sets their stop flags;
 * each thread exits once its loop next checks the flag.
 */
package com.brivatia.sunlogin.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class OnlineTestServer {
	private static final String TAG = "OnlineTestSunlogin";
	private RemoteClientJNI mRemoteClientJNI;
	private PostHttpThread mPostHttpThread;
	private SimpleServerThread mServerThread;
	/**
	 * Sequence number sent with each post and incremented after it; only PostHttpThread changes
	 * it.
	 */
	private int count = 0;
	private int keepalive = 0;
	private int DEFAULT_HTTP_PORT = 8080;
	private Context mContext;


	public OnlineTestServer(Context context) {
		mRemoteClientJNI = ((SunloginApplication)context.getApplicationContext()).getRemoteClientJNI();
		mContext = context;
	}

	/**
	 * Values 1 to 4 map to named states; any other value, including the 0 used when no JNI object
	 * exists, becomes "offline".
	 */
	private static String status2String(int status) {
		String statusString = null;
		switch (status) {
			case 1:
				statusString = "online";
				break;
			case 2:
				statusString = "logging";
				break;
			case 3:
				statusString = "retry";
				break;
			case 4:
				statusString = "*relogin*";
				break;
			default:
				statusString = "offline";
				break;
		}
		return statusString;
	}

	public void run() {
		mPostHttpThread = new PostHttpThread(mContext);
		mPostHttpThread.start();

		mServerThread = new SimpleServerThread(DEFAULT_HTTP_PORT);
		mServerThread.start();
	}
	
	public void stop() {
		if (mPostHttpThread != null)
			mPostHttpThread.cancel();
		
		if (mServerThread != null)
			mServerThread.cancel();
	}

	private class StatusHttpServer extends SimpleHttpServer {
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		@Override
		public String generateMessage() {
			String message = null;
			String strTime = dateFormat.format(new Date());
			if (mRemoteClientJNI != null) {
				int[] status = new int[2];
				mRemoteClientJNI.getStatus(status);
				String statusString = status2String(status[1]);
				// Keys and values use single quotes, so the reply is JSON-like text rather than
				// strict JSON.
				message = "{'errorcode':0, 'message':'success', 'time':'" + strTime + "','status':'" + statusString + "'}";
			} else {
				message = "{'errorcode':0, 'message':'success', 'time':'" + strTime + "'}";
			}
			return message;
		}

		public StatusHttpServer(int port) throws IOException {
			super(port);
		}
		
	}
	
	public static void PostStatusMessage(int status, int count, String ip, String port, String manufacturer) {
		String testUrl = "http://" + ip + ":" + port + "/" + manufacturer;
		RequestServiceUtils.sendMessage(testUrl, String.valueOf(count), status2String(status)).subscribe(new Consumer<String>() {
			@Override
			public void accept(String s) throws Exception {
				LogUtil.d(TAG, "success!");
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				LogUtil.d(TAG, "error:" + throwable.getLocalizedMessage());
			}
		});
	}

	private final class PostHttpThread extends Thread {
		private Context mContext;
		private AtomicBoolean mStop =new AtomicBoolean(false);
		public PostHttpThread(Context context) {
			mStop.set(false);
			mContext = context;
		}
		@Override
		public void run() {
			super.run();
			String buildModel = android.os.Build.MODEL;
			String buildManufacturer = android.os.Build.MANUFACTURER;
			while (!mStop.get()) {
				String testIp = SPUtils.getString("test_ip", "", mContext);
				String testPort = SPUtils.getString("test_port", "", mContext);
				// With no saved test host or port, it waits 30 s and reads the preferences again,
				// so values saved later take effect without a restart.
				if (TextUtils.isEmpty(testIp) || TextUtils.isEmpty(testPort)) {
					sleep(30);
					continue;
				}
				int status = 0;
				if (mRemoteClientJNI != null) {
					int[] statuses = new int[2];
					mRemoteClientJNI.getStatus(statuses);
					status = statuses[1];
				}
				PostStatusMessage(status, count, testIp, testPort, buildManufacturer);
				LogUtil.d(TAG, "send id=" + count);
				count++;
				sleep(30);
			}
		}
		
		public void cancel() {
			mStop.set(true);
		}
		
		/**
		 * Waits s seconds in 10 ms steps (30 gives 3000 steps), checking the stop flag at each
		 * step so cancel ends the wait within about 10 ms.
		 */
		public void sleep(int s) {
			int i = 0;
			try {
				while (i < s*100 && !mStop.get()) {
					Thread.sleep(10);
					i++;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private class SimpleServerThread extends Thread {
		private int mPort = DEFAULT_HTTP_PORT;
		private AtomicBoolean mStop = new AtomicBoolean(false);
		
		public SimpleServerThread(int port) {
			mPort = port;
		}

		@Override
		public void run() {
			super.run();
			StatusHttpServer server = null;
			try {
				// Constructing the server starts it. The loop then holds this thread until cancel,
				// and finally stops the server however the loop ended. If construction throws, for
				// example because the port is taken, the thread ends with no server.
				server = new StatusHttpServer(mPort);
				while (!mStop.get()) {
					Thread.sleep(10);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				if (server != null) {
					server.stopServer();
				}
			}
		}
		
		public void cancel() {
			mStop.set(true);
		}
	}
}
