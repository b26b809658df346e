/*
 * Splits its height into one equal slot per letter, drawing each letter centred in its slot and
 * the chosen one bold in the accent colour. A touch maps its y position to a slot; each time the
 * slot changes during a press, the listener gets that letter and the bound TextView shows it, and
 * on release the choice is cleared and the TextView hidden.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A-Z index bar for the area-code list: the letters are drawn top to bottom; touching or sliding
 * over one reports it to the SortListChangeListener and shows it large in the bound TextView.
 */
public class MySortView extends View {

    public interface SortListChangeListener {
        void OnSortListChangeListener(String index);
    }

    private String[] sortItems = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private SortListChangeListener listener;
    private TextView textDialog;
    /**
     * Index of the letter under the finger, -1 when none is pressed.
     */
    private int choose = -1;
    private Paint paint = new Paint();

    public MySortView(Context context) {
        super(context);
    }

    public MySortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The TextView that shows the touched letter in the middle of the screen.
     */
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setSortItem(String[] sortItems) {
        this.sortItems = sortItems;
        // The old index may not exist in the new list, so the choice is cleared.
        choose = -1;
        invalidate();
    }

    public void setOnSortListChangeListenner(SortListChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty list draws nothing.
        if (sortItems.length == 0) {
            return;
        }
        int width = getWidth();
        float itemHeight = (float) getHeight() / sortItems.length;
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        for (int i = 0; i < sortItems.length; i++) {
            paint.reset();
            paint.setAntiAlias(true);
            // The text never exceeds its slot: at a height of 260 px with 26 letters each slot is
            // 10 px, so 12 sp at scaledDensity 2 (24 px) is cut to 10 px.
            paint.setTextSize(Math.min(textSize, itemHeight));
            if (i == choose) {
                paint.setColor(Color.parseColor("#12cdb0"));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(Color.parseColor("#666666"));
            }
            float x = width / 2f - paint.measureText(sortItems[i]) / 2f;
            // Baseline centred in the item's slot.
            float y = itemHeight * i + itemHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(sortItems[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot under the finger: height 520 px, 26 letters and y 130 give 130/520*26 = 6.5, so
        // index 6, letter G; the cast truncates toward zero, so y just above the top (-10 gives
        // -0.5) also reads as 0.
        int index = (int) (event.getY() / getHeight() * sortItems.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Reports only when the slot changes and lies within the list, so sliding inside
                // one letter, or below the bar, sends nothing.
                if (index != choose && index >= 0 && index < sortItems.length) {
                    if (listener != null) {
                        listener.OnSortListChangeListener(sortItems[index]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(sortItems[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    choose = index;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                break;
        }
        // Taking every event keeps the moves and the release of the gesture coming to this view.
        return true;
    }
}
