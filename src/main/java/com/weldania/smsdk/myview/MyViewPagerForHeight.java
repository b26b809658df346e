/*
 * A ViewPager subclass that provides the two standard constructors and otherwise keeps ViewPager's
 * own measuring and paging behaviour.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPagerForHeight extends ViewPager{
    private int childMaxHeight;
    private int lastX,lastY;
    public MyViewPagerForHeight(Context context) {
        super(context);
    }
    public MyViewPagerForHeight(Context context, AttributeSet attrs) {
        super(context,attrs);
    }


}
