/*
 * Adds a load-more signal to the swipe-to-refresh layout. A pull is forwarded to
 * SwipeRefreshListener.onRefresh, and a scroll listener on the first RecyclerView child calls
 * onLoadMore when that list reaches its bottom. Mode decides which of the two is active. The
 * loading flag and loadingCount stop onLoadMore from repeating until the item count changes or
 * setLoading(false) is called.
 */
package com.telvivo.modulebase.common.widget.swiperefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

// SwipeRefreshLayout that also reports load-more when its child RecyclerView is scrolled to the end.
public class LSwipeRefreshLayout extends SwipeRefreshLayout {

    public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED }

    public interface SwipeRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * In the default mode only refresh works; load-more stays off until setMode picks
     * PULL_FROM_END or BOTH.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private SwipeRefreshListener listener;
    private boolean loading;
    private RecyclerView recyclerView;
    // Item count when onLoadMore last fired; a different count means new data arrived.
    private int loadingCount;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            int count = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
            // Example: onLoadMore fired at 20 items; more scrolling at 20 items does nothing, but
            // once the adapter holds 30 the flag clears and reaching the new end fires again.
            if (count != loadingCount) {
                loading = false;
            }
            boolean fromEnd = mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
            // At the end of a list that is longer than the view.
            if (fromEnd && listener != null && !loading
                    && rv.canScrollVertically(-1) && !rv.canScrollVertically(1)) {
                loading = true;
                loadingCount = count;
                listener.onLoadMore();
            }
        }
    };

    public LSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public LSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // Only the pull gesture is switched here; load-more is gated by mode inside the scroll
        // listener, so DISABLED turns off both.
        setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
    }

    public void setSwipeRefreshListener(SwipeRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search repeats on each layout until a RecyclerView child turns up, because children
        // inflated from XML do not exist yet in the constructor. After that the listener stays on
        // that one list.
        if (recyclerView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RecyclerView) {
                    recyclerView = (RecyclerView) child;
                    recyclerView.addOnScrollListener(scrollListener);
                    break;
                }
            }
        }
    }
}
