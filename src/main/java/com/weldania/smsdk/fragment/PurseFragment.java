/*
 * Recharge screen that lists payment channels as radio buttons and sends the chosen channel on to
 * the next payment step. initData sets amount to "100" and calls requestPayChannels. Its success
 * callback parses the channel list (only while payWays is null) and the page data into purseData,
 * then builds the buttons on the UI thread. Checking a button runs onPayWayChecked, which works
 * out selectedIndex and selectedPayWay. It then shows a not-available dialog, opens a second-level
 * channel screen for REQUEST_CARD, or starts the amount screen. The fields amount, payWay,
 * paymentType and extendsStatus carry the choice between these steps and onActivityResult.
 */
package com.weldania.smsdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.HWPayWayBean;
import com.weldania.smsdk.bean.MyCardBean;
import com.weldania.smsdk.bean.PurseData;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.JsonUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.PayWayButtonBuilder;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.PriceFormatter;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.DialogUtil;
import com.weldania.smsdk.utils.ActivityLauncher;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONObject;

public class PurseFragment extends BaseFragmentSDK implements View.OnClickListener {

    //选择渠道提示
    private TextView hintView;
    //充值金额，选择的支付方式，支付类型
    private String amount, payWay = "", paymentType = "";
    //二级支付渠道页面的请求码
    private static final int REQUEST_CARD = 3;

    //是否可以提交充值
    private boolean canSubmit = true;
    //当前选择的支付方式控件
    private RadioButton selectedRadio;
    //暂存当前选择的支付方式的index,-1为没选择任何渠道
    private int selectedIndex;

    /**
     * Parsed from the first successful response. Later responses keep this list, because parsing
     * is skipped while it is non-null.
     */
    private List<HWPayWayBean> payWays;
    private RadioGroup payWayGroup;//支付方式UI
    private PurseData purseData;
    private HWPayWayBean selectedPayWay;//选择的支付方式
    private List<Integer> payChannelIds;//支付渠道ids
    private MyCardBean cardData;
    /**
     * Starts as "-1", is set from the second-level channel result, and is reset to "-1" on
     * refresh.
     */
    private String extendsStatus = "-1";

    private boolean isLandscape = false;//是否屏幕横屏
    private boolean amountEdited = false;//金额正在编辑
    private boolean isPaying;//订单在为支付完成之前

    @Override
    public void initViews() {//初始化视图

        // Read once when the views are built. It decides the button side length and whether
        // removeChannelViews also hides chongzhi_ll2.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) //横屏
            isLandscape = true;

        payWayGroup = (RadioGroup)findViewByName("rg_purse_pay");
        hintView = (TextView) findViewByName("tv_pay_hint");//提示选择支付方式
        TextView balanceView = (TextView) findViewByName("tv_purse_balance");
        // Balance line: the formatted virtual_money and the unit in small text, then on a new line
        // the gift balance in grey.
        balanceView.setText(Html.fromHtml(PriceFormatter.getInstance().formatPrice(UserInfoHolder.userInfo.member_data.virtual_money,"#ff0055") +"<font><small>"+getStringByName("x7_pay_unit")+"</small></font><br></br><font color='#999999'><small>"+getStringByName("x7_include_present")+UserInfoHolder.userInfo.member_data.give_virtual_money+"</small></font>"));

        bindListeners();

    }

    //请求支付页面数据
    @Override
    public void initData() {

        super.initData();

        // The first request always uses amount "100", with payWay and paymentType "".
        amount = "100";
        requestPayChannels();

    }

    //请求服务器获取支付信息和渠道信息
    private void requestPayChannels(){

        // Sends the current payWay, paymentType and amount; on the first call these are "", "" and
        // "100".
        SdkApiRequests.getInstance().rechargeByAmount(hostActivity, new HttpRequestHelper(), payWay, paymentType, amount, new OkhttpCallBackListener() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logError(LogUtils.getStackTraceString(e));
                ToastUtils.show(hostActivity, "亲，网络异常，请重试");
            }

            //请求成功
            @Override
            public void onSuccess(Call call, String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int errorno = jsonObject.optInt("errorno");
                    String errormsg = jsonObject.optString("errormsg");

                    if (errorno == 0 ) {

                        //解析支付渠道列表
                        String pay_channel_list = jsonObject.optString("pay_channel_list");
                        // The list is parsed only while the field is still null, so a refresh
                        // reuses the channels from the first response.
                        if(!StrUtilsSDK.isExitEmptyParameter(pay_channel_list)&&payWays==null)
                            payWays = (List<HWPayWayBean>) JsonUtils.fromJson(pay_channel_list,new TypeToken<List<HWPayWayBean>>(){}.getType());

                        //解析支付页面的其他数据
                        purseData = JsonUtils.fromJson(response, PurseData.class);

                        //刷新支付方式
                        refreshPayWays();

                    }else{
                        ToastUtils.show(hostActivity, errormsg);
                    }

                }catch (Exception e){
                    LogUtils.logError(LogUtils.getStackTraceString(e));
                }

            }
        });
    }

    //刷新支付方式
    private void refreshPayWays(){
        try{
            // Building the buttons changes views, so it is posted to the UI thread.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPayWaysDialog();
                }
            });
        }catch (Exception e){
            LogUtils.logError(LogUtils.getStackTraceString(e));
        }
    }

    //显示充值方式列表
    private void showPayWaysDialog(){

        //已有内容就不再添加
        if (payWayGroup.getChildCount()>0)
            return;

        // Each button's side is the smaller of the width below and 90% of the window height. In
        // portrait, a 1080 px wide screen with 67 dp equal to 201 px gives 879. A 2340 px tall
        // window gives a height limit of 2106, so 879 is used.
        double finalHeight = 0.9 *hostActivity.getWindowManager().getDefaultDisplay().getHeight();//窗口最大高度

        final int finalWidth;
        if (isLandscape)//计算宽度
            finalWidth = ScreenUtils.getScreenWidth()/2-SdkContextUtils.dpToPx(32);
        else
            finalWidth = ScreenUtils.getScreenWidth()-SdkContextUtils.dpToPx(67);

        //根据横竖屏方向添加支付渠道按钮到RadioGroup，宽高中的较小值为边
        PayWayButtonBuilder.getInstance().addPayWayButtons(hostActivity,payWays,payWayGroup,finalWidth>finalHeight?(int)finalHeight:finalWidth);

    }

    @Override
    public View createView() {//创建视图
        return View.inflate(hostActivity, MResource.getIdByName(hostActivity, "layout", "x7_activity_pay_sdk"), null);
    }

    //绑定控件监听器
    private void bindListeners(){
        payWayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports -1 through this listener, so the calls to it elsewhere in
                // this class are ignored here.
                if (checkedId == -1) return;

                onPayWayChecked(group,checkedId);
            }
        });
    }

    private void onPayWayChecked(RadioGroup group,int checkedId){
        try {

            //释放
            if (checkedId == -1) return;

            //金额为空时
            if (StrUtilsSDK.isExitEmptyParameter(amount)) {
                ToastUtils.show(hostActivity, getStringByName("x7_pay_wrong_num_hint"));
                return;
            }

            RadioButton selectedRadioButton = (RadioButton) group.findViewById(checkedId);

            //取消上一个控件的选中状态
            if (null != selectedRadio && selectedRadio != selectedRadioButton)
                selectedRadio.setSelected(false);

            //暂存当前控件
            selectedRadio = selectedRadioButton;

            updateSelectedPayWay();//更新当前选中的充值渠道

            // A channel with is_effect "-1" can't be used at the current amount. Its title and
            // tips are shown, payWay becomes "-1" and the check is cleared.
            if ("-1".equals(selectedPayWay.getIs_effect())) {//部分渠道在当前档位不能使用
                DialogUtil.getInstance().showOneButtonDialog(hostActivity, selectedPayWay.getNo_effect_title(), selectedPayWay.getNo_effect_tips());
                payWay = "-1";
                payWayGroup.clearCheck();
                return;
            }

            //如果该充值渠道有二级，则跳转到二级
            if ("1".equals(selectedPayWay.getHas_channel_details())) {
                ActivityLauncher.getInstance().startSmallAccountForPay(hostActivity,"0",selectedPayWay.getPay_way(),selectedPayWay.getPayment_type(),REQUEST_CARD);
                selectedIndex = -1;
                payWayGroup.clearCheck();
                return;
            }

            //更改view的选中状态
            if (null!=selectedRadioButton)
                selectedRadioButton.setSelected(true);

            // selectedIndex is -1 when the checked id is not a child of the group. Otherwise the
            // amount screen starts with the channel's pay_way, payment_type and
            // recharge_extends_status. The check is then cleared, so tapping the same channel
            // again fires the listener again.
            if (selectedIndex!=-1){
                //充值支付
                ActivityLauncher.getInstance().startChoosePayNum(hostActivity,selectedPayWay.getPay_way(),selectedPayWay.getPayment_type(),selectedPayWay.getRecharge_extends_status());
                selectedRadio.setSelected(false);
                payWayGroup.clearCheck();
            }
        } catch (Exception e) {
            LogUtils.logError(LogUtils.getStackTraceString(e));
        }
    }

    //计算当前的selectedIndex和selectedPayWay
    private void updateSelectedPayWay(){

        // When nothing is checked, selectedPayWay and payWay keep their earlier values.
        readSelectedIndex();//更新selectedIndex

        //-1为没有选择支付渠道
        if (selectedIndex == -1)
            return;

        // Without a channel list, an empty HWPayWayBean is used and payWay is set to "-1".
        if (payWays!=null){
            selectedPayWay = payWays.get(selectedIndex);
            payWay = selectedPayWay.getPay_way();
        }else{
            selectedPayWay = new HWPayWayBean();
            payWay = "-1";
        }
    }

    //更新selectedIndex
    private void readSelectedIndex(){
        int checkedId = payWayGroup.getCheckedRadioButtonId();
        // With no checked button the id is -1, nothing is found, and indexOfChild returns -1; the
        // third child gives 2, which indexes payWays.
        selectedIndex = payWayGroup.indexOfChild(hostActivity.findViewById(checkedId));
    }

    @Override
    public void onClick(View v) {


    }

    //清除支付方式的选择并标记金额已编辑
    private void resetAmount(){
        // Clears the channel choice and marks the amount as edited, which turns on the checks in
        // validateAmount.
        clearPaySelection();
        amountEdited = true;
    }

    //清除支付方式的选择
    private void clearPaySelection(){
        if (null != selectedRadio) {
            selectedRadio.setSelected(false);
            selectedRadio.setChecked(false);
        }
        // Setting payWay to "-1" means a later request carries no channel until one is chosen
        // again.
        payWay = "-1";
        payWayGroup.clearCheck();

    }

    //点击充值按钮判断充值金额是否合规
    private void checkAndSubmit(){
        try{
            // validateAmount returns true when a check fails. A failed check sets canSubmit back
            // to true and stops; a passing amount sets canSubmit to false and goes on to
            // onPaymentStart. A non-integer amount makes parseInt throw, which is logged here.
            if(validateAmount()) {
                canSubmit = true;
                return;
            }
            canSubmit = false;
            onPaymentStart();
        } catch (Exception e) {
            LogUtils.logError(LogUtils.getStackTraceString(e));
        }
    }

    //验证支付金额
    private boolean validateAmount(){

        // The checks run only after the amount has been edited, so the default amount passes. Each
        // failure shows the same toast and returns true. The failures are: empty; below 1 or above
        // 9999, such as "0" or "10000"; or not matching isValidAmount.
        if(amountEdited){

            if (StrUtilsSDK.isExitEmptyParameter(amount)){
                ToastUtils.show(hostActivity,getStringByName("x7_right_money"));
                return true;
            }

            int amountInt = Integer.parseInt(amount);
            if (amountInt < 1 || amountInt > 9999 ) {
                ToastUtils.show(hostActivity, getStringByName("x7_right_money"));
                return true;
            }

            if (amount != null && amount.length() >= 1 && !isValidAmount(amount)){
                ToastUtils.show(hostActivity, getStringByName("x7_right_money"));
                return true;
            }

        }

        return false;
    }

    //隐藏软键盘
    private  void  hideKeyboard(Context mContext,View v){
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 充值金额验证
     * @param money
     * @return boolean
     */

    public  boolean isValidAmount(String money) {
        // Digits with an optional fractional part: "12" and "12.5" match, ".5" and "12." do not.
        Pattern pattern=Pattern.compile("^\\d+(\\.\\d+)?$");
        Matcher matcher=pattern.matcher(money);
        return matcher.matches();
    }


    //当支付方式选择完毕，再次点击前一步完成的时候执行
    private void onPaymentStart(){
    }

    //提交充值金额
    private void submitRecharge(){

        String paymentType = "";
        String amountString;

        // When card data exists and payWay is "5", the payment type and the first two amount parts
        // come from cardData; otherwise all three parts come from purseData. The parts are joined
        // with "_", so "100", "0" and "100" give "100_0_100".
        if (cardData!=null&&"5".equals(payWay)){//选择的是二级页面返回的支付方式
            paymentType = cardData.getPayment_type();
            amountString = cardData.getAll_amount()+"_"+cardData.getChannel_fee()+"_"+purseData.real_recharge_amount;
        }else{//所有的其他渠道
            amountString = purseData.all_amount+"_"+purseData.channel_fee+"_"+purseData.real_recharge_amount;
        }

        SdkApiRequests.getInstance().rechargeByPayment(hostActivity, new HttpRequestHelper(), paymentType, amountString, extendsStatus, amount, payWay, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logError(LogUtils.getStackTraceString(e));
                // canSubmit is reset after failure and after success so the user can act again. A
                // successful body goes to PlatformManager.handlePayData with the tag "CZ_OFFI".
                canSubmit = true;//允许再次选择和操作
                ToastUtils.show(hostActivity, "亲，网络异常，请重试");
            }

            @Override
            public void onSuccess(Call call, String response) {

                canSubmit = true;
                PlatformManager.getInstance().handlePayData(response,hostActivity,"CZ_OFFI");
            }
        });
    }

    //处理二级支付渠道页面的回调及充值成功后的刷新
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        if (requestCode == REQUEST_CARD){

            if (data != null){

                // The second-level screen returns its choice as the parcelable "channelData". A
                // null intent or a missing extra leaves the state unchanged.
                cardData = data.getParcelableExtra("channelData");

                if(cardData != null){
                    extendsStatus = cardData.getRecharge_extends_status();

                    payWay = cardData.getPay_way();

                    // selectedRadio is the button that was checked before the second-level screen
                    // opened.
                    selectedRadio.setSelected(true);

                    paymentType = cardData.getPayment_type();

                    //更新selectedIndex
                    readSelectedIndex();

                    ActivityLauncher.getInstance().startChoosePayNum(hostActivity,payWay,paymentType,cardData.getRecharge_extends_status());

                    payWayGroup.clearCheck();
                    selectedRadio.setSelected(false);
                }

            }
        } else if (requestCode == 22 && resultCode == 23){

            //刷新界面上所有内容，重新计算充值金额
            amount = String.valueOf(Float.parseFloat(purseData.recharge_amount)-Float.parseFloat(purseData.real_recharge_amount));
            payWay = "-1";
            selectedRadio.setSelected(false);
            paymentType = "";
            extendsStatus = "-1";
            removeChannelViews();
            requestPayChannels();

        } else {

            // Any other result is passed to PlatformManager.handleUnionPayResult, even when the
            // intent is null.
            PlatformManager.getInstance().handleUnionPayResult(data);
        }
    }

    //移除所有的支付渠道按钮
    public void removeChannelViews(){

        try{

            // In landscape, chongzhi_ll2 is also hidden. Exceptions here, such as from a missing
            // view, are logged.
            if (isLandscape)
                findViewByName("chongzhi_ll2").setVisibility(View.GONE);
            payWayGroup.removeAllViews();
            findViewByName("tv_choose_pay_way").setVisibility(View.GONE);

        }catch (Exception e){
            LogUtils.logError(LogUtils.getStackTraceString(e));
        }
    }

    @Override
    protected void releaseOnFinish() {
        super.releaseOnFinish();
        // On finish, hands the channel list, card data, selection and page data to the StrUtilsSDK
        // release helpers.
        StrUtilsSDK.clear(payWays);
        StrUtilsSDK.setNull(cardData,selectedRadio,selectedPayWay,payWays,purseData);
    }

}
