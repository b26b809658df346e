/*
 * Binds purchase history rows with the time, the goods text and a price rendered through
 * PriceFormatter as colored HTML; the only per-row choice is the price color.
 */
package com.weldania.smsdk.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.weldania.smsdk.bean.PurchaseHistoryBean;
import com.weldania.smsdk.utils.PriceFormatter;

/**
 * 购买历史适配器
 */
public class PurchaseHistoryAdapter extends ItemListAdapter<PurchaseHistoryBean> {
    public PurchaseHistoryAdapter(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public void bindView(ViewHolder viewHolder, PurchaseHistoryBean item, int position) {
        TextView purchaseTime = (TextView) viewHolder.findView("tv_purchase_time");
        TextView purchasePrice = (TextView) viewHolder.findView("tv_purchase_price");
        TextView purchaseGoods = (TextView) viewHolder.findView("tv_purchase_goods");

        // A null item leaves the recycled row's previous texts unchanged.
        if (item != null) {
            purchaseTime.setText(item.getFormat_time());
            // Recharges ("1") use the pink-red price color, and every other value uses the teal
            // one.
            if ("1".equals(item.getIs_recharge())) {
                purchasePrice.setText(Html.fromHtml(PriceFormatter.getInstance().formatPrice(item.getPrice_string(), "#ff0055")));
            } else {
                purchasePrice.setText(Html.fromHtml(PriceFormatter.getInstance().formatPrice(item.getPrice_string(), "#12cdb0")));
            }
            purchaseGoods.setText(item.getRecharge_string());
        }
    }
}
