/*
 * A dialog base that, right after construction, widens its window to the screen width and pins it
 * to the bottom edge. Subclasses can override initWindow to change this. An override runs from
 * this constructor, before the subclass's own constructor body and field setup.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.weldania.smsdk.utils.ScreenUtils;

public class BaseBottomDialog extends BaseShowAndDissMisDialog {


    public BaseBottomDialog(@NonNull Context context) {
        this(context,0);
    }

    public BaseBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow();

    }


    /**
     * 默认弹窗在底部显示，宽度为屏幕宽度  如果需要其它效果，可以重写
     */
    public void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = ScreenUtils.getScreenWidth();
        params.width = width;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);

    }
}
