/*
 * Runs the SDK's group-info, reward-check and small-account-intro requests on TaskManager's
 * background executor. Each task builds a parameter map, signs it through StrUtilsSDK, adds a
 * "url" entry to the signed map, and hands it to the separate utils.HttpRequestHelper sender. The
 * group-info and intro requests pass the caller's OkhttpCallBackListener straight through. The
 * reward check parses the response itself, maps errorno onto the caller's HttpCallBackListener,
 * and for errorno 4 also shows the real-name dialog on the main thread. UserInfoHolder.userInfo
 * (member_data, gid) must be filled in before any of these are called.
 */
package com.weldania.smsdk.utils.http;

import android.app.Activity;

import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.abstrat.HttpCallBackListener;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.DialogFor2Button;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 类描述:网络请求帮助类  增加实名弹窗  弹窗点击事件
 */
public class HttpRequestHelper {
    /**
     * Lazily created shared instance; the methods below keep no per-instance state.
     */
    private static HttpRequestHelper instance;

    /**
     * Checks null outside the lock so later calls skip synchronizing, then re-checks inside so two
     * threads racing on the first call build only one instance.
     */
    public static HttpRequestHelper getInstance() {
        if (instance == null) {
            synchronized (HttpRequestHelper.class) {
                if (instance == null) {
                    instance = new HttpRequestHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取并刷新群聊相关基础数据
     * @param listener
     * @param activity
     */
    public void requestGroupInfo(final Activity activity, final OkhttpCallBackListener listener){

        // Local Runnable so the request leaves the calling thread; the task itself is handed to
        // request() as its first argument.
        class GroupInfoTask implements Runnable{
            @Override
            public void run() {
                // A fresh sender is created for every call rather than shared.
                com.weldania.smsdk.utils.HttpRequestHelper requestSender = new com.weldania.smsdk.utils.HttpRequestHelper();
                String url = SdkConstants.userCenterUrl+"/login_register/get_sdk_group_info";

                Map<String, String> params = new HashMap<>();
                // Dereferences userInfo.member_data on the background thread, so the user data
                // must already be loaded or this task throws there.
                params.put("mid", UserInfoHolder.userInfo.member_data.mid);
                params.put("gid", UserInfoHolder.userInfo.gid);
                LogUtils.debug("群聊相关数据gid："+UserInfoHolder.userInfo.gid);


                // The url is put into the map returned by the signer after signing, so it is not
                // among the values passed to getYHUserCentreSign.
                Map<String, String> theRealParam = StrUtilsSDK.getYHUserCentreSign(params);
                theRealParam.put("url",url);
                requestSender.request(this,activity,false, theRealParam,listener);
            }
        }

        TaskManager.getInstance().execute(new GroupInfoTask());

    }

    /**
     * 想要进行特权模块的时候，能弹出弹窗直接询问并进行跳转
     */
    public void requestCheckReward(final String rewardModule, final String rewardType, final String causeType, final Activity activity, HttpCallBackListener listener){
        com.weldania.smsdk.utils.HttpRequestHelper requestSender = new com.weldania.smsdk.utils.HttpRequestHelper();
        // The session id is always "0" from this entry point; the sender is built on the caller's
        // thread and carried into the task.
        TaskManager.getInstance().execute(new CheckRewardTask(rewardModule,rewardType,causeType,"0",requestSender,activity,listener));
    }


    /**
     * Non-static inner task that holds every request input as a field so run() can execute later
     * on the executor.
     */
    class CheckRewardTask implements Runnable{
        private String rewardModule;
        private String rewardType;
        private String causeType;
        private String sessionId;
        private com.weldania.smsdk.utils.HttpRequestHelper requestSender;
        private Activity activity;
        private  HttpCallBackListener listener;

        public CheckRewardTask(String rewardModule, String rewardType, String causeType,String sessionId,com.weldania.smsdk.utils.HttpRequestHelper requestSender, Activity activity, HttpCallBackListener listener) {
            this.requestSender = requestSender;
            this.activity = activity;
            this.listener = listener;
            this.rewardModule = rewardModule;
            this.rewardType = rewardType;
            this.causeType = causeType;
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
            try {

                String url = SdkConstants.customerServiceUrl+"/WelfareBehavior/check_v4";
                String mid = UserInfoHolder.userInfo.member_data.mid;

                Map<String, String> params = new HashMap<>();

                params.put("rewardModule",rewardModule);
                params.put("rewardType",rewardType);
                params.put("causeType",causeType);
                params.put("mid",mid);
                // A sessionId that allIsNotKong rejects is sent as "0".
                params.put("sessionId",StrUtilsSDK.allIsNotKong(sessionId)?sessionId:"0");

                // Uses getYHParamSortSign2, a different signer from the two userCenterUrl requests
                // in this class.
                Map<String, String> theRealParam = StrUtilsSDK.getYHParamSortSign2(params);
                theRealParam.put("url",url);


                requestSender.request(this, activity, true, theRealParam, new OkhttpCallBackListener() {

                    @Override
                    public void onSuccess(Call call, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errorno = jsonObject.getInt("errorno");
                            // getString throws JSONException when errormsg is absent, even on an
                            // errorno 0 reply, which sends control to the catch and reports
                            // onException(e, "").
                            String errormsg = jsonObject.getString("errormsg");

                            // Only the success result is posted to the main handler; the
                            // onException calls run on whatever thread delivers the response.
                            // Example: {"errorno":4,"errormsg":"x"} queues the dialog and then
                            // calls onException(null, "x").
                            if(errorno == 0){
                                final String randomString = jsonObject.getString("randomString");

                                SdkContextUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(null,randomString);
                                    }
                                });
                            }else if(errorno == 4){
                                //进行实名弹窗
                                showRealNameDialog(activity);
                                listener.onException(null,errormsg);
                            }else {
                                listener.onException(null,errormsg);
                            }

                        } catch (Exception e) {
                            // Parse failures are reported with an empty message and the exception.
                            listener.onException(e,"");
                            LogUtils.error(LogUtils.getStackTrace(e));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failures from the sender reach the listener the same way as
                        // parse errors.
                        listener.onException(e,"");
                        LogUtils.error(LogUtils.getStackTrace(e));

                    }
                });
            } catch (Exception e) {
                // Catches failures while building the request, such as missing user data, before
                // any network call is made.
                listener.onException(e,"");
                LogUtils.error(LogUtils.getStackTrace(e));
            }
        }
    }


    /**
     * 实名弹窗
     */
    public void showRealNameDialog(final Activity activity) {
        // The dialog is built inside a posted Runnable so it is created on the main thread;
        // exceptions thrown inside run() occur later and are outside this try.
        try {
            SdkContextUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {

                    // The dialog style is looked up by name at runtime through MResource.
                    DialogFor2Button mRealNameDialog = new DialogFor2Button(activity, MResource.getIdByName(activity, "style", "X7WhiteDialog")) {
                        @Override
                        public void sureClick() {
                            // The confirm button opens real-name authentication; only the cancel
                            // button dismisses the dialog here.
                            ActivityLauncher.getInstance().startRealNameAuthentication(activity);
                        }

                        @Override
                        public void cancelClick() {
                            dismiss();
                        }
                    };
                    // The message body comes from the server-provided user info, and the title
                    // comes from a string resource.
                    String real_message_tip = UserInfoHolder.getUserInfo().real_message_tip;

                    mRealNameDialog.setDataForDialog(getStringById(activity, "x7_real_name_authentication"), real_message_tip, "实名", "返回");
                    mRealNameDialog.show();
                }
            });
        } catch (Exception e) {
            LogUtils.error(LogUtils.getStackTrace(e));
        }
    }

    /**
     * 介绍页面请求数据
     * @param activity
     * @param listener
     */
    public void requestSmallAccountIntro(final Activity activity, String version, final OkhttpCallBackListener listener) {
        // Same pattern as requestGroupInfo: the sender is built and signed on the executor thread,
        // and user_from is fixed at "-1".
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                com.weldania.smsdk.utils.HttpRequestHelper requestSender = new com.weldania.smsdk.utils.HttpRequestHelper();
                String url = SdkConstants.userCenterUrl+"/smallaccount/getSmallAccountIntroduction";
                Map<String, String> params = new HashMap<>();
                params.put("user_from","-1");
                Map<String, String> theRealSign = StrUtilsSDK.getYHUserCentreSign(params);
                theRealSign.put("url",url);
                requestSender.request(this,activity,false, theRealSign,listener);
            }
        });
    }

    /**
     * Resolves a string resource id from its name, then fetches the text through SdkContextUtils.
     */
    private String getStringById(Activity context, String idString){
        return SdkContextUtils.getStringRes(MResource.getIdByName(context, "string", idString));
    }


}
