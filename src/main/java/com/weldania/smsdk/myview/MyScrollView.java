/*
 * A NestedScrollView whose interception of drags can be switched off with setIsCanScroll.
 * onInterceptTouchEvent records the raw Y of each down event. While scrolling is disabled, a move
 * farther than the system touch slop returns false so child views keep the gesture, and smaller
 * moves fall back to normal interception.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MyScrollView extends NestedScrollView {
    //是否可以滑动
    private boolean isScroll = true;

    //按下时的Y坐标
    private int downY;
    //定义一个TouchSlop标志系统所能识别的滑动最小距离
    private int mTouchSlop;

    public MyScrollView(Context context) {
        super(context);
        //获取TouchSlop常量
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used so the distance does not depend on this view's own scroll
                // offset.
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScroll) {
                    int moveY = (int) ev.getRawY();
                    // With a slop of 24 px, a 30 px move is not intercepted and a 10 px move is
                    // left to the parent class.
                    if (Math.abs(moveY - downY) > mTouchSlop) {
                        return false;
                    } else {
                        return super.onInterceptTouchEvent(ev);
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     *
     * @param isScroll 是否可以滑动
     */
    public void setIsCanScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightMeasureSpec,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
