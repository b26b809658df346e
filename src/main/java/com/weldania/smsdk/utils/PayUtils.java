package com.weldania.smsdk.utils;

import android.app.Activity;

import com.weldania.smsdk.app.MResource;

public class PayUtils {
    private static PayUtils instance;

    public static PayUtils getInstance() {
        if (instance == null) {
            instance = new PayUtils();
        }
        return instance;
    }

    public boolean pay(Activity context, String payOrderNo, String payType) {
        if (StrUtilsSDK.isExitEmptyParameter(payType)) {
            ToastUtils.show(context, MResource.getString(context, "x7_choose_pay_way_hint"));
            return false;
        }
        if (StrUtilsSDK.isExitEmptyParameter(payType, payOrderNo)) {
            ToastUtils.show(context, MResource.getString(context, "x7_pay_hint"));
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(context, MResource.getString(context, "x7_no_net_hint"));
            return false;
        }
        // "2" = WeChat pay, "1" = Alipay, "3" = UnionPay
        if ("2".equals(payType)) {
            launchPayApp(context);
        } else if ("1".equals(payType)) {
            ToastUtils.show(context, MResource.getString(context, "x7_ready_pay_for_alipay"));
        } else if ("3".equals(payType)) {
            ToastUtils.show(context, MResource.getString(context, "x7_ready_for_union_pay"));
        }
        return true;
    }

    private void launchPayApp(Activity context) {
        if (ApkInstaller.isPackageInstalled("com.weldania.x7xjoffi")) {
            if (ApkInstallUtils.isNewerVersionAvailable()) {
                ApkInstallUtils.installApk(context);
            } else {
                if (ApkInstaller.isPackageInstalled("com.tencent.mm")) {
                    ToastUtils.show(context, MResource.getString(context, "x7_ready_for_wx_pay"));
                } else {
                    ToastUtils.show(context, MResource.getString(context, "x7_pay_for_last_wx"));
                }
            }
        } else {
            ApkInstallUtils.installApk(context);
        }
    }
}
