/*
 * Vertical picker that draws adapter texts around mCurrentItem, shifted by mScrollingOffset.
 * Touches go through a GestureDetector: drags call doScroll directly, and flings start mScroller,
 * whose positions computeScroll turns into doScroll deltas. doScroll folds whole item heights of
 * offset into mCurrentItem, notifying listeners through changeCurrentItem. When motion stops,
 * justify animates the leftover offset to the nearest row. mJustifying marks that animation so it
 * is not justified again.
 */
package com.meltazo.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.meltazo.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列 visibleItems 项，中间一项为当前项。上下拖动或快速滑动切换当前项，
 * 停止后对齐到最近的一项；当前项改变时（包括 setCurrentItem）通知 OnWheelChangedListener。
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 300;

    /**
     * Null until setViewAdapter; getItemsCount counts null as 0, so touches and scrolls are
     * ignored.
     */
    private AbstractWheelTextAdapter mViewAdapter;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private int mCurrentItem = 0;

    // 当前项相对中心的偏移（像素），正数表示内容向下移动
    private int mScrollingOffset = 0;
    /**
     * Pixel height of one row, at least 1 after updateItemHeight. It is 0 until then, and doScroll
     * refuses to scroll while it is 0.
     */
    private int mItemHeight = 0;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();

    private final Scroller mScroller;
    /**
     * Scroller position at the previous computeScroll, used to turn absolute positions into
     * deltas. It is reset to 0 whenever a fling or justify starts, since both begin at 0.
     */
    private int mLastScrollY;
    /**
     * True while the scroller runs a justify animation, so computeScroll can tell the end of a
     * justify from the end of a fling.
     */
    private boolean mJustifying;
    private final GestureDetector mGestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFF27AE60);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling or justify so the finger takes over.
                mScroller.forceFinished(true);
                mJustifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the current one, so it is negated:
                // moving the finger down gives a positive delta and moves the content down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                mJustifying = false;
                // The fling starts at 0 with an unbounded y range; doScroll applies the limits at
                // both ends.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        // Stops motion and resets the offset; mCurrentItem is left unchanged.
        mScroller.forceFinished(true);
        mScrollingOffset = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        // Row height depends on how many rows are visible, so it is recomputed here.
        updateItemHeight();
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 设置当前项，超出范围时忽略
     */
    public void setCurrentItem(int index) {
        // Any index is ignored while no adapter is set, because the count is then 0.
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        mScroller.forceFinished(true);
        mScrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            // Iterates over a copy, so a listener may add listeners during the callback. Listeners
            // fire only when the index actually changes.
            for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 36dp per visible row plus padding and 100dp of width; resolveSize lets the
        // parent's spec override both. Example: density 2 and 5 rows ask for 72*5 = 360px of
        // content.
        int desiredHeight = (int) (36 * density) * mVisibleItems + getPaddingTop() + getPaddingBottom();
        int desiredWidth = (int) (100 * density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateItemHeight();
    }

    private void updateItemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: 300px of content and 5 rows give 60px rows and 33px text. The max calls avoid
        // dividing by zero and a zero row height.
        mItemHeight = Math.max(1, h / Math.max(1, mVisibleItems));
        mTextPaint.setTextSize(mItemHeight * 0.55f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float textWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // 中间选中区域的上下边线
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);

        int count = getItemsCount();
        // Draws visible/2 + 1 rows on each side, one more than fits, so a row scrolling in is
        // already drawn. With 5 visible rows, i runs from -3 to 3.
        int half = mVisibleItems / 2 + 1;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifts the baseline so the glyph box is centered on the row's y.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = mViewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * mItemHeight + mScrollingOffset;
            // distance is 0 at the center and 1 at the outermost drawn row; alpha fades with it
            // down to a floor of 20%.
            float distance = Math.abs(y - centerY) / (mItemHeight * half);
            // The darker color goes to the current item even in mid-scroll.
            mTextPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance)));
            CharSequence shown = TextUtils.ellipsize(text, mTextPaint, textWidth, TextUtils.TruncateAt.END);
            canvas.drawText(shown.toString(), centerX, y + baselineShift, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or empty, events are consumed and nothing else happens.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops parents such as scroll views from taking over vertical drags.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // Justifies on lift only if no fling is running; after a fling, computeScroll justifies
        // when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * 按 delta 像素移动内容，每移过一项当前项改变一次；两端最多越过半项
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || mItemHeight <= 0) {
            return;
        }
        mScrollingOffset += delta;
        // Example: row height 60, current 5, offset 130 give steps 2, pos 3 and offset 10. At an
        // end: current 1, offset 200 give pos -2, which becomes steps 1, pos 0 and offset 140,
        // then clamped to 30.
        int steps = mScrollingOffset / mItemHeight;
        int pos = mCurrentItem - steps;
        if (pos < 0) {
            steps = mCurrentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = mCurrentItem - count + 1;
            pos = count - 1;
        }
        int offset = mScrollingOffset - steps * mItemHeight;
        if (pos == 0 && offset > mItemHeight / 2) {
            offset = mItemHeight / 2;
        } else if (pos == count - 1 && offset < -mItemHeight / 2) {
            offset = -mItemHeight / 2;
        }
        mScrollingOffset = offset;
        changeCurrentItem(pos);
        invalidate();
    }

    /**
     * 滚动停止后对齐到最近的一项
     */
    private void justify() {
        int offset = mScrollingOffset;
        int delta = -offset;
        // Example: row height 60 with an item available above; an offset of 40 animates 20
        // further, so doScroll steps one item with offset 0. An offset of 20 animates back by 20.
        if (offset > mItemHeight / 2 && mCurrentItem > 0) {
            delta = mItemHeight - offset;
        } else if (offset < -mItemHeight / 2 && mCurrentItem < getItemsCount() - 1) {
            delta = -mItemHeight - offset;
        }
        // Nothing starts when the wheel is already aligned.
        if (delta != 0) {
            mLastScrollY = 0;
            mJustifying = true;
            mScroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Deltas go through doScroll, so a fling changes items and stops at the ends the same
            // way a drag does.
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            // When a fling ends, justify starts. When a justify ends, the flag is cleared and no
            // second justify follows.
            if (mScroller.isFinished()) {
                if (mJustifying) {
                    mJustifying = false;
                } else {
                    justify();
                }
            }
            // Keeps frames coming while the scroller runs; once it has finished,
            // computeScrollOffset returns false and the loop stops.
            postInvalidateOnAnimation();
        }
    }
}
