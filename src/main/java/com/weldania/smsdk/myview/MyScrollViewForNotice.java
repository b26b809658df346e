/*
 * A ScrollView that claims each touch sequence from its parent on down and then intercepts only
 * moves that are more vertical than horizontal.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollViewForNotice extends ScrollView{

    private int lastX,lastY;

    public MyScrollViewForNotice(Context context) {
        super(context);
    }

    public MyScrollViewForNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        /*计算移动的距离*/
        int offX = 0, offY = 0;

        /*请求父类不拦截触摸事件*/
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from taking over the rest of this gesture, so this view decides
                // between horizontal and vertical itself.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                /*获取在当前控件上的位移*/
                offX += Math.abs(x - lastX);
                offY += Math.abs(y - lastY);

                /*保证数据的准确*/
                lastX = x;
                lastY = y;

                /*横向位移不小于纵向位移时不拦截*/
                if (offX >= offY) {
                    // E.g. a step of 6 px across and 4 px down is not intercepted, leaving it to
                    // child views.
                    return false;
                }
            // A mostly vertical move falls through to here and on to the parent class's normal
            // interception.
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
