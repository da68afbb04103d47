/*
 * Defines the local SQLite database that stores collected info records: an infotype table with an
 * autoincrement id, a category and a unique infotype, and an infocollection table whose tid column
 * points at infotype.id. The public name constants, together with the WHERE_EQUAL and AND
 * fragments, let callers build selections such as "category=? and infotype=?". Both tables are
 * created when the database is first opened at version 1.
 */
package com.brivatia.sunlogin.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectionsSqlHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "com_brivatia_sunlogin_infocollection.db";
    private static final int DB_VERSION = 1;

    public static final String DB_TABLE_TYPE_NAME = "infotype";

    public static final String TABLE_TYPE_COLUMN_TYPE_ID = "id";
    public static final String TABLE_TYPE_COLUMN_CATEGORY = "category";
    /**
     * The info type column has the same name as its table, so it reuses the table-name constant.
     */
    public static final String TABLE_TYPE_COLUMN_INFO_TYPE = DB_TABLE_TYPE_NAME;

    public static final String WHERE_EQUAL = "=?";
    public static final String AND = " and ";

    public static final String DB_TABLE_INFO_NAME = "infocollection";
    public static final String TABLE_INFO_COLUMN_TID = "tid";
    public static final String TABLE_INFO_COLUMN_TIME = "systime";
    public static final String TABLE_INFO_COLUMN_ACCOUNT = "account";
    public static final String TABLE_INFO_COLUMN_INFO = "info";

    public CollectionsSqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Because infotype is UNIQUE, inserting a second row with an existing infotype value fails
     * under SQLite's default conflict handling.
     */
    private static final String TABLE_TYPE_SQL = "CREATE TABLE IF NOT EXISTS infotype" +
            "(id integer PRIMARY KEY AUTOINCREMENT," +
            "category integer,infotype integer UNIQUE)";

    /**
     * SQLite checks the tid reference only when foreign key enforcement is enabled on the
     * connection.
     */
    private static final String TABLE_INFO_SQL = "CREATE TABLE IF NOT EXISTS infocollection" +
            "(account varchar(40),info varchar(40),systime long,tid integer," +
            "FOREIGN KEY (tid) REFERENCES infotype(id))";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The referenced type table is created before the collection table that points at it.
        db.execSQL(TABLE_TYPE_SQL);
        db.execSQL(TABLE_INFO_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
