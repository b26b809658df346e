package com.weldania.smsdk.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh and load-more gestures: pulling down past a threshold while the
 * first row is fully shown calls onRefresh, pulling up while the last row is fully shown calls
 * onLoadMore. No header or footer rows are added, so item positions stay those of the adapter.
 */
public class XListView extends ListView {

    /**
     * Callbacks for the two gestures.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Pull distance, in dp, that triggers a callback when the finger is lifted.
     */
    private static final int PULL_DISTANCE_DP = 60;

    private IXListViewListener listener;
    private float downY = -1;
    private boolean atTopOnDown;
    private boolean atBottomOnDown;

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Watches the gesture in dispatchTouchEvent, which also sees the events that rows with
     * clickable children consume.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                atTopOnDown = isAtTop();
                atBottomOnDown = isAtBottom();
                break;
            case MotionEvent.ACTION_UP:
                if (downY != -1 && listener != null) {
                    float deltaY = ev.getY() - downY;
                    float threshold = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    if (deltaY > threshold && atTopOnDown && isAtTop()) {
                        listener.onRefresh();
                    } else if (-deltaY > threshold && atBottomOnDown && isAtBottom()) {
                        listener.onLoadMore();
                    }
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    private boolean isAtBottom() {
        if (getChildCount() == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() == getCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
