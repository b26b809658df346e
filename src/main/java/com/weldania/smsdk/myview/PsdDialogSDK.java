/*
 * A password-entry dialog built in the constructor from the x7_dialog_psd layout, with each view
 * looked up by its id name and kept in a field. Cancel is wired to onClick here, which dismisses
 * the dialog. The caller handles the rest: reading the typed text through getMessage(), and using
 * getTvPwFault() and clearPw() after a failed check.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;

/**
 * Use: 输入支付密码的dialog：标题、密码输入框、错误提示、取消和确定两个按钮。
 * 调用者给public的cancel/ensure设置点击监听，从getMessage()读取输入的密码。
 */
public class PsdDialogSDK extends BaseShowAndDissMisDialog {

    /**
     * Public so callers can replace the click listeners directly.
     */
    public TextView cancel;
    public TextView ensure;
    private TextView title;
    private EditText message;
    private TextView tvPwFault;

    public PsdDialogSDK(@NonNull Context context) {
        this(context, 0);
    }

    public PsdDialogSDK(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        setContentView(MResource.getIdByName(activity, "layout", "x7_dialog_psd"));
        title = (TextView) getViewById("tv_psd_title");
        message = (EditText) getViewById("et_psd_input");
        tvPwFault = (TextView) getViewById("tv_psd_fault");
        cancel = (TextView) getViewById("tv_psd_cancel");
        ensure = (TextView) getViewById("tv_psd_ensure");
        // Ensure gets no listener here, so clicking it does nothing until the caller attaches one.
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cancel) {
            dismiss();
        }
    }

    public TextView getTitile() {
        return title;
    }

    /**
     * The password input field.
     */
    public EditText getMessage() {
        return message;
    }

    public TextView getCancel() {
        return cancel;
    }

    public TextView getEnsure() {
        return ensure;
    }

    /**
     * The error line under the input, hidden until the caller shows a server message in it.
     */
    public TextView getTvPwFault() {
        return tvPwFault;
    }

    /**
     * 清空已输入的密码
     */
    public void clearPw() {
        // Only the input is emptied. tvPwFault keeps whatever text and visibility the caller last
        // gave it.
        message.setText("");
    }
}
