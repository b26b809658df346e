package com.weldania.smsdk.myview;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.utils.SdkContextUtils;

/**
 * Use: 悬浮球拖到屏幕中间松手后弹出的“隐藏悬浮球”确认框。
 * 确定：隐藏悬浮球（切到后台再回来时恢复），勾选“不再提示”后以后拖到中间直接隐藏；
 * 取消：调用cancelClick()，由调用者把悬浮球放回原处。
 */
public class SuspensionHintDialog extends BaseShowAndDissMisDialog {

    private TextView tvCancel;
    private TextView tvSure;
    private CheckBox cbNoRemind;

    public SuspensionHintDialog(@NonNull Context context) {
        this(context, 0);
    }

    public SuspensionHintDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        setContentView(MResource.getIdByName(activity, "layout", "x7_dialog_suspension_hint"));
        cbNoRemind = (CheckBox) getViewById("cb_suspension_no_remind");
        tvCancel = (TextView) getViewById("tv_suspension_cancel");
        tvSure = (TextView) getViewById("tv_suspension_sure");
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        // The ball sits in the middle of the screen until one of the buttons is chosen.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == tvSure) {
            sureClick();
            dismiss();
        } else if (v == tvCancel) {
            cancelClick();
            dismiss();
        }
    }

    /**
     * Hides the ball. isShowSuspension is set back to true when the game returns from the
     * background (ActivityLifecycleMonitor); isShowController makes later drags hide it at once.
     */
    public void sureClick() {
        SharedPreferences.Editor editor = SdkContextUtils.getSharedPrefs().edit();
        editor.putBoolean("isShowSuspension", false);
        if (cbNoRemind.isChecked()) {
            editor.putBoolean("isShowController", true);
        }
        editor.commit();
        PlatformManager.getInstance().hideFloatView();
    }

    /**
     * Overridden by the caller to put the ball back.
     */
    public void cancelClick() {

    }
}
