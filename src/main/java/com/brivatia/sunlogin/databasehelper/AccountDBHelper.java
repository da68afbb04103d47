/*
 * Opens a SQLite database at version 1 and, when the file is first created, builds one account
 * table; onUpgrade does nothing.
 */
package com.brivatia.sunlogin.databasehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDBHelper extends SQLiteOpenHelper {

    public AccountDBHelper(Context context){
        super(context,"com_brivatia_sunlogin_account.db",null,1);
    }

    /**
     * 创建账户数据库
     * @param sqLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // name is the primary key, so a plain insert of a name already stored fails with a
        // constraint error.
        String sql = "create table account(id int identity(1,1),name varchar(40) primary key,password varchar(40),autologin int,systime integer)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
