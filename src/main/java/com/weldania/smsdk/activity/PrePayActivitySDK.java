/*
 * Runs the checkout screen for an in-game purchase. It shows the item, coupon, discount, rebate
 * and balance from a JSON pay-data payload, lets the user pick a pay channel, and submits the
 * order. initData parses the intent extra into payData, and initViews renders it and builds the
 * channel buttons; renderPayInfo also sets discType, which dispatchPayByType later uses to choose
 * a password-checked balance payment (PasswordPayTask) or a channel order (PursePayTask or
 * payByChannelSdk). The payEnabled flag stops repeated taps: it is cleared when a payment starts
 * and set back on the paths that end or hand off a request. onActivityResult brings back refreshed
 * pay data, a chosen sub-channel card or a reset, and notifyPayListener later reports cancel or
 * success to the listener that PlatformManager holds.
 */
package com.weldania.smsdk.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.weldania.smsdk.ApiKeys;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.SMPayListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.HWPayWayBean;
import com.weldania.smsdk.bean.MyCardBean;
import com.weldania.smsdk.bean.PayDataBean;
import com.weldania.smsdk.bean.PayInfo;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.DialogLoadSDK;
import com.weldania.smsdk.myview.PsdDialogSDK;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.ApkInstallUtils;
import com.weldania.smsdk.utils.ApkInstaller;
import com.weldania.smsdk.utils.AssetHelper;
import com.weldania.smsdk.utils.DialogUtil;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.JsonUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.PayWayButtonBuilder;
import com.weldania.smsdk.utils.PriceFormatter;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Extends X7BaseAct2SDK, which supplies the helpers called here without a receiver, such as
 * findViewByName, getStringByName, prefs and finishActivity, along with the lifecycle hooks these
 * overrides fill in.
 */
public class PrePayActivitySDK extends X7BaseAct2SDK {


    /**
     * Request code for the sub-channel picker started from onPayChannelChecked; onActivityResult
     * reads the picked card from the "channelData" extra under this code.
     */
    private static final int REQUEST_CHANNEL = 3;
    private RadioGroup payChannelGroup;
    private TextView customerServiceText;
    /**
     * Popup-mode radio that was last picked; its selected state is set apart from its checked
     * state, so the highlight can outlive a clearCheck or the uncheck done before the sub-channel
     * picker opens.
     */
    private RadioButton selectedRadio;
    /**
     * Server channel list; selectChannelFromIndex reads it by the checked button's child index, so
     * its order must match the buttons PayWayButtonBuilder added, and handlePayData keeps it while
     * a channel is selected.
     */
    private List<HWPayWayBean> channelList;
    private TextView buyToolsText,realPriceText,balanceText,toolPriceText,pingtaibiText,rebateLeftText,voucherText
            ,chooseMethodText,exchangeText,backText;
    private TextView rightButton;
    private String couponId,gameName;
    /**
     * Parsed from discount_return_price; it stays 0 when that field is empty, and a negative value
     * makes initData and renderPayInfo show a hint instead of a price.
     */
    private double discountReturn;
    private PayInfo payInfo;
    private PayDataBean payData;
    /**
     * "-1" means no channel is chosen, and onClick then passes null to the coupon page; local-mode
     * buttons carry the tags "1", "2" and "3", and popup mode takes the value from the server
     * channel or card.
     */
    private String payWay="-1";
    /**
     * Set to 1 to 4 by renderPayInfo from discount_type and onlyConsumption; it stays 0 until
     * then, and dispatchPayByType rejects 0 through its default branch.
     */
    private int discType;
    private boolean landscape=false;
    private Button payButton;
    /**
     * Child index of the checked channel button, -1 when none; startSelectedPay refuses to pay
     * while it is -1.
     */
    private   int checkedIndex=-1;
    /**
     * Fields copied from the chosen channel or card; buildPurseParams joins allAmount, channelFee
     * and realRechargeAmount, and showChannelPayView reads hasChannelFee and channelFee.
     */
    private String onlyConsumption,rechargeAmount,paymentType,allAmount,realRechargeAmount,channelFee,hasChannelFee;
    private MyCardBean myCard;
    private HWPayWayBean selectedChannel;
    private SMPayListener payListener;
    private static final int REQUEST_WRITE_STORAGE = 103;
    private DialogLoadSDK loadingDialog2;
    /**
     * payEnabled guards the pay entry point against repeat taps; payFinished is set once by
     * resetPaySelection and turns the exit report into success.
     */
    private boolean payEnabled =true,payFinished=false;
    @Override
    public String getLayoutName() {
        // Any value other than "-1" picks the purse layout, null included, since "-1".equals(null)
        // is false.
        if (!"-1".equals(onlyConsumption)){
            return "x7_activity_pre_pay_purse_sdk";
        }else {
            return "x7_activity_pre_pay_sdk";
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initViews() {
        super.initViews();
        Configuration configuration = getResources().getConfiguration();

        // Only the orientation at creation is read; it sets the button width in showChannelPopup.
        if (configuration.orientation== Configuration.ORIENTATION_LANDSCAPE){
            landscape=true;
        }

        payButton = (Button) findViewByName("btn_to_pay");

        customerServiceText = (TextView) findViewByName("tv_customer_service");
        buyToolsText = (TextView) findViewByName("tv_prepay_buy_tools");
        balanceText = (TextView) findViewByName("tv_prepay_balance");
        realPriceText = (TextView) findViewByName("tv_tools_real_price");
        toolPriceText = (TextView) findViewByName("tv_prepay_tool_price");
        pingtaibiText = (TextView) findViewByName("tv_prepay_pingtaibi");
        rebateLeftText = (TextView) findViewByName("tv_rebate_left");
        voucherText = (TextView) findViewByName("tv_voucher");
        payChannelGroup = (RadioGroup) findViewByName("rg_pay");
        chooseMethodText = (TextView) findViewByName("tv_choose_pay_method");
        exchangeText = (TextView) findViewByName("tv_xchanger");
        backText=(TextView) findViewByName("x7title_back");
        TextView centerText=(TextView) findViewByName("x7title_center");
        centerText.setText(getStringByName("x7_purse_recharge"));
        rightButton=(TextView) findViewByName("tv_right");
        rightButton.setText(getStringByName("x7_chat_customer"));
        // setCompoundDrawablesRelative needs API 17, so older devices show the customer-service
        // button as text only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Drawable drawable=getResources().getDrawable(MResource.getIdByName(this, "drawable", "x7_chat"));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightButton.setCompoundDrawablesRelative(drawable, null, null, null);
            rightButton.setCompoundDrawablePadding(SdkContextUtils.dpToPx(5));

        }
        // Price views are filled before the channel buttons are built, so showChannelPayView and
        // showBalancePayView can hide or show the radio group that the buttons go into.
        renderPayInfo();
        showPayChannels();
    }

    private void showPayChannels() {
        // saveInterState chooses buttons built from the server channel list over the three fixed
        // local buttons; the exchange-rate text stays hidden in local mode until a channel is
        // picked.
        if (PlatformManager.getInstance().saveInterState){
            showChannelPopup();
        }else{
            addPayChannelButtons();
            exchangeText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds up to three buttons, each only when its backing class or bundled asset exists; a
     * missing one throws, is logged and skipped, and j keeps later buttons contiguous, so with
     * only the asset and the third class present, tags "2" and "3" end up at indices 0 and 1.
     */
    private void addPayChannelButtons() {
        // handlePayData calls this again through showPayChannels, and this early return stops
        // duplicate buttons.
        if (payChannelGroup.getChildCount()>0)return;
        RadioButton rb1,rb2,rb3;

        int j=0;
        LayoutParams rbLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rbLp.weight=1;
        rbLp.gravity= Gravity.CENTER;
        rbLp.rightMargin=20;

        try {
            Class.forName("com.alipay.sdk.app.PayTask");
            rb1=new RadioButton(this);
            rb1.setButtonDrawable(MResource.getIdByName(this, "drawable", "x7_alipay_selection_selector_land"));
            payWay="1";
            checkedIndex=0;
            rb1.setTag("1");
            payChannelGroup.addView(rb1,j,rbLp);
            j++;
        } catch (Exception e) {
            LogUtils.logError(LogUtils.formatLog(e));
        }
        try {
            // Opening and closing the asset only tests that it exists; if it is missing, open
            // throws and this button is skipped.
            getAssets().open("X7XJoffi.apk").close();
            rb2=new RadioButton(this);
            rb2.setButtonDrawable(MResource.getIdByName(this, "drawable", "x7_waxpay_selection_selector_land"));
            rb2.setTag("2");
            payChannelGroup.addView(rb2,j,rbLp);
            j++;
        } catch (Exception e) {
            LogUtils.logError(LogUtils.formatLog(e));
        }

        try {
            Class.forName("com.unionpay.UPPayAssistEx");
            rb3=new RadioButton(this);
            rb3.setButtonDrawable(MResource.getIdByName(this, "drawable", "x7_uninpay_selection_selector_land"));
            rb3.setTag("3");
            payChannelGroup.addView(rb3,j,rbLp);

        } catch (Exception e) {
            LogUtils.logError(LogUtils.formatLog(e));
        }
        // The first child becomes the default and sets payWay from its tag; with no buttons, rb is
        // null and payWay and checkedIndex keep their values.
        RadioButton rb=(RadioButton) payChannelGroup.getChildAt(0);
        if (rb != null) {
            rb.setChecked(true);
            payWay=(String) rb.getTag();
            checkedIndex=0;
        }
    }

    private void showChannelPopup() {
        if (payChannelGroup.getChildCount()>0)return;
        // Width is half the screen less 32 dp in landscape, or the full width less 67 dp, capped
        // at 90% of display height; on a 2400x1080 landscape screen at density 2, 1200 - 64 = 1136
        // exceeds 972, so 972 is used.
        double height=getWindowManager().getDefaultDisplay().getHeight()*0.9;
        int btnWidth;
        if (landscape) {
            btnWidth = (ScreenUtils.getScreenWidth() / 2) - SdkContextUtils.dpToPx(16 * 2);
        } else {
            btnWidth = ScreenUtils.getScreenWidth() - SdkContextUtils.dpToPx(67);
        }
        if (btnWidth>height){
           btnWidth=(int) height;
        }
        PayWayButtonBuilder.getInstance().addPayWayButtons(this,channelList, payChannelGroup, btnWidth);
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        payButton.setOnClickListener(this);
        voucherText.setOnClickListener(this);
        backText.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Radio selection is routed to onPayChannelChecked, which in popup mode can start the
        // payment at once.
        payChannelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onPayChannelChecked(group,checkedId);
            }
        });
    }

    /**
     * In popup mode a channel whose has_channel_details is "1" opens the sub-channel picker and
     * waits for its result; any other channel copies its fields into the order fields and calls
     * refreshPayView, which starts paying right away if payEnabled allows. Local mode only records
     * the index and tag.
     */
    private void onPayChannelChecked(RadioGroup group, int checkedId) {
        RadioButton rb=(RadioButton) group.findViewById(checkedId);
        if (PlatformManager.getInstance().saveInterState){
            // clearCheck, called before the coupon page opens, reports id -1, which is ignored
            // here.
            if (checkedId==-1){
                return;
            }
            if (selectedRadio!=null&&selectedRadio!=rb){
                selectedRadio.setSelected(false);
            }
            exchangeText.setVisibility(View.VISIBLE);
            selectedRadio= rb;
            // A card left from an earlier sub-channel pick is dropped, so startSelectedPay does
            // not send this channel through payByChannelSdk.
            myCard=null;
            selectChannelFromIndex();
            if ("1".equals(selectedChannel.getHas_channel_details())){
                ActivityLauncher.getInstance().startSmallAccountForPay(this,payData.getRecharge_amount(),selectedChannel.getPay_way(),selectedChannel.getPayment_type(), REQUEST_CHANNEL);
                // checkedIndex is reset so a pay tap is refused until the picker returns a card
                // through onActivityResult.
                checkedIndex=-1;
                selectedRadio.setChecked(false);
                return;
            }
            rb.setSelected(true);
            payWay=selectedChannel.getPay_way();
            paymentType=selectedChannel.getPayment_type();
            allAmount=selectedChannel.getAll_amount();
            realRechargeAmount=selectedChannel.getReal_recharge_amount();
            channelFee=selectedChannel.getChannel_fee();
            hasChannelFee=selectedChannel.getHas_channel_fee();
            payData.setCurrency_name(selectedChannel.getCurrency_name());
            // The amount due may include a channel fee, so the price text is rebuilt from this
            // value and not from recharge_amount.
            payData.show_all_amount  = selectedChannel.getAll_amount();//应付金额,可能有渠道费用

            refreshPayView();
        }else {
            // Local mode keeps only the index and tag; the payment waits for a tap on the pay
            // button.
            readCheckedChannel();
            payWay = (String) rb.getTag();
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v==payButton){
            // Goes through startPayIfReady, so a second tap during a payment does nothing.
            startPayIfReady();
        }if (v==voucherText){
            // A label equal to the fixed literal means no coupon is available, and the coupon page
            // is not opened.
            if (voucherText.getText().equals("0张可用"))return;
            try {
                // The channel check and highlight are cleared before leaving, so returning pay
                // data needs a fresh channel choice.
                payChannelGroup.clearCheck();
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
            if (selectedRadio!=null){
                selectedRadio.setSelected(false);
            }
            ActivityLauncher.getInstance().startMoneyTicketDetail(this, 0, couponId,"PrePayActivitySDK","-1".equals(payWay)?null:payWay, paymentType);

        }else if (v==backText){
            // The page is finished first, and cancelLoginAndExit then reports cancel or success
            // through notifyPayListener.
            finishActivity(this);
            cancelLoginAndExit();
        }else if (v==rightButton){
            MarketJumper.getInstance().openMarket(this);
        }
    }

    /**
     * The flag is cleared before doPay; each pay path that ends or hands off a request sets it
     * back so the user can retry.
     */
    private void startPayIfReady() {
        if (payEnabled){
            payEnabled=false;
            doPay();
        }
    }

    /**
     * Payment info and listener come from PlatformManager, and the pay data from the
     * "xiaofeiPayData" extra. A negative discountReturn shows a hint and skips reading the game
     * name; otherwise names over 7 characters are cut, so "Dragon Saga" becomes "Dragon ...".
     * Parse or read errors are logged and shown in a toast instead of closing the page.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                payInfo = PlatformManager.getInstance().getPayInfo();
                payListener = PlatformManager.getInstance().getPayListener();
                String payData = intent.getStringExtra("xiaofeiPayData");
                parsePayData(payData);
                if (discountReturn<0){
                    ToastUtils.show(this,getStringByName("x7_voucher_price_hint"));
                }else {
                    gameName = PlatformManager.getInstance().getSubject();
                    if (!StrUtilsSDK.isExitEmptyParameter(gameName)&&gameName.length() > 7) {
                        gameName = gameName.substring(0, 7) + "...";
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(LogUtils.formatLog(e));
                ToastUtils.show(this,"PrePay没有获取到数据："+e);
            }
        }else {
            // Without an intent there is nothing to show, so the page closes.
            finishActivity(this);
        }
    }
    /**
     * Does nothing here; being protected, a subclass can override it.
     */
    protected void requestCountryByIp(String countryCode) {

    }

    /**
     * A last catch, so any exception from dispatch shows a toast instead of crashing the activity.
     */
    private void doPay() {
        try {
            dispatchPayByType();
        } catch (Exception e) {
            ToastUtils.show(this, "异常："+e);
            LogUtils.logError(LogUtils.formatLog(e));
        }

    }

    /**
     * discType 1 and 3 come from the channel layout and go to startSelectedPay; 2 and 4 come from
     * the purse layout and go to the password check. Other values and exceptions re-enable the pay
     * button.
     */
    private void dispatchPayByType() {
        try {
            switch (discType){
                case 1:
                    payDirectPlain();
                    break;
                case 2:
                    payByPasswordCheck();
                    break;
                case 3:
                    payDirect();
                    break;
                case 4:
                    payDirectWithReturn();
                    break;
                default:
                    ToastUtils.show(this, "支付失败:discType="+discType+"类型异常");
                    payEnabled =true;

            }
        } catch (Exception e) {
            ToastUtils.show(this, "PrePay异常："+e);
            payEnabled =true;
            LogUtils.logError(LogUtils.formatLog(e));
        }
    }

    /**
     * The four case methods are one-line delegates: 1 and 3 reach startSelectedPay, and 2 and 4
     * reach verifyPayPassword.
     */
    private void payDirectWithReturn() {
        payByPasswordCheck();
    }

    private void payDirect() {
        payDirectPlain();
    }

    private void payDirectPlain() {
        startSelectedPay();
    }

    private void payByPasswordCheck() {
        verifyPayPassword();
    }
    //判断用户是否有支付密码
    private void verifyPayPassword() {
        String has_pay_pwd= UserInfoHolder.getUserInfo().member_data.has_pay_pwd;
        LogUtils.logDebug("has_pay_pwd:" + has_pay_pwd);
        // With a pay password the dialog collects it, and the flag is reset at once because
        // confirming starts a new request of its own; without one, the payment goes ahead with an
        // empty password.
        if ("1".equals(has_pay_pwd)){
            showPayPasswordDialog();
            payEnabled =true;
        }else {
            payWithPassword("");
        }
    }

    /**
     * Each call builds a new HttpRequestHelper and hands a PasswordPayTask to TaskManager, so the
     * request is built and sent outside this method.
     */
    private void payWithPassword(String psd) {
        HttpRequestHelper requestHolder=new HttpRequestHelper();
        TaskManager.getInstance().execute(new PasswordPayTask(requestHolder, psd));
    }

    // 展示推荐图片，然后关闭当前页面
    private void showRecommendDialog(JSONObject resultJo) {
        // Reads the recommend id, image and extends data from the success response, then opens the
        // pay-result page and closes this one on the UI thread, since the network callback may run
        // on another thread.
        JSONObject imgData = resultJo.optJSONObject("recommend_image_data");
        final String a = imgData.optString("recommend_id");
        final String b = imgData.optString("recommend_image");
        final String c = imgData.optString("extends_data");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.getInstance().showPayResult(PrePayActivitySDK.this, a, b, c);
                finishActivity(PrePayActivitySDK.this);
            }
        });
    }

    /**
     * Builds the balance-payment request: account, coupon and game-order fields plus the password
     * go through getYHParamSortSign, and "url" is added after signing so it stays out of the
     * signature. The endpoint is payUrl plus ApiKeys.sessionKey, unlike buildPurseParams.
     */
    private Map<String, String> buildSignedPayParams(String psd) {
        String url = SdkConstants.payUrl + ApiKeys.sessionKey;
        // The guid comes from shared preferences and is "" when nothing is stored.
        String guid=prefs.getString(UrlAndConstanUtils.sPLG(), "");
        String appkey= PlatformManager.getInstance().getAppKey();
        String mid= UserInfoHolder.getUserInfo().member_data.mid;
        Map<String, String> map = new HashMap<>();
        map.put("appkey", appkey);
        map.put("coupon_game_price", payData.getCoupon_game_price());
        map.put("coupon_id", payData.getCoupon_item().getCoupon_id());
        map.put("mid", mid);
        map.put("guid", guid);
        map.put("pay_pwd", psd);
        map.put("extends_info_data", payInfo.getExtends_info_data());
        map.put("game_area", payInfo.getGame_area());
        map.put("game_level", payInfo.getGame_level());
        map.put("game_orderid", payInfo.getGame_orderid());
        map.put("game_price", payInfo.getGame_price());
        map.put("game_role_id", payInfo.getGame_role_id());
        map.put("game_role_name", payInfo.getGame_role_name());
        map.put("game_sign", payInfo.getGame_sign());
        map.put("notify_id", payInfo.getNotify_id());
        map.put("game_guid", payInfo.getGame_guid());
        map.put("subject", payInfo.getSubject());
        map = StrUtilsSDK.getYHParamSortSign(map);
        map.put("url", url);
        logPayParams(appkey, mid, guid);
        return map;
    }

    /**
     * The dialog cannot be cancelled by touch or back; Cancel only dismisses it, and payEnabled
     * was already reset by verifyPayPassword, so the user can tap pay again.
     */
    protected void showPayPasswordDialog() {
        final PsdDialogSDK dialog = new PsdDialogSDK(this, MResource.getIdByName(SdkContextUtils.getAppContext(), "style", "X7WhiteDialog"));
        dialog.getTitile().setText(getStringByName("x7_finish_pay"));
        dialog.getCancel().setText(getStringByName("x7_cancel"));
        dialog.getEnsure().setText(getStringByName("x7_affirm"));
        dialog.setCancelable(false);
        dialog.show();

        dialog.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The password is trimmed, and an empty result shows a hint without sending a
                // request.
                String psd = dialog.getMessage().getText().toString().trim();
                if (!StrUtilsSDK.isExitEmptyParameter(psd)) {
                    payWithPassword(psd);
                } else {
                    ToastUtils.show(PrePayActivitySDK.this, getStringByName("x7_pay_psd_empty_hint"));
                }
            }
        });
    }

    /**
     * Prints only when payInfo.debug is set; it is called by both parameter builders after
     * signing.
     */
    public void logPayParams(String appkey, String mid, String guid) {
        if (payInfo.debug) {
            System.out.println("appkey:"+appkey);
            System.out.println(payInfo.toString());
            System.out.println("mid:"+mid);
            System.out.println("guid:"+guid);
        }
    }
    /**
     * Request 0 with result mTD carries refreshed pay data; REQUEST_CHANNEL carries a sub-channel
     * card; 22 with result 23 marks the payment done. Anything else, including request 0 with
     * another result code, goes to handleUnionPayResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==0 && resultCode == UrlAndConstanUtils.mTD()){
            try {
                // Errors while reading or parsing the returned data, such as a bad discount
                // number, are logged, and the screen keeps its current state.
                String returnData=data.getExtras().getString(UrlAndConstanUtils.spX7SMTD());
                handlePayData(returnData);
            } catch (Exception e) {
                LogUtils.logError(LogUtils.formatLog(e));
            }
        }else if (requestCode==REQUEST_CHANNEL){
            // A cancelled picker returns no intent or no card, and the earlier selection stays
            // unchanged.
            if (data==null)return;
            myCard = data.getParcelableExtra("channelData");
            if (myCard == null) return;
            // Card values replace the channel's, so the payment_extends built later uses them; for
            // example 100, 3 and 97 become "100_3_97".
            allAmount = myCard.getAll_amount();
            realRechargeAmount = myCard.getReal_recharge_amount();
            channelFee = myCard.getChannel_fee();
            payWay = myCard.getPay_way();
            paymentType=myCard.getPayment_type();
            // selectedRadio was set in onPayChannelChecked before the picker opened; here its
            // highlight is restored.
            selectedRadio.setSelected(true);
            payData.setCurrency_name(myCard.getCurrency_name());
            payData.show_all_amount  = myCard.getShow_all_amount();//应付金额,可能有渠道费用
            hasChannelFee = myCard.getHas_channel_fee();
            // A card whose has_channel_details is "2" pays at once through payByChannelSdk without
            // refreshing the view.
            if ("2".equals(myCard.getHas_channel_details())){
                payByChannelSdk();
                return;
            }
            // The checked index is read again before refreshPayView, which then starts the payment
            // if payEnabled allows it.
            readCheckedChannel();

            refreshPayView();



        } else if (requestCode==22&&resultCode==23){
            // The selection is cleared and the channel view is shown again in its finished state,
            // where chooseMethodText stays hidden.
            resetPaySelection();
            showChannelPayView();
        } else {
            PlatformManager.getInstance().handleUnionPayResult(data);
        }
    }

    /**
     * Runs its body only once: it clears the chosen way and channel and sets payFinished, which
     * turns the exit report into success.
     */
    private void resetPaySelection() {
        if (!payFinished){
            payWay="";
            selectedChannel = null;
            payFinished=true;
        }
    }

    // 解析返回的支付数据，刷新界面，必要时直接发起支付
    private void handlePayData(String string) {
        // Replaces payData and renders it again. channelList is refreshed only while no channel is
        // selected, so the existing buttons keep matching their indices, and showPayChannels does
        // nothing once buttons exist.
        payData = JsonUtils.fromJson(string, PayDataBean.class);
        onlyConsumption =payData.getIs_only_consumption();
        parseDiscount();
        renderPayInfo();
        if (selectedChannel ==null){
            channelList = payData.getPay_channel_list();
        }
        showPayChannels();
        // onActivityResult runs on the UI thread, where runOnUiThread runs renderPayInfo at once,
        // so discType is set before startPayIfReady reads it.
        if (PlatformManager.getInstance().saveInterState){
            startPayIfReady();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void installWalletPlugin() {
        try {
            File apkFile=new File(Environment.getExternalStorageDirectory(), "X7XJoffi.apk");
            if (apkFile.exists() && !matchesBundledApk(apkFile)){
                copyAndInstallWalletPlugin();
            }else if (apkFile.exists()){
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                startActivity(intent);
            }else{
                Toast.makeText(this, getStringByName("x7_wx_write_permission"), Toast.LENGTH_LONG).show();
                SdkContextUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        copyAndInstallWalletPlugin();
                    }
                }, 1500);
            }
        }catch (Exception e){
            copyAndInstallWalletPlugin();
        }
    }

    /**
     * Compares the two streams byte by byte until the asset ends; a file that is shorter or longer
     * returns false, because at some point one read gives -1 and the other gives a byte. An
     * IOException also returns false, which makes installWalletPlugin copy again.
     */
    private boolean matchesBundledApk(File apkFile) {
        InputStream bundled = null;
        InputStream local = null;
        try {
            bundled = new BufferedInputStream(getAssets().open("X7XJoffi.apk"));
            local = new BufferedInputStream(new FileInputStream(apkFile));
            int b;
            do {
                b = bundled.read();
                if (b != local.read()) {
                    return false;
                }
            } while (b != -1);
            return true;
        } catch (IOException e) {
            LogUtils.logError(LogUtils.formatLog(e));
            return false;
        } finally {
            try {
                if (bundled != null) bundled.close();
                if (local != null) local.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Without write-storage permission it only requests it, and onRequestPermissionsResult
     * finishes the copy; with permission it copies the asset and installs it directly.
     */
    public void copyAndInstallWalletPlugin() {
        try {
            int checkWriteStoragePermission= ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(checkWriteStoragePermission!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
            }else{
                AssetHelper.getInstance().copyAndInstallApk(this, "X7XJoffi.apk", "X7XJoffi.apk");
            }
        } catch (Exception e) {
            LogUtils.logError(LogUtils.formatLog(e));
            ToastUtils.show(this,"异常2："+e.toString());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode==REQUEST_WRITE_STORAGE){
            // An empty result array, as from an interrupted request, and a denial both fall to the
            // hint branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //获取到了写存储权限，拷贝asset文件过去，并安装之
                AssetHelper.getInstance().copyAndInstallApk(this,"X7XJoffi.apk","X7XJoffi.apk");
            }else if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,getStringByName("x7_wx_write_permission_1"),Toast.LENGTH_LONG).show();
            }
        }else{
            // Other request codes go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key reports cancel through the listener and consumes the event; unlike
        // the title back button it does not look at payFinished.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                PlatformManager.getInstance().getPayListener().onPayCancell("用户点击了手机的物理返回键，取消了支付");
                finishActivity(this);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * A null payload leaves payData null and returns; parse errors, a non-numeric discount among
     * them, are logged and not thrown to initData.
     */
    private void parsePayData(String extra){
        try {
            payData  = JsonUtils.fromJson(extra, PayDataBean.class);
            if (payData==null)return;
            onlyConsumption = payData.getIs_only_consumption();
            parseDiscount();
            channelList = payData.getPay_channel_list();
            rechargeAmount=payData.getRecharge_amount();
        } catch (Exception e) {
            LogUtils.logError(LogUtils.formatLog(e));
        }

    }

    /**
     * Only a non-empty price is parsed, so "12.5" gives 12.5 and an empty one keeps the old value;
     * a non-numeric string throws NumberFormatException to the caller.
     */
    private void parseDiscount() {
        String dr=payData.getDiscount_return_price();
        if (!StrUtilsSDK.isExitEmptyParameter(dr)){
            discountReturn = Double.parseDouble(dr);
        }
    }

    /**
     * Fills the price views on the UI thread and picks discType from discount_type and
     * onlyConsumption: type "1" gives 1 (channel) or 2 (purse), type "2" gives 3 or 4. Any other
     * discount_type leaves discType and those views unchanged.
     */
    private void renderPayInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buyToolsText.setText(""+gameName+"( "+getStringByName("x7_price_1")+payInfo.getGame_price()+getStringByName("x7_pay_unit")+")");//道具
                // A coupon id of "-1" means no coupon is applied, so the label shows the available
                // count instead of a deduction.
                couponId = payData.getCoupon_item().getCoupon_id();//代金券
                if ("-1".equals(couponId)) {
                    voucherText.setText(payData.getCoupon_count() + getStringByName("x7_voucher_hint"));
                } else {
                    voucherText.setText("-" + payData.getCoupon_item().getCoupon_price()+getStringByName("x7_pay_unit"));
                }

                String discount_type=payData.getGame_discount_item().getDiscount_type();
                //1--只折扣,无返币
                if ("1".equals(discount_type)){
                    setDiscountVisible(false);
                    if (discountReturn<0){
                        ToastUtils.show(PrePayActivitySDK.this, getStringByName("x7_pay_price_limit"));
                        // Returning here skips setting discType and the balance text, so discType
                        // stays 0 and a later pay tap hits the type-error branch.
                        return;
                    }
                    String discount=payData.getGame_discount_item().getDiscount();
                    // A discount of 10 in any of these spellings means no discount and the label
                    // is left out; "8.5" gives the price followed by "(8.5" and the discount
                    // label.
                    if ("10.0".equals(discount)||"10.00".equals(discount)||"10".equals(discount)){
                        toolPriceText.setText(discountReturn+getStringByName("x7_pay_unit"));//折扣之后的价格
                    }else {
                        toolPriceText.setText(discountReturn + getStringByName("x7_pay_unit") + " (" + discount + getStringByName("x7_discount") + ")");//折扣之后的价格
                    }
                    if ("-1".equals(onlyConsumption)){
                        showChannelPayView();
                        discType = 1;
                    }else {
                        showBalancePayView();
                        discType = 2;
                    }
                    //2--折扣&返币
                }else if ("2".equals(discount_type)){
                    setDiscountVisible(true);
                    toolPriceText.setText(payData.getCoupon_game_price());
                    pingtaibiText.setText(payData.getReturn_money()+getStringByName("x7_pay_return_hint"));
                    if ("-1".equals(onlyConsumption)){
                        showChannelPayView();
                        discType = 3;
                    }else {
                        showBalancePayView();
                        discType = 4;
                    }
                }
                // Reached by both discount types, unless the negative-price return above was
                // taken.
                balanceText.setVisibility(View.VISIBLE);
                balanceText.setText(""+payData.getAmount()+getStringByName("x7_pay_unit"));
                exchangeText.setText(payData.getExchange_rate_string());
            }
        });
    }

    private void setDiscountVisible(boolean b) {
        if (b){
            pingtaibiText.setVisibility(View.VISIBLE);
            rebateLeftText.setVisibility(View.VISIBLE);
        }else {
            pingtaibiText.setVisibility(View.GONE);
            rebateLeftText.setVisibility(View.GONE);
        }
    }

    /**
     * The purse layout pays from the balance, so the channel group and its labels are hidden and
     * the button shows discountReturn.
     */
    private void showBalancePayView(){
        payButton.setVisibility(View.VISIBLE);
        realPriceText.setText(Html.fromHtml(getStringByName("x7_pay_from_purse")));
        payButton.setText(Html.fromHtml(getStringByName("x7_pay_for_purse_html")+"  "+discountReturn+getStringByName("x7_rmb")+" </font>"));
        payChannelGroup.setVisibility(View.GONE);
        chooseMethodText.setVisibility(View.GONE);
        customerServiceText.setVisibility(View.GONE);

    }
    /**
     * Popup mode shows the amount due and currency, and the fee line only when hasChannelFee is
     * "1" and channelFee is not empty; it hides the pay button because picking a channel starts
     * the payment. Local mode shows recharge_amount with a fixed yuan suffix.
     */
    private void showChannelPayView(){
        String p0;
        if (PlatformManager.getInstance().saveInterState){
            if ("1".equals(hasChannelFee)&&!StrUtilsSDK.isExitEmptyParameter(channelFee)) {
                p0 = PriceFormatter.getInstance().formatPrice(payData.show_all_amount,"#ff0000")
                        + "<small><font color='#666666'>"+payData.getCurrency_name()+"<br></br>"+getStringByName("x7_pay_for_channel")+"</font></small>"
                        + "<font color='#ff9900'><small>" + channelFee + "</small></font>";
                realPriceText.setText(Html.fromHtml("<font color='#333333'>"+getStringByName("x7_need_pay")+"</font>"+p0));
            }else{
                realPriceText.setText(Html.fromHtml("<font color='#333333'>"+getStringByName("x7_need_pay")+"</font>"
                        + PriceFormatter.getInstance().formatPrice(payData.show_all_amount,"#ff0000")+"<small><font color='#666666'>"+payData.getCurrency_name()+"</small></font>"));
            }

            String morePayWay=getStringByName("x7_more_pay_way");
            customerServiceText.setText(morePayWay);
            payButton.setVisibility(View.GONE);
            customerServiceText.setVisibility(View.VISIBLE);
        }else {
            realPriceText.setText(""+payData.getRecharge_amount()+"元");
        }
        payButton.setText(getStringByName("x7_to_pay"));
        payChannelGroup.setVisibility(View.VISIBLE);
        // Once payFinished is set, the choose-method label stays hidden.
        if (!payFinished){
            chooseMethodText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the balance payment: it builds signed parameters, names the fields to encrypt (pay_pwd
     * among them), prints the keys with the password masked, and re-enables the button before
     * sending. An errorno of 0 opens the recommend page and closes this one; otherwise the
     * server's errormsg is shown.
     */
    class PasswordPayTask implements Runnable {

        private HttpRequestHelper requestHolder;
        private String payPassword;

        public PasswordPayTask(HttpRequestHelper requestHolder, String payPassword) {
            this.requestHolder = requestHolder;
            this.payPassword=payPassword;
        }

        @Override
        public void run() {
            try {
                List<String> encryptionFields = new LinkedList<>();
                Map<String, String> params = buildSignedPayParams(payPassword);
                encryptionFields.add("extends_info_data");
                encryptionFields.add("game_level");
                encryptionFields.add("game_role_id");
                encryptionFields.add("game_role_name");
                encryptionFields.add("game_guid");
                encryptionFields.add("pay_pwd");
                Set<String> mapKey1 = params.keySet();
                for (String key : mapKey1) {
                    System.out.println("上传到服务器的mapKey11=" + key + ";value=" + ("pay_pwd".equals(key) ? "***" : params.get(key)));
                }
                // Set before the response arrives, so a network failure leaves the button usable.
                payEnabled =true;
                requestHolder.requestWithWhitelist(this,PrePayActivitySDK.this,true,params,encryptionFields,new OkhttpCallBackListener() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ToastUtils.show(PrePayActivitySDK.this, "访问网络异常：" + e);
                    }

                    @Override
                    public void onSuccess(Call call, String respone) {
                        try {
                            JSONObject resultJo=new JSONObject(respone);
                            LogUtils.logInfo("折扣钱够：" + resultJo.toString());
                            int errno=resultJo.getInt("errorno");
                            if (errno==0){
                                showRecommendDialog(resultJo);
                            }else {
                                String errormsg=resultJo.getString("errormsg");
                                ToastUtils.show(PrePayActivitySDK.this, errormsg);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(LogUtils.formatLog(e));
                            ToastUtils.show(PrePayActivitySDK.this,"异常03："+e);
                        }
                    }
                });
            } catch (Exception e) {
                ToastUtils.show(PrePayActivitySDK.this,"异常04："+e);
                LogUtils.logError(LogUtils.formatLog(e));
            }

        }
    }
    /**
     * Builds the channel-order request: amount, pay_way and the couponId field plus the same game
     * and account fields, signed by getYHParamSortSign, with "url" added after signing. For
     * pay_way "4" or "5" it adds the saved "area_code", or "886" when none is stored, and
     * payment_extends such as "100_3_97"; payment_type is added only in popup mode.
     */
    @NonNull
    private Map<String, String> buildPurseParams() {
        String url = SdkConstants.payUrl + ApiKeys.signingKey;
        String appkey = PlatformManager.getInstance().getAppKey();
        String guid = prefs.getString(UrlAndConstanUtils.sPLG(), "");
        String playerId = UserInfoHolder.getUserInfo().member_data.mid;
        Map<String, String> params = new HashMap<>();
        rechargeAmount=payData.getRecharge_amount();
        params.put("amount", rechargeAmount);
        params.put("appkey", appkey);
        params.put("coupon_game_price", payData.getCoupon_game_price());
        params.put("coupon_id", couponId);
        params.put("extends_info_data", payInfo.getExtends_info_data());
        params.put("game_area", payInfo.getGame_area());
        params.put("game_level", payInfo.getGame_level());
        params.put("game_orderid", payInfo.getGame_orderid());
        params.put("game_price", payInfo.getGame_price());
        params.put("game_role_id", payInfo.getGame_role_id());
        params.put("game_role_name", payInfo.getGame_role_name());
        params.put("game_sign", payInfo.getGame_sign());
        params.put("notify_id", payInfo.getNotify_id());
        params.put("game_guid", payInfo.getGame_guid());
        params.put("subject", payInfo.getSubject());
        params.put("mid", playerId);
        params.put("guid", guid);
        params.put("pay_way", payWay);
        if ("5".equals(payWay)||"4".equals(payWay)){
            String countryCode=prefs.getString("area_code", "886");
            params.put("area_code", countryCode);
            String payment_extends=allAmount+"_"+channelFee+"_"+realRechargeAmount;
            params.put("payment_extends",payment_extends);
        }
        if (PlatformManager.getInstance().saveInterState){
            params.put("payment_type",paymentType);
        }
        params = StrUtilsSDK.getYHParamSortSign(params);
        params.put("url", url);

        logPayParams(appkey, playerId, guid);
        return params;
    }


    /**
     * Sends the channel order built by buildPurseParams; on success the response goes to
     * PlatformManager.handlePayData under "XF_OFFI", and each outcome closes the loading dialog.
     */
    class PursePayTask implements Runnable {

        private HttpRequestHelper requestHolder;

        public PursePayTask(HttpRequestHelper requestHolder) {
            this.requestHolder = requestHolder;

        }

        @Override
        public void run() {
            try {
                Map<String, String> params = buildPurseParams();
                List<String> encryptionFields = new LinkedList<>();
                encryptionFields.add("extends_info_data");
                encryptionFields.add("game_level");
                encryptionFields.add("game_role_id");
                encryptionFields.add("game_role_name");
                encryptionFields.add("game_guid");
                // Re-enabled after the request is handed off; dismissPayLoading dismisses the loading
                // dialog on success, failure and exception.
                payEnabled =true;
                requestHolder.requestWithWhitelist(this,PrePayActivitySDK.this,false,params,encryptionFields,new OkhttpCallBackListener() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                       dismissPayLoading();
                       ToastUtils.show(PrePayActivitySDK.this, "网络异常，请重试");
                    }

                    @Override
                    public void onSuccess(Call call, String respone) {
                        dismissPayLoading();
                        PlatformManager.getInstance().handlePayData(respone, PrePayActivitySDK.this,"XF_OFFI");
                    }
                });
            } catch (Exception e) {
                LogUtils.logError(LogUtils.formatLog(e));
                dismissPayLoading();
                ToastUtils.show(PrePayActivitySDK.this,"数据异常，请关闭页面后重试");
            }

        }
    }
    // 按所选支付方式发起支付
    private void startSelectedPay() {
        // No channel chosen: a hint is shown and the button re-enabled.
        if (checkedIndex==-1){
            ToastUtils.show(this, getString(getStringResId("x7_choose_pay_way_hint")));
            payEnabled =true;
            return;
        }
        // Pay way "2" needs the package com.weldania.x7xjoffi installed and current, then the package
        // com.tencent.mm. Otherwise it re-enables the button and either installs the bundled apk
        // or shows a hint.
        if ("2".equals(payWay)) {
            //如果用户没有安装渠道安装包，提示然后跳转至本地apk安装
            if (ApkInstaller.isPackageInstalled("com.weldania.x7xjoffi")){
                //判断本地apk是否有更新,跳转至安装apk
                if (ApkInstallUtils.isNewerVersionAvailable()){
                    payEnabled =true;
                    installWalletPlugin();
                }else{
                    //不需要更新,检测用户是否安装微信
                    if (!ApkInstaller.isPackageInstalled("com.tencent.mm")){
                        payEnabled =true;
                        ToastUtils.show(this,getStringByName("x7_pay_for_last_wx"));
                    }else{
                        ToastUtils.show(this,getStringByName("x7_ready_for_wx_pay"));
                        payByChannelRequest();
                    }
                }
            } else {//未安装渠道包
                payEnabled =true;
                installWalletPlugin();
            }
        }else if ("1".equals(payWay)){//支付宝支付
            ToastUtils.show(this, getStringByName("x7_ready_pay_for_alipay"));
            payByChannelRequest();
        }else if ("3".equals(payWay)){
            ToastUtils.show(this, getStringByName("x7_ready_for_union_pay"));
            payByChannelRequest();
        }else {
            // Other pay ways take the channel SDK route only for a picked card whose
            // has_channel_details is "2"; the rest place a channel order.
            if ((myCard!=null)&&"2".equals(myCard.getHas_channel_details())){
                payByChannelSdk();
            }else {
                payByChannelRequest();
            }
        }
    }

    /**
     * Builds payment_extends from payData's amount, fee and net amount, not from the card fields
     * copied in onActivityResult, and passes it to rechargeByPayment. Both callbacks re-enable the
     * button, and success goes to handlePayData under "CZ_OFFI".
     */
    private void payByChannelSdk() {
        String payment_extends=payData.getAll_amount()+"_"+payData.getChannel_fee()+"_"+payData.getReal_recharge_amount();
        SdkApiRequests.getInstance().rechargeByPayment(this,new HttpRequestHelper(), paymentType,payment_extends,"1", payData.getRecharge_amount(),payWay, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logError(LogUtils.formatLog(e));
                payEnabled = true;
                ToastUtils.show(PrePayActivitySDK.this,"亲，网络异常，请重试");
            }

            @Override
            public void onSuccess(Call call, String respone) {
                payEnabled = true;
                PlatformManager.getInstance().handlePayData(respone,PrePayActivitySDK.this,"CZ_OFFI");
            }
        });
    }

    /**
     * Called only after a checked id other than -1, so checkedIndex is a real child index;
     * channelList must hold at least that many entries.
     */
    private void selectChannelFromIndex() {
        readCheckedChannel();
        selectedChannel = channelList.get(checkedIndex);
    }

    /**
     * indexOfChild returns -1 when nothing is checked or the view is not in the group, so
     * checkedIndex then goes back to "none".
     */
    private void readCheckedChannel() {
        int checkedId=payChannelGroup.getCheckedRadioButtonId();
        View rb = findViewById(checkedId);
        checkedIndex=payChannelGroup.indexOfChild(rb);

    }


    // 在后台请求下单接口，同时显示加载框
    private void payByChannelRequest() {
        // The task is queued before the dialog is assigned and shown; dismissPayLoading dismisses
        // loadingDialog2 from the task's callbacks.
        HttpRequestHelper requestHolder=new HttpRequestHelper();
        TaskManager.getInstance().execute(new PursePayTask(requestHolder));
        // The dialog is kept in loadingDialog2 so that dismissPayLoading can close it from the
        // task's callbacks.
        loadingDialog2 = DialogUtil.getInstance().showLoading(this, MResource.getIdByName(PrePayActivitySDK.this, "style", "X7DialogLoad"));
        loadingDialog2.show();
    }

    /**
     * Posts the dismiss to the UI thread, since the callbacks that call it may run elsewhere.
     */
    public void dismissPayLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog2.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * After the base exit logic, the pay listener is told the outcome.
     */
    @Override
    public void cancelLoginAndExit() {
        super.cancelLoginAndExit();
        notifyPayListener();
    }

    /**
     * Closes the checkout once a channel (Alipay, UnionPay) has taken the payment over; the game
     * hears the result from PlatformManager, not from this page.
     */
    public void closePage() {
        finishActivity(this);
    }

    /**
     * Reads the listener field from PlatformManager; with payFinished set it reports success,
     * otherwise cancel, and a null listener is skipped.
     */
    private void notifyPayListener() {
        SMPayListener payListener=PlatformManager.getInstance().payListener;
        if (payListener!=null) {
            if (!payFinished) {
                payListener.onPayCancell("用户取消了支付");
            }else{
                payListener.onPaySuccess("用户充值成功");
            }
        }
    }

    /**
     * Re-renders the channel view and then tries to pay, so picking a channel in popup mode starts
     * the payment with no further tap.
     */
    private void refreshPayView() {
        showChannelPayView();
        startPayIfReady();

    }
    /**
     * When the page finishes, the channel list and pay objects are handed to StrUtilsSDK.clear and
     * setNull.
     */
    @Override
    protected void onActivityFinishing() {
        StrUtilsSDK.clear(channelList);
        StrUtilsSDK.setNull(channelList, myCard, payData, selectedChannel);
    }

}
