/*
 * An abstract single-button message dialog. The subclass supplies sureClick, which runs before the
 * dialog dismisses. setDataForDialog sets the title and a CharSequence message, and replaces the
 * default 确定 label when a non-empty one is given.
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
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Use: 一个按钮的弹窗
 */

public abstract class DialogForOneButton extends BaseShowAndDissMisDialog implements View.OnClickListener {


    private TextView x7_dialog_content;
    private String content;
    private TextView tvSwitchAccountTitle;
    public EditText edAddAccount;
    private TextView tvSwitchAccountHint;
    private Button btnSure;
    private Button btnCancel;
    protected Context context;


    public DialogForOneButton(@NonNull Context context) {
        this(context,0);
    }

    public DialogForOneButton(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = (Activity) context;
        initView();

    }

    private void initView() {
        setContentView(MResource.getIdByName(context,"layout","x7_dialog_one_button"));

        tvSwitchAccountTitle = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_switch_account_title"));
        tvSwitchAccountHint = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_switch_account_hint"));
        btnSure = (Button) findViewById(MResource.getIdByName(context, "id", "btn_add_account"));

        btnSure.setText("确定");
        btnSure.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view == btnSure) {
            // If sureClick throws, dismiss is not reached.
            sureClick();
            dismiss();
        }

    }

    public abstract void sureClick();

    /**
     * content is a CharSequence, so styled text with spans passes through to the TextView
     * unchanged.
     */
    public void setDataForDialog(@NonNull String title, @NonNull CharSequence content,
                                 @Nullable String sure) {
        tvSwitchAccountTitle.setText(title);
        tvSwitchAccountHint.setText(content);

        // A null or empty label, as judged by StrUtilsSDK, keeps the default text.
        if (!StrUtilsSDK.isExitEmptyParameter(sure)) {
            btnSure.setText(sure);
        }

        if (!StrUtilsSDK.isExitEmptyParameter(sure)) {
            tvSwitchAccountHint.setText(content);
        }

    }

    public void setGoneSmallAccountNote(){

    }

    /**
     * 手动弹出软件盘
     */
    private void shouRuanJianPan() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager systemService = (InputMethodManager) edAddAccount.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.showSoftInput(edAddAccount, 0);
            }
        },500);
    }
}
