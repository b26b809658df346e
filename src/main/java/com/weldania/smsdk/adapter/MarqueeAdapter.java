/*
 * Shows String items in a marquee row layout and sets each row's TextView width in pixels for
 * short strings.
 */
package com.weldania.smsdk.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.StrUtilsSDK;

/**
 * 跑马灯适配器
 */
public class MarqueeAdapter extends BaseRecyclerAdapter<String> {

    private int itemWidth;//item的像素宽度
    private int maxLength;//最大长度

    public MarqueeAdapter(Activity activity, int layoutId) {
        super(activity, layoutId);
    }

    public MarqueeAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return MResource.getIdByName(activity,"layout","x7_marquee_view_item");
    }

    @Override
    public void bindItem(ItemViewHolder holder, String s, int position) {
        // Width is set only when s is shorter than maxLength - 1 and passes the
        // StrUtilsSDK.isExitEmptyParameter check; with maxLength 10, strings of up to 8 characters
        // qualify, and with the default maxLength of 0 none do.
        TextView itemTv = holder.findView(MResource.getIdByName(activity,"id","tv_marquee"));
        //文本短于最大长度且不为空时设置宽度
        if (s.length()<maxLength-1&&!StrUtilsSDK.isExitEmptyParameter(s))
        {
            if ("  ".equals(s))
            {
                // A string of exactly two spaces gets a fixed 100 px width instead of itemWidth.
                itemTv.setWidth(100);
            }else
            {
                itemTv.setWidth(itemWidth);
            }
        }
        itemTv.setText(s);
    }

    /**
     * 设置item的像素宽度
     * @param  itemWidth
     */
    public void setItemWidth(int itemWidth)
    {
        this.itemWidth = itemWidth;
    }


    /**
     * 设置最大长度
     * @param maxLength
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
