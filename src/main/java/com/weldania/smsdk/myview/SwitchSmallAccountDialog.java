/*
 * A confirmation dialog for moving to another small account. The caller supplies the texts through
 * setTitle and the target through setSmallAccountData, and both should happen before the ensure
 * click. That click sends guid to SdkApiRequests.switchSmallAccount. When errorno is 0, the
 * current account is logged out with logout(false, true); otherwise the server's errormsg is shown
 * as a toast.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.ToastUtils;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;

/**
 * Use: 小号管理里切换小号的确认框。确定后请求服务器切换到该小号，成功后登出当前账号并通知游戏，
 * 游戏重新登录时进入切换后的小号。
 */
public class SwitchSmallAccountDialog extends DialogFor2Button {

    /**
     * This is null until setSmallAccountData runs. sureClick sends whatever value it holds at the
     * moment of the click.
     */
    private String guid;
    private String smallAccountName;

    public SwitchSmallAccountDialog(@NonNull Context context) {
        this(context, 0);
    }

    public SwitchSmallAccountDialog(@NonNull Context context, int themeResId) {
        // Unlike the other two-button dialogs, no texts are set here, so setTitle has to supply
        // them.
        super(context, themeResId);
    }

    /**
     * 设置标题和提示内容，按钮保持默认文字
     */
    public void setTitle(String title, String content) {
        setDataForDialog(title, content, null, null);
    }

    /**
     * 设置要切换到的小号
     */
    public void setSmallAccountData(String guid, String smallAccountName) {
        this.guid = guid;
        this.smallAccountName = smallAccountName;
    }

    @Override
    public void sureClick() {
        SdkApiRequests.getInstance().switchSmallAccount(new HttpRequestHelper(), guid, context, new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when errorno is missing, so a JSON object without that key
                    // also counts as success and logs the user out.
                    if (jsonObject.optInt("errorno") == 0) {
                        LogUtils.i("切换小号成功：" + smallAccountName);
                        PlatformManager.getInstance().logout(false, true);
                    } else {
                        ToastUtils.show(context, jsonObject.optString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.error(LogUtils.getStackTrace(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show(context, MResource.getString(context, "x7_no_net_hint"));
            }
        });
    }

    @Override
    public void cancelClick() {

    }
}
