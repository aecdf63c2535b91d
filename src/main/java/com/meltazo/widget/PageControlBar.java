/*
 * Centered row of dot ImageViews, one per page, with at most one dot selected. mCurrentPage
 * remembers that dot so setCurrentPage can deselect it; an out-of-range value marks no dot.
 */
package com.meltazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybezo.R;

/**
 * 页面指示器：一排圆点，当前页的圆点为选中状态（R.drawable.selector_page_indicator）。
 */
public class PageControlBar extends LinearLayout {

    private int mCurrentPage = -1;

    public PageControlBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public PageControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * 重新生成 count 个圆点，没有选中的页
     */
    public void setPageCount(int count) {
        removeAllViews();
        mCurrentPage = -1;
        // Each dot is 8dp square with 4dp margins on each side. At density 2 that gives 16px dots
        // with 16px between neighbours.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.selector_page_indicator);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            addView(dot, lp);
        }
    }

    /**
     * 选中第 page 个圆点（从0开始），超出范围时不选中任何圆点
     */
    public void setCurrentPage(int page) {
        // Both indices are range-checked, because mCurrentPage may hold any value passed in
        // earlier.
        if (mCurrentPage >= 0 && mCurrentPage < getChildCount()) {
            getChildAt(mCurrentPage).setSelected(false);
        }
        mCurrentPage = page;
        if (page >= 0 && page < getChildCount()) {
            getChildAt(page).setSelected(true);
        }
    }
}
