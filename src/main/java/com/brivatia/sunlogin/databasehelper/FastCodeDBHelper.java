/*
 * Opens a version-1 SQLite database and, when the file is first created, builds one
 * fastcodemanager table; onUpgrade does nothing.
 */
package com.brivatia.sunlogin.databasehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FastCodeDBHelper extends SQLiteOpenHelper {

    public FastCodeDBHelper(Context context){
        super(context,"com_brivatia_sunlogin_fastcode.db", null,1);
    }

    /**
     * 创建快速连接的数据库
     * @param sqLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // fastcode is the primary key, so each code can be stored only once; systime is a plain
        // integer column.
        String sql = "create table fastcodemanager(id int identity(1,1),fastcode varchar(40) primary key,systime integer)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
