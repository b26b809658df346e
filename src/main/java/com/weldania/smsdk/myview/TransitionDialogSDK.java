package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;

/**
 * Use: 通用提示dialog：标题、内容、取消和确定两个按钮。
 * 调用者通过getter修改文字，或直接给public的cancel/ensure设置点击监听；
 * 不设置监听时，确定走clickForSure()，取消直接关闭。
 */
public class TransitionDialogSDK extends BaseShowAndDissMisDialog {

    /**
     * Public so callers can replace the click listeners directly.
     */
    public TextView cancel;
    public TextView ensure;
    private TextView title;
    private TextView message;

    public TransitionDialogSDK(@NonNull Context context) {
        this(context, 0);
    }

    public TransitionDialogSDK(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        setContentView(MResource.getIdByName(activity, "layout", "x7_dialog_transition"));
        title = (TextView) getViewById("tv_transition_title");
        message = (TextView) getViewById("tv_transition_message");
        cancel = (TextView) getViewById("tv_transition_cancel");
        ensure = (TextView) getViewById("tv_transition_ensure");
        cancel.setOnClickListener(this);
        ensure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ensure) {
            clickForSure();
        } else if (v == cancel) {
            dismiss();
        }
    }

    /**
     * Default action of the ensure button when the caller sets no listener of its own.
     * Subclasses add their work and call super to close the dialog.
     */
    public void clickForSure() {
        dismiss();
    }

    public TextView getTitile() {
        return title;
    }

    public TextView getMessage() {
        return message;
    }

    public TextView getCancel() {
        return cancel;
    }

    public TextView getEnsure() {
        return ensure;
    }
}
