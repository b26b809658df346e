/*
 * Keeps saved logins in two SQLite files: smsdk.db via SdkDbHelper is the one read back, while
 * x7account.db via AccountDbHelper only receives inserts. Names and passwords are stored
 * Base64-encoded, and each row's gids lists the game ids it was used with, each followed by "|".
 * Writes read the current game id and previous user from shared preferences, strip that id from
 * the previous user, replace the row, then ask AccountDbUtils for a backup. Each public method
 * closes the handles it opens.
 */
package com.weldania.smsdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.weldania.smsdk.bean.UserEncryptBean;
import com.weldania.smsdk.db.AccountDbHelper;
import com.weldania.smsdk.db.SdkDbHelper;
import com.weldania.smsdk.utils.AccountDbUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.util.ArrayList;
import java.util.List;

public class UserLoginDao {

    private AccountDbHelper accountHelper;
    private SdkDbHelper sdkHelper;
    /**
     * The same table name exists in both database files.
     */
    private final String tableName = "userlogininfo";

    public UserLoginDao(Context context) {
        accountHelper = new AccountDbHelper(context);
        sdkHelper = new SdkDbHelper(context);
    }


    /**
     * 数据存储
     *
     * @param userName 用户名
     * @param userPsw  密码
     */
    public boolean saveUser(String userName, String userPsw) {
        // 用户名和密码 Base64加密
        String username = Base64.encodeToString(userName.getBytes(), Base64.DEFAULT);
        // Base64.DEFAULT ends the output with a newline, so stored names carry it and every lookup
        // must encode the same way to match.
        String userpsw = Base64.encodeToString(userPsw.getBytes(), Base64.DEFAULT);
        // 更新当前用户数据（外区带中区）
        SQLiteDatabase db = sdkHelper.getWritableDatabase();
        // Read before any change, so the old gids are still available after the row is deleted
        // below.
        UserEncryptBean user = findUserByName(username, db);
        String present_gid = SdkContextUtils.getSharedPrefs().getString("game_id", "");
        // Starts as the current game id alone; merged with the old gids only in the case below.
        String all_gid = present_gid;
//     如果存在相同游戏id且在外区存在
        removeGidFromUser(db, present_gid, username);
        //  再判断用户是否在中区存在

        if (user != null) {
            // Empty old gids, or gids that already contain the id, leave all_gid as the id alone:
            // "g1|g2|" with current "g1" becomes "g1|". Otherwise it is appended: "g1|" with "g2"
            // gives "g1|g2".
            if (StrUtilsSDK.isExitEmptyParameter(user.getGids()) || user.getGids().contains(present_gid)) {
            } else {
                all_gid = user.getGids() + present_gid;
            }
            // 中区已缓存过当前用户，删除中区用户数据
            db.delete(tableName, "name=?", new String[]{username});
        }
        // Every stored gids value ends in "|", which removeGidFromUser depends on when it cuts
        // "id|".
        all_gid = all_gid + "|";


        // 缓存用户和密码到外区
        SQLiteDatabase account_sdk_db = accountHelper.getWritableDatabase();

        // The same values go into both files; only the smsdk.db insert result decides the return
        // value, and the x7account.db result is ignored.
        ContentValues cv = new ContentValues();
        cv.put("name", username);
        cv.put("password", userpsw);
        cv.put("gids", all_gid);
        // 分别缓存到外区和中区
        long result1 = db.insert(tableName, null, cv);
        account_sdk_db.insert(tableName, null, cv);
        account_sdk_db.close();
        db.close();
        // Backup runs after both handles are closed.
        new AccountDbUtils().backupDatabase();
        List<UserEncryptBean> list = getAllUsers();
        int size = list.size();
        // insert returns -1 on failure, so true means the smsdk.db row was written.
        return result1 != -1;
    }


    /*
     *  移除包含当前区服的历史账号中的gid,gids存在当前区服则相同账号的不同区服的当前区服信息均从该用户中移除，保证唯一性
     */
    private void removeGidFromUser(SQLiteDatabase db, String present_gid, String present_name) {
        // The previous user's name is used directly as a name-column key, so it only finds a row
        // when kept in the same Base64 form as stored names.
        String present_account = SdkContextUtils.getSharedPrefs().getString("present_user_name", "");
        UserEncryptBean user = findUserByName(present_account, db);
        // Does nothing when no previous row is found, when the previous user is the one being
        // saved, or when its name is empty.
        if (user != null && !present_account.equals(present_name) && !StrUtilsSDK.isExitEmptyParameter(present_account)) {
            if (user != null && user.getGids().contains(present_gid)) {
                // Cuts the current game's "id|" entry; example: "g1|g2|" with current "g2" becomes
                // "g1|".
                user.setGids(user.getGids().replace(present_gid + "|", ""));
                // Writes back only when UserEncryptBean supplies content values.
                if (user.getContentValuse() != null) {
                    db.update(tableName, user.getContentValuse(), "name=?", new String[]{present_account});
                }
            }
        }
    }

    /**
     * 获取username的用户数据
     *
     * @param username
     * @param db
     * @return
     */
    private UserEncryptBean findUserByName(String username, SQLiteDatabase db) {
        try {
            // An empty name returns null without querying.
            if (StrUtilsSDK.isExitEmptyParameter(username)) {
                return null;
            }
            UserEncryptBean user = new UserEncryptBean();
            // Exact match on the stored Base64 text, trailing newline included.
            Cursor cursor = db.query(tableName, null, "name=?", new String[]{username}, null, null, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            // 遍历数据，读取该用户的gids、账号和密码
            while (cursor.moveToNext()) {
                // The gids read is guarded on its own, so a failure there still leaves name and
                // password set.
                try {
                    user.setGids(cursor.getString(cursor.getColumnIndex("gids")));
                } catch (Exception e) {
                    LogUtils.error(LogUtils.stackTraceOf(e));
                }
                // With several matching rows the loop leaves the last row's values in the bean.
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                user.setName(name);
                user.setPassword(password);
            }
            cursor.close();
            return user;
        } catch (Exception e) {
            LogUtils.error(LogUtils.stackTraceOf(e));
        }
        // Any exception during the query gives null, the same result as no match.
        return null;
    }

    /**
     * 根据username删除
     *
     * @return
     */
    public boolean deleteUser(String username) {
        SQLiteDatabase db = sdkHelper.getWritableDatabase();
        // Removes only from smsdk.db; x7account.db keeps its copy. The name must be passed in its
        // stored Base64 form to match.
        int result = db.delete(tableName, "name=?", new String[]{username});
        db.close();
        new AccountDbUtils().backupDatabase();
        // True when at least one row was removed.
        return result == 0 ? false : true;
    }

    /**
     * 初始化时，获取所有用户
     *
     * @param
     * @return 用户集合
     */
    public List<UserEncryptBean> getAllUsers() {
        SQLiteDatabase db = sdkHelper.getReadableDatabase();
        // Newest first by _id, the order loadLoginInfos builds its list from.
        Cursor cursor = db.query(tableName, null, null, null, null, null, "_id desc");
        List<UserEncryptBean> user_list = new ArrayList<UserEncryptBean>();
        while (cursor.moveToNext()) {
            UserEncryptBean encryptuser = new UserEncryptBean();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            // A gids read failure is logged and the row is still added with its name and password.
            try {
                encryptuser.setGids(cursor.getString(cursor.getColumnIndex("gids")));
            } catch (Exception e) {
                LogUtils.error(LogUtils.stackTraceOf(e));
            }
            encryptuser.setName(name);
            encryptuser.setPassword(password);
            user_list.add(encryptuser);
        }
        cursor.close();
        db.close();
        return user_list;
    }

    /**
     * 根据账号获取密码
     *
     * @param username 账号
     * @return 密码
     */
    public String getPassword(String username) {
        String password = "";
        SQLiteDatabase db = sdkHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, "name=?", new String[]{username}, null, null, null);
        // Takes the first matching row; with none, the empty string is decoded, so an empty
        // password is returned.
        if (cursor.moveToNext()) {
            password = cursor.getString(cursor.getColumnIndex("password"));
        }
        cursor.close();
        db.close();
        return new String(Base64.decode(password.getBytes(), Base64.DEFAULT));
    }


    /**
     * 用新账号替换已存储的账号，沿用原账号的密码
     *
     * @param userName 原账号
     * @param userPsw  新账号
     */
    public boolean saveUserEncrypted(String userName, String userPsw) {
        // 账号 Base64加密
        String username = new String (Base64.encodeToString(userName.getBytes(), Base64.DEFAULT));
        // The second argument becomes the new account name: its Base64 form replaces the first
        // argument's row while that row's password is kept.
        String userpsw = new String(Base64.encodeToString(userPsw.getBytes(),Base64.DEFAULT));
        // 更新当前用户数据（外区带中区）
        SQLiteDatabase db = sdkHelper.getWritableDatabase();
        UserEncryptBean user = findUserByName(username, db);
        String present_gid = SdkContextUtils.getSharedPrefs().getString("game_id", "");
        String all_gid = present_gid;
        // Returns false with no change when the original name has no row.
        if (user == null) {
            db.close();
            return false;
        }
        // Passes the new encoded name, so the previous user is skipped only when it equals the new
        // name.
        removeGidFromUser(db, present_gid, userpsw);
        //  再判断用户是否在中区存在

        if (user != null) {
            // Same gids merge as in saveUser: the current id alone, or appended to the old gids.
            if (StrUtilsSDK.isExitEmptyParameter(user.getGids()) || user.getGids().contains(present_gid)) {
            } else {
                all_gid = user.getGids() + present_gid;
            }
            // 中区已缓存过当前用户，删除中区用户数据
            db.delete(tableName, "name=?", new String[]{username});
        }
        all_gid = all_gid + "|";


        // 缓存用户和密码到外区
        SQLiteDatabase account_sdk_db = accountHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("name", userpsw);
        // The value read from the table is already Base64, so it is stored as it is without
        // encoding again.
        cv.put("password", user.getPassword());
        cv.put("gids", all_gid);
        // 分别缓存到外区和中区
        long result1 = db.insert(tableName, null, cv);
        account_sdk_db.insert(tableName, null, cv);
        account_sdk_db.close();
        db.close();
        new AccountDbUtils().backupDatabase();
        List<UserEncryptBean> list = getAllUsers();
        int size = list.size();
        // True when the smsdk.db insert succeeded; -1 means it failed.
        return result1 != -1;
    }
}
