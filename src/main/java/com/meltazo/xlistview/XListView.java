/*
 * A ListView whose first header and footer grow while the user drags past the top or bottom. Move
 * events resize them. Release decides whether to refresh or load more, then animates them back
 * through a shared Scroller that is read in computeScroll. mPullRefreshing and mPullLoading mark
 * work in progress until the caller ends it with the stop methods. onRefresh fires only from an
 * armed release; onLoadMore fires only from a release or a footer click while no load is pending.
 */
package com.meltazo.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cybezo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 下拉刷新默认开启，加载更多在 setPullLoadEnable(true) 后开启。刷新头是第一个 header view，
 * 所以 getHeaderViewsCount() 包含它。
 * 刷新结束调用 stopRefresh()，加载结束调用 stopLoadMore()，没有更多数据时调用 stopLoadBecaNoMore()，
 * 刷新后 refreshFootView() 把底部恢复为可以加载更多的状态。
 */
public class XListView extends ListView {

    /**
     * onRefresh is called once per release that arms the header. onLoadMore is called once per
     * load start while no load is pending.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Values for mScrollBack, telling computeScroll whether the running animation drives the
     * header height or the footer bottom margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    // 上拉超过这个距离（px）松开后加载更多
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger travel is divided by this, so a 90 px drag changes the header or footer by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no finger position is known. It is set on DOWN or on the first event after a
     * release, and cleared on release.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;

    private IXListViewListener mListViewListener;

    private XListViewHeader mHeaderView;
    private RelativeLayout mHeaderViewContent;
    private TextView mHeaderTimeView;
    /**
     * Full height of the header content, measured once after the first layout that reports it as
     * non-zero; it is 0 until then. Pulling the header past this height arms a refresh.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * While this is set, pulls leave the header state unchanged, and snap-back stops at the full
     * height instead of 0.
     */
    private boolean mPullRefreshing = false;

    private XListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    /**
     * Set by startLoadMore(). stopLoadMore(), stopLoadBecaNoMore(), refreshFootView() and
     * setPullLoadEnable(true) clear it. While it is set, a second load is blocked and drags leave
     * the footer state alone.
     */
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // One Scroller animates whichever of header or footer was released last; starting a new
        // scroll replaces the running one.
        mScroller = new Scroller(context, new DecelerateInterpolator());

        mHeaderView = new XListViewHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        // 刷新头和底部不是列表项，点击它们不触发 OnItemClickListener
        addHeaderView(mHeaderView, null, false);

        mFooterView = new XListViewFooter(context);
        // 加载更多默认关闭
        mFooterView.hide();

        // The content height is known only after layout. The listener stays registered until a
        // layout reports a positive height, then removes itself so the value is read once.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mHeaderViewContent.getHeight() > 0) {
                            mHeaderViewHeight = mHeaderViewContent.getHeight();
                            mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，并且在最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            // Added before super.setAdapter so the footer is part of the wrapped list, after the
            // adapter's items.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the content's layout space, unlike GONE. Drags still resize the header,
        // because onTouchEvent does not check this flag.
        mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Disabling hides the footer content and removes its click handler. Enabling clears any
        // pending load flag and shows the normal hint.
        if (!mEnablePullLoad) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * 显示正在刷新的头部，不回调 onRefresh（调用者自己发起请求），结束时调用 stopRefresh()
     */
    public void startRefresh() {
        mPullRefreshing = true;
        // Opens the header to its measured height. If it is not measured yet this is 0:
        // setVisibleHeight treats 0 as closed and resets to normal before STATE_REFRESHING is set.
        mHeaderView.setVisibleHeight(mHeaderViewHeight);
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        setSelection(0);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // Stamps the header with the local time this refresh ended, e.g. 14:05:09.
            mHeaderTimeView.setText(new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
            // Runs after mPullRefreshing is cleared, so the header animates all the way to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * 结束加载并在底部显示“没有更多了”
     */
    public void stopLoadBecaNoMore() {
        // Unlike stopLoadMore, this runs whether or not a load is pending. STATE_NO_MORE then
        // stops drags from arming the footer and stops releases from starting a load, until the
        // state is reset.
        mPullLoading = false;
        mFooterView.setState(XListViewFooter.STATE_NO_MORE);
    }

    /**
     * 把底部恢复为可以加载更多的状态（刷新后调用）
     */
    public void refreshFootView() {
        mPullLoading = false;
        mFooterView.setState(XListViewFooter.STATE_NORMAL);
    }

    private void updateHeaderHeight(float delta) {
        // delta is truncated to int. For example, a 1 px move becomes 0.55 after the ratio and
        // adds nothing. setVisibleHeight clamps negative totals to 0.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list pinned at the top while the header changes height.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        // The header is already closed, so there is nothing to animate.
        if (height == 0) {
            return;
        }
        // 正在刷新且头部没有完全显示时不回弹
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        // The target is the full header height while refreshing, and 0 otherwise. Refreshing at
        // 150 px with a 100 px header scrolls by -50; not refreshing at 80 px scrolls by -80.
        int finalHeight = 0;
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // The new margin is the old margin plus the scaled drag. setBottomMargin ignores negative
        // values, so margin 10 with delta -20 stays at 10.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading && mFooterView.getState() != XListViewFooter.STATE_NO_MORE) {
            // Beyond 50 px of margin the footer shows the release hint.
            if (height > PULL_LOAD_MORE_DELTA) {
                mFooterView.setState(XListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            // Animates the margin from its current value down to 0.
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Drops calls while a load is pending, so clicks and releases cannot start overlapping
        // loads.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no position known since the last release, seeding here makes this event's delta 0
        // instead of measuring from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down. mLastY advances on every move, so each
                // delta covers one event only.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header branch has priority whenever the first row is visible, so an open
                // header also shrinks on upward moves. The footer branch needs pull-load enabled
                // and the last position visible, which is the footer once setAdapter has run. It
                // receives -deltaY, so pulling up grows the margin.
                if (getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // 第一项可见并且在下拉
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 最后一项可见并且在上拉
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Any action other than DOWN or MOVE, including UP and CANCEL, ends the gesture.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only if the header was dragged past its measured height and
                    // no refresh is running. The header then settles at exactly that height.
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    // Runs on every release at the top, armed or not, so the header snaps back.
                    resetHeaderHeight();
                }
                // When all rows fit on screen, both this check and the header check run on the
                // same release.
                if (getLastVisiblePosition() == getCount() - 1) {
                    // A release with more than 50 px of margin starts a load, unless the footer
                    // shows no-more.
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA
                            && mFooterView.getState() != XListViewFooter.STATE_NO_MORE) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The list still handles every event itself, so it scrolls normally alongside the header
        // and footer changes.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame of a running snap-back copies the Scroller value into the chosen view and
        // requests another frame.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 刷新头：高度可变的容器，内容贴底显示
     */
    private static class XListViewHeader extends LinearLayout {
        /**
         * setState ignores a repeat of the current state, so the views are rewritten only on a
         * real change.
         */
        static final int STATE_NORMAL = 0;
        static final int STATE_READY = 1;
        static final int STATE_REFRESHING = 2;

        private final LinearLayout mContainer;
        private final ImageView mArrowImageView;
        private final ProgressBar mProgressBar;
        private final TextView mHintTextView;
        private int mState = STATE_NORMAL;

        XListViewHeader(Context context) {
            super(context);
            mContainer = (LinearLayout) inflate(context, R.layout.xlistview_header, null);
            // The inflated content is added with height 0, so the header starts closed until
            // setVisibleHeight changes that height.
            addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
            setGravity(android.view.Gravity.BOTTOM);
            mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
            mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
            mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
        }

        void setState(int state) {
            if (state == mState) {
                return;
            }
            if (state == STATE_REFRESHING) {
                mArrowImageView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mHintTextView.setText("正在刷新...");
            } else {
                mArrowImageView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                // READY turns the arrow upside down, and NORMAL turns it back.
                mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
                mHintTextView.setText(state == STATE_READY ? "松开刷新数据" : "下拉刷新");
            }
            mState = state;
        }

        void setVisibleHeight(int height) {
            // Negative heights are clamped to 0. Reaching 0 resets the state to normal even during
            // a refresh.
            if (height < 0) {
                height = 0;
            }
            LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
            lp.height = height;
            mContainer.setLayoutParams(lp);
            if (height == 0) {
                setState(STATE_NORMAL);
            }
        }

        int getVisibleHeight() {
            // Reads the layout-param height rather than a measured one, so it is current right
            // after setVisibleHeight.
            return mContainer.getLayoutParams().height;
        }
    }

    /**
     * 加载更多的底部
     */
    private static class XListViewFooter extends LinearLayout {
        static final int STATE_NORMAL = 0;
        static final int STATE_READY = 1;
        static final int STATE_LOADING = 2;
        static final int STATE_NO_MORE = 3;

        private final View mContentView;
        private final View mProgressBar;
        private final TextView mHintView;
        private int mState = STATE_NORMAL;

        XListViewFooter(Context context) {
            super(context);
            LinearLayout moreView = (LinearLayout) inflate(context, R.layout.xlistview_footer, null);
            addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mContentView = moreView.findViewById(R.id.xlistview_footer_content);
            mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
            mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        }

        void setState(int state) {
            mState = state;
            // LOADING shows only the spinner; every other state shows only the hint. Unlike the
            // header, setState rewrites the views even when the state has not changed.
            mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
            mHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
            if (state == STATE_READY) {
                mHintView.setText("松开载入更多");
            } else if (state == STATE_NO_MORE) {
                mHintView.setText("没有更多了");
            } else {
                // NORMAL and LOADING share this text, but in LOADING the hint is hidden.
                mHintView.setText("查看更多");
            }
        }

        int getState() {
            return mState;
        }

        /**
         * Clicks go to the inner content view, not to the footer row as a whole.
         */
        @Override
        public void setOnClickListener(OnClickListener l) {
            // 点击的是底部的内容区域
            mContentView.setOnClickListener(l);
        }

        void setBottomMargin(int height) {
            // Negative values are ignored rather than clamped, so the margin keeps its last
            // non-negative value.
            if (height < 0) {
                return;
            }
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            lp.bottomMargin = height;
            mContentView.setLayoutParams(lp);
        }

        int getBottomMargin() {
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            return lp.bottomMargin;
        }

        void hide() {
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            // Height 0 collapses the content while the footer row stays in the list; the bottom
            // margin is left unchanged.
            lp.height = 0;
            mContentView.setLayoutParams(lp);
        }

        void show() {
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            lp.height = LayoutParams.WRAP_CONTENT;
            mContentView.setLayoutParams(lp);
        }
    }
}
