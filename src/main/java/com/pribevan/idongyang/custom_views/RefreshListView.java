/*
 * Shows a header text while the list, scrolled to its top, is pulled down. It calls the refresh
 * listener if the finger is let go more than the trigger distance below its down point. When the
 * last entry comes into view, it shows the footer and calls the load-more listener. mRefreshing
 * and mLoading block repeat calls until the owner calls the matching complete method, and loading
 * more also waits while a refresh runs.
 */
package com.pribevan.idongyang.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a pull-to-refresh header of its own (so item positions start at 1) and a footer
 * that loads the next page when the last row shows, while loading more is allowed.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final TextView mHeader;
    private final TextView mFooter;
    /**
     * Padding is truncated before multiplying: density 2 gives 24 px padding and a 120 px pull,
     * density 1.5 gives 18 and 90.
     */
    private final int mTriggerDistance;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mIsLoadable;
    /**
     * Refresh is on by default, but load-more stays off until setIsLoadable(true).
     */
    private boolean mIsRefreshable = true;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * -1 means no pull can start in the current gesture; it is only set to a real Y at a down
     * while refresh is allowed.
     */
    private float mDownY = -1;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mTriggerDistance = padding * 5;
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, padding, 0, padding);
        mHeader.setText("下拉刷新");
        mHeader.setVisibility(View.GONE);
        // The header takes list position 0, so getFirstVisiblePosition() == 0 means the list is at
        // its top.
        addHeaderView(mHeader, null, false);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(0, padding, 0, padding);
        mFooter.setText("正在加载...");
        mFooter.setVisibility(View.GONE);
        addFooterView(mFooter, null, false);
        // The list can hold only one scroll listener, so setting another later stops load-more.
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setIsLoadable(boolean isLoadable) {
        mIsLoadable = isLoadable;
    }

    public void setIsRefreshable(boolean isRefreshable) {
        mIsRefreshable = isRefreshable;
    }

    /**
     * Must be called after each onRefresh finishes; until then no further refresh or load-more can
     * start.
     */
    public void setOnRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(View.GONE);
    }

    /**
     * Must follow each onLoadMore, or the footer stays shown and onScroll never loads again.
     */
    public void setOnLoadMoreComplete() {
        mLoading = false;
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = mIsRefreshable ? ev.getY() : -1; // here, as a row or the article may take the down itself
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only a pull below the down point shows the header; pulling back up leaves it
                // shown with its last text until the up.
                if (mDownY >= 0 && !mRefreshing && getFirstVisiblePosition() == 0 && ev.getY() > mDownY) {
                    mHeader.setVisibility(View.VISIBLE);
                    // With a 120 px trigger, a 130 px pull shows the release text and a 100 px
                    // pull shows the pull text.
                    mHeader.setText(ev.getY() - mDownY > mTriggerDistance ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is treated like an up, so a cancelled pull past the trigger distance
                // also starts a refresh.
                if (mDownY >= 0 && !mRefreshing && getFirstVisiblePosition() == 0
                        && ev.getY() - mDownY > mTriggerDistance && mRefreshListener != null) {
                    mRefreshing = true;
                    mHeader.setText("正在刷新...");
                    mRefreshListener.onRefresh();
                } else if (!mRefreshing) {
                    // While refreshing, the header stays visible with the refreshing text set
                    // above.
                    mHeader.setVisibility(View.GONE);
                }
                // Clears the down point so the next pull needs a fresh down.
                mDownY = -1;
                break;
        }
        // Each event still reaches ListView, so scrolling and row clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts only data rows: 1 header, 10 rows and 1 footer give 12 in total and 10 items, and
        // an empty list never loads.
        int items = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (mIsLoadable && !mLoading && !mRefreshing && items > 0 && mLoadMoreListener != null
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            mFooter.setVisibility(View.VISIBLE);
            mLoadMoreListener.onLoadMore();
        }
    }
}
