package com.weldania.smsdk.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain View kept for the demo FirstActivity, which creates one and does not use it further.
 */
public class MyFloatingView2 extends View {

    public MyFloatingView2(Context context) {
        super(context);
    }

    public MyFloatingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
