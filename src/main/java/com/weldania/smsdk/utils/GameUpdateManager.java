/*
 * Asks the server for game update information on a background task and forwards the raw response
 * text to the caller's callback.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;

import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.manager.TaskManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 检测游戏更新管理
 */
public final class GameUpdateManager {

    private static GameUpdateManager instance;

    public static GameUpdateManager getInstance() {
        if (instance == null) {
            synchronized (GameUpdateManager.class) {
                if (instance == null) {
                    instance = new GameUpdateManager();
                }
            }
        }
        return instance;
    }

    public void checkGameUpdate(final Activity activity,final HttpRequestHelper httpRequestHelper,final OkhttpCallBackListener callback){
            // The Runnable passes itself as the first argument of request.
            class UpdateRequest implements Runnable{
                @Override
                public void run() {
                    String url = SdkConstants.baseUrl + "/game_update/get_game_update";
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("appkey", PlatformManager.getInstance().getAppKey());
                    // The parameters are signed before "url" is added, so the URL is not part of
                    // the signature.
                    Map<String, String> resMap = StrUtilsSDK.getOldParamSortSign(paramMap);
                    resMap.put("url", url);
                    // Sets the JWT flag on the caller's helper, so later requests made through the
                    // same helper keep it.
                    httpRequestHelper.setUseJwt(true);
                    httpRequestHelper.request(this,activity, false, resMap, new OkhttpCallBackListener() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Failures are only logged; the caller's callback never receives
                            // onFailure.
                            LogUtils.d(LogUtils.getStackTrace(e));
                        }

                        @Override
                        public void onSuccess(Call call, final String result) {
                            if (callback != null){
                                callback.onSuccess(call,result);
                            }
                        }
                    });
                }
            }
            // Submitted to TaskManager so the request does not run on the calling thread.
            TaskManager.getInstance().submit(new UpdateRequest());
    }





}
