/*
 * Builds an app-update prompt dialog from a layout resolved by name, binding two button areas: a
 * normal-update row with ok and cancel, and a must-update block with a progress bar, ok, cancel
 * and clear-package buttons. Only the two clear buttons and the must-update cancel get handlers
 * here. Every other view is handed out through getters so the caller fills in text, shows one area
 * and wires ok and cancel. Each constructor casts its Context to Activity, so a non-Activity
 * context throws ClassCastException before initView runs.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.UpdateManager;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.SdkContextUtils;

public class UpdateDialog1SDK extends BaseShowAndDissMisDialog {
    private Activity activity;
    /**
     * Package-private view fields, filled once by initView; any id missing from the layout leaves
     * its field null.
     */
    TextView title,content,ok,cancel,must_ok,must_cancel,clear,clear_noMust,progressContentTv,tips;
    View progressBgV, progressRealV,kong;
    RelativeLayout mustUpdateRl;
    LinearLayout normalUpdateLl,clearAndCancel_ll;

    public UpdateDialog1SDK(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity = (Activity)context;
        initView();
    }

    public UpdateDialog1SDK(Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity)context;
        initView();
    }

    public UpdateDialog1SDK(Context context) {
        super(context);
        activity = (Activity) context;
        initView();
    }

    /**
     * Overrides Dialog.cancel() with an empty body, so the back key and outside touches, which the
     * framework routes through cancel(), leave the dialog showing; dismiss() still closes it.
     */
    public void cancel() {

    }

    public void initView(){
        // The layout must be set before any getViewById call, since every lookup below searches
        // the inflated content by resource name.
        setContentView(MResource.getIdByName(activity,"layout","x7_dialog_updata1"));
        title = (TextView) getViewById("title");
        content = (TextView) getViewById("content");
        kong= getViewById("kong");

        ok = (TextView) getViewById("ok");
        cancel = (TextView) getViewById("cancel");
        normalUpdateLl = (LinearLayout) getViewById("normalUpdate_ll");

        progressContentTv = (TextView) getViewById("progress_content_tv");
        progressBgV = getViewById("progress_bg_v");
        progressRealV = getViewById("progress_real_v");

         mustUpdateRl = (RelativeLayout) getViewById("mustUpdate_rl");
        must_ok = (TextView) getViewById("must_ok");
        must_cancel = (TextView) getViewById("must_cancel");
        clear = (TextView) getViewById("clear");
        clear_noMust = (TextView) getViewById("clear_noMust");

        clearAndCancel_ll = (LinearLayout) getViewById("clearAndCancel_ll");


        //非强制更新时，点击清除安装包按钮
        clear_noMust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearCache() reports success as a boolean; a toast is shown only when it returns
                // true, and a false result gives no feedback.
                if (UpdateManager.getInstance().clearCache()){
                    ToastUtils.show(activity,"清除安装包成功");
                }

            }
        });

        //强制更新时，点击清除安装包按钮
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UpdateManager.getInstance().clearCache()){
                    ToastUtils.show(activity,"清除安装包成功");
                }
            }
        });

        //强制更新时，点击取消按钮时直接关闭游戏
        must_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished before exitApp() runs, so the game screen closes even
                // if exitApp() does not end the process at once.
                activity.finish();
                UpdateManager.getInstance().exitApp();
            }
        });
        // Sizing runs last, after setContentView, so the window parameters apply to the inflated
        // content.
        setDialogWindow();
    }

    /**
     * The getters below return the bound views as they are, so changes made by the caller show up
     * directly in this dialog.
     */
    public TextView getTitleTv(){
        return title;
    }

    public TextView getContentTv(){
        return content;
    }

    public View getMustUpdateRL(){
        return mustUpdateRl;
    }

    public TextView getMustProgressTv(){
        return progressContentTv;
    }

    public View getMustProgressRealV(){
        return progressRealV;
    }

    public View getMustProgressBgV(){
        return progressBgV;
    }

    public TextView getMustOkTv(){
        return must_ok;
    }

    /**
     * Returns the view that already carries the exit handler set in initView; calling
     * setOnClickListener on it replaces that handler.
     */
    public View getMustCancelTv(){
        return must_cancel;
    }

    public View getNormalUpdateLL(){
        return normalUpdateLl;
    }

    public TextView getNormalOKTv(){
        return ok;
    }
    public TextView getNormalCancelTv(){
        return cancel;
    }
    public LinearLayout getMustClearAndCancel_ll(){
        return clearAndCancel_ll;
    }

    /**
     * Takes half the long side and the short side minus 20 dp. For example, on a 1920x1080
     * landscape screen where dpToPx(20) gives 60, the window is 960 wide and 1020 high; on
     * 1080x1920 portrait it is 1020 wide and 960 high. A square screen takes the portrait branch.
     */
    private void setDialogWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenHeight = ScreenUtils.getScreenHeight();
        int screenWidth=ScreenUtils.getScreenWidth();
            if (screenWidth>screenHeight){
                lp.width = screenWidth / 2;
                lp.height = screenHeight-SdkContextUtils.dpToPx(20);
            }else {
                lp.width = screenWidth - SdkContextUtils.dpToPx(20);
                lp.height = screenHeight / 2;
            }

        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
    }
}
