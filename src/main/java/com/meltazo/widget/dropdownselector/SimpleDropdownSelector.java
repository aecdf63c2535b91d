/*
 * Builds a horizontal bar of category headers, each backed by a SimpleListHolder list that is
 * shown one at a time inside an external placeholder ViewGroup. setData inflates one equally
 * weighted header per data list and wires header clicks to handleCategoryClicked, which swaps that
 * category's list into the placeholder and toggles it. An item click records the selection,
 * relabels the header and notifies the OnDataChangedListener, then hides the list.
 * setDropdownListPlaceHolder and setData must both be called before headers are clicked or
 * showContent/hideContent are used, since those read mContent and mDataList.
 */
package com.meltazo.widget.dropdownselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleDropdownSelector extends LinearLayout {

    /**
     * Receives the open category's list; it is supplied from outside and is not a child of this
     * layout.
     */
    private ViewGroup mContent;

    private List<SimpleListHolder> listHolders = new ArrayList<SimpleListHolder>();

    /**
     * Index of the category whose list is open, or -1 when hidden; showOrHideDropdownList compares
     * against it to choose between toggling and switching.
     */
    private int mSelectedCategory = -1;

    private TextView[] mTextList;

    private ImageView[] mImageIndicatorList;

    private List<String>[] mDataList;

    private OnDataChangedListener mOnDataChangedListener = null;

    private List<AdapterView.OnItemClickListener> mContentItemClickListeners;

    /**
     * Fired after each item click with the clicked row view, the category index and a fresh
     * snapshot from getCurrentSelectedData.
     */
    public interface OnDataChangedListener {
        void onDataChanged(View v, int category, CategoryData[] categoryDatas);
    }

    public class CategoryData {
        public int index;
        public String dataString;
    }

    public SimpleDropdownSelector(Context context) {
        super(context);
        initView(context, null);
    }

    public SimpleDropdownSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SimpleDropdownSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        // A click on the bar itself, outside any header, closes the open list.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideContent();
            }
        });
    }

    public void setDropdownListPlaceHolder(ViewGroup viewGroup) {
        mContent = viewGroup;
    }

    /**
     * titles needs at least as many entries as dataList; each list becomes one category whose
     * index is both its position in listHolders and its header's tag. Calling again rebuilds every
     * header and holder from scratch.
     */
    public void setData(String[] titles, List<String>... dataList) {
        mDataList = dataList;
        listHolders.clear();
        removeAllViews();

        int categoryNumber = dataList.length;
        mImageIndicatorList = new ImageView[categoryNumber];
        mTextList = new TextView[categoryNumber];
        for (int i = 0; i < categoryNumber; i++) {
            View categoryView = inflate(getContext(),
                    R.layout.item_dropdown_selector, null);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Weight 1 shares the bar's width equally among the headers.
            layoutParams.weight = 1;
            addView(categoryView, layoutParams);
            // The tag carries the category index to the click handler, which reads it back as an
            // Integer.
            categoryView.setTag(i);
            categoryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCategoryClicked((Integer) v.getTag());
                }
            });
            mImageIndicatorList[i] = (ImageView) categoryView.findViewById(R.id.iv_indicator);
            mTextList[i] = (TextView) categoryView.findViewById(R.id.tv_category);
            mTextList[i].setText(titles[i]);
            SimpleListHolder listHolder = new SimpleListHolder(getContext());
            // Copy of the loop index that the anonymous listener can capture.
            final int finalI = i;
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View
                        view, int position, long id) {
                    handleCategoryItemClicked(finalI, parent, view, position, id);
                    // The list closes after every selection, including a click that clears the
                    // current selection.
                    hideContent();
                }
            };
            mContentItemClickListeners = new ArrayList<AdapterView.OnItemClickListener>();
            mContentItemClickListeners.add(listener);
            listHolder.setOnItemClickListener(listener);
            listHolder.setTitle(titles[i]);
            listHolder.refreshView(dataList[i]);
            listHolders.add(listHolder);
        }
    }

    private void showOrHideDropdownList(int category) {
        // Clicking the already open category toggles its visibility; any other category always
        // opens and replaces the previous list.
        if (mSelectedCategory == category) {
            if (mContent.getVisibility() == VISIBLE) {
                hideContent();
            } else {
                showContent(category);
            }
        } else {
            showContent(category);
        }
    }

    private void handleCategoryClicked(int category) {
        // The placeholder holds only one list at a time, so the old one is removed before the
        // clicked category's root view is added.
        mContent.removeAllViews();
        mContent.addView(listHolders.get(category).getRootView());
        showOrHideDropdownList(category);
    }

    private void handleCategoryItemClicked(int categoryIndex, AdapterView<?> parent,
                                           View view, int position, long id) {
        // Clicking the already selected row clears it, so the header falls back to the category
        // title through getDisplayData.
        listHolders.get(categoryIndex).setSelectedPosition(position);
        mTextList[categoryIndex].setText(listHolders.get(categoryIndex).getDisplayData());
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onDataChanged(view, categoryIndex, getCurrentSelectedData());
        }
    }

    /**
     * Returns one entry per category in header order, with null for a category that has no
     * selection. For example, with three categories where only the second has row 4 picked, the
     * result is {null, {4, text of row 4}, null}.
     */
    public CategoryData[] getCurrentSelectedData() {
        int size = listHolders.size();
        CategoryData[] categoryDataArray = new CategoryData[size];
        for (int i = 0; i < size; i++) {
            if (listHolders.get(i).getSelectedPosition() < 0) {
                categoryDataArray[i] = null;
            } else {
                CategoryData categoryData = new CategoryData();
                categoryData.index = listHolders.get(i).getSelectedPosition();
                categoryData.dataString = listHolders.get(i).getDisplayData();
                categoryDataArray[i] = categoryData;
            }
        }
        return categoryDataArray;
    }

    public void showContent(int category) {
        mSelectedCategory = category;
        mContent.setVisibility(VISIBLE);
        // The open category's indicator turns yellow and all the others reset to the down
        // triangle.
        for (int i = 0; i < mDataList.length; i++) {
            if (category == i) {
                mImageIndicatorList[i].setImageResource(R.drawable.yellow_triangle);
            } else {
                mImageIndicatorList[i].setImageResource(R.drawable.black_triangle_down);
            }
        }
        invalidate();

    }

    public void hideContent() {
        // -1 marks that no category is open, so the next header click always opens its list.
        mSelectedCategory = -1;
        mContent.setVisibility(View.GONE);
        for (int i = 0; i < mDataList.length; i++) {
            mImageIndicatorList[i].setImageResource(R.drawable.black_triangle_down);
        }
        invalidate();
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }
}
