/*
 * Shows the wallet balance and gift balance from the cached member data, and its single button
 * asks the host to switch to the recharge view.
 */
package com.weldania.smsdk.fragment;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldania.smsdk.activity.PayActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.userdata.UserInfoHolder;

/**
 * desc：用户钱包
 */
public class  PurseBalanceFragment extends BaseFragmentSDK implements View.OnClickListener {

    private Button btnRecharge;
    private TextView  tvBalance, tvGiftBalance;

    @Override
    public void initViews() {

        tvBalance = (TextView) findViewByName("tv_purse_balance");//钱包余额
        tvBalance.setText(UserInfoHolder.userInfo.member_data.virtual_money);
        tvGiftBalance = (TextView) findViewByName("tv_money_for_free");
        // The gift amount is appended after the x7_include_present text in an orange font tag, and
        // the whole string is rendered as HTML.
        tvGiftBalance.setText(Html.fromHtml(getString(MResource.getIdByName(hostActivity, "string", "x7_include_present"))+"<font color='#ff9900'> "+UserInfoHolder.userInfo.member_data.give_virtual_money+"</font>"));

        //开始充值按钮
        btnRecharge = (Button) findViewByName("btn_to_recharge");
        btnRecharge.setOnClickListener(this);
    }

    @Override
    public View createView() {
        return View.inflate(hostActivity, MResource.getIdByName(hostActivity, "layout", "x7_purse_num"), null);
    }

    @Override
    public void onClick(View v) {
        // The host must be a PayActivitySDK or this cast throws; showPurse(1) switches it to the
        // recharge view.
        if (v == btnRecharge){//跳转到开始充值fragment
            ((PayActivitySDK) hostActivity).showPurse(1);//进入充值界面
        }
    }
}
