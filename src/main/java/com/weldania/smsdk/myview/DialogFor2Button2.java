/*
 * An abstract dialog for naming a new account. It shows a title, a text field with a clear button
 * bound through ClearTextHelper, and confirm and cancel buttons wired to subclass callbacks.
 * Unlike the plain two-button dialog, confirm does not dismiss, so the subclass decides when to
 * close after checking the entered text. Cancel runs cancelClick and then dismisses. In portrait
 * orientation the soft keyboard is requested half a second after construction.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.ClearTextHelper;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Use: 带有两个按钮的dialog弹窗  可显示输入框
 */

public abstract class DialogFor2Button2 extends BaseShowAndDissMisDialog implements View.OnClickListener {


    private TextView tvSwitchAccountTitle;
    /**
     * Public; the entered name is read from this field directly.
     */
    public EditText edAddAccount;
    private Button btnSure;
    private Button btnCancel;
    protected Context context;
    private LinearLayout ll_account_name;


    public DialogFor2Button2(@NonNull Context context) {
        this(context,0);
    }

    public DialogFor2Button2(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = (Activity) context;
        initView();
    }

    private void initView() {


        setContentView(MResource.getIdByName(context,"layout","x7_activity_create_smallhao_sdk"));
        tvSwitchAccountTitle = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_add_account_word"));
        ll_account_name = (LinearLayout) findViewById(MResource.getIdByName(context, "id", "ll_account_name"));
        // getViewById resolves against the inherited activity, which the base constructor has
        // already set.
        edAddAccount = (EditText) getViewById("et_add_account_name");
        ImageView ivDelete = (ImageView) getViewById("iv_delete_new_account");
        ClearTextHelper.bindClearButton(edAddAccount,ivDelete);
        btnSure = (Button) findViewById(MResource.getIdByName(context, "id", "btn_add_account"));
        btnCancel = (Button) findViewById(MResource.getIdByName(context, "id", "btn_cancel"));

        btnSure.setText("确定");
        btnCancel.setText("取消");
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Only the exact string "portrait" requests the keyboard; any other returned value skips
        // it.
        String s = ScreenUtils.getScreenOrientation(context);
        if ("portrait".equals(s)) {
            shouRuanJianPan();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnSure) {
            // No dismiss here; the dialog stays open until the subclass closes it.
            sureClick();
        } else if (view == btnCancel) {
            cancelClick();
            dismiss();
        }
    }

    public abstract void sureClick();

    public abstract void cancelClick();

    public void setDataForDialog(@NonNull String title,
                                 @Nullable String sure, @Nullable String cancel) {
        tvSwitchAccountTitle.setText(title);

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
        btnCancel.setVisibility(View.GONE);
    }

    /**
     * 手动弹出软件盘
     */
    private void shouRuanJianPan() {
        // The request runs once, 500 ms later, on the Timer's own background thread rather than
        // the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager systemService = (InputMethodManager) edAddAccount.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.showSoftInput(edAddAccount, 0);
                // Cancelling after the single task lets the Timer's thread end instead of
                // lingering.
                timer.cancel();
            }
        },500);
    }

}
