/*
 * Builds a wallet recharge screen where the user picks a preset amount tab or types a custom
 * amount, picks a payment channel and submits. initViews finds the views, shows the balance and
 * gift balance from UserInfoHolder, builds the channel buttons and only then attaches listeners.
 * onClick routes taps, and the pay button runs submitRecharge, which validates the amount. That
 * leads to startPay, which checks the network and channel prerequisites, and then to createOrder,
 * which sends the request and hands the reply to PlatformManager. The canSubmit flag blocks repeat
 * submissions until a submission ends.
 */
package com.weldania.smsdk.fragment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ApkInstallUtils;
import com.weldania.smsdk.utils.ApkInstaller;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.NetworkUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;

public class PurseFragment1 extends BaseFragmentSDK implements View.OnClickListener {

    private EditText amountInput;
    private RadioGroup tabGroup;
    private RadioGroup payGroup;
    private RadioButton alipayButton;
    private RadioButton wxButton;
    private RadioButton unionPayButton;
    private TextView freeMoneyText;
    private TextView balanceText;
    private LinearLayout rechargeLayout;
    /**
     * Channel code sent with the order, one of "alipay", "wx" or "upacp". It stays "alipay" until
     * initPayOptions or the group listener changes it.
     */
    private String payType = "alipay";
    private Button payButton;
    /**
     * Cleared when a submission starts. It is set back when validation fails, a prerequisite
     * blocks payment, an exception is caught or the server replies, so taps in between are
     * ignored.
     */
    private boolean canSubmit = true;
    /**
     * True after the amount field is tapped and false after a preset tab is tapped; it decides
     * whether submitRecharge reads the field or the selected tab.
     */
    private boolean customAmount = false;
    private String amount;
    private TextView selectedTab;

    @Override
    public void initViews() {
        this.rechargeLayout = (LinearLayout)this.findViewByName("chongzhi_ll1");
        this.amountInput = (EditText) this.findViewByName("ed_purse_num");
        this.initTabs();
        this.payGroup = (RadioGroup) this.findViewByName("rg_purse_pay");
        this.initPayOptions();
        this.payButton = (Button) this.findViewByName("btn_to_pay");
        this.freeMoneyText = (TextView) this.findViewByName("tv_money_for_free");
        this.balanceText = (TextView) this.findViewByName("tv_purse_balance");
        // The balance and gift balance are read once here, so they show the values held in
        // UserInfoHolder when the views are built.
        this.balanceText.setText(UserInfoHolder.userInfo.member_data.virtual_money);
        // Joins the localized label with the gift amount rendered in orange through an HTML font
        // tag.
        this.freeMoneyText.setText(TextUtils.concat(getStringByName("x7_include_present"), Html.fromHtml("<font color='#ff9900'> " + UserInfoHolder.userInfo.member_data.give_virtual_money + "</font>")));
        this.setListeners();
    }
    private void initTabs(){
        // Only TextView children become amount tabs. The child at index 0 starts selected, and
        // selectedTab is set only if that child is a TextView.
        int childCount = this.rechargeLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.rechargeLayout.getChildAt(i);
            if(childAt instanceof TextView) {
                if (i == 0) {
                    this.selectedTab = (TextView) childAt;
                    this.selectedTab.setSelected(true);
                }
                childAt.setOnClickListener(this);
            }
        }
    }
    private void initPayOptions() {
        int options = 0;
        // One LayoutParams with a 10dp right margin is shared by every channel button added below.
        RadioGroup.LayoutParams options_params = new RadioGroup.LayoutParams(hostActivity, null);
        options_params.rightMargin = SdkContextUtils.dpToPx(10);

        // Alipay is offered only when its SDK class can be loaded; if it cannot, the catch logs
        // the error and skips the button.
        try {
            Class.forName("com.alipay.sdk.app.PayTask");
            this.alipayButton = new RadioButton(this.hostActivity);
            this.alipayButton.setButtonDrawable(MResource.getIdByName(hostActivity, "drawable", "x7_alipay_selection_selector_land"));
            // options counts the buttons added so far, so the buttons appear in the order Alipay,
            // WeChat, UnionPay, with absent channels left out.
            this.payGroup.addView(this.alipayButton, options++, options_params);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        try {
            // WeChat is offered only when the asset X7XJoffi.apk can be opened from the host's
            // assets. Opening and closing it just tests that it exists.
            this.hostActivity.getAssets().open("X7XJoffi.apk").close();
            this.wxButton = new RadioButton(this.hostActivity);
            this.wxButton.setButtonDrawable(MResource.getIdByName(hostActivity, "drawable", "x7_waxpay_selection_selector_land"));
            this.payGroup.addView(this.wxButton, options++, options_params);

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        try {
            // UnionPay is offered only when its SDK class can be loaded.
            Class.forName("com.unionpay.UPPayAssistEx");
            this.unionPayButton = new RadioButton(this.hostActivity);
            this.unionPayButton.setButtonDrawable(MResource.getIdByName(hostActivity, "drawable", "x7_uninpay_selection_selector_land"));
            this.payGroup.addView(this.unionPayButton, options++, options_params);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        // The first child is checked by default. The change listener is attached later in
        // setListeners, so payType is set here by hand. For example, with only WeChat and UnionPay
        // present, child 0 is the WeChat button and payType becomes "wx". If the group has no
        // children, nothing is checked and payType stays "alipay".
        RadioButton payOption = (RadioButton) this.payGroup.getChildAt(0);
        if (payOption != null) {
            payOption.setChecked(true);
            if (payOption == this.wxButton) {
                this.payType = "wx";
            } else if (payOption == this.unionPayButton) {
                this.payType = "upacp";
            }
        }


    }

    public void setListeners() {
        this.payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Maps the checked button back to its channel. A button that matches none of the three
            // leaves payType unchanged.
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                View radioButton = radioGroup.findViewById(i);
                if (radioButton == PurseFragment1.this.alipayButton) {
                    PurseFragment1.this.payType = "alipay";
                } else if (radioButton == PurseFragment1.this.wxButton) {
                    PurseFragment1.this.payType = "wx";
                } else if (radioButton == PurseFragment1.this.unionPayButton) {
                    PurseFragment1.this.payType = "upacp";
                }
            }
        });

        //充值金额
        this.amountInput.setOnClickListener(this);
        this.payButton.setOnClickListener(this);
    }

    @Override
    public View createView() {
        return View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "x7_fragment_purse_fragment1"), null);
    }


    public void onClick(View view) {
        // Branch order matters: Button and EditText are both TextViews, so the pay button and the
        // amount field must be matched before the generic TextView case that handles preset tabs.
        if(view == this.payButton){
            // The flag is cleared before submitRecharge runs, so a second tap during validation or
            // the network request does nothing.
            if (this.canSubmit) {
                this.canSubmit = false;
                this.submitRecharge();
            }
        }else if(view == amountInput){
            this.customAmount = true;
            selectedTab.setSelected(false);
        }else if(view instanceof TextView){
            // Choosing a preset clears the custom amount, hides the keyboard and moves the
            // selection highlight from the old tab to the tapped one.
            this.amountInput.setText(null);
            customAmount = false;
            this.hideKeyboard(SdkContextUtils.getAppContext(), amountInput);
            selectedTab.setSelected(false);
            view.setSelected(true);
            selectedTab = (TextView) view;
        }
    }
    private void hideKeyboard(Context context,View view){
        // Hides the soft keyboard by passing the given view's window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    private void submitRecharge() {
        try {
            // Custom amounts must be whole numbers from 1 to 9999. "50" passes, while "0" or
            // "10000" show the x7_right_money toast. "abc", or a value too big for an int, makes
            // parseInt throw, and the catch below logs it and re-enables submission.
            if (this.customAmount) {
                this.amount = this.amountInput.getText().toString().trim();
                if (StrUtilsSDK.isExitEmptyParameter(this.amount)) {
                    ToastUtils.show(this.hostActivity, this.getStringByName("x7_right_money"));
                    this.canSubmit = true;
                    return;
                }
                int amountConvert = Integer.parseInt(this.amount);
                if (amountConvert < 1 || amountConvert > 9999) {
                    ToastUtils.show(this.hostActivity, this.getStringByName("x7_right_money"));
                    this.canSubmit = true;
                    return;
                }

            } else {
                // Preset amounts are taken from the selected tab's label text as it stands, with
                // no range check.
                this.amount = selectedTab.getText().toString();
            }
            this.startPay(this.payType, this.amount);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            this.canSubmit = true;
        }
    }




    private void startPay(String payType, String amount) {
        // Checks payType together with the amount field, which submitRecharge has just set to the
        // same value as the parameter.
        if (StrUtilsSDK.isExitEmptyParameter(payType, this.amount)) {
            ToastUtils.show(this.hostActivity,getStringByName("x7_pay_hint"));
            canSubmit = true;
            return;
        }
        // With no network, the user gets a toast and can submit again.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(this.hostActivity,getStringByName("x7_no_net_hint"));
            canSubmit = true;
            return;
        }

        // WeChat needs three things: package com.weldania.x7xjoffi installed, no update required for
        // it, and com.tencent.mm installed. The first two failures prompt an install, and the last
        // one shows a toast.
        if ("wx".equals(payType)) {
            boolean wxTouristApkExist = ApkInstaller.isPackageInstalled("com.weldania.x7xjoffi");
            if (!wxTouristApkExist) {
                canSubmit = true;
                ApkInstallUtils.installApk(this.hostActivity);
                return;
            }
            boolean checkApkVersion = ApkInstallUtils.isNewerVersionAvailable();
            if (checkApkVersion) {
                canSubmit = true;
                ApkInstallUtils.installApk(this.hostActivity);
                return;
            }

            boolean wxInstalled = ApkInstaller.isPackageInstalled("com.tencent.mm");
            if (!wxInstalled) {
                canSubmit = true;
                ToastUtils.show(this.hostActivity, this.getStringByName("x7_pay_for_last_wx"));
                return;
            }
            // Every WeChat prerequisite has passed at this point. Alipay and UnionPay only show a
            // toast, and any other payType reaches createOrder with no toast.
            ToastUtils.show(this.hostActivity, getStringByName("x7_ready_for_wx_pay"));
        } else if ("alipay".equals(payType)) {
            ToastUtils.show(this.hostActivity, getStringByName("x7_ready_pay_for_alipay"));
        } else if ("upacp".equals(payType)) {
            ToastUtils.show(this.hostActivity, getStringByName("x7_ready_for_union_pay"));
        }
        // canSubmit stays false here until one of the request callbacks resets it.
        this.createOrder(payType, amount);
    }

    private void createOrder(final String payType, String amount) {
        // Sends the amount and channel through SdkApiRequests.officialPay, and both callbacks
        // re-enable the pay button.
        SdkApiRequests.getInstance().officialPay(this.hostActivity, new HttpRequestHelper(), amount, payType, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(e.toString());
                PurseFragment1.this.canSubmit = true;
                // Shows a fixed Chinese message that asks the user to retry after a network error.
                ToastUtils.show(PurseFragment1.this.hostActivity,"亲，网络异常，请重试");
            }

            @Override
            public void onSuccess(Call call, String data) {
                PurseFragment1.this.canSubmit = true;
                // The raw response body is passed unparsed to PlatformManager.handlePayData,
                // together with the host activity and the tag "CZ_OFFI".
                PlatformManager.getInstance().handlePayData(data, PurseFragment1.this.hostActivity, "CZ_OFFI");
            }
        });
    }
}
