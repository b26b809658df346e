package com.weldania.smsdk.myview;

import android.support.annotation.NonNull;
import android.support.v4.widget.AutoScrollHelper;
import android.view.View;

/**
 * Auto-scroll helper for the marquee list: the caller decides the scroll directions and how the
 * target scrolls (canTargetScrollHorizontally/Vertically, scrollTargetBy).
 */
public abstract class MyAutoScrollHelper extends AutoScrollHelper {

    public MyAutoScrollHelper(@NonNull View target) {
        super(target);
    }
}
