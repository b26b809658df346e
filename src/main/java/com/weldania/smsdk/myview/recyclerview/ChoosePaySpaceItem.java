package com.weldania.smsdk.myview.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldania.smsdk.utils.SdkContextUtils;

/**
 * Adds the same spacing below and to the right of every item in the list.
 */
public class ChoosePaySpaceItem extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 设置底部间距
        outRect.bottom = SdkContextUtils.dpToPx(10);
        // 设置右侧间距
        outRect.right = SdkContextUtils.dpToPx(10);

    }
}
