/*
 * A single-button notice. The constructor inflates the layout and points the public iKnow view at
 * this dialog's onClick, which dismisses it. A caller that gives iKnow its own click listener
 * replaces that wiring, and then the dialog closes only if that listener dismisses it.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;

/**
 * Use: 支付密码清除成功的提示dialog，只有一个“我知道了”按钮（public iKnow），
 * 调用者可替换它的点击监听。
 */
public class PsdClearSuccessDialog extends BaseShowAndDissMisDialog {

    public TextView iKnow;

    public PsdClearSuccessDialog(@NonNull Context context) {
        this(context, 0);
    }

    public PsdClearSuccessDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        setContentView(MResource.getIdByName(activity, "layout", "x7_dialog_psd_clear_success"));
        iKnow = (TextView) getViewById("tv_psd_clear_know");
        iKnow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iKnow) {
            dismiss();
        }
    }
}
