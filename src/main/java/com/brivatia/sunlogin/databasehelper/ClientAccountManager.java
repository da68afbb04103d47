/*
 * Keeps two SQLite tables through AccountHistoryDBhelper: "account", holding encoded user names
 * with an autologin flag and a timestamp, and "accountinfo", pairing a keycode with a fastcode.
 * All writes go through one writable handle opened in the constructor. Each read asks the helper
 * for a readable database and closes its cursor before returning, except queryAccountInfo, which
 * hands its cursor to the caller. Names go through des.getEncString before being stored or matched
 * and through getDecString when read back, so lookups rely on encoding giving the same output for
 * the same name. Insert-or-update methods first query for an existing row to choose between insert
 * and update.
 */
package com.brivatia.sunlogin.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivatia.sunlogin.bean.AccountInfo;
import com.brivatia.sunlogin.entity.AccountEntity;
import com.brivatia.sunlogin.util.DES;

import java.util.ArrayList;

public class ClientAccountManager {

    /**
     * Opens the database; every read method calls it again for a readable handle.
     */
    private AccountHistoryDBhelper dbHelper;
    private DES des;
    /**
     * Writable handle opened once by the constructor and reused for every insert, update and
     * delete in this class.
     */
    private SQLiteDatabase dbw;
    /**
     * Shared WHERE clause for every accountinfo lookup by keycode; the keycode is always passed as
     * a bound argument, never concatenated.
     */
    private String userSelection = "keycode=?";

    public ClientAccountManager(Context context) {
        if (dbHelper == null) {
            dbHelper = new AccountHistoryDBhelper(context);
            dbw = dbHelper.getWritableDatabase();
        }
        if (des == null) {
            des = new DES(context);
        }
    }

    /**
     * Upserts a row in "account" keyed on the encoded username. getAccountEntity decides whether a
     * matching row exists, then the row is inserted or its autologin and systime are overwritten.
     * systime drives the newest-first order in getRecentLoginAccount and getAccoounts.
     */
    public void addAccount(String username, String password, boolean autologin, long systime) {
        ContentValues values = new ContentValues();
        values.put("name", des.getEncString(username));
        // The flag is stored as 1 or 0, which getAccountEntity maps back to a boolean.
        values.put("autologin", autologin ? 1 : 0);
        values.put("systime", systime);
        if (getAccountEntity(username) == null) {
            dbw.insert("account", null, values);
        } else {
            dbw.update("account", values, "name=?", new String[] {des.getEncString(username)});
        }
    }

    /**
     * Inserts a keycode/fastcode pair, or overwrites the fastcode when getAccountInfo already
     * finds that keycode.
     */
    public void addAccountInfo(String keyCode, String fastCode) {
        ContentValues values = new ContentValues();
        values.put("keycode", keyCode);
        values.put("fastcode", fastCode);
        if (getAccountInfo(keyCode) == null) {
            dbw.insert("accountinfo", null, values);
        } else {
            dbw.update("accountinfo", values, userSelection, new String[] {keyCode});
        }
    }

    /**
     * Returns the number of deleted rows; a null or empty keycode returns 0 without touching the
     * database.
     */
    public int deleteAccountInfo(String keyCode) {
        if (!TextUtils.isEmpty(keyCode)) {
            return dbw.delete("accountinfo", userSelection, new String[] {keyCode});
        }
        return 0;
    }

    /**
     * Unlike addAccountInfo this only updates, so a keycode with no row stays absent.
     */
    public void updateAccountInfo(String keyCode, String fastCode) {
        ContentValues values = new ContentValues();
        values.put("keycode", keyCode);
        values.put("fastcode", fastCode);
        if (getAccountInfo(keyCode) != null) {
            dbw.update("accountinfo", values, userSelection, new String[] {keyCode});
        }
    }

    public ArrayList<String> getAllKeyCode() {
        ArrayList<String> keyCodes = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("accountinfo", new String[] {
                "keycode",
        }, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String keyCode = cursor.getString(cursor.getColumnIndex("keycode"));
            keyCodes.add(keyCode);
        }
        cursor.close();
        return keyCodes;
    }

    /**
     * Returns null when no row matches; if several rows share the keycode, the loop keeps the last
     * one read.
     */
    public AccountInfo getAccountInfo(String keyCode) {
        AccountInfo accountInfo = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("accountinfo", new String[] {
                "id",
                "keycode",
                "fastcode"
        }, userSelection, new String[] {keyCode}, null, null, null,
                null);
        while (cursor.moveToNext()) {
            accountInfo = new AccountInfo();
            String keycode = cursor.getString(cursor.getColumnIndex("keycode"));
            String fastcode = cursor.getString(cursor.getColumnIndex("fastcode"));
            accountInfo.setFastCode(fastcode);
            accountInfo.setKeyCode(keycode);
        }
        cursor.close();
        return accountInfo;
    }


    /**
     * Returns null for a null or empty keycode; otherwise the caller owns the open cursor and must
     * close it.
     */
    public Cursor queryAccountInfo(String keyCode) {
        Cursor cursor = null;
        if (TextUtils.isEmpty(keyCode)){
            return cursor;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = db.query("accountinfo", new String[] {
                "id",
                "keycode",
                "fastcode"
        }, userSelection, new String[] {keyCode}, null, null, null, null);
        return cursor;
    }


    /**
     * Matches on the encoded name and decodes the stored name back for the result; returns null
     * when no row matches.
     */
    public AccountEntity getAccountEntity(String username) {
        AccountEntity account = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("account", new String[] {
                "id",
                "name",
                "password",
                "autologin",
                "systime"
        }, "name=?", new String[] {des.getEncString(username)}, null, null, null,
                null);
        while (cursor.moveToNext()) {
            account = new AccountEntity();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int autologin = cursor.getInt(cursor.getColumnIndex("autologin"));
            long systime = cursor.getLong(cursor.getColumnIndex("systime"));

            account.setUsername(des.getDecString(name));

            // A stored value other than 0 or 1 leaves setAutologin uncalled.
            if (autologin == 0) {
                account.setAutologin(false);
            } else if (autologin == 1) {
                account.setAutologin(true);
            }

            account.setSystime(systime);
        }
        cursor.close();
        return account;
    }

    public int deleteAccount(String username) {
        return dbw.delete("account", "name=?", new String[] {des.getEncString(username)});
    }

    /**
     * Sorting by systime descending with a limit of "1" yields the most recently saved name. For
     * example, rows with systime 100 and 200 return the one with 200. Returns null on an empty
     * table.
     */
    public String getRecentLoginAccount() {
        String acc = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("account", new String[] {
                "name"
        }, null, null, null, null, "systime DESC",
                "1");
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            acc = des.getDecString(name);
        }
        cursor.close();
        return acc;
    }

    /**
     * Returns every name, newest systime first, dropping any whose decoded value is null or empty.
     */
    public ArrayList<String> getAccoounts() {
        ArrayList<String> accounts = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("account", new String[] {
                "name"
        }, null, null, null, null, "systime DESC", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            name = des.getDecString(name);
            if (!TextUtils.isEmpty(name)) {
                accounts.add(name);
            }
        }
        cursor.close();
        return accounts;
    }


}
