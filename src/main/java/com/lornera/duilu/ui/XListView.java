package com.lornera.duilu.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.lornera.duilu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down refresh header and a pull-up or click load-more footer. It takes the
 * scroll events itself and passes them on to the caller's listener.
 */
public class XListView extends ListView implements
        AbsListView.OnScrollListener {

    /**
     * -1 means no touch position is tracked yet; it is reset after every non-move event.
     */
    private float lastY = -1; // save event y
    private Scroller scroller; // used for scroll back
    private AbsListView.OnScrollListener scrollListener; // user's scroll listener
    // the interface to trigger refresh and load more.
    private OnLoadListener listener;
    private XListViewFooter footerView;
    // header view content, use it to calculate the Header's height. And hide it
    // when disable pull refresh.
    private RelativeLayout headerContent;
    private TextView headerTime;

    // total list items, used to detect is at the bottom of listview.
    private int totalItemCount;

    // -- header view
    private XListViewHeader headerView;
    private int headerHeight; // header view's height
    private boolean footerAdded = false;
    private boolean footerAttached = true;
    // for scroller, scroll back from header or footer.
    private int scrollTarget;
    // enable or disable pull down refresh feature.
    private boolean pullRefreshEnabled = true;
    // is refreashing.
    private boolean refreshing = false;
    // enable or disable pull up load more feature.
    private boolean pullLoadEnabled;
    // is loading more.
    private boolean pullLoading;
    // counts started loads and refreshes, so an older auto stop timer is ignored.
    private int loadGeneration;
    private int refreshGeneration;
    /**
     * Passed back in every callback, so one listener can tell several lists apart.
     */
    private int callbackId;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // XListView need the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        scroller = new Scroller(context, new DecelerateInterpolator());
        // super is needed because this class's own setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);

        headerView = new XListViewHeader(context);
        headerContent = (RelativeLayout) headerView
                .findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);

        // init footer view
        footerView = new XListViewFooter(context);

        // init header height
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // headerHeight stays 0 until the first layout; the listener removes itself
                        // after measuring once.
                        headerHeight = headerContent.getHeight();
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        if (!footerAdded && footerAttached) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footerView.hideContent();
            footerView.setOnClickListener(null);
        } else {
            // Enabling clears any pending load and puts the footer back in its normal state.
            pullLoading = false;
            footerView.showContent();
            footerView.setState(0);
            // both "pull up" and "click" will invoke load more.
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setState(0);
        }

        // The footer is re-enabled even when no load was running, undoing the disable in
        // startLoadMore.
        footerView.setEnabled(true);
    }

    /**
     * set last refresh time
     *
     */
    public void setRefreshTime() {
        headerTime.setText(getCurrentTime());
    }

    /**
     * get current time
     */

    public String getCurrentTime() {
        // Uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String t = sdf.format(date);
        return t;
    }

    private void attachScrollListener() {
        if (scrollListener instanceof AttachableScrollListener) {
            AttachableScrollListener attachableScrollListener = (AttachableScrollListener) scrollListener;
            attachableScrollListener.attachTo(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        headerView.setVisibleHeight((int) delta
                + headerView.getVisibleHeight());

        if (pullRefreshEnabled && !refreshing) {
            if (headerView.getVisibleHeight() > headerHeight) {
                // State 1 once the header is pulled past its full height, otherwise 0. The state
                // is left alone while refreshing.
                headerView.setState(1);
            } else {
                headerView.setState(0);
            }
        }
        // Keeps the list pinned at the top while the header grows.
        setSelection(0);
    }

    /**
     * reset header view's height.
     */
    private void resetHeaderHeight() {
        int height = headerView.getVisibleHeight();
        if (height == 0) {
            return;
        }

        // refreshing and header isn't shown fuly. do nothing.
        if (refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (refreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        // 0 makes computeScroll drive the header; 1 drives the footer.
        scrollTarget = 0;
        // E.g. refreshing with height 300 and headerHeight 200 scrolls by -100 to 200 over 400 ms.
        // When not refreshing it scrolls to 0.
        scroller.startScroll(0, height, 0, finalHeight - height,
                400);
        // trigger computeScroll
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !pullLoading) {
            // The 50 is pixels of footer bottom margin.
            if (height > 50) { // height enough to invoke load more.
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    400);
            invalidate();
        }
    }

    public void startLoadMore() {
        // The footer is disabled until stopLoadMore, blocking a second load by click or pull. A
        // stop is forced after 4000 ms even if the caller never calls stopLoadMore.
        pullLoading = true;
        footerView.setState(2);
        if (listener != null) {
            listener.onLoadMore(callbackId);
        }
        footerView.setEnabled(false);

        // new Handler() needs a Looper on the calling thread, so this must run on the UI thread.
        final int generation = ++loadGeneration;
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (generation == loadGeneration) {
                    stopLoadMore();
                }
            }
        }.sendEmptyMessageDelayed(0, 4000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event seen may not be ACTION_DOWN, so the position is seeded here.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // the first item is showing, header has shown or pull down.
                    updateHeaderHeight(deltaY / 1.8f);
                    attachScrollListener();
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // last item, already pulled up or want to pull up.
                    updateFooterHeight(-deltaY / 1.8f);
                }
                break;
            default:
                // Up, cancel and every other non-move action end the gesture here.
                lastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnabled
                            && !refreshing && headerView.getVisibleHeight() > headerHeight) {
                        refreshing = true;
                        headerView.setState(2);
                        // The 4000 ms auto stop is only scheduled when a listener is set; without
                        // one, refreshing stays true until stopRefresh.
                        if (listener != null) {
                            listener.onRefresh(callbackId);
                            final int generation = ++refreshGeneration;

                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (generation == refreshGeneration) {
                                        stopRefresh();
                                    }
                                }
                            }.sendEmptyMessageDelayed(0, 4000);
                        }
                    }
                    // Runs after refreshing is set, so the header settles at full height instead
                    // of collapsing.
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnabled
                            && footerView.getBottomMargin() > 50 && footerView.isEnabled()) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                headerView.setVisibleHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            // Keeps frames coming until the scroller finishes.
            postInvalidate();
            attachScrollListener();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // send to user's listener
        this.totalItemCount = totalItemCount;

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    public void setOnLoadListener(OnLoadListener xListViewListener, int id) {
        listener = xListViewListener;
        callbackId = id;
    }

    public void hideFooter() {
        // Removes the footer at most once; there is no way to add it back.
        if (footerAttached) {
            removeFooterView(footerView);
            footerAttached = false;
        }
    }

    public interface OnLoadListener {

		void onRefresh(int id);

        void onLoadMore(int id);
    }

    public interface AttachableScrollListener extends OnScrollListener {
        void attachTo(View view);
    }
}
