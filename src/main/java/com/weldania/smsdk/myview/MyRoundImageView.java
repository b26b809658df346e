/*
 * Clips an ImageView to a rounded rectangle, or a circle when type is TYPE_CIRCLE, by drawing the
 * image into an offscreen layer and then clearing everything outside the shape. onSizeChanged
 * stores the view bounds and rebuilds the mask path when the size changes; onDraw draws the image
 * with super.onDraw and paints that path with a CLEAR transfer mode. The constructor always
 * selects TYPE_ROUND with a 7 dp corner radius.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.weldania.smsdk.utils.SdkContextUtils;

public class MyRoundImageView extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private Paint mMaskPaint,fillPaint;

    private Path mMaskPath;

    private int mWidth;

    private RectF mRoundRect;

    private int mRadius;

    private int mBorderRadius = SdkContextUtils.dpToPx(7);

    private int type;

    private static final String STATE_INSTANCE = "state_instance";
    private static final String STATE_TYPE = "state_type";
    private static final String STATE_BORDER_RADIUS = "state_border_radius";

    public MyRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBorderRadius=SdkContextUtils.dpToPx(7);
        type = TYPE_ROUND;

        init();
    }

    public MyRoundImageView(Context context) {
        this(context, null);
    }


    private void init() {
        if (mMaskPaint==null) {
            mMaskPaint = new Paint();
            mMaskPaint.setAntiAlias(true);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            fillPaint=new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Color.parseColor("#ffffff"));
            fillPaint.setStyle(Paint.Style.FILL);
        }
    }

    private void generateMaskPath(int width, int height) {
        if (mMaskPath == null) {
            mMaskPath = new Path();
            // Inverse fill makes the path cover the area outside the shape, so drawing it with
            // CLEAR erases only the corners.
            mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
        }
        mMaskPath.reset();

        if (this.type == TYPE_CIRCLE) {
            // The circle uses the smaller side and sits at the top left, e.g. 200x120 gives radius
            // 60 centered at (60, 60).
            mWidth = Math.min(width, height);
            mRadius = mWidth / 2;
            mMaskPath.addCircle(mRadius, mRadius, mRadius, Path.Direction.CW);
        } else {
            // Depends on mRoundRect, which onSizeChanged assigns before calling this method.
            mMaskPath.addRoundRect(mRoundRect, mBorderRadius, mBorderRadius,
                    Path.Direction.CW);
        }
    }

    /**
     * 设置圆角
     * @param radius
     */
    public void setCornerRadius(int radius) {
        // Stores the radius in pixels as given, without any dp conversion.
        mBorderRadius = radius;
        invalidate();
    }

    /**
     * 直接设置圆角 不调用dp转像素
     * @param radius
     */
    public  void setForceCornerRadius(int radius) {
        mBorderRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // Drawing into a separate layer means the CLEAR pass erases only the image's pixels, and
        // the cleared corners show whatever is behind the view once the layer is restored.
        int sc =canvas.saveLayerAlpha(0, 0, w, h, 0xFF, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.onDraw(canvas);//开始绘制图片
        // Before the first size change there is no mask, so the image is drawn unclipped.
        if(mMaskPath!=null)
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.restoreToCount(sc);
        }catch (Exception e){
            // Any drawing exception is only printed, leaving that frame as far as it got.
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRoundRect = new RectF(0, 0, w, h);

        if (w != oldw || h != oldh) {
            generateMaskPath(w, h);
        }
    }

    public  int dp2px(int dp) { // 像素和dp的转换
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());

        // The density result is truncated, e.g. 7 dp at density 2.75 gives 19.25 and returns 19.
        return (int) (px);
    }

}
