/*
 * Shows an offline notice: a dialog with a title, a message and a confirm button, inflated from a
 * layout resolved by name through the activity. Each constructor casts the context to Activity,
 * then binds the three views, which the caller gets through getters to set text and the button's
 * click action.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;

public class X7sdkOffLineDialog extends Dialog {
    private Activity activity;
    private TextView title_tv,title_message;
    private Button ensure_btn;

    /**
     * Passes the cancelable flag and listener through to Dialog; cancel() is not overridden here,
     * so the back key closes the dialog when cancelable is true.
     */
    public X7sdkOffLineDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity = (Activity)context;
        initView();
    }

    public X7sdkOffLineDialog(Context context, int themeResId) {
        super(context, themeResId);
        activity =(Activity)context;
        initView();
    }

    public X7sdkOffLineDialog(Context context) {
        super(context);
        activity= (Activity)context;
        initView();
    }

    private void initView(){
        setContentView(MResource.getIdByName(activity,"layout","x7_sdk_dialog_offline_rl"));

        // Both the layout and the view ids are resolved through the activity, so they must come
        // from the same package's resources.
        title_tv= (TextView) findViewById(MResource.getIdByName(activity,"id","x7sdk_dialog_offline_title_tv"));

        title_message =(TextView) findViewById(MResource.getIdByName(activity,"id","x7sdk_dialog_offline_message_tv"));

        ensure_btn = (Button) findViewById(MResource.getIdByName(activity,"id","x7sdk_dialog_offline_ensure_btn"));
    }

    public TextView getTitle_tv(){
        return title_tv;
    }

    public TextView getTitle_message(){
        return title_message;
    }

    /**
     * The button has no handler from this class; the caller must add one, or tapping it does
     * nothing.
     */
    public Button getEnsure_btn(){
        return ensure_btn;
    }



}
