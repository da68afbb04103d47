/*
 * Keeps recently used fast codes and their passwords in the fastcodemanager SQLite table.
 * addFastCode writes a code with a systime stamp and getFastCodes reads back the newest entries,
 * so re-adding a code moves it to the front. Writes use the writable database opened in the
 * constructor, while reads open a readable one per call.
 */
package com.brivatia.sunlogin.system;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivatia.sunlogin.bean.Identifie;
import com.brivatia.sunlogin.databasehelper.FastCodeDBHelper;

import java.util.ArrayList;

/***
 * 管理本地数据库操作
 * 
 */
public class FastCodeManager {
	private FastCodeDBHelper dbHelper;
	private SQLiteDatabase dbw;

	public FastCodeManager(Context context) {
		if (dbHelper == null) {
			dbHelper = new FastCodeDBHelper(context);
			dbw = dbHelper.getWritableDatabase();
		}
	}

	/** 获取最近的快速码列表 */
	public ArrayList<Identifie> getFastCodes() {
		ArrayList<Identifie> identifies = new ArrayList<Identifie>();
		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		String fastCode;
		String fastCodePwd;

		// Ordered by systime descending and limited to 5, so older codes stay stored but are not
		// returned. For example, with seven saved codes only the five newest come back.
		Cursor cursor = dbr.query("fastcodemanager", new String[]{"fastcode", "password"}, null,
				null, null, null, "systime DESC", "5");
		while (cursor.moveToNext()) {
			fastCode = cursor.getString(cursor.getColumnIndex("fastcode"));
			fastCodePwd = cursor.getString(cursor.getColumnIndex("password"));
			Identifie identifie = new Identifie();
			identifie.setFastCodePwd(fastCodePwd);
			identifie.setFastCodeStr(fastCode);
			identifies.add(identifie);
		}
		cursor.close();
		return identifies;
	}

	public boolean isFastCodeExist(String fastCode) {
		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		String returnStr = "";
		Cursor cursor = dbr.query("fastcodemanager", new String[]{"fastcode"}, "fastcode=?",
				new String[]{fastCode}, null, null, null, null);
		while (cursor.moveToNext()) {
			returnStr = cursor.getString(cursor.getColumnIndex("fastcode"));
		}
		cursor.close();
		return returnStr != "";
	}

	/** 添加或更新快速码 */
	public void addFastCode(String fastcode, String pwd, long systime) {
		ContentValues value = new ContentValues();
		value.put("fastcode", fastcode);
		value.put("password", pwd);
		value.put("systime", systime);
		// Looking the code up first makes a repeated add of the same code update its row instead
		// of inserting another.
		if (!isFastCodeExist(fastcode)) {
			dbw.insert("fastcodemanager", null, value);
		} else {
			dbw.update("fastcodemanager", value, "fastcode=?", new String[]{fastcode});
		}
	}

	public int deleteFastCode(String fastcode) {
		// Returns the number of rows removed, which is 0 when the code is not stored.
		return dbw.delete("fastcodemanager", "fastcode=?", new String[]{fastcode});
	}

	public int deleteFastCodes() {
		// A null where clause deletes every row, and the return value is how many were removed.
		return dbw.delete("fastcodemanager", null, null);
	}
}
