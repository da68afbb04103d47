/*
 * Captures logcat output for the registered tags by running a logcat child process on a background
 * thread. Each line it reads is kept in memory for getLogData and appended to a per-week file
 * named after the client name. setTag must be called before startLogThread, because run builds the
 * filter when it starts. createLogFile uses two SharedPreferences entries to decide when the file
 * is deleted. The reader thread and getLogData share mSunloginLog under the LogManager monitor.
 */
package com.brivatia.sunlogin.system;

import android.content.Context;
import android.util.Log;

import com.brivatia.sunlogin.constants.Constant;
import com.brivatia.sunlogin.util.CloseUtils;
import com.brivatia.sunlogin.util.DateUtils;
import com.brivatia.sunlogin.util.FileUtil;
import com.brivatia.sunlogin.util.SPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

public class LogManager {
	public final static String TAG = "LogManager";
	public final static String ClientName = "client";
	public final static String LocalSocketTag = "LocalSocketSunlogin";
	// 日志开关
	private boolean IS_LOGCAT = true;
	private Context mContext;
	private LogThread mLogThread = null;
	private String mClientName;
	private ArrayList<String> mTagArray = new ArrayList<String>();
	/**
	 * Holds every captured line; nothing in this class removes entries.
	 */
	private ArrayList<String> mSunloginLog = new ArrayList<String>();

	public LogManager(Context mContext, String mClientName) {
		super();
		this.mContext = mContext;
		this.mClientName = mClientName;
	}

	/**
	 * 
	 * @param tag tags = new String[]{"jni", "System.X",...}
	 */
	public void setTag(String... tag) {
		// Tags accumulate across calls, including duplicates, and only reach threads started
		// afterwards.
		mTagArray.addAll(Arrays.asList(tag));
	}

	public void startLogThread() {
		if (IS_LOGCAT) {
			if (mLogThread == null || Thread.State.TERMINATED.equals(mLogThread.getState())) {
				mLogThread = new LogThread();
			}
			// start() may run only once per Thread object, so a finished mLogThread is replaced
			// with a new one.
			if (Thread.State.NEW.equals(mLogThread.getState())) {
				mLogThread.start();
			}
		}
	}

	/**
	 * Closing the reader and destroying the process ends readLine in run, with null or an
	 * exception, so the thread reaches its finally block.
	 */
	public void stopLogThread() {
		if (IS_LOGCAT) {
			if (mLogThread != null) {
				mLogThread.stopRun();
			}
		}
	}

	/**
	 * Joins the lines with a trailing newline each, so "a" and "b" give "a\nb\n". It locks the
	 * same monitor as the reader thread while copying.
	 */
	public synchronized String getLogData() {
		int line = 0;
		if (mSunloginLog != null) {
			line = mSunloginLog.size();
		}
		StringBuilder logBuilder = new StringBuilder(1000);
		for (int i = 0; i < line; i++) {
			logBuilder.append(mSunloginLog.get(i)).append("\n");
		}
		return logBuilder.toString();
	}

	/**
	 * Uses the same naming as createLogFile: client name "client" in week 3 gives
	 * client_week3.log. Unlike createLogFile, it never deletes the file.
	 */
	public String getLogPath() {
		int week = DateUtils.getWeek();
		File logFile = new File(FileUtil.getFileDirPath() + Constant.mLogPath,
				mClientName + "_" + "week" + week + ".log");
		if (!logFile.exists()) {
			logFile.getParentFile().mkdirs();
		}
		return logFile.getAbsolutePath();
	}

	/**
	 * Deletes the week's file on a first run (either preference missing) or when the stored
	 * current_day differs from today's DateUtils.getDate(). Then it records today under both keys.
	 * So restarts on the same day append, and the first start on a new day begins a fresh file.
	 */
	private File createLogFile() {
		int week = DateUtils.getWeek();
		String weekDay = SPUtils.getString("weekday_" + week, null, mContext);
		String currentDate = SPUtils.getString("current_day", null, mContext);

		File logFile = new File(FileUtil.getFileDirPath() + Constant.mLogPath,
				mClientName + "_" + "week" + week + ".log");
		if (!logFile.exists()) {
			logFile.getParentFile().mkdirs();
		}

		if (weekDay == null || currentDate == null) {
			if (logFile.exists()) {
				boolean success = logFile.delete();
				Log.i(TAG, "delete file, result:" + success);
			}
		}

		if (currentDate != null
				&& !DateUtils.getDate().equals(currentDate)) {
			if (logFile.exists()) {
				boolean success = logFile.delete();
				Log.i(TAG, "delete file, result:" + success);
			}
		}
		SPUtils.putString("weekday_" + week,
				DateUtils.getDate(), mContext);
		SPUtils.putString("current_day",
				DateUtils.getDate(), mContext);
		return logFile;
	}

	/**
	 * Tag "jni" gives logcat -v time -s jni:I; with no tags, the -s filter is omitted.
	 */
	private String[] getFilter() {
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("logcat");
		arrayList.add("-v");
		arrayList.add("time");
		for (String regTag : mTagArray) {
			arrayList.add("-s");
			arrayList.add(regTag + ":I");
		}
		return arrayList.toArray(new String[arrayList.size()]);
	}

	class LogThread extends Thread {
		private Process mLogcatProc = null;
		private InputStream mInputStream = null;
		private BufferedReader mReader = null;
		private RandomAccessFile mLogWriter = null;
		private File mLogFile;

		public void stopRun() {
			if (null != mReader) {
				CloseUtils.closeQuietly(mReader);
			}

			if (null != mLogcatProc) {
				mLogcatProc.destroy();
			}
		}

		@Override
		public void run() {
			String line = null;
			// If DateUtils.getWeek changes mid-run, the writer switches to the new week's file via
			// createLogFile.
			int week = DateUtils.getWeek();
			try {
				mLogFile = createLogFile();
				mLogWriter = new RandomAccessFile(mLogFile, "rw");
				mLogcatProc = Runtime.getRuntime().exec(getFilter());
				mInputStream = mLogcatProc.getInputStream();
				mReader = new BufferedReader(new InputStreamReader(mInputStream));

				while ((line = mReader.readLine()) != null) {
					int currweek = DateUtils.getWeek();
					if (currweek != week) {
						CloseUtils.closeQuietly(mLogWriter);
						mLogFile = createLogFile();
						mLogWriter = new RandomAccessFile(mLogFile, "rw");
						week = currweek;
					}
					synchronized (LogManager.this) {
						mSunloginLog.add(line);
					}
					//追加到文件
					long length = mLogFile.length();
					mLogWriter.seek(length);
					mLogWriter.write(("\n" + line).getBytes("UTF-8"));

				}
				mLogcatProc.waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether the loop ended normally, through stopRun or through an exception,
				// so the streams and the process are always released.
				CloseUtils.closeQuietly(mReader, mLogWriter, mInputStream);
				if (null != mLogcatProc) {
					mLogcatProc.destroy();
				}
			}
		}
	}

}
