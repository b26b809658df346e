/*
 * Shows the user's coupons in a grid and reloads them on request. initData creates the
 * MoneyTicketAdapter once, passing this fragment as its RefreshDataListener, then calls
 * loadVouchers. loadVouchers requests coupon list "1" and hands the coupon_list JSON to
 * parseVouchers, which builds MoneyTicketBean objects with Gson and posts them to the adapter on
 * the UI thread. initViews shows the unread badge from PlatformManager.unreadCount and makes the
 * contact text hide it and open the MarketJumper market page.
 */
package com.weldania.smsdk.fragment;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.RefreshDataListener;
import com.weldania.smsdk.adapter.MoneyTicketAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.MoneyTicketBean;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class VoucherFragmentSDK extends BaseFragmentSDK implements RefreshDataListener {

    private GridView voucherGrid;
    /**
     * The last parsed coupon list. It is null until the first successful load and is replaced by
     * every parsed reply, even an empty one.
     */
    private List<MoneyTicketBean> vouchers;
    private MoneyTicketAdapter adapter;
    private TextView contactText;
    private TextView unreadMsgText;

    @Override
    public void initViews() {
        voucherGrid = (GridView) this.findViewByName("gv_voucher_list");
        this.voucherGrid.setAdapter(this.adapter);
        this.contactText = (TextView) this.findViewByName("tv_user_contact");
        this.unreadMsgText = (TextView) this.findViewByName("tv_un_read_msg");
        this.updateUnreadCount(PlatformManager.unreadCount);
        this.contactText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The badge is hidden before the market page opens, so it stays hidden when the
                // user comes back.
                unreadMsgText.setVisibility(View.GONE);
                openMessageCenter();
            }
        });
    }

    @Override
    public View createView() {
        return View.inflate(hostActivity, MResource.getIdByName(hostActivity, "layout", "x7_fragment_voucher_sdk2"), null);
    }

    @Override
    public void initData() {
        super.initData();
        // The adapter is created only once, so repeated initData calls keep the same adapter and
        // only reload data.
        if (this.adapter == null) {
            this.adapter = new MoneyTicketAdapter(this.hostActivity, MResource.getIdByName(this.hostActivity, "layout", "x7_sdk_item_money_ticket_ll_2"), this);
        }
        this.loadVouchers();
        LogUtils.debug("11111111 getVoucherData");
    }

    private void loadVouchers() {
        SdkApiRequests.getInstance().getCouponList("1", (Context) this.hostActivity, new HttpRequestHelper(), new OkhttpCallBackListener() {
            // A failed request is ignored, so the grid keeps whatever it showed before.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onSuccess(Call call, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // errorno "0" means success and "-1" carries a message to show. Other codes
                    // are ignored, and malformed JSON throws and is only logged.
                    String result = json.getString("errorno");
                    if ("0".equals(result)) {
                        String datas = json.optString("coupon_list");
                        VoucherFragmentSDK.this.parseVouchers(datas);
                    } else if ("-1".equals(result)) {
                        ToastUtils.show(VoucherFragmentSDK.this.hostActivity, json.optString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        });
    }

    private void parseVouchers(String vouchersData) {
        this.vouchers = new Gson().fromJson(vouchersData, new TypeToken<List<MoneyTicketBean>>() {
        }.getType());
        // A null or empty list shows only the x7_no_use_vouche toast and leaves the adapter's
        // previous items on screen.
        if (this.vouchers == null || this.vouchers.size() == 0)
            ToastUtils.show(this.hostActivity, this.getStringByName("x7_no_use_vouche"));
        else
            this.hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    VoucherFragmentSDK.this.adapter.setItems(vouchers);
                }
            });
    }

    @Override
    public void refreshData() {
        // Starts loadVouchers again from the UI thread. The reply refills the grid through
        // parseVouchers, as on the first load.
        this.hostActivity.runOnUiThread(new Runnable() {
            public void run() {
                loadVouchers();
            }
        });
    }

    private void openMessageCenter() {
        MarketJumper.getInstance().openMarket(this.getActivity());
    }

    /**
     * 更新未读用户消息数量
     */
    private void updateUnreadCount(int count) {
        // Does nothing until unreadMsgText has been found. A positive count is shown as text, so 3
        // shows "3"; zero or a negative count hides the badge.
        if (this.unreadMsgText != null) {
            if (count > 0) {
                this.unreadMsgText.setText(count + "");
                this.unreadMsgText.setVisibility(View.VISIBLE);
            } else {
                this.unreadMsgText.setVisibility(View.GONE);
            }
        }
    }

    public boolean isEmpty(){
        // True before any coupons have been parsed and after an empty reply.
        boolean isEmpty = true;
        if(this.vouchers != null && this.vouchers.size() > 0){
            isEmpty = false;
        }
        return isEmpty;
    }

    @Override
    protected void releaseOnFinish() {
        // Passes the coupon list and the adapter to the StrUtilsSDK clear and setNull helpers once
        // the base class has run its own release step.
        super.releaseOnFinish();
        StrUtilsSDK.clear(vouchers);
        StrUtilsSDK.setNull(vouchers,adapter);
    }
}
