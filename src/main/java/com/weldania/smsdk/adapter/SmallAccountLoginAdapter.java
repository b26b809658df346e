/*
 * Binds rows of a sub-account login list with the account name and a last-logon marker, shown for
 * "1" and hidden for "-1"; other values leave the recycled row's marker as it was.
 */
package com.weldania.smsdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.bean.Smallaccount;
import com.weldania.smsdk.myview.SwitchSmallAccountDialog;
import com.weldania.smsdk.utils.LoginFlow;

/**
 * 小号登录列表适配器
 */
public class SmallAccountLoginAdapter extends ItemListAdapter<Smallaccount> {
    private SwitchSmallAccountDialog switchDialog;
    private LoginFlow accountHelper;
    private String currentName;

    private int loginCount;
    private Activity activity;

    public SmallAccountLoginAdapter(Activity activity, int layout) {
        super(activity, layout);
        this.activity = activity;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, final Smallaccount item, final int position) {
        TextView smallAccountLoginName = (TextView) viewHolder.findView("tv_small_account_login_name");
        TextView isLastLogon = (TextView) viewHolder.findView("tv_is_last_logon");

        smallAccountLoginName.setText(item.smallaccount_name);

        // A new LoginFlow for the activity is built on every bind and replaces the previous one in
        // accountHelper.
        accountHelper = new LoginFlow(activity);

        //是否是最后登录的小号
        //1： 是
        //-1：否
        String is_last_logon = item.is_last_logon;
        if ("1".equals(is_last_logon)) {
            isLastLogon.setVisibility(View.VISIBLE);
        } else if ("-1".equals(is_last_logon)) {
            isLastLogon.setVisibility(View.GONE);
        }
    }
}
