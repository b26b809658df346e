/*
 * Binds voucher rows and claims a voucher with two chained requests: a reward check, whose raw
 * response is then passed with the same type to the coupon request. A claimed voucher (is_receive
 * "1") gets a disabled button, and an unclaimed one ("-1") gets an enabled claim button. After a
 * successful claim the host's RefreshDataListener reloads the list. A phone-binding error instead
 * opens a lazily created binding dialog, which is reused and never stacked.
 */
package com.weldania.smsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.HttpCallBackListener;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.RefreshDataListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.MoneyTicketBean;
import com.weldania.smsdk.myview.PhoneBindDialog;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 代金券适配器
 */
public class MoneyTicketAdapter extends ItemListAdapter<MoneyTicketBean> {
    private Activity activity;
    private PhoneBindDialog phoneBindDialog;//绑定手机号对话框

    private RefreshDataListener refreshListener;

    public MoneyTicketAdapter(Context context, int layout, RefreshDataListener refreshListener) {
        super(context, layout);
        // The context is cast, so it must be an Activity or construction throws
        // ClassCastException.
        this.activity = (Activity) context;
        this.refreshListener = refreshListener;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final MoneyTicketBean moneyTicketBean, int position) {
        TextView voucherNum = (TextView) viewHolder.findView("tv_voucher_num");
        TextView voucherPrice = (TextView) viewHolder.findView("tv_voucher_price_ladder");
        TextView voucherValidity = (TextView) viewHolder.findView("tv_voucher_validity");
        TextView voucherClick = (TextView) viewHolder.findView("tv_voucher_click");

        voucherNum.setText(moneyTicketBean.getCoupon_price());
        voucherPrice.setText(moneyTicketBean.getPrice_ladder());

        String is_receive = moneyTicketBean.getIs_receive();
        if ("1".equals(is_receive)) {
            voucherClick.setText(getStringId("x7_get_voucher"));
            voucherClick.setTextColor(Color.parseColor("#9bfcd6"));
            voucherClick.setBackgroundResource(MResource.getIdByName(activity, "drawable", "x7_text_back_voucher_ed"));
            // Disabling the claimed row's button stops its click listener, set below, from firing
            // on taps.
            voucherClick.setEnabled(false);
        } else if ("-1".equals(is_receive)) {
            voucherClick.setText(getStringId("x7_get"));
            voucherClick.setTextColor(Color.parseColor("#ff9900"));
            voucherClick.setBackgroundResource(MResource.getIdByName(activity, "drawable", "x7_text_back_voucher"));
            // Recycled rows must be re-enabled explicitly, since a previous bind may have disabled
            // the view.
            voucherClick.setEnabled(true);
        }

        String is_effective_type = moneyTicketBean.getIs_effective_type();
        // Both effective types show the bean's ready-made date string; other values leave the
        // previous text in place.
        if ("1".equals(is_effective_type)) {
            voucherValidity.setText(moneyTicketBean.getEffective_date_string());
        } else if ("2".equals(is_effective_type)) {
            voucherValidity.setText(moneyTicketBean.getEffective_date_string());
        }

        // The listener is set on every bind, replacing the one left from the row's previous item.
        voucherClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveVoucher(moneyTicketBean);
            }
        });
    }

    private void receiveVoucher(final MoneyTicketBean moneyTicketBean) {
        // type is passed to both the check and the coupon request, while coupon_type goes only to
        // the check.
        String type = "4";
        String coupon_type = "2";
        com.weldania.smsdk.utils.http.HttpRequestHelper.getInstance().requestCheckReward(type, coupon_type, moneyTicketBean.getCoupon_type_id(), activity, new HttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String response) {
                // The check's response body is forwarded unparsed as a parameter of the coupon
                // request.
                exchangeVoucher(moneyTicketBean, response, type);
            }

            @Override
            public void onException(Exception e, String errorMsg) {
                // Blank error messages are dropped, so such failures show nothing to the user.
                if (StrUtilsSDK.allIsNotKong(errorMsg)) {
                    ToastUtils.show(activity, errorMsg);
                }
            }
        });
    }

    private void exchangeVoucher(final MoneyTicketBean moneyTicketBean, String response, String type) {
        SdkApiRequests.getInstance().getCoupon(activity, moneyTicketBean.getCoupon_type_id(), response, type, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    String errorno = jsonobject.optString("errorno");
                    if ("0".equals(errorno)) {
                        ToastUtils.show(activity, getString("x7_get_gift_code_succeed"));
                        // refreshListener is called without a null check, so the constructor must
                        // receive one.
                        refreshListener.refreshData();//刷新数据
                    } else if ("-1".equals(errorno)) {
                        String errormsg = jsonobject.optString("errormsg");
                        // Only a message mentioning phone binding opens the dialog; any other -1
                        // message is toasted as given.
                        if (errormsg != null && errormsg.contains("绑定手机")) {
                            if (phoneBindDialog == null) {
                                phoneBindDialog = new PhoneBindDialog(activity, MResource.getIdByName(activity, "style", "X7WhiteDialog"));
                            }
                            // Skipping show while the dialog is visible keeps repeated taps from
                            // re-showing the same reused dialog.
                            if (!phoneBindDialog.isShowing()) {
                                phoneBindDialog.show();
                            }
                        } else {
                            ToastUtils.show(activity, errormsg);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, and the user sees nothing.
                    LogUtils.error(LogUtils.stackTraceOf(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show(activity, getString("x7_get_gift_fail_hint"));
            }
        });
    }
}
