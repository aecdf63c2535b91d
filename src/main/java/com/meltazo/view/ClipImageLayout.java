/*
 * Crops an avatar image. The layout hosts an inner zoomable image view and paints a dimmed mask
 * and a white square frame over it. setImage decodes a Uri at a bounded size and resets the image
 * to cover the frame; drags and pinches then change one shared Matrix, which applyMatrix clamps so
 * the frame stays covered. clip draws the image view into a view-sized bitmap and cuts out the
 * frame square. The mask, the clamping and clip all take the frame from getFrameSize and
 * getVerticalPadding, so they stay in step.
 */
package com.meltazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cybezo.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 头像裁剪：图片可以拖动、双指缩放，中间是一个正方形裁剪框（左右留白由属性 clipi 指定，默认20dp），
 * clip() 返回框内的图片。
 */
public class ClipImageLayout extends RelativeLayout {

    private static final int MAX_DECODE_SIZE = 1280;

    private final ClipZoomImageView mZoomImageView;
    /**
     * Pixel gap between the frame and each side; the frame's side is the width minus twice this.
     */
    private int mHorizontalPadding;
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 20dp default is converted to pixels, then replaced by the clipi attribute if the
        // layout sets it.
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClipI);
            mHorizontalPadding = a.getDimensionPixelSize(R.styleable.ClipI_clipi, mHorizontalPadding);
            a.recycle();
        }
        mMaskPaint.setColor(0xAA000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);

        mZoomImageView = new ClipZoomImageView(context);
        addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 载入要裁剪的图片（content:// 或 file://）
     */
    public void setImage(Uri uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            // For example, with a 4000x3000 image, 4000 and 2000 exceed 1280 but 1000 does not.
            // sampleSize is therefore 4 and the decode comes out about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            // Fresh options clear the bounds-only flag, and the stream is reopened because the
            // first pass consumed it.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContext().getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mZoomImageView.setImageBitmap(bitmap);
        // Without this, the new image would keep the previous image's transform instead of
        // covering the frame.
        mZoomImageView.resetMatrix();
    }

    /**
     * @return 裁剪框内的图片
     */
    public Bitmap clip() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only the image view is drawn, so the mask and frame line are absent from the result. For
        // example, a 1080x1920 view with 60px padding crops a 960x960 square at (60, 480).
        mZoomImageView.draw(canvas);
        return Bitmap.createBitmap(bitmap, mHorizontalPadding, getVerticalPadding(),
                getFrameSize(), getFrameSize());
    }

    private int getFrameSize() {
        return getWidth() - 2 * mHorizontalPadding;
    }

    private int getVerticalPadding() {
        return (getHeight() - getFrameSize()) / 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the mask and frame land on top of the image.
        super.dispatchDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int top = getVerticalPadding();
        int bottom = top + getFrameSize();
        int right = w - mHorizontalPadding;
        // 框外的遮罩和框线
        canvas.drawRect(0, 0, w, top, mMaskPaint);
        canvas.drawRect(0, bottom, w, h, mMaskPaint);
        // Side bands span only from top to bottom, so they do not overlap the full-width bands
        // above and below the frame.
        canvas.drawRect(0, top, mHorizontalPadding, bottom, mMaskPaint);
        canvas.drawRect(right, top, w, bottom, mMaskPaint);
        canvas.drawRect(mHorizontalPadding, top, right, bottom, mBorderPaint);
    }

    /**
     * 可拖动、缩放的图片，始终铺满裁剪框
     */
    private class ClipZoomImageView extends ImageView {

        private final Matrix mMatrix = new Matrix();
        private final RectF mRect = new RectF();
        /**
         * Scale at which the image just covers the frame; pinches cannot go below it.
         */
        private float mMinScale = 1;
        private float mLastX;
        private float mLastY;
        /**
         * Finger count of the previous event, used to re-base the drag point when fingers are
         * added or lifted.
         */
        private int mLastPointerCount;
        private final ScaleGestureDetector mScaleDetector;

        ClipZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            mScaleDetector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            float factor = detector.getScaleFactor();
                            float scale = getScale();
                            // The clamp lands exactly on mMinScale. For example, scale 1.2,
                            // minimum 1.0 and factor 0.5 give a factor of 1/1.2. Zooming in is
                            // unlimited.
                            if (scale * factor < mMinScale) {
                                factor = mMinScale / scale;
                            }
                            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            applyMatrix();
                            return true;
                        }
                    });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The frame depends on the view size, so a size change refits the image and drops any
            // zoom or pan.
            resetMatrix();
        }

        /**
         * 缩放到刚好铺满裁剪框并居中
         */
        void resetMatrix() {
            Drawable d = getDrawable();
            int frame = getFrameSize();
            if (d == null || frame <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                return;
            }
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            // The larger ratio makes the shorter image side equal the frame. For example, a
            // 1000x750 image and a 960 frame give max(0.96, 1.28) = 1.28.
            mMinScale = Math.max((float) frame / dw, (float) frame / dh);
            mMatrix.reset();
            mMatrix.postScale(mMinScale, mMinScale);
            mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2, (getHeight() - dh * mMinScale) / 2);
            setImageMatrix(mMatrix);
        }

        private float getScale() {
            float[] values = new float[9];
            mMatrix.getValues(values);
            // Only uniform scales and translations are applied, so the X scale entry is the scale
            // for both axes.
            return values[Matrix.MSCALE_X];
        }

        /**
         * 限制平移，使图片不离开裁剪框
         */
        private void applyMatrix() {
            Drawable d = getDrawable();
            if (d == null) {
                return;
            }
            mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(mRect);
            float left = mHorizontalPadding;
            float right = getWidth() - mHorizontalPadding;
            float top = getVerticalPadding();
            float bottom = top + getFrameSize();
            float dx = 0;
            float dy = 0;
            // Only one side per axis is corrected. Since the scale never drops below mMinScale,
            // the image is at least frame-sized, so closing one gap cannot open the opposite one.
            if (mRect.left > left) {
                dx = left - mRect.left;
            } else if (mRect.right < right) {
                dx = right - mRect.right;
            }
            if (mRect.top > top) {
                dy = top - mRect.top;
            } else if (mRect.bottom < bottom) {
                dy = bottom - mRect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
            setImageMatrix(mMatrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees every event, and the same event still drives the drag below, so a
            // pinch also pans by the motion of the fingers' midpoint.
            mScaleDetector.onTouchEvent(event);
            // 多指时以各手指的中点计算平移
            float x = 0;
            float y = 0;
            int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= pointerCount;
            y /= pointerCount;
            // A finger landing or lifting makes the midpoint jump; re-basing here turns that jump
            // into no movement.
            if (pointerCount != mLastPointerCount) {
                mLastX = x;
                mLastY = y;
                mLastPointerCount = pointerCount;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    applyMatrix();
                    mLastX = x;
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Resetting makes the first event of the next gesture re-base its start point.
                    mLastPointerCount = 0;
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
