/*
 * Lists vouchers in a grid in one of two modes, chosen by the "x7sdk_from" intent extra. From the
 * personal center, it loads the user's vouchers and hides the no-voucher button. From prepay, it
 * loads the coupons usable for the given coupon id, and the no-voucher button sends "-1" to the
 * use-coupon API, returning the server's JSON to the caller. Both load callbacks parse coupon_list
 * with Gson and pass the list through messageHandler to updateVoucherList, which replaces or
 * appends adapter items according to the message's what value.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.adapter.MoneyVoucherAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.MoneyVoucherBean;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 代金券的
 */
public class MoneyTicketDetailActivitySDK extends X7BaseAct2SDK {

    public GridView voucherGrid;
    private Button noUseVoucherButton;
    private TextView backButton;
    /**
     * Set from the "x7sdk_from" extra in initData and read by applyFromPage and onClick; with any
     * other value, no load is started.
     */
    public String fromPage;
    private String couponId;
    private String paymentType;
    private String payWay;
    private HttpRequestHelper requestParams;
    /**
     * Used as Message.what; updateVoucherList compares against the literals 0 and 1, so these
     * values must stay as they are.
     */
    protected  static final int MODE_APPEND = 0;
    protected static final int MODE_REFRESH = 1;
    /**
     * No shown code sets this to false, so every response is posted as MODE_REFRESH and replaces
     * the grid's items.
     */
    private boolean isRefresh = true;
    /**
     * Page number sent with both list requests; initData resets it to 1.
     */
    private int pageIndex = 1;
    public MoneyVoucherAdapter voucherAdapter;
    private boolean firstLoadPending = true;
    private boolean loadingInProgress = true;
    private boolean dataLoaded = true;

    @Override
    public String getLayoutName() {
        return "x7_sdk_act_moneyticketdetail";
    }


    @Override
    public void initViews() {
        super.initViews();
        SdkContextUtils.pushActivity(this);
        voucherGrid = (GridView) findViewByName("gv_money_ticket");
        noUseVoucherButton = (Button) findViewByName("btn_no_use_voucher");
        backButton = (TextView) findViewByName("x7title_back");
        ((TextView) findViewByName("x7title_center")).setText(getStringByName("x7_use_voucher"));
        // The grid gets whatever voucherAdapter holds at this point; the adapter is created at the
        // end of initData.
        voucherGrid.setAdapter(voucherAdapter);
        applyFromPage();
        voucherGrid.setVerticalSpacing(SdkContextUtils.dpToPx(30));
        voucherGrid.setHorizontalSpacing(SdkContextUtils.dpToPx(20));
    }

    private void applyFromPage() {
        // Relies on fromPage having been read from the intent in initData.
        if ("PersonCenterFragmentSDK".equals(fromPage)) {
            //个人中心来的
            noUseVoucherButton.setVisibility(View.GONE);
        } else if ("PrePayActivitySDK".equals(fromPage)) {

        }
    }

    @Override
    public void bindClickListeners() {
        noUseVoucherButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == noUseVoucherButton) {
            // "-1" is sent as the coupon number only in prepay mode; in the personal-center mode
            // this button is hidden.
            if ("PrePayActivitySDK".equals(fromPage)) {
                applyCoupon("-1");
            }
            //不使用代金券
        } else if (v == backButton) {
            //返回键
            finishActivity(this);
        }
    }

    @Override
    public void initData() {
        Intent intent= getIntent();
        if (intent != null) {
            if (null != intent.getStringExtra("x7sdk_from")) {
                fromPage = intent.getStringExtra("x7sdk_from");
            }
        }
        pageIndex = 1;
        // In prepay mode, the coupon id, pay way and payment type extras are also stored, because
        // applyCoupon sends the last two.
        if ("PersonCenterFragmentSDK".equals(fromPage)) {
            loadMyVouchers();
        } else if ("PrePayActivitySDK".equals(fromPage)) {
            couponId = intent.getStringExtra("coupon_id");
            payWay = intent.getStringExtra("payWay");
            paymentType = intent.getStringExtra("paymentType");
            loadUsableCoupons();
        }
        if (voucherAdapter == null) {
            voucherAdapter = new MoneyVoucherAdapter(this, MResource.getIdByName(this, "layout", "x7_sdk_item_money_ticket_ll_2"));
        }
    }

    /**
     * 请求网络
     */
    private void loadUsableCoupons() {
        // Sends couponId and pageIndex. A network failure shows nothing. A non-zero errorno shows
        // the server's errormsg, and a parse error shows a retry toast.
        SdkApiRequests.getInstance().getCouponAmount(this, new HttpRequestHelper(), couponId, pageIndex, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Call call, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    dataLoaded = true;

                    if (jsonObject.getInt("errorno") == 0) {
                        // A missing coupon_list key gives an empty string, which Gson turns into
                        // null; handleMessage then skips the update.
                        List<MoneyVoucherBean> list = parseVouchers(jsonObject.optString("coupon_list"));
                        Message msg = Message.obtain();
                        msg.obj = list;
                        if (isRefresh) {
                            msg.what = MODE_REFRESH;
                        } else {
                            msg.what = MODE_APPEND;
                        }
                        // Passing the list through messageHandler runs updateVoucherList on the
                        // thread that created the handler, which is the one this activity was
                        // built on.
                        messageHandler.sendMessage(msg);
                    } else {
                        ToastUtils.show(MoneyTicketDetailActivitySDK.this, jsonObject.getString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(LogUtils.getStackTrace(e));
                    ToastUtils.show(MoneyTicketDetailActivitySDK.this, "网络异常，请重试");
                }
            }
        });

    }

    private void loadMyVouchers() {
        // The vouchers come back under coupon_list, as on the prepay list.
        SdkApiRequests.getInstance().getPagedTask(new HttpRequestHelper(), MoneyTicketDetailActivitySDK.this, pageIndex, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Call call, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    dataLoaded = true;

                    if (jsonObject.getInt("errorno") == 0) {
                        Message msg = Message.obtain();
                        msg.obj = parseVouchers(jsonObject.optString("coupon_list"));
                        if (isRefresh) {
                            msg.what = MODE_REFRESH;
                        } else {
                            msg.what = MODE_APPEND;
                        }
                        messageHandler.sendMessage(msg);
                    } else {
                        ToastUtils.show(MoneyTicketDetailActivitySDK.this, jsonObject.getString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(LogUtils.getStackTrace(e));
                    ToastUtils.show(MoneyTicketDetailActivitySDK.this, "网络异常，请重试");
                }
            }
        });
    }

    public void applyCoupon(String couponNumber) {
        // Sends the chosen coupon number with the stored payWay and paymentType. On errorno 0, the
        // whole response is returned as a string extra under the spX7SMTD() key, with result code
        // mTD(), and the screen closes.
        SdkApiRequests.getInstance().useCoupon(new HttpRequestHelper(), this, couponNumber, payWay, paymentType, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show(MoneyTicketDetailActivitySDK.this, "网络异常，请重试");
            }

            @Override
            public void onSuccess(Call call, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("errorno") == 0) {//成功验证优惠券状态
                        Intent intent = new Intent();
                        intent.putExtra(UrlAndConstanUtils.spX7SMTD(),jsonObject.toString());
                        setResult(UrlAndConstanUtils.mTD(), intent);
                        finish();
                    } else {
                        ToastUtils.show(MoneyTicketDetailActivitySDK.this, jsonObject.getString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(LogUtils.getStackTrace(e));
                    ToastUtils.show(MoneyTicketDetailActivitySDK.this, "网络异常，请重试");
                }
            }
        });
    }

    /**
     * Gson needs the TypeToken to build a List of MoneyVoucherBean instead of untyped maps; an
     * empty or null string comes back as null.
     */
    protected List<MoneyVoucherBean> parseVouchers(String s) {
        Gson g = new Gson();
        return g.fromJson(s, new TypeToken<List<MoneyVoucherBean>>() {
        }.getType());
    }

    /**
     * A null list is ignored. A non-empty list replaces the adapter's items when mode is 1 and is
     * appended when mode is 0, and the grid is shown. An empty list hides the grid.
     */
    protected void updateVoucherList(List<MoneyVoucherBean> moneyVoucherBeans, int mode) {
        try {
            if (moneyVoucherBeans == null) {
                return;
            }
            if (moneyVoucherBeans.size() > 0) {
                if(moneyVoucherBeans.size() == 20) {

                }
                if (mode == 1) {
                    voucherAdapter.setItems(moneyVoucherBeans);
                }
                if (mode == 0) {
                    voucherAdapter.addItems(moneyVoucherBeans);
                }
                voucherGrid.setVisibility(View.VISIBLE);
            } else {
                voucherGrid.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logError(LogUtils.getStackTrace(e));
            LogUtils.logError("setData出错()");
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that runs the field initializer,
     * which is the thread that constructs this activity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                List<MoneyVoucherBean> gifts = (List<MoneyVoucherBean>) msg.obj;
                int mode = msg.what;
                if (gifts != null) {
                    updateVoucherList(gifts, mode);
                }
            } catch (Exception e) {
                LogUtils.logError(LogUtils.getStackTrace(e));
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Pending list updates are dropped only when the screen is finishing, so none reach the
        // grid after it closes.
        if(this.isFinishing()) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onActivityFinishing() {
        if(messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        StrUtilsSDK.setNull(voucherAdapter);
    }
}
