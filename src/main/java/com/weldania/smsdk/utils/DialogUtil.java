/*
 * Tracks loading dialogs per Activity in a static map and hides them on a timer. getInstance
 * creates the map, so it must run before showLoading; showLoading builds a DialogLoadSDK, records
 * it for its Activity and schedules DismissTimerTask to dismiss it on that Activity's UI thread
 * after 8 seconds. dismissLoading drops the entry and stops the timer. Timer, task and current
 * Activity are static, so only the most recent showLoading gets the automatic dismissal.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.myview.DialogForOneButton;
import com.weldania.smsdk.myview.DialogLoadSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 专门用于显示隐藏Dialog的工具类
 */

public class DialogUtil {
    private static DialogUtil instance = null;
    /**
     * Most recent dialog from showLoading; hideViewOnUi dismisses it.
     */
    private DialogLoadSDK dialog;
    private static DialogLoadSDK loadingDialog;
    private static Map<Activity, DialogLoadSDK> activityDialogMap;
    private static Activity dialogActivity;
    private static Timer timer;
    private static DismissTimerTask timerTask;

    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
            activityDialogMap = new HashMap<>();
            return instance;
        }
        return instance;
    }

    /**
     * 防止子线程弹出dialog全屏遮住ui线程用
     */
    public void hideViewOnUi(Handler handler, final Activity activity, final TextView smwl_button_dialogLoading) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    smwl_button_dialogLoading.setVisibility(View.GONE);
                    if (dialog!=null&&dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            });

        } catch (Exception e) {
            LogUtils.e(e.toString());
            LogUtils.e("DialogUtil遮住背景的dialog消失的时候出错");
        }
    }


    public synchronized DialogLoadSDK showLoading(Activity context, int dialogId) {
        dialogActivity = context;
        loadingDialog = new DialogLoadSDK(context, dialogId);
        activityDialogMap.put(context, loadingDialog);
        dialog = loadingDialog;
        // A cancelled Timer cannot schedule again, so a new one is created each time; cancelling
        // first also stops the pending dismissal of the previous dialog.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new DismissTimerTask();
        timer.schedule(timerTask, 8000);//延时8s 隐藏dialog
        return loadingDialog;
    }

    public void dismissLoading(Activity context) {
        // With an empty map nothing happens. Otherwise dialogActivity is cleared and the timer
        // stopped even if this context had no entry; the dialog itself is not dismissed here.
        if (activityDialogMap != null && activityDialogMap.size() > 0) {
            activityDialogMap.remove(context);
            dialogActivity = null;
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
    }

    class DismissTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                // A null activity means dismissLoading already ran, so the task ends without
                // touching any dialog.
                if (dialogActivity == null) {
                    return;
                }
                dialogActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogLoadSDK dialog = activityDialogMap.get(dialogActivity);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                    }
                });

            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }

    public void showOneButtonDialog(final Activity context, String title, String message) {
        DialogForOneButton dialog = new DialogForOneButton(context, MResource.getIdByName(context, "style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                dismiss();
            }
        };
        dialog.setGoneSmallAccountNote();
        dialog.setDataForDialog(title, message, MResource.getString(context, "x7_know"));
        dialog.show();
    }


}
