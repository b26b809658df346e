/*
 * Binds payment-method rows with the method description and a last-used hint. When the item
 * reports a channel fee and a nonzero total, the row also shows the total, formatted as colored
 * HTML with the currency in small text, plus the fee line.
 */
package com.weldania.smsdk.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.bean.MyCardBean;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.PriceFormatter;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

public class MyCardAdapter extends ItemListAdapter<MyCardBean> {
    /**
     * One params object, WRAP_CONTENT with the 10dp top margin set in the constructor, is shared
     * by every row.
     */
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    public MyCardAdapter(Context context, int layout) {
        super(context, layout);
        layoutParams.topMargin = SdkContextUtils.dpToPx(10);
    }

    public void setCheckable(boolean checkable) {
    }

    @Override
    public void bindView(ViewHolder viewHolder, MyCardBean myCardBean, int position) {
        try {
            TextView lastPayWayHint = (TextView) viewHolder.findView("tv_last_pay_way_hint");
            TextView payWay = (TextView) viewHolder.findView("tv_pay_way");
            TextView payWayNum = (TextView) viewHolder.findView("tv_pay_way_num");
            TextView payWayChannelNum = (TextView) viewHolder.findView("tv_pay_way_channel_num");
            RelativeLayout rlPayWay = (RelativeLayout) viewHolder.findView("rl_pay_way");
            rlPayWay.setLayoutParams(layoutParams);
            //是否是最后一次使用
            String is_last_use = myCardBean.getIs_last_use();
            // Only "-1" hides the hint; any other value, including null, shows it, and INVISIBLE
            // keeps its space in the layout.
            if ("-1".equals(is_last_use)) {
                //                 -1：否
                lastPayWayHint.setVisibility(View.INVISIBLE);
            } else {
                lastPayWayHint.setVisibility(View.VISIBLE);
            }
            //展示：总金额
            String show_all_amount = myCardBean.getShow_all_amount();
            // Amounts are hidden when the total is "0" or the fee flag is "-1" or empty; for
            // example, total "12" with flag "1" shows both lines. The total view goes GONE, while
            // the fee view stays INVISIBLE and keeps its space.
            if ("0".equals(show_all_amount) ||
                    "-1".equals(myCardBean.getHas_channel_fee()) ||
                    StrUtilsSDK.isExitEmptyParameter(myCardBean.getHas_channel_fee())) {
                payWayNum.setVisibility(View.GONE);
                payWayChannelNum.setVisibility(View.INVISIBLE);
            } else {
                payWayNum.setVisibility(View.VISIBLE);
                payWayChannelNum.setVisibility(View.VISIBLE);
                payWayNum.setText(Html.fromHtml(PriceFormatter.getInstance().formatPrice(show_all_amount, "#ff0055") + "<small>" + myCardBean.getCurrency_name() + "</small>"));
                payWayChannelNum.setText(getString("x7_channel_fee") + myCardBean.getShow_channel_fee());
            }
            payWay.setText(myCardBean.getPayment_type_desc());
        } catch (Exception e) {
            // Any failure, such as a missing view, is logged and leaves the row only partly bound.
            LogUtils.error(e.toString());
        }
    }
}
