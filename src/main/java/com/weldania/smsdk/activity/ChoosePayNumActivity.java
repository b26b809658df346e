/*
 * Lets the user pick or type a recharge amount for the pay channel passed in the intent, and then
 * starts the recharge. initData reads the channel and loads pretreatment data into purseData, and
 * the reply fills the hint text and the amount grid. Tapping a preset amount, or closing the
 * keyboard after typing into the input item, sends that amount to the server; the reply updates
 * purseData and the amount field. The pay button sends that amount with the fee breakdown held in
 * purseData. canSelect and canPay block new clicks while their requests are in flight.
 */
package com.weldania.smsdk.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.adapter.AdapterEventListener;
import com.weldania.smsdk.adapter.PayNumListAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.PayNumData;
import com.weldania.smsdk.bean.PurseData;
import com.weldania.smsdk.bean.PurseLnquireBean;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.myview.recyclerview.ChoosePaySpaceItem;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.JsonUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.PriceFormatter;
import com.weldania.smsdk.utils.PayUtils;
import com.weldania.smsdk.utils.ActivityLauncher;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 选择充值的金额
 */
public class ChoosePayNumActivity extends X7BaseAct2SDK {

    /**
     * Message codes for handler, which attaches or detaches layoutListener on a later pass of the
     * message loop.
     */
    private static final int MSG_REMOVE_LAYOUT_LISTENER = 22;
    private static final int MSG_ADD_LAYOUT_LISTENER = 23;
    private LinearLayout channelLayout;
    private PurseData purseData;
    private TextView hintView;
    private TextView descriptionView;
    private TextView selectedView;
    /**
     * Amount grid whose span sizes are read from payNumList by the lookup set in setUpAmountGrid.
     */
    private RecyclerView recyclerView;
    private PayNumListAdapter payNumAdapter;
    private TextView titleView;

    private TextView backButton;
    /**
     * Last input item the user tapped; layoutListener reads the typed amount from it, and a
     * rejected query clears it.
     */
    private EditText editText;
    /**
     * Channel from the intent; an empty value closes the activity before any request is made.
     */
    private String payWay;
    private String paymentType;
    /**
     * 可选标记
     */
    private boolean canSelect = true;
    /**
     * 布局中子 View 的个数
     */
    private int childCount;
    private Button payButton;
    private TextView addAccountView;
    private boolean isLandscape;
    /**
     * Same list the adapter shows, so the span lookup can map a grid position to its option.
     */
    private List<PayNumData> payNumList;
    /**
     * 第一次选择节点
     */
    private boolean firstSelect = true;
    /**
     * Cleared while a recharge request is in flight so repeated taps on the pay button send only
     * one request.
     */
    private boolean canPay = true;
    private String rechargeExtendsStatus;
    /**
     * Amount the pay button sends: set from a tapped item or the input text, then replaced by the
     * server's real_recharge_amount once a query succeeds, and cleared when a query fails.
     */
    private String amount;


    @Override
    public void initViews() {
        super.initViews();
        channelLayout = (LinearLayout) findViewByName("ll_choose_num");
        descriptionView = (TextView) findViewByName("tv_pay_num_description");
        hintView = (TextView) findViewByName("tv_pay_hint");
        payButton = (Button) findViewByName("btn_to_pay");
        backButton = (TextView) findViewByName("x7title_back");
        titleView = (TextView) findViewByName("x7title_center");
        addAccountView = (TextView) findViewByName("tv_add_account");
        recyclerView = (RecyclerView) findViewByName("rc_sum");

        // Sets the layout manager and item spacing; the adapter is attached later, in
        // showAmountOptions, once the option list has arrived.
        setUpAmountGrid();
        titleView.setText(getStringByName("x7_choose_sum"));
        addAccountView.setText(getStringByName("x7_channel_fee_explain"));
        addAccountView.setVisibility(View.VISIBLE);
        // Landscape is recorded here because layoutListener uses a different keyboard threshold
        // for each orientation.
        childCount = channelLayout.getChildCount();
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
    }

    private void setUpAmountGrid() {
        // 网格总宽 10 份：普通金额项占 2 份，较长的名称占 3 份，输入框占满当前行剩余部分
        GridLayoutManager manager = new GridLayoutManager(this, 10);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Before the options load, every position gets 2 spans.
                if (payNumList == null) {
                    return 2;
                }
                PayNumData payNumData = payNumList.get(position);
                if (payNumData == null || StrUtilsSDK.isExitEmptyParameter(payNumData.getName())) {
                    return 2;
                }
                // Only names longer than 6 characters get wider cells; the input item's marker
                // name "editText" has 8, so it reaches this branch.
                if (payNumData.getName().length() > 6) {

                    if ("editText".equals(payNumData.getName())) {
                        // Fills the rest of its row, assuming the five items before it in that row
                        // take 2 spans each: at position 7 the row already holds positions 5 and
                        // 6, so 7 % 5 = 2 and the cell gets 10 - 4 = 6 spans; at position 5 it
                        // starts a row and gets all 10.
                        return 10 - (position % 5) * 2;
                    } else {
                        return 3;
                    }

                } else {
                    return 2;
                }
            }
        });
        // 设置列距
        ChoosePaySpaceItem focusedListDecoration = new ChoosePaySpaceItem();
        recyclerView.addItemDecoration(focusedListDecoration);
        recyclerView.setLayoutManager(manager);
    }


    @Override
    public void initData() {
        super.initData();
        payWay = getIntent().getStringExtra("payWay");
        if (StrUtilsSDK.isExitEmptyParameter(payWay)) {
            LogUtils.e("支付渠道选择出错");
            finishActivity(this);
            return;
        }
        // The adapter is created here and used by bindClickListeners and showAmountOptions, so
        // both rely on this step having run.
        payNumAdapter = new PayNumListAdapter(this, MResource.getIdByName(this, "layout", "x7_item_choose_pay_num"));
        paymentType = getIntent().getStringExtra("paymentType");
        rechargeExtendsStatus = getIntent().getStringExtra("rechargeExtendsStatus");
        loadPurseData(payWay, paymentType);
    }


    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        addAccountView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // This listener only logs the window height on each layout pass; keyboard detection is
        // done by layoutListener.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int height = ScreenUtils.getWindowHeight(ChoosePayNumActivity.this);
                LogUtils.e("高度: " + height);
            }
        });
        // 事件绑定
        payNumAdapter.setOnItemClickListener(new AdapterEventListener<PayNumData>() {
            @Override
            public void onItemClick(View view, PayNumData bean, int position) {
                super.onItemClick(view, bean, position);
                    if(!canSelect){
                        return;
                    }
                    if (firstSelect) {
                        payNumAdapter.disableEditing();
                        firstSelect = false;
                    }
                    //点击 item
                    if (view instanceof EditText) {
                        editText = (EditText) view;
                        selectEditItem((EditText) view);
                    } else {

                        selectTextItem((TextView) view);
                        // paymentType and amount must be set before querySelectedAmount, because that
                        // request sends both.
                        paymentType = bean.getPayment_type();
                        amount = selectedView.getText().toString();
                        querySelectedAmount();


                    }
                }
        });
    }

    @Override
    public String getLayoutName() {
        return "x7_activity_choose_pay_num";
    }

    /**
     * 加载充值项数据
     */
    private void loadPurseData(String payWay, String paymentType) {
        // On success the three UI steps run in order: hint and options from the new purseData,
        // then the amount and payment type the server chose as the current selection.
        SdkApiRequests.getInstance().getRechargePretreatment(this, payWay, paymentType, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtils.e(LogUtils.getStackTraceString(e));
                ToastUtils.show(ChoosePayNumActivity.this, "亲，网络异常，请重试");
            }

            @Override
            public void onSuccess(Call call, String jsonStr) {
                try {
                    JSONObject result = new JSONObject(jsonStr);
                    // Any errorno other than 0 shows the server's errormsg and leaves purseData
                    // unset.
                    if (result.optInt("errorno") == 0) {
                        purseData = JsonUtils.parseObject(jsonStr, PurseData.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAmountHint();
                                showAmountOptions();
                                applySelectedAmount();
                            }
                        });
                    } else {
                        ToastUtils.show(ChoosePayNumActivity.this, result.optString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        });
    }

    /**
     * Copies the server-confirmed amount and payment type into the fields that the pay button
     * reads.
     */
    private void applySelectedAmount() {
        amount = purseData.real_recharge_amount;
        paymentType = purseData.payment_type;
    }

    /**
     * 查询所选金额对应的充值信息
     */
    private void querySelectedAmount() {
        // Blocks item clicks until this request ends; each path below sets it back to true.
        canSelect = false;
        SdkApiRequests.getInstance().getSelectionAmount(this, new HttpRequestHelper(), payWay, paymentType, amount, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clearing amount makes the pay button refuse to pay until a new amount is chosen.
                amount = null;
                canSelect = true;
                ToastUtils.show(ChoosePayNumActivity.this, "亲，网络异常，请重试");
            }

            @Override
            public void onSuccess(Call call, String jsonStr) {
                try {
                    JSONObject result = new JSONObject(jsonStr);
                    if (result.optInt("errorno") == 0) {
                        PurseLnquireBean bean = JsonUtils.parseObject(jsonStr, PurseLnquireBean.class);
                        // Merges the reply into the existing purseData, so the hint redrawn below
                        // shows the new totals and fees.
                        purseData.changeNumOfData(bean);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAmountHint();
                            }
                        });
                        applySelectedAmount();
                    } else {
                        ToastUtils.show(ChoosePayNumActivity.this, result.optString("errormsg"));
                        // A rejected amount empties the input item and clears amount so it cannot
                        // be paid.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (editText != null) {
                                    editText.setText(null);
                                }
                                amount = null;
                            }
                        });
                    }
                    canSelect = true;
                } catch (Exception e) {
                    canSelect = true;
                 LogUtils.e(LogUtils.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * 显示充值金额提示
     */
    private void showAmountHint() {
        // Description is the unit text followed by the currency name from purseData.
        descriptionView.setText(getStringByName("x7_purse_pay_unit") + purseData.currency_name);
        // When has_channel_fee is "1" the hint adds a second, smaller line showing
        // show_channel_fee; otherwise only the total and the unit are shown.
        if ("1".equals(purseData.has_channel_fee)) {
            hintView.setText(
                    Html.fromHtml("<font><small>"
                            + getStringByName("x7_get_money") + "</small></font>"
                            + PriceFormatter.getInstance().formatPrice(purseData.show_all_amount, "#ff0055") +
                            "<small><font color='#ff0055'> "
                            + getStringByName("x7_pay_unit") + "</font><br></br>(" +
                            "" + getStringByName("x7_pay_for_channel") + "" + purseData.show_channel_fee + ")</small>"));
        } else {
            hintView.setText(
                    Html.fromHtml("<font><small>"
                            + getStringByName("x7_get_money") + "</small></font>"
                            + PriceFormatter.getInstance().formatPrice(purseData.show_all_amount, "#ff0055") +
                            "<font color='#ff0055'>" + getStringByName("x7_pay_unit") + "</font>"));
        }
    }

    /**
     * 填充金额选项列表
     */
    private void showAmountOptions() {
        payNumList = purseData.money_option_arr;
        // When show_input_text is "1", an extra option named "editText" is appended as the last
        // cell; the span lookup gives it the rest of its row.
        if ("1".equals(purseData.show_input_text)) {
            PayNumData editText = new PayNumData("editText");
            payNumList.add(editText);
        }
        payNumAdapter.addAll(payNumList);
        recyclerView.setAdapter(payNumAdapter);

    }

    /**
     * 选中文本的item
     */
    private void selectTextItem(TextView view) {
        // A previously selected input item has its text cleared instead of being deselected, so
        // only one amount source is active.
        if(!canSelect){
            return;
        }
        if (selectedView != null) {
            if (selectedView instanceof EditText) {
                selectedView.setText("");
            } else {
                selectedView.setSelected(false);
            }
        }
        selectedView = view;
        view.setSelected(true);
        canSelect = true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The fee-explanation link opens the official website page with the "channel" argument.
        if (v == addAccountView) {
            ActivityLauncher.getInstance().startOfficialWebsiteForResult(this, "channel", "", 0);
        } else if (v == backButton) {
            finishActivity(this);
        } else if (v == payButton) {
            if (!canPay) {
                return;
            }
            // amount is empty before the first load, after a failed or rejected query, or while
            // the input is blank.
            if (StrUtilsSDK.isExitEmptyParameter(amount)) {
                ToastUtils.show(this, getStringByName("x7_pay_wrong_num_hint"));
                return;
            }
            // The recharge request is only sent when PayUtils.pay returns true for this amount and
            // channel.
            if (PayUtils.getInstance().pay(this, amount, purseData.pay_way)) {

                rechargeWithAmount(amount);
            }
        }
    }

    /**
     * 掉用充值接口
     */
    private void rechargeWithAmount(String input_amount) {
        // Set back to true on either callback, so the pay button works again once the request
        // ends.
        canPay = false;
        String amount;
        String payment_type="";
        String vipLevel="";
        // A payment type is only sent when pay_way is "5" or "4"; other channels send an empty
        // one. The amount argument joins all_amount, channel_fee and real_recharge_amount with
        // underscores, for example "10_0_10".
        if (purseData != null && ("5".equals(purseData.pay_way) || "4".equals(purseData.pay_way))) {
            payment_type = paymentType;
            amount = purseData.all_amount + "_" + purseData.channel_fee + "_" + purseData.real_recharge_amount;
        } else {
            amount = purseData.all_amount + "_" + purseData.channel_fee + "_" + purseData.real_recharge_amount;
        }

        SdkApiRequests.getInstance().rechargeByPayment(this, new HttpRequestHelper(), payment_type, amount, "-1", input_amount, purseData.pay_way, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(LogUtils.getStackTraceString(e));
                canPay = true;
                ToastUtils.show(ChoosePayNumActivity.this, "亲，网络异常，请重试");
            }

            @Override
            public void onSuccess(Call call, String jsonStr) {
                canPay = true;
                // The reply is handed to PlatformManager.handlePayData along with this activity.
                PlatformManager.getInstance().handlePayData(jsonStr, ChoosePayNumActivity.this, "CZ_OFFI");

            }
        });
    }

    /**
     * 选中输入框的item
     */
    private void selectEditItem(EditText view) {
        // Selecting the input item drops the highlight from the previous cell; its typed text is
        // read later by layoutListener.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        if (!(selectedView instanceof EditText)) {
        }
        selectedView = view;

        showKeyboard(view);
        // Starts watching layout changes so that layoutListener can see when the keyboard closes.
        handler.sendEmptyMessage(MSG_ADD_LAYOUT_LISTENER);
    }

    private void showKeyboard(EditText payInput) {
        // The item is made focusable and given focus first, because the input method shows the
        // keyboard for the focused view.
        payInput.setFocusable(true);
        payInput.setFocusableInTouchMode(true);
        payInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(payInput, 1);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REMOVE_LAYOUT_LISTENER) {
                // Removal is posted as a message rather than done inside onGlobalLayout, so it
                // runs after the current layout dispatch has finished.
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else if (msg.what == MSG_ADD_LAYOUT_LISTENER) {
                getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
    };
    /**
     * Treats a large gap between screen height and visible window height as an open keyboard, and
     * runs the typed-amount query once that gap shrinks.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                //获取View可见区域的bottom
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                //获取屏幕的高度
                int screenHeight = ScreenUtils.getScreenHeight();
                //计算contentView的Bottom和屏幕底部的距离
                int heightDifference = screenHeight - (rect.bottom - rect.top);
                boolean flag;
                if (isLandscape) {
                    // true说明键盘弹起了
                    flag = heightDifference > screenHeight / 2;
                } else {
                    flag = heightDifference > screenHeight / 4;
                }
                // When the keyboard is closed, the typed text becomes amount and is queried if not
                // empty, and then the listener detaches until the input item is tapped again.
                if (!flag) {
                    //键盘关闭
                    amount = editText.getText().toString();
                    if (!StrUtilsSDK.isExitEmptyParameter(amount)) {
                        querySelectedAmount();
                    }
                    handler.sendEmptyMessage(MSG_REMOVE_LAYOUT_LISTENER);
                }

            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    };

    @Override
    protected void onActivityFinishing() {
        // When the activity finishes, the option list is passed to the StrUtilsSDK clear and
        // setNull helpers.
        StrUtilsSDK.clear(payNumList);
        StrUtilsSDK.setNull(payNumList);
    }
}
