/*
 * Draws a six-cell verification-code field on top of an EditText. onMeasure sizes six equal gray
 * boxes separated by 20 px gaps, and onDraw paints the boxes, one typed character centered in
 * each, and a blinking bar in the next empty box. A Timer started in onAttachedToWindow flips
 * isCursorShowing every 400 ms and posts a redraw; onDetachedFromWindow cancels it. The view is
 * registered as its own TextWatcher, so every edit updates mCurrentPosition, cuts input beyond
 * mFigures characters and, once exactly that many are present, passes the text to the
 * VerifyCodeComplete listener.
 */
package com.weldania.smsdk.myview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class MyInputVerifyCodeView extends EditText implements TextWatcher {
    /**
     * Receives the whole code each time the text length reaches mFigures; while null, completion
     * is ignored.
     */
    private VerifyCodeComplete verifyCodeComplete;
    public void setVerifyCodeComplete(VerifyCodeComplete verifyCodeComplete) {
        this.verifyCodeComplete = verifyCodeComplete;
    }
    public interface VerifyCodeComplete{
        void verifyCompleted(String verifyCode);
    }
    private Paint textPaints, singleBackPaints;//画笔

    private int singleWidth,singleHeight;
    /**
     * Number of cells drawn and the maximum text length kept; onMeasure divides by a literal 6, so
     * changing this alone does not resize the cells.
     */
    private int mFigures = 6;
    /**
     * Index of the cell that gets the cursor bar, always reset to the current text length by the
     * three TextWatcher callbacks.
     */
    private int mCurrentPosition = 0;
    private Paint mCursorPaint;
    private TextPaint textPaint;
    /**
     * 光标闪烁更新间隔时间
     */
    private int mCursorDuration = 400;
    private TimerTask mCursorTimerTask;
    private Timer mCursorTimer;
    /**
     * Toggled from the Timer thread; the cursor bar is drawn only while this is false, which
     * produces the blink.
     */
    private boolean isCursorShowing;
    public MyInputVerifyCodeView(Context context) {
        this(context, null);
    }

    public MyInputVerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyInputVerifyCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        initPaints();
        initCursorTimer();
        setFocusableInTouchMode(true);
        // The view listens to its own edits so position tracking, trimming and the completion
        // callback run for every change, typed or set in code.
        super.addTextChangedListener(this);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * 初始化相关画笔
     */
    private void initPaints() {
            singleBackPaints=new Paint();
            singleBackPaints.setAntiAlias(true);
            singleBackPaints.setColor(Color.parseColor("#eeeeee"));
            singleBackPaints.setAlpha(255);
            singleBackPaints.setStyle(Paint.Style.FILL_AND_STROKE);
            // Both textPaints and textPaint hold the EditText's own TextPaint object, so the
            // center alignment set below changes that shared paint.
            textPaints=this.getPaint();
            mCursorPaint = new Paint();
            mCursorPaint.setAntiAlias(true);
            mCursorPaint.setColor(Color.parseColor("#12cdb0"));
            textPaint = this.getPaint();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(getCurrentTextColor());
    }
    /**
     * 解释xml属性
     *
     * @param context
     * @param attrs
     */
    private void initAttrs(Context context, AttributeSet attrs) {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) //API Level 16
    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the EditText's normal text and caret are not drawn;
        // everything visible comes from this method.
        final String content = getText().toString();
        //画上面的背景色
        for (int i=0; i<mFigures;i++) {
            canvas.save();

            int left =0;
            if(i==0) {
                left=0;
            }else{
                // Each box starts one cell plus a 20 px gap after the previous one, e.g.
                // singleWidth 163 and i=2 gives left=366.
                left=(singleWidth+20)*i;
            }
            canvas.drawRect(left, 0, left+singleWidth, singleHeight, singleBackPaints);
            canvas.restore();
        }
        // 画验证码字符
        for (int i = 0; i < content.length(); i++) {
            canvas.save();
                //计算文字垂直居中时的基线y坐标
                float y = (singleHeight/2.0f - (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2.0f - textPaint.getFontMetrics().top);
            // x is the horizontal center of cell i, matching the box layout, because the paint is
            // center-aligned.
            canvas.drawText(String.valueOf(content.charAt(i)),singleWidth*i+i*20+singleWidth/2,y , textPaint);
            canvas.restore();
        }
        //画游标
            if (!isCursorShowing && isCursorVisible()
                    && mCurrentPosition < mFigures && hasFocus()) {
                // Reached only with focus, cursor visibility on, blink flag off and fewer than
                // mFigures characters, so a full code shows no bar; the bar spans the middle half
                // of the cell height.
                canvas.save();
                // Center of the next empty cell, e.g. position 2 with singleWidth 163 gives
                // 2*183+81=447.
                final int cursorX =  mCurrentPosition * (singleWidth+20)+singleWidth/2;
                final int cursorHeight = singleHeight/4;
                canvas.drawLine(cursorX,cursorHeight,cursorX, singleHeight-cursorHeight,mCursorPaint);
                canvas.restore();
            }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = dm.widthPixels;
        }

        // Five 20 px gaps take 100 px and the rest is split six ways, e.g. width 1080 gives cells
        // of 163 px and a total of 6*163+100=1078.
        singleWidth=(width-100)/6;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Cells are square unless the height spec is smaller than the cell width, in which case
        // they take that height.
        if(heightSize<singleWidth){
            height=heightSize;
            singleHeight=height;
        }else{
            height=singleWidth;
            singleHeight=singleWidth;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * 初始化光标更新timer
     */

    private void initCursorTimer() {
        // The task runs on the Timer's background thread, which is why it requests the redraw
        // through postInvalidate.
        mCursorTimerTask = new TimerTask() {
            @Override
            public void run() {
                isCursorShowing = !isCursorShowing;
                postInvalidate();
            }
        };
        mCursorTimer = new Timer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot schedule again and a TimerTask cannot be scheduled twice, so
        // each attach builds a fresh pair before starting the 400 ms blink.
        mCursorTimer.cancel();
        initCursorTimer();
        mCursorTimer.scheduleAtFixedRate(mCursorTimerTask, 0, mCursorDuration);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCursorTimer.cancel();
    }

    @Override
    public final void setCursorVisible(boolean visible) {
        super.setCursorVisible(visible);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mCurrentPosition=getText().length();
        postInvalidate();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mCurrentPosition=getText().length();
        postInvalidate();
    }

    @Override
    public void afterTextChanged(Editable s) {
        mCurrentPosition=getText().length();
        postInvalidate();
        // Exactly mFigures characters report the code; a longer text is cut back to mFigures
        // characters.
        if(getText().length()==mFigures){
               if(verifyCodeComplete!=null){
                   verifyCodeComplete.verifyCompleted(getText().toString());
               }
        }else if(getText().length()>mFigures){
            // The deletion is itself an edit, so this watcher runs again with exactly mFigures
            // characters and that pass reports the code.
            getText().delete(mFigures,getText().length());
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            // The caret is forced to the end so new input always appends to the next cell.
            setSelection(getText().length());
            showKeyBoard(getContext());
            // The down event is not passed to EditText, so its own touch handling does not run for
            // it.
            return false;
        }
        return super.onTouchEvent(event);
    }
    /**
     * 显示软键盘
     */
    public void showKeyBoard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }
}
