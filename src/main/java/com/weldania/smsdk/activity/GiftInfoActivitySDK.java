/*
 * Shows one gift card's details and lets the user claim a code, draw a shared code, copy a code or
 * be sent to a contact. initData reads the card id from the launching intent and requests the card
 * info. The response is parsed into giftInfo and passed through the handler to bindGiftInfo.
 * bindGiftInfo picks the button look from card_state and fills the text fields. Each button tap
 * dispatches on the same card_state to a network request, a copy dialog or closing the page. A
 * successful non-VIP claim comes back through the handler, switches the card to state 3 and sets
 * codeReceived, which finish reports to the caller as result code 18.
 */
package com.weldania.smsdk.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.GiftCardBean;
import com.weldania.smsdk.bean.GiftCodeBean;
import com.weldania.smsdk.bean.GiftInfoBean;
import com.weldania.smsdk.bean.GiftReceiveCardBean;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.myview.DialogForOneButton;
import com.weldania.smsdk.myview.PhoneBindDialog;
import com.weldania.smsdk.myview.TransitionDialogSDK;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.SdkContextUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed card as giftInfo and the last claimed code as giftCode; successful responses
 * replace both, and onActivityFinishing passes both to StrUtilsSDK.setNull.
 */
public class GiftInfoActivitySDK extends X7BaseAct2SDK {

    private TextView titleText;
    private TextView backButton;
    /**
     * Id of the card shown, set only in initData from either intent extra; it stays null when
     * fragKinds is neither 1 nor 2, and every request reads it.
     */
    private String cardId;
    private TextView nameText;
    private TextView surplusText;
    private TextView contentText;
    private TextView expTimeText;
    private TextView requiredTitle;
    private TextView requiredContentText;
    private TextView methodTitle;
    private TextView methodContentText;
    private TextView actionButton;
    /**
     * Handler message codes: 2 carries loaded card info to bindGiftInfo, and 1 carries a claimed
     * code to showReceiveDialog.
     */
    private final static int msgLoadInfo = 2;
    protected final static int msgReceiveCode = 1;
    /**
     * Set only when the handler receives a claimed code; finish then returns resultReceived
     * instead of RESULT_OK.
     */
    private boolean codeReceived = false;
    private TextView infoTitle;
    private TextView usableRangeTitle;
    private TextView usableRangeText;
    private TextView receiveCodeText;
    private RelativeLayout contentLayout;
    private TransitionDialogSDK receiveDialog;
    private PhoneBindDialog phoneBindDialog;
    private TransitionDialogSDK codeDialog;
    private int retryCount;
    private GiftCodeBean giftCode;
    /**
     * Result code for the caller when a code was claimed on this screen; finish gives it priority
     * over RESULT_OK.
     */
    private final static int resultReceived = 18;
    /**
     * Written by parseGiftInfo on the response callback and again by bindGiftInfo from the
     * message; onClick and finish read card_state from it.
     */
    public GiftInfoBean giftInfo;
    private AlertDialog alertDialog;
    private ScrollView scrollView;
    @Override
    public String getLayoutName() {
        return "x7_activity_gift_info_sdk";
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (null != intent) {
            // fragKinds 1 carries a GiftCardBean under cardBean and 2 carries a
            // GiftReceiveCardBean under cardBean2; any other value leaves cardId unset.
            String fragKinds = intent.getStringExtra("fragKinds");
            if ("1".equals(fragKinds)) {
                GiftCardBean cardBean = intent.getParcelableExtra("cardBean");
                cardId = cardBean.getCardid();
            } else if ("2".equals(fragKinds)) {
                GiftReceiveCardBean cardBean = intent.getParcelableExtra("cardBean2");
                cardId = cardBean.getCardid();
            }
            // 请求礼包签息   需要对礼包的标识进行判断 然后进行赋值
            if (StrUtilsSDK.allIsNotKong(cardId)) {
                // The info request starts only when the card id passes this check; otherwise no
                // request is made and the content layout stays invisible.
                loadGiftInfo(cardId);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        contentLayout = (RelativeLayout) findViewByName("ll_content");
        nameText = (TextView) findViewByName("tv_gift_info_name");
        surplusText = (TextView) findViewByName("tv_gift_info_surplus");
        contentText = (TextView) findViewByName("tv_gift_info_content");
        requiredTitle = (TextView) findViewByName("tv_gift_info_required");
        methodTitle = (TextView) findViewByName("tv_gift_info_method");
        actionButton = (TextView) findViewByName("iv_gift_info_clicked");
        requiredContentText = (TextView) findViewByName("tv_gift_info_required_content");
        methodContentText = (TextView) findViewByName("tv_gift_info_method_content");
        infoTitle = (TextView) findViewByName("tv_gift_info");
        usableRangeTitle = (TextView) findViewByName("tv_gift_usable_range");
        usableRangeText = (TextView) findViewByName("tv_gift_usable_range_content");
        scrollView = (ScrollView) findViewByName("sc_gift_info");
        // Content stays hidden until bindGiftInfo calls a state method, so a card_state outside 1,
        // 2, 3, 4 and 6 leaves the page blank.
        contentLayout.setVisibility(View.INVISIBLE);
        expTimeText = (TextView) findViewByName("tv_gift_exp_time");
        receiveCodeText = (TextView) findViewByName("tv_gift_receive_code");
        titleText = (TextView) findViewByName("x7title_center");
        titleText.setText(getStringByName("x7_gift_receive"));
        backButton = (TextView) findViewByName("x7title_back");
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        actionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every view first; this method then handles only the action button
        // and the back button.
        super.onClick(v);
        if (v == actionButton) {
            // Each state matches at most one branch below. 1 and 4 request a code, 2 draws a shared
            // code, 3 copies or contacts, and 6 closes the page.
            String card_state = giftInfo.getCard_state();

            // 领取礼包码
            if ("1".equals(card_state) || "4".equals(card_state)) {
                receiveGiftCode();
            }

            // 淘号：抽取一个共享礼包码
            if ("2".equals(card_state)) {
                drawSharedCode();
            }

            // 复制礼包签息到剪贴板
            if ("3".equals(card_state)) {
                // For state 3, VIP cards request the card code again to find a contact target,
                // while other cards copy the stored sn and show a dialog that closes the page when
                // dismissed.
                if ("1".equals(giftInfo.getIs_vip())) { // VIP 礼包：联系 QQ 或客服
                    contactForVipGift();
                } else { // 非 VIP 用户提示复制
                    // Takes the clipboard from the application context rather than from the
                    // activity.
                    ClipboardManager clipboard = (ClipboardManager) SdkContextUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(giftInfo.getSn());
                    showCopyDialog();
                }
            }

            // 状态 6 时直接关闭界面
            if ("6".equals(card_state)) {
                // finish reports RESULT_OK for state 6 unless a code was claimed earlier.
                finish();
            }

        } else if (v == backButton) {
            finishActivity(this);
            // Uses the same fade transition as onBackPressed.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * 销毁当前界面
     */
    @Override
    public void finish() {

        // giftInfo is still null when the page closes before the info response is bound, so
        // card_state is read with a null check.
        String card_state = giftInfo == null ? null : giftInfo.getCard_state();

        // Example: after a claim, codeReceived is true, so the caller gets 18 although the state
        // is now 3. With no claim and state 6 the caller gets RESULT_OK. In every other case no
        // result is set here.
        if (codeReceived) {
            setResult(resultReceived, getIntent());
        } else if ("6".equals(card_state)) {
            setResult(RESULT_OK, getIntent());
        }
        super.finish();
    }

    /**
     * 返回时使用淡入淡出动画
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 请求礼包信息，做页面的渲染
     */
    private void loadGiftInfo(String kindCardId) {

        // onFailure does nothing, so a network failure leaves the content layout hidden.
        SdkApiRequests.getInstance().getCardInfo(this, new HttpRequestHelper(), kindCardId, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onSuccess(Call call, String json) {
                LogUtils.debug("访问成功");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    LogUtils.debug(jsonObject.toString());
                    // getInt throws when errorno is missing or not numeric; the catch below only
                    // logs it.
                    int errorno = jsonObject.getInt("errorno");
                    if (errorno == 0) {
                        // parseGiftInfo parses card_item into giftInfo on the callback
                        // thread. It must run before message.obj is read, or the handler receives
                        // the previous value.
                        String jsonGiftInfo = jsonObject.optString("card_item");
                        parseGiftInfo(jsonGiftInfo);
                        Message message = Message.obtain();
                        message.obj = giftInfo;
                        message.what = msgLoadInfo;
                        // The handler was created with the activity and uses that thread's looper,
                        // so bindGiftInfo and dismissLoadingDialog run there rather than on this
                        // callback.
                        handler.sendMessage(message);
                    } else {
                        ToastUtils.show(GiftInfoActivitySDK.this, jsonObject.getString("errormsg"));
                    }
                } catch (JSONException e) {
                    LogUtils.debug("GiftInfoActivitySDK 礼包详情解析错误" + e);
                    LogUtils.error(LogUtils.getStackTrace(e));
                }
            }
        });
    }

    /**
     * 点击按钮，领取礼包码
     */
    @SuppressWarnings("deprecation")
    private void receiveGiftCode() {

        // requireCardId shows a toast and closes the page when there is no id, and the null return
        // skips the request.
        String kindCardId = requireCardId();
        if (kindCardId == null) return;
        SdkApiRequests.getInstance().getCardSn(new HttpRequestHelper(), this, kindCardId, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.debug("网络请求失败:" + e);
            }

            @Override
            public void onSuccess(Call call, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int errorno = jsonObject.getInt("errorno");
                    if (errorno == 0) {
                        // card_item is read twice: as a string that Gson turns into giftCode, and
                        // as a JSONObject whose VIP fields are checked.
                        String jsonCode = jsonObject.optString("card_item");
                        parseGiftCode(jsonCode);
                        JSONObject cardItem = jsonObject.optJSONObject("card_item");
                        if (cardItem != null) {
                            // VIP cards open the QQ link for enable_type 1 or the market for
                            // enable_type 2 and send no message, so codeReceived and the state
                            // stay unchanged. A missing card_item does nothing.
                            if ("1".equals(cardItem.optString("is_vip"))) {
                                if ("1".equals(cardItem.optString("enable_type"))) {
                                    String qqKey = cardItem.optString("qq_key");
                                    MarketJumper.getInstance().openUrl(GiftInfoActivitySDK.this, qqKey);
                                } else if ("2".equals(cardItem.optString("enable_type"))) {
                                    openCustomerService();
                                }
                            } else {
                                // Non-VIP claims go through the handler, which sets the card to
                                // state 3, stores the sn in giftInfo and shows the code dialog.
                                Message message = Message.obtain();
                                message.what = msgReceiveCode;
                                message.obj = giftCode;
                                handler.sendMessage(message);
                            }
                        }
                    } else {
                        handleError(jsonObject);
                    }
                } catch (JSONException e) {
                    LogUtils.debug("GiftInfoActivitySDK 领取礼包码解析错误" + e);
                    LogUtils.error(LogUtils.getStackTrace(e));
                }
            }
        });
    }

    /**
     * VIP 礼包：请求后打开 QQ 或客服
     */
    private void contactForVipGift() {
        // Sends the same request as receiveGiftCode, but errorno is compared as a string: only 0
        // acts, only -1 reports an error, and other codes and non-VIP items are ignored.
        String kindCardId = requireCardId();
        SdkApiRequests.getInstance().getCardSn(new HttpRequestHelper(), this, kindCardId, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.debug("网络请求失败:" + e);
            }

            @Override
            public void onSuccess(Call call, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString returns an empty string when errorno is missing, so neither branch
                    // runs.
                    String errorno = jsonObject.optString("errorno");
                    if ("0".equals(errorno)) {
                        JSONObject cardItem = jsonObject.optJSONObject("card_item");
                        if (null != cardItem) {
                            if ("1".equals(cardItem.optString("is_vip"))) {
                                if ("1".equals(cardItem.optString("enable_type"))) {
                                    String qqKey = cardItem.optString("qq_key");
                                    MarketJumper.getInstance().openUrl(GiftInfoActivitySDK.this, qqKey);
                                } else if ("2".equals(cardItem.optString("enable_type"))) {
                                    openCustomerService();
                                }
                            }
                        }
                    } else if ("-1".equals(errorno)) {
                        handleError(jsonObject);
                    }
                } catch (Exception e) {
                    // Any exception from parsing or from opening the link is only logged.
                    LogUtils.error(LogUtils.getStackTrace(e));
                }
            }
        });
    }

    /**
     * 重新淘号并在弹框中显示礼包码
     */
    private void drawSharedCode() {
        // Each call asks the server for a random shared code, and every answer reuses the one
        // codeDialog, which is created on first use.
        String kindCardId = requireCardId();
        SdkApiRequests.getInstance().getRandomCardSn(new HttpRequestHelper(), kindCardId, this, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onSuccess(Call call, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String errorno = jsonObject.optString("errorno");
                    if ("0".equals(errorno)) {
                        JSONObject cardItem = jsonObject.optJSONObject("card_item");
                        // sn stays null when card_item is missing, and the concatenation below
                        // then shows the text null after the prefix. A missing sn field yields an
                        // empty string.
                        String sn = null;
                        if (cardItem != null) {
                            sn = cardItem.optString("sn");
                        }
                        if (codeDialog == null) {
                            initCodeDialog();
                        }
                        // The x7_gift_code prefix is added here and removed again by the copy
                        // button, so both places must use the same string.
                        codeDialog.getMessage().setText(getStringByName("x7_gift_code") + sn);
                        // When a second answer arrives while the dialog is open, only its text is
                        // replaced and the dialog is not shown again.
                        if (!codeDialog.isShowing()) {
                            codeDialog.show();
                        }
                    } else if ("-1".equals(errorno)) {
                        handleError(jsonObject);
                    }
                } catch (Exception e) {
                    LogUtils.error(LogUtils.getStackTrace(e));
                }
            }
        });
    }


    /**
     * 使用GSON将礼包信息解析到bean中
     */
    protected void parseGiftInfo(String json) {
        // Gson returns null for the empty string that optString gives when card_item is absent,
        // and bindGiftInfo's null check then skips binding.
        Gson gson = new Gson();
        giftInfo = gson.fromJson(json, GiftInfoBean.class);
    }

    @Nullable
    private String requireCardId() {
        // TextUtils.isEmpty treats both null and the empty string as missing.
        if (TextUtils.isEmpty(cardId)) {
            ToastUtils.show(GiftInfoActivitySDK.this, "获取礼包码出错");
            // The page is closed here, and callers must stop when null is returned.
            finishActivity(this);
            return null;
        } else {
            return cardId;
        }
    }


    private void handleError(JSONObject jsonObject) throws JSONException {
        // getString throws when errormsg is missing, and the exception goes to the caller's catch
        // block.
        String message = jsonObject.getString("errormsg");
        // The server message text decides the dialog: text about phone binding opens the binding
        // dialog, which is built once and reused, and any other text is shown as a toast.
        if (message != null && message.contains("手机绑定")) {
            if (phoneBindDialog == null) {
                phoneBindDialog = new PhoneBindDialog(this, MResource.getIdByName(this, "style", "X7WhiteDialog"));
            }
            if (!phoneBindDialog.isShowing()) {
                phoneBindDialog.show();
            }
        } else {
            ToastUtils.show(GiftInfoActivitySDK.this, message);
        }
    }


    /**
     * 保存好领取到签息的字符串，使用GSON解析到bean中
     */
    protected void parseGiftCode(String jsonCode) {
        // Follows the same rule as parseGiftInfo: giftCode becomes null when card_item is absent.
        Gson gson = new Gson();
        giftCode = gson.fromJson(jsonCode, GiftCodeBean.class);
    }


    protected void bindGiftInfo(Message message) {
        //绑定实体数据
        giftInfo = (GiftInfoBean) message.obj;
        // message.obj holds the object parsed just before sending, and it replaces whatever
        // giftInfo holds now.
        if (giftInfo != null) {
            String card_state = giftInfo.getCard_state();
            //根据领取状态显示不同界面
            if (card_state.equals("1")) {
                // card_state must be present, since equals is called on it; states 1, 2, 3, 4 and
                // 6 are checked in that order.
                showReceiveState();
            } else if (card_state.equals("2")) {
                showSharedCodeState();
            } else if (card_state.equals("3")) {
                showCopyState();
            } else if (card_state.equals("4")) {
                showGrayState();
            } else if (card_state.equals("6")) {
                // State 6 uses the claimable look, but a tap on the button in this state closes
                // the page instead of claiming.
                showReceiveState();
            }

            // 绑定礼包基本信息
            fillGiftInfo();
        }
    }

    /**
     * 显示淘号状态
     */
    private void showSharedCodeState() {
        contentLayout.setVisibility(View.VISIBLE);
        // Only the shared-code state changes the scroll background and the colours of the name and
        // remaining-count text; no other state resets them.
        scrollView.setBackgroundResource(MResource.getIdByName(this, "drawable", "x7_gift_back_get"));
        nameText.setTextColor(Color.parseColor("#f26a04"));
        surplusText.setTextColor(Color.parseColor("#f26a04"));
        actionButton.setText(getStringResId("x7_gift_taohao"));
        actionButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "x7_get_verify_code"));
    }

    /**
     * 填充礼包基本信息
     */
    private void fillGiftInfo() {
        nameText.setText(giftInfo.getCardname());
        // Shows the remaining label with getSurplus_percentage, but only when getCard_surplus is
        // non-null; otherwise the field is empty.
        surplusText.setText(giftInfo.getCard_surplus() == null ? "" : getStringByName("x7_surplus") + giftInfo.getSurplus_percentage());
        // time_string is shown only when description is non-null.
        expTimeText.setText(giftInfo.getDescription() == null ? "" : giftInfo.getTime_string());

        // Each section below hides both its title and its body when the value is empty and shows
        // the title when it is set; the body keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(giftInfo.getDescription())) {
            contentText.setText(giftInfo.getDescription());
            infoTitle.setVisibility(View.VISIBLE);
        } else {
            infoTitle.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(giftInfo.getUse_requirement())) {
            requiredContentText.setText(giftInfo.getUse_requirement());
            requiredTitle.setVisibility(View.VISIBLE);
        } else {
            requiredTitle.setVisibility(View.GONE);
            requiredContentText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(giftInfo.getInstruction())) {
            methodContentText.setText(giftInfo.getInstruction());
            methodTitle.setVisibility(View.VISIBLE);
        } else {
            methodTitle.setVisibility(View.GONE);
            methodContentText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(giftInfo.getUse_range())) {
            usableRangeText.setText(giftInfo.getUse_range());
            usableRangeTitle.setVisibility(View.VISIBLE);
        } else {
            usableRangeTitle.setVisibility(View.GONE);
            usableRangeText.setVisibility(View.GONE);
        }

        // Runs after the state method, so for VIP cards this label replaces the one that state
        // method set.
        if (!TextUtils.isEmpty(giftInfo.getIs_vip()) && "1".equals(giftInfo.getIs_vip())) {
            actionButton.setText(getStringByName("x7_contact_customer_Sv"));
        }
    }

    /**
     * 显示可以领取的状态
     */
    private void showReceiveState() {
        contentLayout.setVisibility(View.VISIBLE);
        actionButton.setText(getStringResId("x7_gift_get"));
        actionButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "x7_btn_back_unselected_2"));
    }

    /**
     * 显示不可领取的状态
     */
    private void showGrayState() {
        contentLayout.setVisibility(View.VISIBLE);
        actionButton.setText(getStringResId("x7_gift_get"));
        actionButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "x7_gray_gift_bg"));
    }

    /**
     * 显示可复制的状态
     */
    private void showCopyState() {
        contentLayout.setVisibility(View.VISIBLE);
        actionButton.setText(getStringResId("x7_gift_copy"));
        actionButton.setBackgroundResource(MResource.getIdByName(this, "drawable", "x7_copy_gift_bg"));
        // Non-VIP cards also show the sn inline; VIP cards get no inline code.
        if (!"1".equals(giftInfo.getIs_vip())) {
            receiveCodeText.setVisibility(View.VISIBLE);
            receiveCodeText.setText(getStringByName("x7_get_voucher") + ":" + giftInfo.getSn());
        }
    }

    /**
     * 显示获取礼包码的Dialog
     */
    protected void showReceiveDialog(Message message) {
        //绑定实体类
        giftCode = (GiftCodeBean) message.obj;
        //获取礼包码的dialog显示
        if (receiveDialog == null) {
            // Created once and reused; the texts and both listeners are set again on every call.
            receiveDialog = new TransitionDialogSDK(this, MResource.getIdByName(getApplicationContext(), "style", "X7WhiteDialog"));
        }
        receiveDialog.getTitile().setText(getStringByName("x7_get_gift_code_succeed"));
        receiveDialog.getCancel().setText(getStringByName("x7_cancel"));
        receiveDialog.getEnsure().setText(getStringByName("x7_copy"));
        // 更新礼包状态显示
        showCopyState();
        receiveDialog.setCancelable(false);
        // show runs before the message text is set, and the text still updates in the open dialog.
        if (receiveDialog != null && !receiveDialog.isShowing()) {
            receiveDialog.show();
        }
        //显示内容
        receiveDialog.getMessage().setText(giftCode.getSn());
        //点击取消
        receiveDialog.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                receiveDialog.dismiss();
            }
        });
        //点击复制
        receiveDialog.ensure.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                //将内容复制到剪贴板
                ClipboardManager clipboard = (ClipboardManager) SdkContextUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                //判断是否存在空字符串，防止报错
                if (!StrUtilsSDK.isExitEmptyParameter(giftCode.getSn())) {
                    // The copy goes ahead only when isExitEmptyParameter returns false; otherwise
                    // the dialog stays open and no toast appears.
                    clipboard.setText(giftCode.getSn());
                    ToastUtils.show(GiftInfoActivitySDK.this, getStringByName("x7_copy_succeed"));
                    receiveDialog.dismiss();
                }
            }
        });
    }

    /**
     * 获取优惠套号的弹框
     */
    private void initCodeDialog() {
        codeDialog = new TransitionDialogSDK(this, MResource.getIdByName(this, "style", "X7WhiteDialog"));
        // The title string is parsed as HTML, so any markup in it is rendered.
        codeDialog.getTitile().setText(Html.fromHtml(getStringByName("x7_gift_taohao_hint")));
        codeDialog.getEnsure().setText(getStringByName("x7_copy"));
        codeDialog.getEnsure().setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                //将内容复制到剪贴板
                ClipboardManager clipboard = (ClipboardManager) SdkContextUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 点击复制按钮时候 把 #x7_gift_code 去除掉
                // 获取到文本框中的值
                String code = codeDialog.getMessage().getText().toString();
                // 去除不需要的部分
                code = code.replace(getStringByName("x7_gift_code"), "");
                // Example: with the prefix P and the shown text P1234, the clipboard gets 1234.
                // replace removes every occurrence of P, not just the first.
                clipboard.setText(code);
                codeDialog.dismiss();
            }
        });
        // The cancel button is relabelled to draw again, so it requests a new code instead of just
        // closing.
        codeDialog.getCancel().setText(getStringByName("x7_re_tao"));
        codeDialog.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //再调用一次淘号接口
                drawSharedCode();
                // drawSharedCode reopens this dialog when its response arrives, because the dialog
                // is no longer showing by then.
                codeDialog.dismiss();
            }
        });
    }

    /**
     * 显示复制提示框
     */
    private void showCopyDialog() {

        // A new dialog is built on each call, and dismissing it by any means closes the whole
        // page.
        final DialogForOneButton dialog = new DialogForOneButton(this, MResource.getIdByName(this, "style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                dismiss();
            }
        };
        dialog.setGoneSmallAccountNote();
        // Shows giftInfo's sn, which onClick has just placed on the clipboard.
        dialog.setDataForDialog(getStringByName("x7_gift_code_copy"), giftInfo.getSn(), getStringByName("x7_know"));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishActivity(GiftInfoActivitySDK.this);
            }
        });
    }

    /**
     * 打开客服
     */
    private void openCustomerService() {
       MarketJumper.getInstance().openMarket(this);
    }

    /**
     * 防止内存泄露
     *
     */
    @Override
    protected void onActivityFinishing() {
        if (handler != null) {
            // Removing queued messages stops a late response from binding views or opening dialogs
            // after the page has finished.
            handler.removeCallbacksAndMessages(null);
        }

        StrUtilsSDK.setNull(giftInfo, giftCode);
    }

    /**
     * Each message kind is checked with its own if, so a message is matched against both codes.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgLoadInfo) {
                bindGiftInfo(msg);
                dismissLoadingDialog();
            }
            if (msg.what == msgReceiveCode) {
                // With codeReceived set, finish reports resultReceived.
                codeReceived = true;
                // State 3 and the stored sn send the next tap to the copy branch without a new
                // request.
                giftInfo.setCard_state("3");
                giftInfo.setSn(giftCode.getSn());
                showReceiveDialog(msg);
            }
        }
    };
}
