package com.weldania.smsdk.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row for a ViewPager: one tab per page title, a tap switches the page, and an underline
 * follows the page scroll. The selected tab is set with setCurrentItem.
 */
public class MyIndicator extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#12cdb0");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private ViewPager viewPager;
    private int scrollPosition;
    private float scrollOffset;
    private Paint linePaint = new Paint();

    public MyIndicator(Context context) {
        super(context);
        init();
    }

    public MyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        linePaint.setAntiAlias(true);
        linePaint.setColor(COLOR_SELECTED);
    }

    /**
     * Builds the tabs from the adapter's page titles; the adapter must be set before this call.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addView(createTab(adapter.getPageTitle(i), i));
        }
        // add, not set: the caller keeps its own listener set with setOnPageChangeListener.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                invalidate();
            }
        });
        setCurrentItem(viewPager.getCurrentItem());
    }

    private TextView createTab(CharSequence title, final int position) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setTextColor(COLOR_NORMAL);
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    /**
     * Highlights tab i and moves the underline under it; does not change the ViewPager's page.
     */
    public void setCurrentItem(int i) {
        for (int k = 0; k < getChildCount(); k++) {
            ((TextView) getChildAt(k)).setTextColor(k == i ? COLOR_SELECTED : COLOR_NORMAL);
        }
        scrollPosition = i;
        scrollOffset = 0;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / count;
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        // The underline covers the middle half of the tab.
        float left = (scrollPosition + scrollOffset) * tabWidth + tabWidth / 4;
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth / 2, getHeight(), linePaint);
    }
}
