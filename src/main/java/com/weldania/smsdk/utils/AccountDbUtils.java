package com.weldania.smsdk.utils;

import android.os.Environment;

import com.weldania.smsdk.bean.UserLoginInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AccountDbUtils {
    /**
     * Copies the database at the stored "path_db" to account.db in the user directory on external storage.
     */
    public void backupDatabase() {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            String oriDbPath = SdkContextUtils.getSharedPrefs().getString("path_db", "");
            if (StrUtilsSDK.isExitEmptyParameter(oriDbPath)) {
                return;
            }
            fis = new FileInputStream(new File(oriDbPath));
            File oriDir = new File(getUserDir(), "account.db");
            fos = new FileOutputStream(oriDir);

            byte buffer[] = new byte[2048];
            int nRead;
            while ((nRead = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, nRead);
            }
            fos.close();
            fis.close();
        } catch (Exception e) {
            LogUtils.printException(e);
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e1) {
                LogUtils.e(e1.toString());
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                LogUtils.e(LogUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * Copies account.db from the user directory back to the stored "path_db".
     */
    public void restoreDatabase() {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            String oriDbPath = SdkContextUtils.getSharedPrefs().getString("path_db", "");
            if (StrUtilsSDK.isExitEmptyParameter(oriDbPath)) {
                return;
            }
            File oriDir = new File(getUserDir(), "account.db");
            fis = new FileInputStream(oriDir);
            fos = new FileOutputStream(new File(oriDbPath));

            byte buffer[] = new byte[2048];
            int nRead;
            while ((nRead = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, nRead);
            }
            fos.close();
            fis.close();
        } catch (Exception e) {
            LogUtils.printException(e);
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e1) {
                LogUtils.e(e1.toString());
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                LogUtils.e(LogUtils.getStackTraceString(e));
            }
        }
    }

    public List<UserLoginInfoBean> getUserLoginInfos() {
        List<UserLoginInfoBean> userLoginInfoBeanList = new ArrayList<>();
        return userLoginInfoBeanList;
    }

    private File getUserDir() {
        File userDir = new File(Environment.getExternalStorageDirectory()
                + "/x7/smwl/user/");
        if (userDir.exists()) {
            return userDir;
        }
        try {
            if (!userDir.mkdirs()) {
                return null;
            } else {
                return userDir;
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
        return null;
    }
}
