/*
 * Scrolls a text string through a ViewFlipper one fixed-width row at a time. setRowText splits the
 * string into rows sized from the view width and text size; start, run 400 ms later, rebuilds the
 * children, installs 3.98 s in and out animations and flips every 4 s. Each end of the
 * in-animation advances position and queues the next row. After the last row the view restarts
 * with text queued through setRestData, or stops and notifies the MarViewScrollFinish listener, or
 * loops from row 0. Rows reuse up to three TextViews.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.util.ArrayList;
import java.util.List;

public class MyMarqueeView extends ViewFlipper {
    /**
     * 动画时间间隔[3.98s]
     */
    private static final int animEndTime = 3980;
    /**
     * 文本内容
     */
    private List<String> textData;
    /**
     * 每段间隔时间[4s]
     */
    private int period = 4000;
    /** 动画播放索引 */
    private int position = 0;
    /** 入场动画播放中状态记录 */
    private boolean isAnimStart = false;
    /** 退场动画播放中状态记录 */
    private boolean isOutAnimStart = false;
    /** 文本颜色 */
    private int textColor;
    /** 文本大小，单位sp */
    private float textSize;
    /** 入场动画值 */
    private int inAnimResId;
    /** 退场动画值 */
    private int outAnimResId;
    private String rowText;
    private MarViewScrollFinish scrollFinish;

    /**
     * isRest and restData hold text queued by setRestData, played once the current text has run
     * through all its rows.
     */
    private boolean isRest = false;
    private String restData;
    /**
     * Width in px used to size rows; while 0, startWithFixedWith assumes 400.
     */
    private int ownWidth;
    public interface MarViewScrollFinish{
        void onMarFinish();
    }
    public String getRowText() {
        // Never returns null, so callers can compare the result without a null check.
        if(rowText==null){
            return "";
        }
        return rowText;
    }

    public MyMarqueeView(Context context) {
        this(context, null);
    }

    public MyMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    /**
     * 初始化参数
     *
     * @param context
     */
    private void initData(Context context) {
        textColor = Color.WHITE;
        textSize = 14;
        inAnimResId = MResource.getIdByName(context, "anim", "x7_anim_marquee_left_to_right_in");
        outAnimResId = MResource.getIdByName(context, "anim", "x7_anim_marquee_right_to_left_out");
        setFlipInterval(period);
    }

    /**
     * 设置数据
     *
     * @param rowText
     */
    public void setRowText(String rowText) {
        try {
            this.rowText=rowText;
            // Empty text is stored but starts nothing; any exception during setup is caught and
            // only logged.
            if(StrUtilsSDK.isExitEmptyParameter(rowText)){
                return;
            }
        startWithFixedWith(rowText);
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= 16) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

        }catch (Exception e){
            LogUtils.e("跑马灯错误");
        }
    }
    /**
     * 预设每行文字并开启循环
     *
     * @param text  滚动文字
     */
    private void startWithFixedWith(String text) {
        //每行字数
        int textSplitLinesLen ;
        int length = text.length();
        int ownW=ownWidth==0 ? 400 : ownWidth;
        //每行字数 根据自身宽度
        textSplitLinesLen = Math.max(1, (int) (SdkContextUtils.pxToDp(ownW) / textSize));
        List<String> rowList = new ArrayList<>();
        if (length <= textSplitLinesLen) {
            rowList.add(text);
        } else {
            //行数
            int rowNum = length / textSplitLinesLen + (length % textSplitLinesLen == 0 ? 0 : 1);
            for (int i = 0; i < rowNum; i++) {
                int start = i * textSplitLinesLen;
                int end = (i + 1) * textSplitLinesLen;
                if (end > length) {
                    end = length;
                }
                rowList.add(text.substring(start, end));
            }
        }
        if (textData == null) {
            textData = new ArrayList<>();
        }
        // Rows from the previous text are replaced in place in the same list.
        textData.clear();
        textData.addAll(rowList);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, 400);
    }
    /**
     * 启动
     */
    private void start() {
        // The flipper is emptied and reset, so a restart never mixes rows of the old text with the
        // new.
        position = 0;
        // remove all children view
        removeAllViews();
        clearAnimation();
        setInAndOutAnimation();
        // Only the first row is added here; each later row is added when the previous in-animation
        // ends.
        addView(createTextView(textData.get(position)));
        startFlipping();
        final int size = textData.size();
        if (getInAnimation() != null) {
            getInAnimation().setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // 上一次动画仍在进行时取消本次动画
                    if (isAnimStart) {
                        // A start that arrives while the previous in-animation is still flagged as
                        // running is cancelled.
                        animation.cancel();
                    }
                    isAnimStart = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    position = position + 1;
                    if (position >= size) {

                        // Queued text takes priority: it is passed to setRowText, which schedules
                        // a new start, and the queue is cleared before the current flipping stops.
                        if(isRest&&!StrUtilsSDK.isExitEmptyParameter(restData)){
                            setRowText(restData);
                            restData=null;
                            isRest=false;
                            position=0;
                            stopFlipping();
                            return;
                        }

                        // With a listener the marquee plays once, notifies and stops; without one
                        // it loops back to row 0.
                        if (scrollFinish != null) {
                            scrollFinish.onMarFinish();
                            position = 0;
                            stopFlipping();
                            isAnimStart = false;
                            return;
                        } else {
                            position = 0;
                        }
                    }
                    // The next row reuses or creates a TextView, and only a newly created one
                    // needs adding.
                    TextView tv = createTextView(textData.get(position));
                    // 已有父节点时不再添加，避免 IllegalStateException
                    if(tv.getParent() == null) {
                        addView(tv);
                    }
                    isAnimStart = false;
                }
            });
        }
    }
    /**
     * 设置入场退场动画及其时长
     */
    private void setInAndOutAnimation() {
        Animation inAnim = AnimationUtils.loadAnimation(getContext(), inAnimResId);
        // Both animations use animEndTime so in and out slides take the same time.
        inAnim.setDuration(animEndTime);
        setInAnimation(inAnim);
        Animation outAnim = AnimationUtils.loadAnimation(getContext(), outAnimResId);
        outAnim.setDuration(animEndTime);
        setOutAnimation(outAnim);

    }
    /**
     * 设置文本颜色
     *
     * @param color
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * 设置文本大小,单位：sp
     *
     * @param size
     */
    public void setTextSize(int size) {
        // Besides the TextView size, this value is the divisor for characters per row, so it also
        // changes row length.
        this.textSize = size;
    }

    /**
     * New animation ids take effect only at the next start, where the animations are loaded.
     */
    public void setInAnimResId(int inAnimResId) {
        this.inAnimResId = inAnimResId;
    }

    public void setOutAnimResId(int outAnimResId) {
        this.outAnimResId = outAnimResId;
    }

    private TextView createTextView(CharSequence text) {
        TextView tv;
        // Reuses the child after the displayed one modulo 3; a new TextView is made only when that
        // slot is empty, so the flipper never holds more than three rows.
        int displayedChild = (getDisplayedChild() + 1) % 3;
        tv = (TextView) getChildAt(displayedChild);

        if (tv == null) {
            tv = new TextView(getContext());
            // 设置方向属性
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Color and size are applied only to new TextViews; reused ones keep the values they
            // were created with.
            tv.setTextColor(textColor);
            tv.setTextSize(textSize);
            tv.setSingleLine(true);
        }
        tv.setText(text);
        // Each row is tagged with the position index it was created for.
        tv.setTag(position);
        return tv;
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // An exception thrown while detaching is swallowed, and flipping is stopped in that
            // case.
            super.onDetachedFromWindow();
        } catch (Exception e) {
            stopFlipping();
        }
    }

    /**
     * Must be set before setRowText, since row length is computed during that call.
     */
    public void setOwnWidth(int ownWidth) {
        this.ownWidth = ownWidth;
    }
    public void setMarViewFinishListener(MarViewScrollFinish scrollFinish){
        this.scrollFinish=scrollFinish;
    }

    public void setRestData(String restData) {
        isRest=true;
        // Text added while earlier text is still queued is appended to it rather than replacing
        // it.
        if(!StrUtilsSDK.isExitEmptyParameter(this.restData)){
            this.restData = this.restData+restData;
        }else{
            this.restData = restData;
        }

    }
}
