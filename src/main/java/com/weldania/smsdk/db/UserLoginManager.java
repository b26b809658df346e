/*
 * Reads saved logins through UserLoginDao, decodes their Base64 names and passwords, and orders
 * them for display. The first row whose gids contain the current game id is moved to the front and
 * later repeats of a name already listed are dropped. getLastLoginInfo returns the head of that
 * list. One shared instance is used, and its dao is replaced on every load.
 */
package com.weldania.smsdk.db;

import android.content.Context;
import android.util.Base64;

import com.weldania.smsdk.bean.UserEncryptBean;
import com.weldania.smsdk.bean.UserLoginInfoBean;
import com.weldania.smsdk.db.dao.UserLoginDao;
import com.weldania.smsdk.utils.AccountDbUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.util.ArrayList;
import java.util.List;

public class UserLoginManager {

    private static UserLoginManager instance;
    private UserLoginDao dao;

    /**
     * Creates the instance on the first call and returns it afterwards.
     */
    public static UserLoginManager getInstance() {
        if (instance == null) {
            instance = new UserLoginManager();
        }
        return instance;
    }

    /**
     * 加载历史登录账号并进行排序
     *
     * @param context
     * @return 历史登录账号集合
     */
    public List<UserLoginInfoBean> loadLoginInfos(Context context, boolean flag) {
        // A new dao per call, replacing the one held from the previous load.
        dao = new UserLoginDao(context);
        String present_account = "";
        // Current game id from shared preferences; an empty value turns off the move-to-front
        // step.
        String present_gid = SdkContextUtils.getSharedPrefs().getString("game_id", "");
        boolean isOrder = true;
        List<UserLoginInfoBean> info_list = new ArrayList<>();
        // 获取历史登录账号
        if (flag) {
            // Runs before the read so the rows below come from the restored database.
            new AccountDbUtils().restoreDatabase();
        }

            // Rows arrive newest first (_id desc), so the list is built from the latest saved
            // login down.
            List<UserEncryptBean> user_list = dao.getAllUsers();
            // 遍历账号列表，进行排序
            for (int i = 0; i < user_list.size(); i++) {
                String userName = new String(Base64.decode(user_list.get(i).getName().getBytes(), Base64.DEFAULT));
                String userPsw = new String(Base64.decode(user_list.get(i).getPassword().getBytes(), Base64.DEFAULT));
                UserLoginInfoBean info = new UserLoginInfoBean();
                info.setUserName(userName);
                info.setPassword(userPsw);
                String gid = user_list.get(i).getGids();
                // Only the first row whose gids contain the current id is moved, since isOrder
                // turns false after it. Example: rows A, B, C with B holding the id give A, then B
                // in front as B, A, then C appended: B, A, C.
                if (!StrUtilsSDK.isExitEmptyParameter(present_gid, gid) && isOrder && gid.contains(present_gid)) {
                    List<UserLoginInfoBean> temp = new ArrayList<>();
                    temp.addAll(info_list);
                    info_list.clear();
                    info_list.add(0, info);
                    // 如果不是集合中的第一个账号，则将集合中数据重新添加进去
                    if (i != 0) {
                        info_list.addAll(temp);
                    }
                    isOrder = false;
                    // 获取初始值
                } else if (StrUtilsSDK.isExitEmptyParameter(present_account)) {
                    present_account = present_account + userName + "\n";
                    info_list.add(info);
                    // 过滤重复账号 (whole names, one a line)
                } else if (!("\n" + present_account).contains("\n" + userName + "\n")) {
                    present_account = present_account + userName + "\n";
                    info_list.add(info);
                }
            }
            return info_list;

    }

    public void saveLoginInfo(Context context, UserLoginInfoBean info) {
    }

    /**
     * 获取历史登录账号中的最新账号数据
     *
     * @return 历史账号数据中的第一条，即最新账号数据
     */
    public UserLoginInfoBean getLastLoginInfo(Context context) {
        UserLoginInfoBean info = new UserLoginInfoBean();
        List<UserLoginInfoBean> list = loadLoginInfos(context, true);
        list = loadLoginInfos(context, true);
        info = new UserLoginInfoBean();
        // Never returns null: with no saved login the caller gets an empty bean; otherwise the
        // first entry, which may be the current game's account rather than the newest row.
        if (list != null && list.size() > 0) {
            info = list.get(0);
        }
        return info;
    }

}
