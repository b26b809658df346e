/*
 * Single-button dialog built from the over-limit layout; constructing it also shows it, and its
 * button runs switchAccount.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.weldania.smsdk.app.MResource;

public class LoginOverLimitDialog extends BaseShowAndDissMisDialog
        implements View.OnClickListener{
    private Context context;
    private Button btnSwitchAccount;

    public LoginOverLimitDialog(@NonNull Context context) {
        this(context,0);
    }
    public LoginOverLimitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setContentView(MResource.getIdByName(context,"layout","x7_dialog_over_limit"));
        btnSwitchAccount = (Button)findViewById(MResource.getIdByName(context,"id","btn_switch_account"));
        btnSwitchAccount.setOnClickListener(this);
        // Because show runs inside the constructor, callers get a dialog that is already visible
        // and need not call show themselves.
        show();
    }

    @Override
    public void onClick(View v) {
        if(v == btnSwitchAccount){
            switchAccount();
        }
    }

    /**
     * Subclasses can override this to act on the button; the default only dismisses.
     */
    protected  void  switchAccount(){
        dismiss();
    }


}
