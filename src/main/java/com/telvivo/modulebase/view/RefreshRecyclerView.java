/*
 * Wraps a vertical RecyclerView in a SwipeRefreshLayout and turns pulls and reaching the list end
 * into page requests. A refresh, from the gesture or from showSwipeRefresh, resets paging and asks
 * refreshAction for page 1. The caller then reports the loaded page with showNextMore or
 * showNoMore, which stops the spinner and decides whether reaching the last item may ask
 * loadMoreAction for the next page. checkLoadMore runs on every scroll and layout but fires at
 * most once per showNextMore.
 */
package com.telvivo.modulebase.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// A RecyclerView inside a SwipeRefreshLayout, with pull-to-refresh and paged load-more.
public class RefreshRecyclerView extends FrameLayout {

    public interface Action {
        void onAction(int page);
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private Action refreshAction;
    private Action loadMoreAction;
    // Last page shown; load-more asks for page + 1.
    private int page;
    // True after showNextMore until load-more fires or showNoMore is called.
    private boolean canLoadMore;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        // Stays disabled until setRefreshAction supplies an action, so a pull cannot happen with
        // nothing to call.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(swipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // onScrolled also runs after a layout that changes the visible range.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRefreshAction(Action action) {
        refreshAction = action;
        swipeRefreshLayout.setEnabled(action != null);
    }

    public void setLoadMoreAction(Action action) {
        loadMoreAction = action;
    }

    public void endPage() {
        swipeRefreshLayout.setRefreshing(false);
    }

    public void showNextMore(int currentPage) {
        page = currentPage;
        canLoadMore = true;
        endPage();
    }

    public void showNextMore() {
        // Advances from the stored page: after showNextMore(1) and a load-more of page 2, this
        // call records page 2 and the next request is for page 3.
        showNextMore(page + 1);
    }

    public void showNoMore() {
        canLoadMore = false;
        endPage();
    }

    public void showSwipeRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        refresh();
    }

    private void refresh() {
        // Paging stays off until the caller answers with showNextMore, so a load-more cannot
        // overlap the refresh.
        page = 0;
        canLoadMore = false;
        if (refreshAction != null) {
            refreshAction.onAction(1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This also covers a first page too short to scroll: its last item is visible after
        // layout, so the next page is requested without any scrolling.
        checkLoadMore();
    }

    private void checkLoadMore() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!canLoadMore || loadMoreAction == null || !(lm instanceof LinearLayoutManager)) {
            return;
        }
        int count = lm.getItemCount();
        // An empty list never triggers. With 10 items the request fires once item 9 is the last
        // visible one, and clearing canLoadMore first keeps repeated scroll callbacks from asking
        // for the same page twice.
        if (count > 0 && ((LinearLayoutManager) lm).findLastVisibleItemPosition() == count - 1) {
            canLoadMore = false;
            loadMoreAction.onAction(page + 1);
        }
    }
}
