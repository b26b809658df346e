/*
 * Turns a touch listener into a long-press detector. A press schedules a runnable on the given
 * handler after longClickLength milliseconds, and lifting or cancelling removes it, so onLongClick
 * fires only if the finger stays down that long.
 */
package com.weldania.smsdk.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class LongClickUtils {

    private static final String TAG = "LongClickUtils";

    /**
     * @param longClickLength  触发长按事件的长度
     */
    public static void setLongClickListener(final Handler handler, View view, final long longClickLength, final View.OnLongClickListener longClickListner) {
        view.setOnTouchListener(new View.OnTouchListener() {

            private int lastX;
            private int lastY;
            private Runnable longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (longClickListner != null) {
                        longClickListner.onLongClick(view);
                    }
                }
            };
            //判断滑动最小长度为50
            private int touchSlop = 50;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();
                //按下后延迟 longClickLength 执行长按事件
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        LogUtils.debug("ACTION_DOWN  " + 1111);
                        // Removing first keeps a repeated down event from leaving two long presses
                        // pending.
                        handler.removeCallbacks(longPressRunnable);
                        // 发送延迟消息
                        handler.postDelayed(longPressRunnable, longClickLength);
                        break;
                    }
                    // Only down, up and cancel are handled. Move events neither cancel nor restart
                    // the pending runnable.
                    case MotionEvent.ACTION_UP:// 手抬起
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacks(longPressRunnable);
                        break;
                }
                // Returning true consumes every touch event, so the view's own click and
                // long-click handling never sees them.
                return true;
            }
        });

    }
}
