/*
 * An abstract two-button confirmation dialog. Subclasses supply sureClick and cancelClick, and
 * either button runs its callback and then dismisses. setDataForDialog fills the title and
 * message, and replaces the default 确定/取消 labels only when non-empty text is given.
 * setSingelButton hides the cancel button.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.StrUtilsSDK;

/**
 * Use: 带有两个按钮的dialog弹窗
 */

public abstract class DialogFor2Button extends BaseShowAndDissMisDialog implements View.OnClickListener {


    private TextView tvSwitchAccountTitle;
    private TextView tvSwitchAccountHint;
    private Button btnSure;
    private Button btnCancel;
    protected Context context;
    private String guid;

    public DialogFor2Button(@NonNull Context context) {
        this(context,0);
    }

    public DialogFor2Button(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Holds the same Activity as the inherited activity field, typed as Context for the
        // resource lookups below.
        this.context = (Activity) context;
        initView();
    }


    private void initView() {
        // The content view must be set first, because the findViewById calls below search it.
        setContentView(MResource.getIdByName(context,"layout","x7_small_account_dialog"));
        tvSwitchAccountHint = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_switch_account_hint"));
        btnSure = (Button) findViewById(MResource.getIdByName(context, "id", "btn_sure_for_switch_account"));
        btnCancel = (Button) findViewById(MResource.getIdByName(context, "id", "btn_cancel_for_switch_account"));
        tvSwitchAccountTitle = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_switch_account_title"));


        btnSure.setText("确定");
        btnCancel.setText("取消");
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnSure) {
            // The callback runs before the dialog closes; if it throws, dismiss is not reached.
            sureClick();
            dismiss();
        } else if (view == btnCancel) {
            cancelClick();
            dismiss();
        }

    }

    public abstract void sureClick();

    public abstract void cancelClick();

    public void setDataForDialog(@NonNull String title, @NonNull String content,
                                 @Nullable String sure, @Nullable String cancel) {
        tvSwitchAccountTitle.setText(title);
        tvSwitchAccountHint.setText(content);

        // A null or empty label, as judged by StrUtilsSDK, keeps the current text, so passing null
        // keeps the default.
        if (!StrUtilsSDK.isExitEmptyParameter(sure)) {
            btnSure.setText(sure);
        }
        if (!StrUtilsSDK.isExitEmptyParameter(cancel)) {
            btnCancel.setText(cancel);
        }

    }

    /**
     * 调整为单个按钮显示
     */
    public void setSingelButton() {
        // Only hides the button; its click listener stays attached.
        btnCancel.setVisibility(View.GONE);
    }

    /**
     * Returns the live button, so changes made to it show in this dialog.
     */
    public Button getBtnCancel() {
        return btnCancel;
    }
}
