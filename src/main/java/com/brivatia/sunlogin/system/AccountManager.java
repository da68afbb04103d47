/*
 * Stores saved login accounts and per-user slapi values in two SQLite tables through
 * AccountDBHelper. Account names and passwords are encrypted by the DES helper before they are
 * written and decrypted on read. The slapimgr table keeps names and values as given. Writes go
 * through the writable database opened in the constructor, while each read opens a readable
 * database and closes its cursor before returning. Both add methods look the name up first, then
 * insert or update.
 */
package com.brivatia.sunlogin.system;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivatia.sunlogin.databasehelper.AccountDBHelper;
import com.brivatia.sunlogin.entity.AccountEntity;
import com.brivatia.sunlogin.entity.SlapiEntity;
import com.brivatia.sunlogin.util.DES;

import java.util.ArrayList;

/***
 * 管理本地数据库操作
 * 
 */
public class AccountManager {
	private AccountDBHelper dbHelper;
	private SQLiteDatabase dbw;
	private DES des;

	public AccountManager(Context context) {
		// Opens the writable database once per manager and builds the DES helper that encrypts
		// every account name used in queries.
		if (dbHelper == null) {
			dbHelper = new AccountDBHelper(context);
			dbw = dbHelper.getWritableDatabase();
		}
		if (des == null) {
			des = new DES(context);
		}
	}

	/** 添加记住密码账号 */
	public void addAccount(String userName, String password, boolean autoLogin, long systime) {
		// Stored as an integer: true becomes 1 and false stays 0, which getAccountEntity maps
		// back.
		int autoLoginint = 0;
		if (autoLogin) {
			autoLoginint = 1;
		}
		ContentValues value = new ContentValues();
		value.put("name", des.getEncString(userName));
		value.put("password", des.getEncString(password));
		value.put("autologin", autoLoginint);
		value.put("systime", systime);
		// The lookup and the update both match on the encrypted name. They find the row only if
		// getEncString returns the same output for the same user name as when the row was
		// inserted.
		if (getAccountEntity(userName) == null) {
			dbw.insert("account", null, value);
		} else {
			dbw.update("account", value, "name=?", new String[]{des.getEncString(userName)});
		}
	}

	/** 添加slapi */
	public void addSlapi(String userName, String slapi) {
		ContentValues value = new ContentValues();
		value.put("name", userName);
		value.put("slapi", slapi);
		if (getSlapiEntity(userName) == null) {
			dbw.insert("slapimgr", null, value);
		} else {
			dbw.update("slapimgr", value, "name=?", new String[]{userName});
		}
	}

	/** 获取用户信息 */
	public AccountEntity getAccountEntity(String userName) {
		AccountEntity accountEntity = null;
		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		Cursor cursor = dbr.query("account", new String[]{"id", "name", "password", "autologin",
				"systime"}, "name=?", new String[]{des.getEncString(userName)}, null, null, null,
				null);
		String name;
		String password;
		int autologin;
		long systime;
		// If several rows match, the last one read wins; with no match the method returns null. An
		// autologin value other than 0 or 1 leaves the entity's default in place.
		while (cursor.moveToNext()) {
			accountEntity = new AccountEntity();
			name = des.getDecString(cursor.getString(cursor.getColumnIndex("name")));
			password = des.getDecString(cursor.getString(cursor.getColumnIndex("password")));
			autologin = cursor.getInt(cursor.getColumnIndex("autologin"));
			systime = cursor.getLong(cursor.getColumnIndex("systime"));
			accountEntity.setUsername(name);
			accountEntity.setPassword(password);
			if (autologin == 0) {
				accountEntity.setAutologin(false);
			} else if (autologin == 1) {
				accountEntity.setAutologin(true);
			}
			accountEntity.setSystime(systime);
		}
		cursor.close();
		return accountEntity;
	}

	/** 获取用户slapi信息 */
	public SlapiEntity getSlapiEntity(String userName) {
		SlapiEntity slapiEntity = null;
		// A null name becomes an empty string because SQLite selection arguments cannot be bound
		// as null.
		userName = userName == null ? "" : userName;
		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		Cursor cursor = dbr.query("slapimgr", new String[]{"id", "name", "slapi"}, "name=?",
				new String[]{userName}, null, null, null, null);
		String name;
		String slapi;
		while (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
			slapi = cursor.getString(cursor.getColumnIndex("slapi"));
			slapiEntity = new SlapiEntity(name, slapi);
		}
		cursor.close();
		return slapiEntity;
	}

	/** 删除记住密码列表 */
	public int deleteAccount(String name) {
		return dbw.delete("account", "name=?", new String[]{des.getEncString(name)});
	}

	/** 删除slapi列表 */
	public int deleteSlapi(String name) {
		return dbw.delete("slapimgr", "name=?", new String[]{name});
	}

	/** 获取上次登陆账号 */
	public String getRecentLoginAccount() {
		String name = null;
		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		// Sorting by systime descending with a limit of 1 gives the most recently saved account,
		// or null when the table is empty.
		Cursor cursor = dbr.query("account", new String[]{"name"}, null, null, null, null,
				"systime DESC", "1");
		while (cursor.moveToNext()) {
			name = des.getDecString(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return name;
	}

	/** 获取所有已记住密码账户列表 */
	public ArrayList<String> getAccoounts() {
		ArrayList<String> accounts = new ArrayList<String>();
		SQLiteDatabase dbr = dbHelper.getReadableDatabase();
		// Same ordering with no limit, so the list runs newest first and is empty when nothing is
		// saved.
		Cursor cursor = dbr.query("account", new String[]{"name"}, null, null, null, null,
				"systime DESC", null);
		String name;
		while (cursor.moveToNext()) {
			name = des.getDecString(cursor.getString(cursor.getColumnIndex("name")));
			accounts.add(name);
		}
		cursor.close();
		return accounts;
	}

}
