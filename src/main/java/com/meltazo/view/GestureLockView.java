/*
 * Turns a drag across a 3x3 grid of circles into a string of cell digits and reports it to the
 * listener. onSizeChanged places the nine centers and sets the hit radius. onTouchEvent passes
 * each touch point to selectCellAt, which appends each newly hit cell to mPath and marks it in
 * mSelected. On lift, finishGesture grades the path and posts mClearRunnable to wipe it after
 * CLEAR_DELAY ms. onDraw paints lines and circles from the same shared state: mPath order,
 * mSelected, mError, mDrawing and the last touch point.
 */
package com.meltazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 3x3 手势密码。手指经过的点依次连成手势，抬起时把经过的点拼成 key（每个点一个字符 '0'..'8'，
 * 按行从左上角开始编号）回调 OnGestureFinish：
 * 点数少于 setLimitNum 的个数时 success 为 false；否则没有设置 key（或为 ""）时 success 为 true，
 * 设置了 key 时与之相同才为 true。
 * 九个点排在视图中间边长为 min(宽, 高) 的正方形里，第 i 个点的圆心在正方形的
 * ((i % 3) * 2 + 1) / 6, ((i / 3) * 2 + 1) / 6 处，手指离圆心不超过 1/6 边长的 0.7 倍即选中。
 */
public class GestureLockView extends View {

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success, String key);
    }

    /**
     * Milliseconds a finished gesture stays on screen before clearPattern wipes it.
     */
    private static final long CLEAR_DELAY = 500;

    private final float[] mCenterX = new float[9];
    private final float[] mCenterY = new float[9];
    private float mRadius;

    /**
     * mSelected and mPath change together: a cell is marked here exactly when its digit is in
     * mPath, and the mark stops the same cell being added twice.
     */
    private final boolean[] mSelected = new boolean[9];
    private final StringBuilder mPath = new StringBuilder();
    private float mTouchX;
    private float mTouchY;
    /**
     * True from ACTION_DOWN until UP or CANCEL; it gates MOVE handling and the trailing line drawn
     * to the finger.
     */
    private boolean mDrawing;
    /**
     * Set by finishGesture when a gesture fails, reset by clearPattern; onDraw uses it to pick the
     * color.
     */
    private boolean mError;

    /**
     * An empty key means any gesture that meets the length limit succeeds.
     */
    private String mKey = "";
    /**
     * With the default 0 there is no minimum number of cells.
     */
    private int mLimitNum = 0;
    private OnGestureFinishListener mListener;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Posted by finishGesture; ACTION_DOWN removes it so a pending clear cannot wipe a gesture
     * that is still being drawn.
     */
    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are in dp: 2dp for circle outlines and 4dp for lines, so density 3 gives
        // 6px and 12px.
        float density = getResources().getDisplayMetrics().density;
        mCirclePaint.setStrokeWidth(2 * density);
        mLinePaint.setStrokeWidth(4 * density);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setKey(String key) {
        // Null is stored as "" so finishGesture can call length() and equals() without a null
        // check.
        mKey = key == null ? "" : key;
    }

    public void setLimitNum(int limitNum) {
        mLimitNum = limitNum;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: for a 1080x1500 view, side is 1080, left 0 and top 210. Cell 4 gets center
        // (1080*3/6, 210+1080*3/6) = (540, 750), and the radius is 1080/6*0.7 = 126.
        float side = Math.min(w, h);
        float left = (w - side) / 2;
        float top = (h - side) / 2;
        for (int i = 0; i < 9; i++) {
            mCenterX[i] = left + side * ((i % 3) * 2 + 1) / 6;
            mCenterY[i] = top + side * ((i / 3) * 2 + 1) / 6;
        }
        mRadius = side / 6 * 0.7f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored on every event so onDraw can draw the trailing line to the finger.
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pending clear is cancelled and the grid is cleared right away, so a new
                // gesture starts empty even inside the CLEAR_DELAY window.
                removeCallbacks(mClearRunnable);
                clearPattern();
                mDrawing = true;
                selectCellAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    selectCellAt(mTouchX, mTouchY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that began with ACTION_DOWN is finished; a stray UP or CANCEL
                // does nothing.
                if (mDrawing) {
                    mDrawing = false;
                    finishGesture();
                }
                break;
            default:
                break;
        }
        // Redraws after every event so the trailing line follows the finger. Returning true keeps
        // MOVE and UP events coming to this view.
        invalidate();
        return true;
    }

    /**
     * Appends at most one cell per call: the first unselected cell whose circle contains the
     * point. The radius is under half the center spacing, so circles never overlap. A cell that a
     * fast move skips between two events is not selected.
     */
    private void selectCellAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            if (!mSelected[i]) {
                float dx = x - mCenterX[i];
                float dy = y - mCenterY[i];
                if (dx * dx + dy * dy <= mRadius * mRadius) {
                    mSelected[i] = true;
                    mPath.append((char) ('0' + i));
                    return;
                }
            }
        }
    }

    private void finishGesture() {
        // A touch that hit no cell reports nothing and schedules no clear.
        if (mPath.length() == 0) {
            return;
        }
        String drawn = mPath.toString();
        boolean success;
        // Example: with limit 4 and key "0124", "012" fails on length and "0125" fails on equals.
        // With an empty key, "0125" succeeds.
        if (drawn.length() < mLimitNum) {
            success = false;
        } else if (mKey.length() == 0) {
            success = true;
        } else {
            success = mKey.equals(drawn);
        }
        mError = !success;
        // The clear timer is posted before the listener runs.
        postDelayed(mClearRunnable, CLEAR_DELAY);
        if (mListener != null) {
            mListener.OnGestureFinish(success, drawn);
        }
    }

    private void clearPattern() {
        for (int i = 0; i < 9; i++) {
            mSelected[i] = false;
        }
        mPath.setLength(0);
        mError = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One color when mError is set, another otherwise; the second serves both an in-progress
        // gesture and a correct one.
        int color = mError ? 0xFFE53935 : 0xFF27AE60;
        mLinePaint.setColor(color);
        // 连线
        for (int n = 1; n < mPath.length(); n++) {
            // Each digit is turned back into a cell index, and consecutive pairs are joined, so
            // lines follow the order the cells were selected.
            int from = mPath.charAt(n - 1) - '0';
            int to = mPath.charAt(n) - '0';
            canvas.drawLine(mCenterX[from], mCenterY[from], mCenterX[to], mCenterY[to], mLinePaint);
        }
        // While the finger is still down, a line runs from the last selected cell to the current
        // touch point.
        if (mDrawing && mPath.length() > 0) {
            int last = mPath.charAt(mPath.length() - 1) - '0';
            canvas.drawLine(mCenterX[last], mCenterY[last], mTouchX, mTouchY, mLinePaint);
        }
        // 九个点
        for (int i = 0; i < 9; i++) {
            if (mSelected[i]) {
                // A selected cell gets a filled dot of a third of the radius. The style is then
                // reset to STROKE so the ring below is drawn in the same color.
                mCirclePaint.setStyle(Paint.Style.FILL);
                mCirclePaint.setColor(color);
                canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius / 3, mCirclePaint);
                mCirclePaint.setStyle(Paint.Style.STROKE);
            } else {
                mCirclePaint.setStyle(Paint.Style.STROKE);
                mCirclePaint.setColor(0xFFBBBBBB);
            }
            // Every cell gets an outline ring of mRadius, selected or not.
            canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius, mCirclePaint);
        }
    }
}
