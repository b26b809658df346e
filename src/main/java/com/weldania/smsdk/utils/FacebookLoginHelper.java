/*
 * Runs Facebook login through a separate companion app, then turns the returned profile JSON into
 * an SDK login. loginWithFacebook either launches the companion app's login activity for a result
 * or asks ApkInstaller to install the bundled apk, depending on the configured plugin version.
 * When profile JSON arrives, fetchFacebookProfile extracts email, name and id and downloads the
 * avatar. On the main thread it then calls uploadFacebookProfile, which sends everything through
 * SdkApiRequests.facebookLogin. A successful response is handed to LoginFlow on the UI thread.
 * Failures at each step are only logged.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.PlatformManager;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

public class FacebookLoginHelper {

    private static FacebookLoginHelper instance;

    private FacebookLoginHelper() {

    }
    /**
     * Creates the shared instance on first use; there is no locking.
     */
    public static FacebookLoginHelper getInstance() {
        if (instance == null) {
            instance = new FacebookLoginHelper();
        }
        return instance;
    }


    /**
     * facebook登录
     *
     * @param activity
     */
    public void loginWithFacebook(Activity activity) {
        // The expected plugin version comes from the asset config key "facebookVersion". When it
        // is empty, nothing is launched and only a message is printed.
        String version = AssetHelper.getInstance().getConfigValue("facebookVersion");
        if (!StrUtilsSDK.isExitEmptyParameter(version)) {
            // When ApkInstaller.isNewerVersion returns false, the installed plugin is launched.
            // When it returns true, the bundled x7faceBook.apk goes to installApk.
            boolean isNewerVersionApk = ApkInstaller.isNewerVersion(activity, "com.weldania.facebook", version);
            if (!isNewerVersionApk) {
                Uri uri = Uri
                        .parse("com.weldania.facebook://x7_facebook_login");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setAction(Intent.ACTION_VIEW);
                ComponentName componentName = new ComponentName(
                        "com.weldania.facebook",
                        "com.weldania.facebook.FaceBookLoginActivity");
                intent.setComponent(componentName);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Passes PlatformManager's package name to the launched activity as the
                // "packageName" extra.
                intent.putExtra("packageName", PlatformManager.getInstance().packageName);

                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                // The result returns to the given activity's onActivityResult with request code
                // 24.
                activity.startActivityForResult(intent,
                        24);
            } else {
                ApkInstaller.getInstance().installApk(activity, "x7faceBook.apk", isNewerVersionApk);
            }
        } else {
            System.out.print("获取facebook登录插件版本号有问题");
        }
    }

    public void fetchFacebookProfile(final Activity activity, String jsonResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            final String email = jsonObject.optString("email");
            final String name = jsonObject.optString("name");
            final String id = jsonObject.optString("id"); // 获取用户id
            String picture = jsonObject.optString("picture");
            // The picture value is read as a string and parsed again, so the expected shape is
            // {"picture":{"data":{"url":...}}}. A missing "picture" makes new JSONObject("")
            // throw, and a missing "data" makes jsonObject3 null. Either way the catch below logs
            // the error and nothing is uploaded.
            JSONObject jsonObject2 = new JSONObject(picture);
            JSONObject jsonObject3 = jsonObject2.optJSONObject("data");
            String optString = jsonObject3.optString("url");
            //下载用户头像
            BitmapHelper.downloadBitmap(optString, new BitmapCallback() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    // The download callback may arrive off the main thread, so the upload is
                    // posted to the main handler.
                    SdkContextUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            uploadFacebookProfile(bitmap, activity, email, id, name);
                        }
                    });
                }

                @Override
                public void onFailed(Exception e) {
                    LogUtils.e(e.toString());
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Network failures are logged. On success, the returned user info is saved through LoginFlow
     * on the UI thread.
     */
    private void uploadFacebookProfile(Bitmap bitmap,final Activity activity,String email,String id,String name){
        // Each upload uses a new HttpRequestHelper.
        SdkApiRequests.getInstance().facebookLogin(activity,bitmap, email, id, name, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(e.toString());
            }

            @Override
            public void onSuccess(Call call, final String result) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginFlow loginFlow = new LoginFlow(activity);
                            // The response goes to a new LoginFlow with two empty string
                            // arguments.
                            loginFlow.handleLoginResponse(result, "", "");
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }

            }
        });

    }






    public void release() {

    }
}
