/*
 * ImageView that clips its image to a circle or a rounded rectangle. The constructor reads the
 * type and borderRadius attributes, defaulting to circle and 10dp. onDraw rebuilds the clip path
 * from the current size on every draw and paints the image inside it.
 */
package com.meltazo.widget.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.cybezo.R;

/**
 * 圆形或圆角图片。属性 type：circle（默认）或 round；borderRadius：圆角半径（默认10dp）。
 */
public class RoundImageView extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private int mType = TYPE_CIRCLE;
    private int mBorderRadius;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default is computed first so it can serve as the fallback when the attribute is
        // missing, e.g. density 3 gives 30px.
        mBorderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            mBorderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius, mBorderRadius);
            // Any type other than TYPE_CIRCLE draws a rounded rectangle, since onDraw only tests
            // for circle.
            mType = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mClipPath.reset();
        if (mType == TYPE_CIRCLE) {
            // The circle's diameter is the shorter side, centered; a 200x100 view gets radius 50
            // at (100, 50).
            mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            mRect.set(0, 0, w, h);
            mClipPath.addRoundRect(mRect, mBorderRadius, mBorderRadius, Path.Direction.CW);
        }
        // save and restoreToCount limit the clip to the image. The background, which View draws
        // before onDraw, is not clipped.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
