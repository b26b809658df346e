/*
 * Opens x7account.db at schema version 1 and creates its userlogininfo table on first use;
 * UserLoginDao inserts a second copy of each saved login here.
 */
package com.weldania.smsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class AccountDbHelper extends SQLiteOpenHelper {

    public AccountDbHelper(@Nullable Context context) {
        super(context, "x7account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce varchar lengths, so these sizes do not limit stored values.
        String sql = "create table userlogininfo (_id integer primary key autoincrement,gids varchar(10000),name varchar(50),password varchar(50))";
        db.execSQL(sql);
    }

    /**
     * Empty, so raising the version leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
