/*
 * Opens smsdk.db at schema version 2, the store of saved logins that UserLoginDao reads back, and
 * when the file is first created records its path in shared preferences.
 */
package com.weldania.smsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldania.smsdk.utils.SdkContextUtils;

/**
 * description:管理用户数据表
 */
public class SdkDbHelper extends SQLiteOpenHelper {

    public SdkDbHelper(Context context) {
        super(context, "smsdk.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Same table layout as in x7account.db; the smaller gids size makes no difference because
        // SQLite ignores varchar lengths.
        String sql = "create table userlogininfo (_id integer primary key autoincrement,gids varchar(100),name varchar(50),password varchar(50))";
        db.execSQL(sql);
        // Written only inside onCreate, so path_db is set once per new file; commit writes
        // synchronously and an empty onUpgrade never refreshes it.
        SdkContextUtils.getSharedPrefs().edit().putString("path_db", db.getPath()).commit();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
