/*
 * A base dialog that keeps the owning Activity and guards show and dismiss. show only proceeds
 * when the dialog is hidden and the activity is set and not finishing. dismiss only runs while the
 * dialog is showing. getViewById and getStringResource look up resources by name against that
 * activity.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.weldania.smsdk.app.MResource;

/**
 * Use: 基类dialog    所有dialog尽量继承此dialog
 */

public class BaseShowAndDissMisDialog extends Dialog implements View.OnClickListener {


    /**
     * Set only through the themed constructors. The protected cancelable constructor leaves it
     * null, in which case show does nothing.
     */
    protected Activity activity;
    private int themeStyle;

    public BaseShowAndDissMisDialog(@NonNull Context context) {
        this(context,0);
    }

    public BaseShowAndDissMisDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.themeStyle = themeResId;
        initContext(context);
    }


    private void initContext(Context context) {
        // The cast throws ClassCastException when the context is not an Activity, so callers must
        // pass one.
        activity = (Activity) context;
    }


    protected BaseShowAndDissMisDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    public void show() {
        /**
         * 1.Dialog对象不为空 2.没有正在显示
         * 3.activity不为空且未关闭       因为有时候dialog弹出的时间很晚，可能activity已经被销毁了
         */
        if (this != null && !isShowing() && activity != null) {
            // A finishing activity is skipped, since its window may already be going away by the
            // time a late dialog is shown.
            if ( !activity.isFinishing()) {
                super.show();
            }
        }
    }

    @Override
    public void dismiss() {
        /**
         * 1.Dialog对象不为空 2.正在显示
         *
         */
        if (this != null && isShowing()) {
            // Dismissing only while showing makes repeated calls no-ops.
            super.dismiss();
        }

    }

    protected View getViewById(String name) {
        // Searches this dialog's content, so call it only after setContentView.
        return findViewById(MResource.getIdByName(activity, "id", name));
    }

    @Override
    public void onClick(View v) {

    }

    protected int getStringResource(String name) {
        return MResource.getIdByName(activity,"string",name);
    }
}
