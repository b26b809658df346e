/*
 * A bottom notice dialog shown by the speed control, whose text comes from the saved
 * "speed_notice" preference. Dismissing it by any path writes is_show_speed_notice as false, which
 * lets later speed clicks take effect. initWindow is overridden with the same full-width bottom
 * placement as the base class and runs again after the content view is set.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

public class AccelerateNoticeDialog extends BaseBottomDialog {

    private ImageView ivCloseNoticeHint;
    private TextView tvSpeedUpHint;

    /**
     * This constructor skips initView, so no content, listeners or notice text are set.
     */
    public AccelerateNoticeDialog(@NonNull Context context) {
        super(context);
    }

    public AccelerateNoticeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Runs after the base constructor, which has already called initWindow once before any
        // content existed.
        initView();
    }

    private void initView() {
        View inflate = LayoutInflater.from(activity).inflate(MResource.getIdByName
                (activity, "layout", "x7_speed_up_notice"), null);
        setContentView(inflate);

        ivCloseNoticeHint = (ImageView) getViewById("iv_close_notice_hint");
        ivCloseNoticeHint.setOnClickListener(this);
        tvSpeedUpHint = (TextView) getViewById("tv_speed_up_hint");
        String speedUpHint = SdkContextUtils.getSharedPrefs().getString("speed_notice", "");
        // With no saved text, the close icon is hidden too, so it cannot be used to dismiss this
        // dialog.
        if (StrUtilsSDK.isExitEmptyParameter(speedUpHint)){
            ivCloseNoticeHint.setVisibility(View.GONE);
            tvSpeedUpHint.setVisibility(View.GONE);
        }else{
            tvSpeedUpHint.setText(speedUpHint);
        }
        initWindow();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == ivCloseNoticeHint){
            dismiss();
        }
    }

    /**
     * 消失之后，不再继续提示了
     */
    @Override
    public void dismiss() {
        // commit writes synchronously, so the flag is already false when the next speed click
        // reads it.
        super.dismiss();
        SdkContextUtils.getSharedPrefs().edit().putBoolean("is_show_speed_notice",false).commit();
    }

    @Override
    public void initWindow() {

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = ScreenUtils.getScreenWidth();
        params.width = width;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);

    }
}
