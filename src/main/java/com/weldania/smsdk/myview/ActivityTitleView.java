/*
 * A plain View subclass whose constructors all chain to the three-argument one. Its initView hook
 * has an empty body, so it adds nothing to what View itself does.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ActivityTitleView extends View {

    public ActivityTitleView(Context context) {
        this(context,null);
    }

    public ActivityTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ActivityTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

    }
}
