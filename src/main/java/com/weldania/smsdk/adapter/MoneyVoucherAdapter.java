/*
 * Binds voucher beans to rows showing the amount, the price rule and the validity, plus an action
 * label whose text, color and background depend on coupon_show_type. Only type "1" makes the label
 * clickable; a click calls applyCoupon with the voucher's coupon_id on the constructor's context,
 * cast to MoneyTicketDetailActivitySDK.
 */
package com.weldania.smsdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.activity.MoneyTicketDetailActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.MoneyVoucherBean;

/**
 * 代金券适配器
 */
public class MoneyVoucherAdapter extends ItemListAdapter<MoneyVoucherBean> {

    /**
     * Used for drawable lookups and as the target of the apply-coupon click; it must be a
     * MoneyTicketDetailActivitySDK, or the click throws ClassCastException.
     */
    private Context context3;
    private final RelativeLayout.LayoutParams layoutParams;

    public MoneyVoucherAdapter(Context context, int layoutId) {
        super(context, layoutId);
        context3 = context;
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 40;
    }


    @Override
    public void bindItem(ItemListAdapter<MoneyVoucherBean>.ItemHolder holder, final MoneyVoucherBean voucher, int position) {

        // Child views are looked up by resource name on every bind.
        TextView tv_voucher_num = (TextView) holder.findViewByName("tv_voucher_num");
        TextView tv_voucher_price_ladder = (TextView) holder.findViewByName("tv_voucher_price_ladder");
        TextView tv_voucher_validity = (TextView) holder.findViewByName("tv_voucher_validity");

        TextView tv_voucher_click = (TextView) holder.findViewByName("tv_voucher_click");
        tv_voucher_num.setText(voucher.coupon_price);
        tv_voucher_price_ladder.setText(voucher.price_ladder);
        tv_voucher_validity.setText(voucher.effective_date_string);

        if ("1".equals(voucher.coupon_show_type)) {
            tv_voucher_click.setText(getStringId("x7_use"));
            tv_voucher_click.setTextColor(Color.parseColor("#ff9900"));
            int lingquan_ing = MResource.getIdByName(context3, "drawable", "x7_text_back_voucher");
            tv_voucher_click.setBackgroundResource(lingquan_ing);
            tv_voucher_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoneyTicketDetailActivitySDK activity = (MoneyTicketDetailActivitySDK) context3;
                    // The listener captures this bind's voucher, so the coupon_id applied is the
                    // one shown when the row was last bound.
                    activity.applyCoupon(voucher.coupon_id);
                }
            });
        }
        else {
            tv_voucher_click.setText(getStringId("x7_no_use"));
            tv_voucher_click.setTextColor(Color.parseColor("#9bfcd6"));
            int lingquan_edk = MResource.getIdByName(context3, "drawable", "x7_text_back_voucher_ed");
            tv_voucher_click.setBackgroundResource(lingquan_edk);
            // Rows are recycled, so the listener must be cleared here; without this, a row that
            // earlier showed a usable voucher would still apply that voucher's coupon.
            tv_voucher_click.setOnClickListener(null);
        }
    }

}
