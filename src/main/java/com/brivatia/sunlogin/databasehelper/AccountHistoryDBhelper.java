package com.brivatia.sunlogin.databasehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivatia.sunlogin.util.LogUtil;

/**
 * Database of ClientAccountManager with two tables:
 * <ul>
 * <li>account: id, name (DES-encrypted user name, unique), password, autologin (0/1),
 * systime (last login, orders the list)</li>
 * <li>accountinfo: id, keycode (unique), fastcode</li>
 * </ul>
 * Values are always passed as parameters by the manager (ContentValues and selection args); the
 * statements here hold no values.
 */
public class AccountHistoryDBhelper extends SQLiteOpenHelper {

    private static final String TAG = "AccountHistoryDBhelper";
    private static final String DB_NAME = "com_brivatia_sunlogin_account_history.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_ACCOUNT = "account";
    public static final String TABLE_ACCOUNT_INFO = "accountinfo";

    private static final String CREATE_ACCOUNT = "create table if not exists " + TABLE_ACCOUNT + "("
            + "id integer primary key autoincrement,"
            + "name varchar(128) unique,"
            + "password varchar(128),"
            + "autologin integer default 0,"
            + "systime integer default 0)";

    private static final String CREATE_ACCOUNT_INFO = "create table if not exists " + TABLE_ACCOUNT_INFO + "("
            + "id integer primary key autoincrement,"
            + "keycode varchar(64) unique,"
            + "fastcode varchar(64))";

    public AccountHistoryDBhelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 创建帐号历史数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "create account history tables");
        db.execSQL(CREATE_ACCOUNT);
        db.execSQL(CREATE_ACCOUNT_INFO);
    }

    /**
     * Version 1 is the only version; the tables are created again only if missing, so stored
     * rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_ACCOUNT);
        db.execSQL(CREATE_ACCOUNT_INFO);
    }
}
