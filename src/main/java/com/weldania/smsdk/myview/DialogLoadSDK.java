/*
 * A loading dialog that shows a message view and an image playing a frame animation. The animation
 * drawable is resolved by name against the application context and started as soon as the view is
 * built, so it is already running before the dialog is shown. getLoading_msg exposes the message
 * view so callers can change its text.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.SdkContextUtils;

/**
 * 加载中dialog
 */
public class DialogLoadSDK extends BaseShowAndDissMisDialog {
    /**
     * Holds the same Activity as the inherited protected field. Unlike that field, it is also set
     * by the cancelable constructor, which the base class leaves without one.
     */
    private Activity activity;
    public TextView title;
    public TextView message;
    public Button ensure;
    public Button cancel;
    public View view;
    private TextView loading_msg;

    public DialogLoadSDK(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity = (Activity) context;
        this.initView();
    }

    public DialogLoadSDK(Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
        this.initView();
    }

    public DialogLoadSDK(Context context) {
        this(context, 0);
    }

    public void initView() {
        // Lookups use this class's own activity field, so they work from every constructor.
        setContentView(MResource.getIdByName(this.activity, "layout", "x7_dialogload"));
        loading_msg = (TextView) findViewById(MResource.getIdByName(activity, "id", "tips_loading_msg"));
        ImageView imageView = (ImageView) findViewById(MResource.getIdByName(activity, "id", "iv_load"));
        animationDrawable(imageView);
    }

    public void animationDrawable(ImageView imageView) {
        Context appContext = SdkContextUtils.getAppContext();
        int xiaoHaoLoadingDrawableId = MResource.getIdByName(appContext, "drawable", "x7_common_loading");
        imageView.setImageResource(xiaoHaoLoadingDrawableId);
        // The cast requires the named drawable to be an AnimationDrawable; any other drawable type
        // throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    public TextView getLoading_msg() {
        return loading_msg;
    }
}
