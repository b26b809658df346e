/*
 * Inspects server JSON responses, shows dialogs on the activity's UI thread for error tips, and
 * returns whether the caller should go on. Both checkers act only when errorno is -1 and then
 * branch on tips_type. Missing fields read as 0 through optInt, so such responses let the caller
 * proceed. showRegisterDialog offers to continue to phone registration with the account and code
 * prefilled.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.weldania.smsdk.abstrat.PasswordComplexityListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.myview.DialogFor2Button;
import com.weldania.smsdk.myview.ErrorPasswordOrVerifyDialog;
import com.weldania.smsdk.myview.PasswordComplexityDialog;

import org.json.JSONObject;

public class ResponseErrorHandler {

    private Activity activity;

    private ErrorPasswordOrVerifyDialog errorDialog;

    private  static ResponseErrorHandler instance;

    public ResponseErrorHandler( Activity activity){
        this.activity = activity;
    }

    /**
     * 账号密码错误或者验证码错误的提醒
     * @return true:提示处理完成，继续执行 false :提醒操作未处理完成，不执行
     */
    public boolean handleErrorResponse(JSONObject response,@Nullable String account ){
        // Dialogs are built on the calling thread and only shown through runOnUiThread.
        try {
            if (response.optInt("errorno") == -1) {//提示已使用
            int type = response.optInt("tips_type");
            // Type 3 shows the server's errormsg and type 4 the complexity dialog, and both return
            // false. Any other type, and any errorno other than -1, returns true. An exception is
            // logged and returns false.
            switch (type){
                case 3 : //密码或验证码错误
                     // Kept in a field so the posted runnable can reach it. A later call replaces
                     // it.
                     errorDialog = new ErrorPasswordOrVerifyDialog(activity,
                            MResource.getIdByName(activity,"style","X7WhiteDialog"));
                    errorDialog.setErrorHhint(response.optString("errormsg"));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorDialog.show();
                        }
                    });
                    return false;
                case 4 : //密码复杂度不够
                    final PasswordComplexityDialog dialog = new PasswordComplexityDialog(activity,
                            MResource.getIdByName(activity,"style","X7WhiteDialog"));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    return false;

                default:
                    return true;
            }
          }
        }catch (Exception e){
            LogUtils.error(LogUtils.getStackTrace(e));
            return false;
        }
        return true;
    }


    /**
     * 注册成功之前的提醒
     */
    public void showRegisterDialog(final String account,@Nullable final String code){
        // The sure button does nothing here; only the cancel button leads on to registration.
        final DialogFor2Button dialog = new DialogFor2Button(activity,MResource.getIdByName(activity,"style","X7WhiteDialog")){
            @Override
            public void sureClick() {

            }

            @Override
            public void cancelClick() {
                // The prefilled value is "account-code". A null code leaves nothing after
                // the dash.
                ActivityLauncher.getInstance().startPhoneRegisterPrefilled(activity,"register",account+"-"+(code == null ? "" : code));
            }
        };
        // All four texts are looked up by resource name through MResource each time the dialog is
        // built.
        dialog.setDataForDialog(
                activity.getString(MResource.getIdByName(activity,"string","x7_phone_no_register")),
                activity.getString(MResource.getIdByName(activity,"string","x7_register_new_account_hint")),
                activity.getString(MResource.getIdByName(activity,"string","x7_modify")),
                activity.getString(MResource.getIdByName(activity,"string","x7_register_continue")));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

    }


    /**
     * 密码复杂度不够
     * @return true:提示处理完成，继续执行 false :提醒操作未处理完成，不执行
     */
    public boolean checkPasswordComplexity(JSONObject response, final PasswordComplexityListener listener){
        try {
            // Unlike handleErrorResponse, only tips_type 4 stops the caller here; type 3 and every
            // other type return true.
            if (response.optInt("errorno") == -1) {//提示已使用
                int type = response.optInt("tips_type");
                switch (type){
                    case 4 : //密码复杂度不够
                        final PasswordComplexityDialog dialog = new PasswordComplexityDialog(activity,
                                MResource.getIdByName(activity,"style","X7WhiteDialog"));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                            }
                        });
                        // When this runs on the UI thread, runOnUiThread shows the dialog at once,
                        // so the listener is attached after the dialog is already on screen.
                        dialog.setPasswordComplexityListener(listener);
                        return false;

                    default:
                        return true;
                }
            }
        }catch (Exception e){
            LogUtils.error(LogUtils.getStackTrace(e));
            return false;
        }
        return true;
    }

}
