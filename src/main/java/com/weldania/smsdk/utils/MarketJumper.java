/*
 * Sends the user from the game to a customer-service page, to a companion store app, or to an
 * arbitrary URL. The store app may be installed under several package names, so isMarketInstalled
 * probes them and leaves the one it found in the shared field marketPackage. openMarket,
 * openMarketWithData and the sell flow read that field for their explicit component, which is why
 * each of these launch paths calls isMarketInstalled before building its intent. Payloads are JSON
 * built with Gson from user and platform data and travel either as a URL query parameter or as the
 * x7sdkJumpDatas bundle extra. When the app is absent, an install-prompt dialog is shown instead.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.AccountSellOrRecycleBean;
import com.weldania.smsdk.bean.ServiceForMarketBean;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.myview.TransitionDialogSDK;
import com.weldania.smsdk.userdata.UserInfoHolder;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 应用市场相关跳转管理器
 */
public class MarketJumper extends ResourceTextHelper {
    /**
     * Created on first use without locking.
     */
    private static MarketJumper instance;
    /**
     * Holds the package name set by the last isMarketInstalled call. It is null until that method
     * runs, and holds the suffix-20 name when no candidate was installed.
     */
    private String marketPackage;


    public static MarketJumper getInstance() {
        if (instance == null) {
            instance = new MarketJumper();
        }
        return instance;
    }

    /**
     * 联系客服
     *
     * @param activity
     */
    public void openMarket(Activity activity) {
        // An empty customer URL means nothing is opened at all.
        String url = PlatformManager.getInstance().getCustomerUrl();
        if (StrUtilsSDK.isExitEmptyParameter(url)) {
            return;
        }
        String midStr = "0";
        String userName = null;
        // If reading the stored user throws, midStr stays "0" and userName stays null; an empty
        // mid also leaves midStr at "0".
        try {
            String mid = UserInfoHolder.getUserInfo().member_data.mid;
            userName = UserInfoHolder.getUserInfo().member_data.username;
            if (StrUtilsSDK.isExitEmptyParameter(mid)) {
                mid = "0";
            } else {
                midStr = mid;
            }
        } catch (Exception e) {
            midStr = "0";
        }
        ServiceForMarketBean serviceForMarketBean = new ServiceForMarketBean();//将用户数据重新封装 方便应用市场接收
        serviceForMarketBean.setAppkey(PlatformManager.getInstance().getAppKey());
        // The guid is read from platform preferences under the key returned by
        // UrlAndConstanUtils.sPLG() and defaults to an empty string.
        serviceForMarketBean.setGuid(PlatformManager.getInstance().createPrefs().getString(UrlAndConstanUtils.sPLG(), ""));
        serviceForMarketBean.setUserName(userName);
        serviceForMarketBean.setMid(midStr);

        Gson gson = new Gson();
        String datas = gson.toJson(serviceForMarketBean);//获取的具体发送的实体封装数据

        // The JSON is URL-encoded and attached as serviceData. A URL with no query gains
        // "?serviceData=...", and one that already has a query gains "&serviceData=...".
        if (url.contains("?")) {
            url = url + "&serviceData=" + Uri.encode(datas);
        } else if (!url.contains("?")) {
            url = url + "?serviceData=" + Uri.encode(datas);
        }

        Intent intent = new Intent("android.intent.action.VIEW");//隐式启动Intent
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        // Any scheme containing "http", which covers both http and https, goes to whatever app
        // handles the link; any other scheme means the store app is opened directly.
        if (uri.getScheme().contains("http")) {
            intent.setData(uri);
            activity.startActivity(intent);
        } else {
            // This call also fills marketPackage, which the component name on the next line
            // depends on.
            boolean installSuccess = isMarketInstalled(activity);
            if (installSuccess) {
                intent.setComponent(new ComponentName(marketPackage, "com.weldania.x7market.activity.MainActivity"));
                Bundle bundle = new Bundle();
                // The store app receives the same JSON prefixed with "0#" instead of the URL.
                bundle.putString("x7sdkJumpDatas", "0" + "#" + datas);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                showInstallDialog(activity);
            }
        }
    }

    private void requestCustomerService(Activity activity, ServiceForMarketBean serviceForMarketBean) {
        SdkApiRequests.getInstance().getImConfig(activity, "sdk_game", UserInfoHolder.getUserInfo().member_data.username, "0", "0",
                serviceForMarketBean.getGuid(), serviceForMarketBean.getUserName(), "0", serviceForMarketBean.getAppkey(), "0", serviceForMarketBean.getMid(), new HttpRequestHelper(), new OkhttpCallBackListener() {

                    @Override
                    public void onSuccess(Call call, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("errorno") != 0) {
                                return;
                            }
                            if ("2".equals(jsonObject.optString("CustomerServiceType"))) {
                                QiyuUtils.getInstance().openQiyuChat(activity, jsonObject.optString("group_id"), jsonObject.optString("need_robot"), jsonObject.optJSONArray("column_data"));
                            }
                        } catch (Exception e) {
                            LogUtils.e(LogUtils.getExceptionInfo(e));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                    }
                });
    }

    /**
     * 携带数据打开应用市场
     *
     * @param activity
     */
    public void openMarketWithData(Activity activity, final String serviceData) {
        String sData = serviceData;
        // Only a payload containing "}" gets the user's mid appended, and every closing brace is
        // replaced. For example, {"a":"1"} with mid 42 becomes {"a":"1","mid":"42"}. A null
        // payload, or one without a brace, is passed on unchanged.
        if (serviceData != null && serviceData.contains("}")) {
            String userId = "0";
            try {
                // Before the login saves the member (the server-opening dialog), there is no mid.
                userId = UserInfoHolder.userInfo.member_data.mid;
            } catch (Exception e) {
                userId = "0";
            }
            // A blank mid also falls back to "0", so the mid field is always present once this
            // branch runs.
            if (StrUtilsSDK.isExitEmptyParameter(userId)) {
                userId = "0";
            }
            String emitStr = "\"mid\":" + "\"" + userId + "\"" + "}";//Json 转义重新拼接
            sData = serviceData.replace("}", "," + emitStr);
        }

        if (isMarketInstalled(activity)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(new ComponentName(marketPackage, "com.weldania.x7market.activity.MainActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setAction(Intent.ACTION_VIEW);
            Bundle bundle = new Bundle();

            // A payload that StrUtilsSDK treats as empty ends the call after the install check, so
            // neither the store nor the install dialog opens.
            if (StrUtilsSDK.isExitEmptyParameter(sData)) {
                return;
            }

            bundle.putString("x7sdkJumpDatas", sData);
            intent.putExtras(bundle);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            activity.startActivity(intent);
        } else {
            showInstallDialog(activity);
        }
    }

    /**
     * 判断应用市场是否安装
     *
     * @param context
     * @return
     */
    private boolean isMarketInstalled(Context context) {
        //获取应用市场的包名，判断应用市场是否安装
        try {
            // Probes the base package, then suffixes 1 to 20, and stops at the first installed
            // one; for example, suffix 3 gives "com.weldania.x7marketcp3". saveInterState selects the
            // name family. If nothing is found, marketPackage keeps the suffix-20 name.
            boolean installedResult = false;//是否安装的flag
            for (int i = 0; i <= 20; i++) {  //需要注意 这里渠道包20以内
                if (i == 0) {
                    if (PlatformManager.getInstance().saveInterState) {
                        marketPackage = "com.weldania.x7market.internation";
                    } else {
                        marketPackage = "com.weldania.x7market";
                    }
                } else {
                    if (PlatformManager.getInstance().saveInterState) {
                        marketPackage = "com.weldania.x7market.internation" + i;
                    } else {
                        marketPackage = "com.weldania.x7marketcp" + i;
                    }
                }
                // Each probe overwrites marketPackage before testing it, so on success the field
                // holds exactly the name that matched.
                installedResult = ApkInstaller.isPackageInstalled(marketPackage);
                if (installedResult) {
                    break;
                }
                if (i == 20) {
                    break;
                }
            }
            return installedResult;
        } catch (Exception e) {
            // Any exception during probing reports the app as not installed, which makes the
            // callers show the install dialog.
            LogUtils.e(LogUtils.getExceptionInfo(e));
            LogUtils.e("应用市场没有开启的情况，跳转打开出错");
            return false;
        }
    }

    /**
     * 未安装提示弹窗
     *
     * @param context
     */
    private void showInstallDialog(final Context context) {
        // The back key cannot close this dialog; only its two buttons do, and the confirm button
        // first opens the notice screen through ActivityLauncher.
        final TransitionDialogSDK dialog = new TransitionDialogSDK(context, MResource.getIdByName(context, "style", "X7WhiteDialog"));
        // Texts are looked up by resource name through getStringByName, inherited from
        // ResourceTextHelper.
        dialog.getTitile().setText(getStringByName(context, "x7_hint"));
        dialog.getMessage().setText(getStringByName(context, "x7_hint_for_install_x7market"));
        dialog.getCancel().setText(getStringByName(context, "x7_cancel"));
        dialog.getEnsure().setText(getStringByName(context, "x7_sure"));
        dialog.setCancelable(false);
        dialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.getInstance().startNoticeActivity(context);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    public void openMarketForContext(Context context, String serviceData) {
        // The cast throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) context;
        openMarketWithData(activity, serviceData);
    }

    /*跳转市场回收页*/
    private void jumpToMarketSell(final Context context, int type, String guid, String jumpNote) {
        // Relies on marketPackage having been set by the isMarketInstalled check in
        // sellAccountToMarket. The jump type is "23" for type 0 and "24" for any other value.
        Intent intent = new Intent("android.intent.action.VIEW");//隐式启动Intent
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(marketPackage, "com.weldania.x7market.activity.MainActivity"));
        Bundle bundle = new Bundle();
        AccountSellOrRecycleBean accountSellOrRecycleBean = new AccountSellOrRecycleBean();//将用户数据重新封装 方便应用市场接收
        // The gid and mid are read from the stored user with no surrounding catch, so any
        // exception here propagates to the caller.
        accountSellOrRecycleBean.setGid(UserInfoHolder.getUserInfo().gid);
        accountSellOrRecycleBean.setGuid(guid);
        accountSellOrRecycleBean.setMid(UserInfoHolder.getUserInfo().member_data.mid);
        accountSellOrRecycleBean.setJump_type(type == 0 ? "23" : "24");
        Gson gson = new Gson();
        String datas = gson.toJson(accountSellOrRecycleBean);
        bundle.putString("x7sdkJumpDatas", datas);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtras(bundle);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        context.startActivity(intent);
    }

    /**
     * 打开应用市场-售号,回收,兑换码兑换
     *
     * @param context
     */
    public void sellAccountToMarket(final Context context, final int type, final String guid, final String jumpNote) {
        // The install check runs first, both to prompt for installation and to set marketPackage
        // for jumpToMarketSell.
        if (!isMarketInstalled(context)) {
            showInstallDialog(context);
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("smallAccount", Context.MODE_PRIVATE);
        // The stored flag defaults to false, so the explanatory dialog appears on the first call
        // only; later calls jump straight to the store.
        boolean isFirst = sharedPreferences.getBoolean("isFirstToSellAccount", false);
        if (!isFirst) {
            final TransitionDialogSDK dialog = new TransitionDialogSDK(context, MResource.getIdByName(context, "style", "X7WhiteDialog"));
            dialog.getMessage().setText("即将前往星游APP，请在星游App登录同一账号继续操作");
            dialog.getEnsure().setText("确定");
            dialog.getEnsure().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToMarketSell(context, type, guid, jumpNote);
                    dialog.dismiss();
                }
            });

            dialog.getCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The flag is committed before the dialog is shown, so even a cancel counts as having
            // seen it.
            sharedPreferences.edit().putBoolean("isFirstToSellAccount", true).commit();
            dialog.show();
        } else {
            jumpToMarketSell(context, type, guid, jumpNote);
        }
    }

    public void openUrl(Activity context, final String url) {
        // Empty URLs are ignored, and any launch failure, such as no app able to handle the URI,
        // is swallowed.
        if (StrUtilsSDK.isExitEmptyParameter(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");

        Uri content_url = Uri.parse(url);

        intent.setData(content_url);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
