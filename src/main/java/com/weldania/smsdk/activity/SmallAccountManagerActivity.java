/*
 * Runs one of two screens, chosen by the "from" intent extra. With "pay" or "prePay" it fetches
 * payment channels for the order amount and returns the tapped channel to the caller. With any
 * other value it lists the user's small accounts, shows the current one, and lets the user add,
 * rename, sell or recover it. Network callbacks parse the JSON and post view changes through
 * runOnUiThread, and they store the lists and beans that the click handlers later read. A
 * successful add sets result 2002 so that the caller can refresh.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.adapter.MyCardAdapter;
import com.weldania.smsdk.adapter.SmallAccountAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.MyCardBean;
import com.weldania.smsdk.bean.SmallaccountBean;
import com.weldania.smsdk.myview.DialogFor2Button2;
import com.weldania.smsdk.myview.DialogForOneButton;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.DialogUtil;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.JsonUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.PriceFormatter;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function: 小号管理账号界面
 *
 */
public class SmallAccountManagerActivity extends X7BaseAct2SDK implements AdapterView.OnItemClickListener{

    private TextView mCurrentAccountName;
    private GridView mSmallAccountList;
    private LinearLayout mAreaCloseText;
    private TextView mCloseNow;
    private TextView mCloseOtherArea;
    /**
     * The account adapter receives 10020 through setItemCount, and onActivityResult matches the
     * same value together with result 2002 before it reloads the list.
     */
    private int requestCode = 10020;
    private List<SmallaccountBean> smallaccountBeanList;
    private SmallAccountAdapter adapter;
    private SmallaccountBean accountBean;
    /**
     * Guards against duplicate add requests: it is set false when an add is sent, and set back to
     * true when the request fails, returns, or the pre-check finds an empty parameter.
     */
    private boolean clickFlag = true;
    private TextView cancleDeveloper;
    private TextView bt_cancle_sure;
    private TextView bt_cancle_back;
    public EditText et_add_account_name;
    private DialogForOneButton oneButtonDialog;
    private List<MyCardBean> channelList;
    /**
     * "pay" and "prePay" select the channel-picker mode; any other value, including a missing
     * extra (null), selects the account-manager mode.
     */
    private String fromPage;
    private String amount;
    /**
     * payWay and paymentType are sent with every channel request, and a tapped channel that has
     * sub-details replaces them so that the next load drills into that channel.
     */
    private String payWay;
    private String paymentType;
    private MyCardAdapter payWayAdapter;
    /**
     * channelFee and allAmount are filled by showPayHint from show_data, and returnChannel copies
     * them into a channel whose own amount and fee are both "0".
     */
    private String channelFee;
    private String allAmount;
    private TextView x7_back;
    private TextView x7_add_account;
    /**
     * "2" for the pay mode and "1" for the prePay mode, chosen in initData and sent with every
     * channel request.
     */
    private String payTypeCode;
    private TextView payHintTX;

    @Override
    public String getLayoutName() {
        return "x7_activity_small_account_manager";
    }

    @Override
    public void initData() {
        super.initData();
        // initViews and onItemClick read fromPage, so their mode branches depend on this
        // assignment; a missing extra gives null, which the "pay".equals(...) checks route to the
        // account branch.
        fromPage = getIntent().getStringExtra("from");
        amount = getIntent().getStringExtra("amount");
        if("pay".equals(fromPage)||"prePay".equals(fromPage)){  // 支付进来、
            payWay = getIntent().getStringExtra("payWay");
            paymentType = getIntent().getStringExtra("paymentType");
            payWayAdapter = new MyCardAdapter(this,MResource.getIdByName(this,"layout", "x7_item_pay_way_choose"));
            if("pay".equals(fromPage)){
                payTypeCode = "2";
            } else {
                payTypeCode = "1";  // 预支付
            }
            // The first load uses the payWay and paymentType from the intent; later loads use the
            // values of the tapped channel.
            loadPayChannels(amount);
        } else {    // 小号管理进来
            adapter = new SmallAccountAdapter(this,MResource.getIdByName(this,"layout", "x7_item_small_account"));
            adapter.setItemCount(requestCode);
            loadSmallAccounts();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        mCurrentAccountName = (TextView) findViewByName("tv_logining_account");
        mSmallAccountList = (GridView) findViewByName("gv_small_account");
        mAreaCloseText = (LinearLayout) findViewByName("ll_login_small_account");
        mCloseNow = (TextView) findViewByName("tv_modify_small_account_now");
        mCloseOtherArea = (TextView) findViewByName("tv_other_small_account");
        et_add_account_name = (EditText) findViewByName("et_add_account_name");
        x7_back = (TextView) findViewByName("x7title_center");
        cancleDeveloper = (TextView) findViewByName("x7title_back");
        x7_add_account = (TextView) findViewByName("tv_add_account");
        payHintTX = (TextView) findViewByName("tv_pay_hint");
        bt_cancle_sure = (TextView) findViewByName("bt_cancle_sure");
        bt_cancle_back = (TextView) findViewByName("bt_cancle_back");
        // Only portrait forces a single column; other orientations keep the column count set by
        // the layout.
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            mSmallAccountList.setNumColumns(1);
        }
        // Both modes share one GridView and differ only in its adapter and header texts; in the
        // pay modes the current-account area is hidden, and the hint area stays as the layout set
        // it until showPayHint shows it.
        if("pay".equals(fromPage)||"prePay".equals(fromPage)){
            mSmallAccountList.setAdapter(payWayAdapter);
            mAreaCloseText.setVisibility(View.GONE);
            x7_back.setText(getStringByName("x7_mycard_title"));
            x7_add_account.setText(getStringByName("x7_channel_fee_explain"));
            x7_add_account.setVisibility(View.VISIBLE);
            payHintTX.setVisibility(View.VISIBLE);
        } else {
            payHintTX.setVisibility(View.GONE);
            mSmallAccountList.setAdapter(adapter);
            mCloseOtherArea.setVisibility(View.VISIBLE);
            x7_back.setText(getStringByName("x7_user_account_manager"));
            x7_add_account.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        // Item taps are acted on only in the pay modes; in account mode onItemClick does nothing.
        mSmallAccountList.setOnItemClickListener(this);
        mCloseNow.setOnClickListener(this);
        cancleDeveloper.setOnClickListener(this);     // 注销
        x7_add_account.setOnClickListener(this);
        bt_cancle_sure.setOnClickListener(this);
        bt_cancle_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens the rename dialog for accountBean, the current account from the last successful
        // list load.
        if(v == mCloseNow){
            showModifyDialog(accountBean,et_add_account_name);
        }
        // "-1" in is_allow_recovery or is_allow_sell blocks the action and shows the server's
        // message; otherwise the market jumper is called with mode 0 for recovery or 1 for
        // selling, plus the account's guid and name.
        if(v == bt_cancle_sure){
            if("-1".equals(accountBean.is_allow_recovery)){
                ToastUtils.show(SmallAccountManagerActivity.this, accountBean.recovery_errormsg);
            } else {
                MarketJumper.getInstance().sellAccountToMarket(SmallAccountManagerActivity.this,0, accountBean.guid, accountBean.smallaccount_name);
            }
        } else if (v == bt_cancle_back){
            if("-1".equals(accountBean.is_allow_sell)){
                ToastUtils.show(SmallAccountManagerActivity.this, accountBean.sell_errormsg);
            } else {
                MarketJumper.getInstance().sellAccountToMarket(SmallAccountManagerActivity.this,1,accountBean.guid, accountBean.smallaccount_name);
            }
        } else if (v == cancleDeveloper){       // 后退
            finishActivity(SmallAccountManagerActivity.this);
        } else if(v == x7_add_account){       // 添加新账户、提示
            // In the pay modes the header button opens the website page for "channel" with request
            // code 0, whose result onActivityResult ignores; in account mode it opens the add
            // dialog.
            if("pay".equals(fromPage)||"prePay".equals(fromPage)){
                ActivityLauncher.getInstance().startOfficialWebsiteForResult(SmallAccountManagerActivity.this,"channel","",0);
            } else {
                showAddAccountDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 10020 with result code 2002, the same result code that
        // refreshAfterChange sets.
        if(requestCode == this.requestCode && resultCode == 2002){
            loadSmallAccounts();

        }
    }

    public void showAddAccountDialog() {
        final DialogFor2Button2 dialog = new DialogFor2Button2(this, MResource.getIdByName(this, "style", "X7WhiteDialog")) {

            @Override
            public void sureClick() {
                String trimString = edAddAccount.getText().toString().trim();
                // A blank name, checked after trimming, shows a hint and leaves the dialog open
                // without a request.
                if(StrUtilsSDK.isExitEmptyParameter(trimString)){
                    ToastUtils.show(SmallAccountManagerActivity.this,getStringByName("x7_add_small_account_hint_1"));
                    return;
                }
                // A false flag means an earlier add is still outstanding, so the user gets the
                // limit toast instead of a second request.
                if (clickFlag) {
                    // Trimmed names of 1 to 4 characters pass; for example "ab" is sent, while
                    // "abcde" shows the name-rule toast and sends nothing.
                    if (trimString.length() > 0 && trimString.length() <= 4) {
                        clickFlag = false;  // 防止重复点击
                        String mid = UserInfoHolder.getUserInfo().member_data.mid;
                        String appId = PlatformManager.getInstance().getAppKey();
                        // The member id and app key must also be present; the flag is restored so
                        // the user can try again.
                        if(StrUtilsSDK.isExitEmptyParameter(mid,appId,trimString)){
                            LogUtils.logError("创建小号有空参数");
                            clickFlag = true;
                            return;
                        }
                        // The dialog is passed along so that only a successful response dismisses
                        // it; on an error it stays open for correction.
                        addSmallAccount(trimString,this);
                    } else {
                        ToastUtils.show(SmallAccountManagerActivity.this, getStringByName("x7_small_account_name_rule"));
                    }
                } else {
                    ToastUtils.show(SmallAccountManagerActivity.this, getStringByName("x7_small_account_num_limit"));
                }
            }

            @Override
            public void cancelClick() {
                dismiss();
            }
        };

        dialog.show();
    }

    private void addSmallAccount(final String trimString, final DialogFor2Button2 dialog) {
        SdkApiRequests.getInstance().addSmallAccount(trimString, new HttpRequestHelper(), this, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException throwable) {
                // A network failure only re-enables adding; no toast is shown.
                clickFlag = true;
            }
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    // The flag is reset before parsing, so even a malformed response allows
                    // another attempt.
                    clickFlag = true;
                    JSONObject object = new JSONObject(response);
                    // getInt throws when errorno is missing; the catch below logs that instead of
                    // showing anything.
                    if(object.getInt("errorno") == 0){
                        ToastUtils.show(SmallAccountManagerActivity.this,getStringByName("x7_add_small_account_succeed"));
                        dialog.dismiss();
                        refreshAfterChange();
                    } else {
                        LogUtils.logWarn("CreateSmallHaoActivitySDK小号信息提交错误：" + object.getString("errormsg"));
                        ToastUtils.show(SmallAccountManagerActivity.this,object.getString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.logWarn("CreateSmallHaoActivitySDK增加小号出错" + e);
                    LogUtils.logError(e.toString());
                }
            }
        });
    }
    private void refreshAfterChange() {
        // Marks the account set as changed for the caller before the list reloads.
        setResult(2002);
        loadSmallAccounts();
        // notifyDataSetChanged runs at once, before the reload returns; the fresh list reaches the
        // adapter later through showAccountList.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The new name is read from the dialog's own edAddAccount field; the EditText argument is not
     * read here.
     */
    public void showModifyDialog(SmallaccountBean item,EditText et_add_account_name){
        DialogFor2Button2 dialogFor2Button2 = new DialogFor2Button2(SmallAccountManagerActivity.this,MResource.getIdByName(this,"style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                modifySmallAccount(item,edAddAccount);
                // The dialog closes as soon as the request starts, so the outcome is reported only
                // by toasts.
                dismiss();
            }

            @Override
            public void cancelClick() {
                dismiss();
            }
        };
        dialogFor2Button2.setDataForDialog(SmallAccountManagerActivity.this.getString(SmallAccountManagerActivity.this.getStringResId("x7_modify_small_account")),SmallAccountManagerActivity.this.getString(SmallAccountManagerActivity.this.getStringResId("x7_sure_to_add")),SmallAccountManagerActivity.this.getString(SmallAccountManagerActivity.this.getStringResId("x7_cancel")));
        dialogFor2Button2.show();
    }

    private void modifySmallAccount(SmallaccountBean item,EditText et_add_account_name) {
        String smallAccountName = et_add_account_name.getText().toString();
        // The text is not trimmed and has no length rule here; any non-empty text is sent.
        if(TextUtils.isEmpty(smallAccountName)){
            ToastUtils.show(SmallAccountManagerActivity.this,getStringByName("x7_modify_small_account_hint"));
            return;
        }
        SdkApiRequests.getInstance().editSmallAccount(this, new HttpRequestHelper(), item, smallAccountName, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException throwable) {
                ToastUtils.show(SmallAccountManagerActivity.this,getStringByName("x7_modify_account_fail"));
            }
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorno = jsonObject.optInt("errorno");
                    // errorno 0 reloads the list to show the new name, and -1 shows the server
                    // message; any other code changes nothing visible.
                    if(errorno == 0){
                        ToastUtils.show(SmallAccountManagerActivity.this,getStringByName("x7_modify_small_account_succeed"));
                        loadSmallAccounts();
                    } else if(errorno == -1){
                        ToastUtils.show(SmallAccountManagerActivity.this,jsonObject.optString("errormsg"));
                    }
                } catch (JSONException e) {
                    LogUtils.logError(LogUtils.getStackTraceString(e));
                }
            }
        });
    }


    /**
     * One request returns both the current account and the list; it runs at start, after an add,
     * after a successful rename, and on a 2002 result.
     */
    public void loadSmallAccounts() {
        SdkApiRequests.getInstance().getSmallAccountList(this, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException throwable) {
                ToastUtils.show(SmallAccountManagerActivity.this,getStringByName("x7_get_small_account_fail"));
            }

            @Override
            public void onSuccess(Call call, String response) {
                try {
                    LogUtils.logError("国内小号数据" + response);
                    JSONObject object = new JSONObject(response);
                    if(object.optInt("errorno") == 0){
                        // Both fields arrive as JSON strings that Gson parses next; optString
                        // yields "" when a key is absent.
                        showCurrentAccount(object.optString("now_smallaccount"));
                        showAccountList(object.optString("smallaccount_list"));
                    } else {
                        ToastUtils.show(SmallAccountManagerActivity.this, object.optString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(LogUtils.getStackTraceString(e));
                }
            }
        });
    }

    private void showCurrentAccount(String nowSmallaccount){
        // accountBean is replaced on the callback's thread before the posted runnable reads its
        // name; the sell and recover buttons then use this same bean.
        accountBean = new Gson().fromJson(nowSmallaccount, SmallaccountBean.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The current-account area becomes visible only after a successful load.
                mAreaCloseText.setVisibility(View.VISIBLE);
                mCurrentAccountName.setText(accountBean.smallaccount_name);
            }
        });
    }

    private void loadPayChannels(final String order_amount){
        SdkApiRequests.getInstance().getPaymentChannels(this, new HttpRequestHelper(), order_amount, payTypeCode, payWay, paymentType, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException throwable) {
            }
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.optInt("errorno") == 0){
                        // top_show_data "1" makes the adapter items checkable, and in prePay mode
                        // it also shows the amount hint.
                        boolean bit1 = "1".equals(jsonObject.optString("top_show_data"));
                        if(bit1 && "prePay".equals(fromPage)){
                            showPayHint(jsonObject);
                        }
                        String channelStr = jsonObject.optString("mycard_channel_list");
                        // JsonUtils returns a plain object that is cast to the list type; when it
                        // returns null, the adapter keeps its previous items.
                        channelList = (List<MyCardBean>) JsonUtils.parseJson(channelStr,new TypeToken<List<MyCardBean>>(){}.getType());
                        // A final local copy lets the runnable hand the parsed list to the adapter
                        // on the UI thread.
                        final List<MyCardBean> parsedList = channelList;
                        if(parsedList != null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    payWayAdapter.setCheckable(bit1);
                                    payWayAdapter.setItems(parsedList);
                                }
                            });
                        }
                    } else {
                        ToastUtils.show(SmallAccountManagerActivity.this, jsonObject.optString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(LogUtils.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * show_data is a nested JSON string. For example, with all_amount "10", has_channel_fee "1"
     * and show_channel_fee "0.5", the text is the need-pay label, the price "10" formatted with
     * #ff0000, and "(channel label:0.5)", followed by two HTML breaks and "-choose pay way-".
     */
    private void showPayHint(final JSONObject jsonObject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCloseOtherArea.setVisibility(View.VISIBLE);
                String showData = jsonObject.optString("show_data");
                try {
                    JSONObject showJson = new JSONObject(showData);
                    allAmount = showJson.optString("all_amount");
                    String hasFee = showJson.optString("has_channel_fee");
                    String all_amount = getStringByName("x7_need_pay") +"  "+ PriceFormatter.getInstance().formatPrice(allAmount,"#ff0000");
                    // Without a fee, channelFee keeps its earlier value, which is null if no fee
                    // was ever shown.
                    if("1".equals(hasFee)){
                        channelFee = showJson.optString("show_channel_fee");
                        all_amount = all_amount +"(" + getStringByName("x7_pay_for_channel") + ":" + channelFee + ")";
                    }
                    String wayStr = all_amount +"<br></br>"+ "<br></br>" +"-"+ getStringByName("x7_choose_pay_way") + "-";
                    mCloseOtherArea.setText(Html.fromHtml(wayStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showAccountList(String smallaccount_list) {
        // The TypeToken gives Gson the generic list type, so each element becomes a
        // SmallaccountBean.
        smallaccountBeanList = new Gson().fromJson(smallaccount_list,new TypeToken<List<SmallaccountBean>>(){}.getType());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(smallaccountBeanList);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if("pay".equals(fromPage)||"prePay".equals(fromPage)){
            // Here position indexes channelList directly. That holds because channelList and the
            // adapter items are replaced together in loadPayChannels.
            MyCardBean cardBean = channelList.get(position);
            // is_effect "-1" shows the title and tips dialog and keeps the screen open;
            // has_channel_details "1" reloads the list with that channel's payWay and paymentType;
            // any other channel is returned to the caller.
            if("-1".equals(cardBean.getIs_effect())){
                DialogUtil.getInstance().showOneButtonDialog(SmallAccountManagerActivity.this, cardBean.getNo_effect_title(), cardBean.getNo_effect_tips());
                return;
            } else if("1".equals(cardBean.getHas_channel_details())){
                payWay = cardBean.getPay_way();
                paymentType = cardBean.getPayment_type();
                loadPayChannels(amount);
            } else {
                returnChannel(position);
            }
        }
    }

    private void returnChannel(int position) {
        final MyCardBean myCardBean = channelList.get(position);
        // A channel with both values "0" takes the totals from the last hint; for example, after a
        // hint with all_amount "10" it is returned with all_amount "10" and the stored channelFee.
        if("0".equals(myCardBean.getAll_amount())&&"0".equals(myCardBean.getChannel_fee())){
            myCardBean.setAll_amount(allAmount);
            myCardBean.setChannel_fee(channelFee);
        }
        // Result code 1 carries the bean in the "channelData" extra, put onto the launching
        // intent.
        setResult(1,getIntent().putExtra("channelData",myCardBean));
        finishActivity(SmallAccountManagerActivity.this);
    }

    @Override
    protected void onActivityFinishing() {
        // Empties the lists and drops the references held by this screen when it finishes.
        StrUtilsSDK.clear(smallaccountBeanList,channelList);
        StrUtilsSDK.setNull(smallaccountBeanList,accountBean,payWayAdapter,channelList);
    }
}
