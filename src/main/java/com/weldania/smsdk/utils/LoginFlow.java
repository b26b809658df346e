/*
 * Runs the SDK's login requests through SdkApiRequests: account login, token auto-login,
 * small-account selection and agreement confirmation. A successful account or token response goes
 * through handleLoginResponse, which stores preferences and the account, then chains
 * saveUserBaseInfo, checkRealNameAndContinue and checkChkCodeAndBind toward sendLoginBroadcast;
 * several of these steps can stop the chain by opening another screen. Small-account login ends in
 * enterGame, possibly after a privacy, real-name, underage or time-limit prompt. Most failures go
 * to notifyLoginFailed, which informs both the per-call LoginListener and the platform
 * SMLoginListener. The public skipNextCheck flag cancels exactly one later step when it is
 * consumed.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.abstrat.LoginListener;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.OfficialWebsiteActivitySDK;
import com.weldania.smsdk.activity.X7BaseAct2SDK;
import com.weldania.smsdk.app.HeartbeatManager;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.KaifuBean;
import com.weldania.smsdk.bean.PayGameInfoBean;
import com.weldania.smsdk.bean.SMUserInfo;
import com.weldania.smsdk.bean.Smallaccount2;
import com.weldania.smsdk.bean.UserBaseInfoBean;
import com.weldania.smsdk.db.dao.UserLoginDao;
import com.weldania.smsdk.mq.MqttUtils;
import com.weldania.smsdk.myview.DialogFor2Button;
import com.weldania.smsdk.myview.DialogForOneButton;
import com.weldania.smsdk.myview.KaifuDialog;
import com.weldania.smsdk.myview.LoginLoseEfficacyDialog;
import com.weldania.smsdk.myview.LoginOverLimitDialog;
import com.weldania.smsdk.myview.LoginPayDialog;
import com.weldania.smsdk.userdata.UserInfoHolder;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class LoginFlow {
    /**
     * Context for toasts, dialogs, activity launches and the account DAO; loginWithSmallAccount
     * and showUnderAgeDialog also take their own Activity argument.
     */
    private Activity activity;
    /**
     * Read once from PlatformManager in the constructor; every entry method refuses to start a
     * request while it is null.
     */
    private SMLoginListener smLoginListener;
    /**
     * Per-call listener, overwritten by each entry method; notifyLoginFailed reads it only when
     * its posted runnable runs, so it reaches whichever listener is stored at that moment.
     */
    private LoginListener callback;
    /**
     * Created on first use and reused, so repeated errors update one dialog instead of opening
     * another.
     */
    private LoginPayDialog payDialog;
    private LoginOverLimitDialog overLimitDialog;
    /**
     * One-shot flag: the first consumeSkipFlag call that sees it true clears it and stops that
     * step.
     */
    public boolean skipNextCheck = false;

    public LoginFlow(Activity act) {
        this.activity = act;
        this.smLoginListener = PlatformManager.getInstance().getLoginListener();
    }

    /**
     * Built without an explicit Looper, so it delivers on the looper of the thread that constructs
     * this object. A message with what 2 carries a PayGameInfoBean for the pay dialog, what 3
     * opens the over-limit dialog, and other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    PayGameInfoBean gameInfoBean = (PayGameInfoBean) msg.obj;
                    showPayDialog(gameInfoBean);
                    break;
                case 3:
                    showOverLimitDialog();
                    break;
            }
        }
    };

    public void autoLogin(final String tokenkey, boolean da,LoginListener loginListener) {//自动登录接口
        // Both listeners must exist; if either is missing, the call shows a toast and returns
        // without reporting any failure.
        if (smLoginListener == null) {
            ToastUtils.show(activity, "登录回调为空");
            return;
        }
        if (loginListener == null) {
            ToastUtils.show(activity, "回调为空");
            return;
        }
        this.callback=loginListener;
        SdkApiRequests sdkApiRequests = SdkApiRequests.getInstance();
        sdkApiRequests.autoLogin(activity, tokenkey, da, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 when the field is absent, so only an explicit -1 fails here.
                    // Every other code, errors included, goes to handleLoginResponse with the
                    // token as the user name and an empty password.
                    int errorno = jsonObject.optInt("errorno");
                    if (errorno == -1) {
                        notifyLoginFailed("自动登录失败");
                    } else {//用户该干嘛干嘛
                        handleLoginResponse(result, tokenkey, "");
                    }
                } catch (Exception e) {
                    LogUtils.i("LoginActivitySDK 解析bean异常1");
                    LogUtils.e(LogUtils.getStackTrace(e));
                    notifyLoginFailed("");
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                notifyLoginFailed(exception.toString());
            }
        });
    }

    public void loginWithAccount(final String userName, final String password, boolean debug, @Nullable LoginListener loginListener) {//账号登录
        if (smLoginListener == null) {
            ToastUtils.show(activity, "登录回调为空");
            return;
        }
        // Unlike autoLogin, a null listener only shows a toast; the request still runs, and
        // callback keeps whatever an earlier call stored.
        if (loginListener == null) {
            ToastUtils.show(activity, "登录回调为空");
        } else {
            this.callback=loginListener;
        }
        SdkApiRequests sdkApiRequests = SdkApiRequests.getInstance();
        sdkApiRequests.login(activity, userName, password, debug, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    handleLoginResponse(result, userName, password);
                } catch (Exception e) {
                    LogUtils.i("LoginActivitySDK 解析bean异常1");
                    LogUtils.e(LogUtils.getStackTrace(e));
                    notifyLoginFailed("");
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                notifyLoginFailed(exception.toString());
            }
        });
    }

    public void handleLoginResponse(String result,String userName,String passWord){//处理登录返回数据
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws when errorno is missing or not numeric; the catch below then clears
            // loginInProgress and reports a data error.
            int errorno = jsonObject.getInt("errorno");
            // When the platform asks for it, the previous user is logged out before either the
            // success branch or the error branch runs.
            if (PlatformManager.getInstance().getLoginAutoSkip()) {//是否注销之前用户
                PlatformManager.getInstance().logout(false, true);
            }
            if (errorno == 0) {//登录成功
                String needJumpIm = jsonObject.optString("need_jump_im");
                 // A need_jump_im value of "1" ends handling here: only the dialog is prepared,
                 // and no preferences, account or user info are saved.
                 if ("1".equals(needJumpIm)) {//开服试玩
                        String jump_im_data = jsonObject.optString("jump_im_data");
                        String layer_msg_data = jsonObject.optString("layer_msg_data");
                        final KaifuDialog dialog = new KaifuDialog(PlatformManager.getInstance().getCurrentActivity());
                        KaifuBean kaifuBean = JsonUtils.fromJson(layer_msg_data, KaifuBean.class);
                        dialog.setKaifuData(kaifuBean.getFormat_time(), "", kaifuBean.getCase_msg(), jump_im_data);
                        // The dialog is built before the skip flag is checked, so a consumed flag
                        // discards it without showing it.
                        if (consumeSkipFlag()) {
                            return;
                        }
                        SdkContextUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                            }
                        });
                        return;
                    }
                // Each commit writes synchronously; optString stores an empty string for an absent
                // field rather than leaving the old value in place.
                SdkContextUtils.getSharedPrefs().edit().putString("app_jwt_string", jsonObject.optString("jwt_string")).commit();
                SdkContextUtils.getSharedPrefs().edit().putString("game_id", jsonObject.optString("gid")).commit();
                SdkContextUtils.getSharedPrefs().edit().putString("locate_area", jsonObject.optString("hw_area")).commit();
                saveLastAccount(userName, passWord);//保存数据
                // suspension_type is written only when StrUtilsSDK.isExitEmptyParameter rejects
                // it; otherwise the stored value is left as it was.
                String suspensionType = jsonObject.optString("suspension_type");
                if (!StrUtilsSDK.isExitEmptyParameter(suspensionType)) {
                    SdkContextUtils.getSharedPrefs().edit().putString("suspension_type", suspensionType).commit();
                }
                // saveUserBaseInfo replaces UserInfoHolder.userInfo with the whole response and
                // runs the remaining checks synchronously, so the next lines act on the new object
                // only after that chain has returned.
                saveUserBaseInfo(jsonObject.toString());
                if ("1".equals(UserInfoHolder.userInfo.is_user_im)) {
                    UserInfoHolder.userInfo.im_data=jsonObject.optString("im_data");
                }
            } else {
                // An armed skip flag drops the error response entirely: no dialog, no toast and no
                // failure callback.
                if (consumeSkipFlag()) {
                    return;
                }
                String errormsg = jsonObject.getString("errormsg");
                ResponseErrorHandler errorHandler = new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity());
                // Local handling happens only when ResponseErrorHandler returns true; otherwise
                // this method reports nothing further.
                if (errorHandler.handleErrorResponse(jsonObject, null)) {
                    if (errorno==-2){
                        // For -2 the errormsg field is itself JSON for a PayGameInfoBean: errorno
                        // -2 with a game-info object in errormsg opens the pay dialog through
                        // message 2.
                        PayGameInfoBean payGameInfoBean = new Gson().fromJson(errormsg, PayGameInfoBean.class);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = payGameInfoBean;
                        handler.sendMessage(message);
                    }else if (errorno == -3) {
                        handler.sendEmptyMessage(3);
                    } else {//所有错误同一处理
                        handleLoginError(errorno, errormsg);
                    }
                }
            }
        } catch (Exception e) {
            PlatformManager.getInstance().loginInProgress = false;
            notifyLoginFailed("数据错误");
            LogUtils.e(LogUtils.getStackTrace(e));
        }
    }

    /**
     * -8000 and -8001 open LoginLoseEfficacyDialog with button type "1" or "0" and the server
     * text, without calling notifyLoginFailed. Any other code reports failure with an empty
     * message and shows errormsg as a toast.
     */
    private void handleLoginError(int errorno, String errormsg) {//登录错误回调
        if (errorno == -8000 || errorno == -8001) {//登录错误
            if (errorno == -8000) {
                showLoseEfficacyDialog("1", "", errormsg);
            } else {
                showLoseEfficacyDialog("0", "", errormsg);
            }
        } else {
            notifyLoginFailed("");
            ToastUtils.show(activity, errormsg);
        }
    }

    public void showLoseEfficacyDialog(String btn_type, String btn_font, String style){//登录失效弹窗
        // The dialog is constructed on the calling thread and only shown through the main handler;
        // the parameter named style is passed as dialog text, not as a theme.
        final LoginLoseEfficacyDialog loseEfficacyDialog = new LoginLoseEfficacyDialog(activity, MResource.getIdByName(activity,"style", "X7WhiteDialog"));
        loseEfficacyDialog.setBtnType(btn_type);
        loseEfficacyDialog.setLoseEfficacyData(btn_font, style);
        SdkContextUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                loseEfficacyDialog.show();
            }
        });
    }

    /**
     * The holder is replaced before the set-password check. Even when is_need_set_pwd is "1" and
     * the chain stops at the username register screen, later code sees the new user info. Any
     * exception here or in the checks it calls, such as a parse failure, ends in notifyLoginFailed
     * with an empty message.
     */
    protected void saveUserBaseInfo(String jsonObject) {//保存用户信息
        try {
            UserBaseInfoBean userBaseInfoBean = JsonUtils.fromJson(jsonObject, UserBaseInfoBean.class);
            UserInfoHolder.userInfo = userBaseInfoBean;
            if ("1".equals(userBaseInfoBean.is_need_set_pwd)) {
                ActivityLauncher.getInstance().startFacebookUsernameRegister(activity, userBaseInfoBean.member_data.mid);
                return;
            }
            checkRealNameAndContinue();
        } catch (Exception e) {
            LogUtils.e(e.toString());
            notifyLoginFailed("");
        }
    }

    public void checkRealNameAndContinue() {//实名认证
        String is_need_real = UserInfoHolder.getUserInfo().is_need_real;
        if (consumeSkipFlag()) {
            return;
        }
        // Verification is required only when is_need_real is "1" and member_data.is_real_user is
        // "-1". In that case the chain stops here after starting OfficialWebsiteActivitySDK for a
        // result.
        if ("1".equals(is_need_real)){
            if ("-1".equals(UserInfoHolder.getUserInfo().member_data.is_real_user)){
                Intent intent = new Intent(activity, OfficialWebsiteActivitySDK.class);
                intent.putExtra("from", "realNameAuthentication");
                activity.startActivityForResult(intent, UrlAndConstanUtils.rCSL());
                return;
            }
        }
        checkChkCodeAndBind();
    }

    // 若设置了跳过标记，则清除该标记并返回 true
    private boolean consumeSkipFlag() {
        // Checked at three points: the need_jump_im dialog, the error branch of
        // handleLoginResponse and the real-name step; whichever runs first clears the flag.
        if (skipNextCheck) {
            skipNextCheck = false;
            return true;
        }
        return false;
    }

    private void checkChkCodeAndBind() {
        // With is_need_chk_code set to "1", login finishes through a code screen instead of the
        // broadcast. An empty phone opens the password-by-code flow, and otherwise the
        // trust-device screen opens. Neither path calls sendLoginBroadcast here.
        if ("1".equals(UserInfoHolder.userInfo.is_need_chk_code)){
            // Only an AutoLoginActivitySDK host is closed first, through
            // X7BaseAct2SDK.finishActivity.
            if (activity instanceof AutoLoginActivitySDK){
                ((X7BaseAct2SDK)activity).finishActivity((X7BaseAct2SDK)activity);
            }
            if (StrUtilsSDK.isExitEmptyParameter(UserInfoHolder.userInfo.member_data.phone)){
                ActivityLauncher.getInstance().startForgetPasswordWithCode(activity,"login","");
            }else {
                ActivityLauncher.getInstance().startTrustDeviceActivity(activity,"login");
            }
        }else {
            // is_need_bind_phone set to "1" also diverts to the password-by-code flow; login
            // completes with the broadcast only when neither flag is set.
            if ("1".equals(UserInfoHolder.userInfo.is_need_bind_phone)){
                ActivityLauncher.getInstance().startForgetPasswordWithCode(activity,"login","");
            }else {
                sendLoginBroadcast();
            }
        }
    }

    public void sendLoginBroadcast() {//广播通知登录结果
        // smallaccount must be non-null here, since guid is read before the token is checked.
        String tokenKey = UserInfoHolder.getUserInfo().tokenkey;
        String guid = UserInfoHolder.getUserInfo().smallaccount.guid;
        // MQTT reconnection is requested on the UI thread whether or not the token turns out to be
        // empty.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MqttUtils.getInstance().ReConnect();
            }
        });
        // A non-empty token calls PlatformManager.finishAllActivities, broadcasts the token and
        // guid under the keys from UrlAndConstanUtils with action SdkConstants.fileRootThree, and
        // then refreshes the unread count.
        if (!StrUtilsSDK.isExitEmptyParameter(tokenKey)) {//数据存在则发送广播通知，关闭界面
            PlatformManager.getInstance().finishAllActivities();
            Intent intent = new Intent();
            intent.putExtra(UrlAndConstanUtils.sLT(), tokenKey);
            intent.putExtra(UrlAndConstanUtils.sPLG(), guid);
            intent.setAction(SdkConstants.fileRootThree);
            SdkContextUtils.getAppContext().sendBroadcast(intent);
            PlatformManager.getInstance().loadUnreadCount();
        } else {
            notifyLoginFailed("tokenkey1 weikong");
        }
    }

    private void finishLoginActivity() {//完结登录界面
        if (activity instanceof X7BaseAct2SDK) {
            ((X7BaseAct2SDK) activity).finishActivity((X7BaseAct2SDK) activity);
        } else {
            activity.finish();
        }
        // Dropping queued messages keeps a pending pay or over-limit dialog from opening on the
        // finishing activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected void notifyLoginFailed(final String msg) {//登录失败
        // Posted to the main handler, so this may be called from any thread. Both listeners are
        // told, the platform one with a fixed prefix, and loginInProgress is cleared either way.
        SdkContextUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.loginFailForOwn(msg);
                }
                if (smLoginListener != null) {
                    smLoginListener.onLoginFailed("登录异常:" + msg);
                }
                PlatformManager.getInstance().loginInProgress = false;
            }
        });
    }

    protected void saveLastAccount(String userName, String password) {//保存账号本地
        try {
            // The credentials go to UserLoginDao and the name to present_user_name only when
            // StrUtilsSDK.isExitEmptyParameter rejects the pair. Any exception is logged and
            // swallowed, so login still proceeds.
            if (!StrUtilsSDK.isExitEmptyParameter(userName, password)) {
                new UserLoginDao(activity).saveUser(userName, password);
                SdkContextUtils.getSharedPrefs().edit().putString("present_user_name", userName).commit();
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
        }
    }

    private void showPayDialog(PayGameInfoBean gameInfoBean) {
        if (payDialog == null) {
            payDialog = new LoginPayDialog(activity, MResource.getIdByName(activity,"style", "X7WhiteDialog"));
        }
        // The game info is replaced even when the dialog is already open, but show is called only
        // when it is not.
        payDialog.setGameInfo(gameInfoBean);
        if (payDialog.isShowing()) return;
        payDialog.show();
    }

    private void showOverLimitDialog() {
        if (overLimitDialog == null) {
            overLimitDialog = new LoginOverLimitDialog(activity, MResource.getIdByName(activity,"style", "X7WhiteDialog"));
        }
        // Repeated -3 responses reuse the one dialog and skip show while it is visible.
        if (overLimitDialog.isShowing()) return;
        overLimitDialog.show();
    }

    /**
     * The Activity parameter shadows the field: the request and toasts use this.activity, while
     * the follow-up dialogs and enterGame use the argument.
     */
    public void loginWithSmallAccount(final Activity activity,String smallAccountName,String pwd,String gid , boolean cacheLogin,@Nullable LoginListener loginListener){//登录小号
        if (smLoginListener == null) {
            ToastUtils.show(this.activity, "登录回调为空");
            return;
        }
        // callback is set even when the listener is null, replacing any earlier one.
        this.callback=loginListener;
        SdkApiRequests sdkApiRequests = SdkApiRequests.getInstance();
        sdkApiRequests.chooseSmallAccount(this.activity, smallAccountName, pwd, gid, true, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errorno = jsonObject.optInt("errorno");
                    if (errorno == -1) {
                        notifyLoginFailed("登录失败");
                        ToastUtils.show(LoginFlow.this.activity, "小号登录失败");
                    } else {//用户该干嘛干嘛
                        String smallAccount = jsonObject.optString("smallaccount");
                        String tokenkey = jsonObject.optString("tokenkey");
                        // Only the guid, name, token and last-logon mark are copied into the
                        // existing UserInfoHolder.userInfo, so an earlier account login must
                        // already have filled it and its smallaccount.
                        Smallaccount2 acc = JsonUtils.fromJson(smallAccount, Smallaccount2.class);
                        UserInfoHolder.userInfo.smallaccount.guid = acc.guid;//设置小号guid
                        UserInfoHolder.userInfo.smallaccount.smallaccount_name = acc.smallaccount_name;//设置小号name
                        UserInfoHolder.userInfo.tokenkey = tokenkey;//设置小号tokenkey
                        UserInfoHolder.userInfo.smallaccount.is_last_logon = "1";//设置登录上次小号
                        String isShowPrivacy = jsonObject.optString("is_show_privacy");
                        String privacyProvisionsUrl = jsonObject.optString("privacy_provisions_url");
                        // The privacy and real-name flags come from this response, while the
                        // underage and time-limit tips come from the stored user info.
                        String needRealName = jsonObject.optString("is_need_real");//未实名制
                        String showUnderageTip = UserInfoHolder.userInfo.is_show_underage_tip;//未成年限制登陆
                        String underageTip = UserInfoHolder.userInfo.show_underage_tip;
                        String is_show_limit_time_tip = UserInfoHolder.userInfo.is_show_limit_time_tip;//防沉迷限制
                        String limitTimeTip = UserInfoHolder.userInfo.show_limit_time_tip;
                        // Unless the platform reports isSaveInterState, the first matching prompt
                        // wins, in the order privacy, real-name, underage, time limit. For
                        // example, privacy "0", real-name "0" and underage "1" shows the underage
                        // dialog and defers enterGame to its confirm button.
                        if (!PlatformManager.getInstance().isSaveInterState()) {
                            if ("1".equals(isShowPrivacy)) {
                                ActivityLauncher.getInstance().startPrivacyProvisions(activity, privacyProvisionsUrl);
                                // This is the only branch that returns before the unread count and
                                // heartbeat below; the dialog branches still start the heartbeat
                                // immediately.
                                return;
                            } else if ("1".equals(needRealName)) {//弹窗
                                showRealNameDialog(activity);
                            } else if ("1".equals(showUnderageTip)) {//弹窗
                                showUnderAgeDialog(activity, tokenkey, acc, underageTip);
                            } else if ("1".equals(is_show_limit_time_tip)) {
                                showAntiAddictionDialog(limitTimeTip, activity);
                            } else {
                                enterGame(activity, tokenkey, acc.guid);
                            }
                        } else {
                            enterGame(activity, tokenkey, acc.guid);
                        }
                        PlatformManager.getInstance().loadUnreadCount();
                        // The heartbeat uses the member id from the stored user info together with
                        // the new guid and the stored gid.
                        HeartbeatManager.getInstance().init(UserInfoHolder.userInfo.member_data.mid, acc.guid, UserInfoHolder.userInfo.gid);
                        HeartbeatManager.getInstance().start();
                    }
                } catch (Exception e) {
                    LogUtils.i("LoginActivitySDK 解析bean异常1");
                    LogUtils.e(LogUtils.getStackTrace(e));
                    notifyLoginFailed("");
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                notifyLoginFailed(exception.toString());
            }
        });
    }

    private void showAntiAddictionDialog(String showLimitTimeTip, Activity activity) {//防沉迷
        // Its only button dismisses the dialog and finishes every activity in
        // SdkContextUtils.getActivityList, skipping nulls; nothing here enters the game.
        DialogForOneButton oneButton = new DialogForOneButton(activity, MResource.getIdByName(activity,"style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                dismiss();
                List activityList = SdkContextUtils.getActivityList();
                int size = activityList.size();
                for (int i = 0; i < size; i++) {
                    FragmentActivity activity = (FragmentActivity) activityList.get(i);
                    if (activity != null)
                        activity.finish();
                }
            }
        };
        oneButton.setGoneSmallAccountNote();
        oneButton.setDataForDialog("防沉迷提示", showLimitTimeTip,"退出游戏");
        oneButton.show();

    }

    protected void enterGame(Activity activity, String tokenkey,String guid ) {//进入游戏
        // Games with notices, outside small-account mode, leave completion to the notice screen,
        // which is started with the token and guid; no success callback is sent here.
        if (UserInfoHolder.userInfo.game_notice_info!=null && UserInfoHolder.userInfo.game_notice_info.size()>0 && !PlatformManager.getInstance().isSmallAccount){//有公告
            PlatformManager.getInstance().finishAllActivities();
            ActivityLauncher.getInstance().startNoticeWithToken(activity,tokenkey,guid);
        }else {//没公告
            // Only tokenkey is set on the SMUserInfo handed to onLoginSuccess.
            final SMUserInfo userInfo = new SMUserInfo();
            userInfo.tokenkey = tokenkey;
            if (smLoginListener != null) {
                LogUtils.i("把当前登录成功的小号id存起来");
                // The guid is saved under the same key, UrlAndConstanUtils.sPLG(), that the
                // broadcast uses for its extra.
                SdkContextUtils.getSharedPrefs().edit().putString(UrlAndConstanUtils.sPLG(), guid).commit();
                PlatformManager.getInstance().finishAllActivities();
                PlatformManager.getInstance().setLoggedIn(true);
                smLoginListener.onLoginSuccess(userInfo);
                // isSmallAccount is read here, before the reset at the end of this method.
                if (PlatformManager.getInstance().isSmallAccount)
                    PlatformManager.getInstance().showFloatView(PlatformManager.getInstance().getCurrentActivity());
                PlatformManager.getInstance().loginInProgress = false;
                PlatformManager.getInstance().initYunXinData();
            } else {
                finishLoginActivity();
            }
            finishLoginActivity();
        }
        // Reset on every path, so small-account mode lasts for one enterGame call.
        PlatformManager.getInstance().isSmallAccount=false;//登录完后重置小号
    }

    public String getStringResource(Activity activity, String key) {//获取资源
        // Resolves the resource id from its name through MResource, then reads the text through
        // SdkContextUtils.
        int idByName = MResource.getIdByName(activity, "string", key);
        return SdkContextUtils.getStringRes(idByName);
    }

    public void showRealNameDialog(final Activity activity){//实名认证弹窗
        // Confirm launches real-name authentication without dismissing the dialog; cancel only
        // dismisses it.
        DialogFor2Button dialogFor2Button = new DialogFor2Button(activity, MResource.getIdByName(activity,"style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                ActivityLauncher.getInstance().startRealNameAuthentication(activity);
            }

            @Override
            public void cancelClick() {
                dismiss();
            }
        };
        String nonActivatedTip = UserInfoHolder.getUserInfo().real_message_tip;
        dialogFor2Button.setDataForDialog(getStringResource(activity, "x7_real_name_authentication"), nonActivatedTip, "实名", "返回");
        dialogFor2Button.show();
    }

    public void showUnderAgeDialog( final Activity activity,final String tokenkey,final Smallaccount2 smallaccount, String underageTip){//未成年弹窗
        DialogForOneButton forOneButton = new DialogForOneButton(activity, MResource.getIdByName(activity,"style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                // A fresh LoginFlow handles the agreement, so this instance's callback stays
                // unchanged. On success, enterGame runs on this instance; on failure, a toast
                // shows and the activity finishes, while the new flow's notifyLoginFailed also
                // informs the platform listener.
                new LoginFlow(activity).confirmAgreement(activity, UserInfoHolder.userInfo.member_data.mid, UserInfoHolder.userInfo.gid, "UnderAgeLimit", true, new LoginListener() {
                    @Override
                    public void loginFailForOwn(String msg) {
                        LogUtils.e("loginFail" + msg);
                        ToastUtils.show(activity, "失败");
                        activity.finish();
                    }

                    @Override
                    public void loginSuccess() {
                        enterGame(activity, tokenkey, smallaccount.guid);
                    }
                });
                dismiss();
            }
        };
        forOneButton.setGoneSmallAccountNote();
        forOneButton.setDataForDialog("防沉迷提示", underageTip, "确定");
        forOneButton.show();
    }

    public void confirmAgreement(final Activity activity, String userId, String gameId, String type, final boolean isLogin, @Nullable LoginListener loginListener){//同意协议条款
        if (smLoginListener == null) {
            ToastUtils.show(this.activity, "登录回调为空");
            return;
        }
        this.callback=loginListener;
        SdkApiRequests sdkApiRequests = SdkApiRequests.getInstance();
        sdkApiRequests.cancelCache(this.activity, userId, gameId, type, true, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errorno = jsonObject.optInt("errorno");
                    // Only errorno -1 counts as failure and is reported with the server's
                    // errormsg; any other code, including a missing one read as 0, is treated as
                    // success.
                    if (errorno == -1) {
                        notifyLoginFailed(jsonObject.optString("errormsg"));
                        ToastUtils.show(LoginFlow.this.activity, "同意協議條款失敗");
                    } else if (callback != null) {
                        // The listener is copied to a final local, so a later change to callback
                        // cannot redirect this success; with no callback, nothing is reported.
                        final LoginListener listener = callback;
                        SdkContextUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.loginSuccess();
                            }
                        });
                    }

                } catch (Exception e) {
                    LogUtils.i("解析返回數據異常");
                    LogUtils.e(LogUtils.getStackTrace(e));
                    notifyLoginFailed("");
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                notifyLoginFailed(exception.toString());
            }
        });
    }

}
