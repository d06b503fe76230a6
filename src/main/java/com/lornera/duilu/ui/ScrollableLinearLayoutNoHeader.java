/*
 * A vertical LinearLayout that puts a pull-to-refresh header above its content and shares vertical
 * drags and flings between itself and a ListView supplied by a HeaderScrollHost. Each touch first
 * goes through updatePullState, which decides whether the list sits at its top. A pull then grows
 * the header's top margin. On release, RefreshHeaderTask or HideHeaderTask steps that margin on a
 * background thread and applies each step through progress callbacks. Drags the list can't take
 * scroll this layout between 0 and headerOffset, and flings run on three Scrollers polled in
 * computeScroll, which hands leftover distance to the list or rolls the layout back; without a
 * scrollHost, touch and scroll handling fall back to plain LinearLayout behaviour.
 */
package com.lornera.duilu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.lornera.duilu.R;

//无头部
public class ScrollableLinearLayoutNoHeader extends LinearLayout
        implements View.OnTouchListener {
    /**
     * Pixels of header top margin removed per 10 ms step in both header tasks, about 2000 px per
     * second.
     */
    private static final int ANIMATE_SPEED = 20;

    //头部相关
    private static final int PULL_TO_REFRESH = 0;
    /**
     * PULL_TO_REFRESH holds while the header's top margin is still at or below 0, and
     * RELEASE_TO_REFRESH once it has gone above 0. REFRESHING is set when RefreshHeaderTask
     * publishes 0, and DONE when HideHeaderTask finishes.
     */
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    /**
     * Only PULL_TO_REFRESH and RELEASE_TO_REFRESH make the touch handlers consume events.
     * lastRefreshState is the state the header texts were last drawn for, so updateHeaderState
     * redraws only on a change.
     */
    private int refreshState = DONE;
    private int lastRefreshState = refreshState;

    /**
     * Minus the header height, set once in the first layout; a top margin at or below it means the
     * header is fully hidden. Example: a 120 px header gives -120.
     */
    private int headerHiddenMargin;
    /**
     * The header's own layout params, changed in place. It is null until the first layout pass, so
     * the touch paths that read topMargin depend on onLayout having run.
     */
    private ViewGroup.MarginLayoutParams headerLayoutParams;
    // 头部View
    private View headerView;
    // 下拉箭头的ImageView
    private ImageView arrowImage;
    // 正在加载的进度条
    private ProgressBar progressBar;
    // 描述文字，比如“下拉可以刷新”，“正在加载中”，“释放立即刷新”
    private TextView descriptionText;
    // 上次更新时间的TextView
    private TextView updatedAtText;
    // 获得系统的最小滑动距离
    private int pullSlop;
    // 用于保存上次更新时间
    private SharedPreferences prefs;

    //刷新回调
    public interface RefreshListener {
        /**
         * Called on the UI thread once RefreshHeaderTask has brought the header to margin 0.
         */
        void onRefresh();
    }

    // 记录是否可以拉动下拉刷新
    private boolean pullEnabled;
    //下拉开始的位置
    private float pullStartY;
    //上次更新时间
    private long updatedAtTime;
    //内部的ListView
    private ListView listView;
    //辅助滑动的容器
    private HeaderScrollHost scrollHost;
    //是否已经布局完成
    private boolean layoutDone;
    //刷新监听
    private RefreshListener refreshListener;
    //listView的id
    private int listId = -1;



    /**
     * decelerateScroller moves this layout's scroll directly. bounceScroller and flingScroller
     * start at 0 and serve only as distance and time budgets, which computeScroll reads to decide
     * when and how far to hand over.
     */
    private Scroller decelerateScroller;
    private Scroller bounceScroller;
    private Scroller flingScroller;
    private VelocityTracker velocityTracker;

    /**
     * downX/downY stay at the ACTION_DOWN point and decide when a drag counts as vertical.
     * lastX/lastY follow the active pointer and give the per-move delta.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Set to -1 between ACTION_UP/CANCEL and the next ACTION_DOWN, which makes ACTION_MOVE do
     * nothing.
     */
    private int activePointerId;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * dragging turns true once a gesture is judged vertical. cancelSent is true while this layout,
     * not the list, follows the finger, and on release it makes children receive ACTION_CANCEL.
     */
    private boolean dragging;
    private boolean cancelSent;
    /**
     * True when the last move went upward on screen, i.e. a negative y delta.
     */
    private boolean movingUp;

    //头部可滚动的最大距离
    private int headerOffset;
    /**
     * Upward-fling bookkeeping: this layout's scrollY when the fling began, the Scroller's total
     * distance and duration, and the wall-clock start. computeScroll uses these to work out what
     * is left when it passes the fling to the list.
     */
    private int flingStartScrollY;
    private int flingTargetY;
    private int flingDuration;
    private long flingStartTime;
    /**
     * The same bookkeeping for a downward fling, used to time the roll-back once the list reaches
     * its bottom.
     */
    private int bounceTargetY;
    private int bounceDuration;
    private long bounceStartTime;




    public ScrollableLinearLayoutNoHeader(Context context) {
        super(context);
        init(context);
    }

    public ScrollableLinearLayoutNoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Supplies the list and pager this layout cooperates with. setHeaderOffset receives every
     * scroll position this layout takes, and the top/bottom checks decide when scrolling passes
     * between the list and this layout.
     */
    public static interface HeaderScrollHost {
        boolean isListAtTop();
        boolean isListAtBottom();
        void setHeaderOffset(int position);
        ListView getListView();
        ViewPager getViewPager();
    }

    //+++++++++++++++++++++Initialization++++++++++++++++++++
    @SuppressLint("NewApi")
    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // touchSlop decides when a drag counts as vertical; the two fling velocities cap the
        // release velocity and gate whether it counts as a fling.
        touchSlop = configuration.getScaledTouchSlop();

        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        decelerateScroller = new Scroller(context, new DecelerateInterpolator());
        bounceScroller = new Scroller(context);
        flingScroller = new Scroller(context);

        // Turns off splitting of touches between children (available from API 11), so all pointers
        // of a gesture go to the same child and the pointer tracking here matches what that child
        // sees.
        if (Build.VERSION.SDK_INT >= 11)
            setMotionEventSplittingEnabled(false);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The header is inflated without attaching and then added at index 0, so it sits above any
        // children added later from the layout file.
        headerView = LayoutInflater.from(context).inflate(
                R.layout.pull_to_refresh_header_gone, null, true);
        progressBar = (ProgressBar) headerView
                .findViewById(R.id.progress_bar);
        arrowImage = (ImageView) headerView
                .findViewById(R.id.arrow);
        descriptionText = (TextView) headerView
                .findViewById(R.id.description);
        updatedAtText = (TextView) headerView
                .findViewById(R.id.updated_at);
        // pullSlop equals the system touch slop; a pull shorter than this leaves events to the
        // children.
        pullSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        //获取上次更新时间
        updateUpdatedAtText();

        setOrientation(VERTICAL);
        addView(headerView, 0);//加入headerView到第一个
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured height is the given height plus headerOffset, forced EXACTLY. Example: 800
        // px available and a headerOffset of 150 measure the children into 950 px.
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // we have to expand ourselves beyond the screen,
        // so that the header can be placed above the visible region
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height + headerOffset, MeasureSpec.EXACTLY));
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        super.requestDisallowInterceptTouchEvent(b);
    }

    //根据各个Scroller的进度设置滚动偏移
    @Override
    public void computeScroll() {
        // Called on each redraw. Each active Scroller advances here, and any that is still running
        // causes another postInvalidate, so this keeps being called until all of them finish.
        if (scrollHost == null) {
            return;
        }

        boolean mNeedInvalidate = false;

        int currentY;

        if (flingScroller.computeScrollOffset()) {
            // While the list still reports being at its top, this layout follows the fling itself;
            // as soon as it doesn't, the rest goes to the list.
            if (!scrollHost.isListAtTop()) {
                // Fling未结束，减去已经过去的时间和已经滚动的距离，把剩余部分交给ListView
                flingDuration = (int) (flingDuration - (System.currentTimeMillis() - flingStartTime));
                if (flingDuration < 0) {
                    flingDuration = 0;
                }

                // Example: a 900 px fling planned for 1200 ms that has covered 300 px after 400 ms
                // leaves the list to scroll 600 px in 800 ms.
                flingTargetY -= flingScroller.getCurrY();
                if (flingTargetY < 0)
                    flingTargetY = 0;
                // 停掉flingScroller
                flingScroller.forceFinished(true);
                // listView is fetched again from the host, so the smooth scroll goes to whichever
                // list the host returns now.
                if ((listView = scrollHost.getListView()) != null)
                    // 使用滚动来把剩余全部距离走完
                    listView.smoothScrollBy(flingTargetY, flingDuration);
            } else {
                // Position is the starting scroll plus the distance covered, capped at
                // headerOffset; setHeaderOffset keeps the host in step with each position.
                currentY = flingStartScrollY + flingScroller.getCurrY();
                if (currentY > headerOffset)
                    currentY = headerOffset;
                scrollTo(0, currentY);
                scrollHost.setHeaderOffset(currentY);
            }
            mNeedInvalidate = true;
        }

        // A plain animated scroll, used here for the roll-back after a downward fling.
        if (decelerateScroller.computeScrollOffset()) {
            currentY = decelerateScroller.getCurrY();
            scrollTo(0, currentY);
            scrollHost.setHeaderOffset(currentY);
            mNeedInvalidate = true;
        }

        // 向下甩时，listView到达尾后把剩余的距离和时间交给decelerateScroller回滚
        if (bounceScroller.computeScrollOffset()) {
            // Until the list reports its bottom, the bounce fling only keeps computeScroll
            // polling; this layout doesn't move with it.
            if (scrollHost.isListAtBottom()) {
                // Same arithmetic as the upward hand-over: elapsed time and covered distance come
                // off the budgets, each floored at 0.
                bounceDuration = (int) (bounceDuration - (System.currentTimeMillis() - bounceStartTime));
                if (bounceDuration < 0) {
                    bounceDuration = 0;
                }

                bounceTargetY -= bounceScroller.getCurrY();
                if (bounceTargetY < 0)
                    bounceTargetY = 0;
                currentY = getScrollY();
                bounceScroller.forceFinished(true);

                // If less distance remains than the current scroll, scroll back by just that
                // remainder. Otherwise go to 0 with the time cut in proportion. Example: 400 px
                // remaining, scrollY 100 and 800 ms left give 800*100/400 = 200 ms to go from 100
                // to 0. If both values are 0, nothing starts.
                if (bounceTargetY < currentY) {
                    // 使用减速模式回滚剩余距离
                    decelerateScroller.startScroll(0, currentY, 0, -bounceTargetY, bounceDuration);
                } else if (bounceTargetY != 0) {
                    // 回到顶部，时间按比例缩短
                    bounceDuration = (bounceDuration * currentY) / bounceTargetY;
                    decelerateScroller.startScroll(0, currentY, 0, -currentY, bounceDuration);
                }
            }
            mNeedInvalidate = true;
        }

        if (mNeedInvalidate) {
            postInvalidate();
        }
    }

    //+++++++++++++++++++拦截事件++++++++++++++++++++++++
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 没有scrollHost时按默认方式分发
        if (scrollHost == null) {
            return super.dispatchTouchEvent(ev);
        }
        //添加追踪器到运动中
        if (velocityTracker == null) {
            // One tracker per gesture: obtained on the first event, then recycled and cleared on
            // UP/CANCEL.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        // 更新listView和是否可以下拉
        updatePullState(ev);
        float x, y;
        boolean result;
        // The action is masked so that multi-touch pointer events reach their own cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                y = ev.getY();
                x = ev.getX();
                lastY = y;
                lastX = x;
                downX = x;
                downY = y;

                activePointerId = ev.getPointerId(0);

                // A new touch stops any fling or roll-back in progress and clears their budgets,
                // leaving computeScroll nothing to hand over.
                decelerateScroller.forceFinished(true);
                bounceScroller.forceFinished(true);
                flingScroller.forceFinished(true);

                flingTargetY = 0;
                flingDuration = 0;
                flingStartScrollY = 0;
                flingStartTime = 0;

                bounceTargetY = 0;
                bounceDuration = 0;
                bounceStartTime = 0;
                // pullStartY is set here only if the list is already at its top. Otherwise
                // updatePullState sets it on the first event where pulling becomes possible.
                if (pullEnabled) {
                    pullStartY = ev.getRawY();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    break;
                }

                int pointerIndex = ev.findPointerIndex(activePointerId);
                y = ev.getY(pointerIndex);
                x = ev.getX(pointerIndex);
                // The slop checks measure from the down point and the delta from the last point.
                // Example: down at y=100 and a move to y=112 with x unchanged gives yDiff 12,
                // which starts a drag when touchSlop is smaller than 12.
                int yDiff = (int) Math.abs(y - this.downY);
                int xDiff = (int) Math.abs(x - this.downX);
                int deltaY = (int) (y - lastY);
                //ViewPager上下拉处理
                if (!dragging && yDiff > touchSlop && xDiff < yDiff) {
                    dragging = true;
                    // 竖向拖动时不让ViewPager拦截事件
                    ViewPager vp = scrollHost.getViewPager();
                    if (vp != null) {
                        vp.requestDisallowInterceptTouchEvent(true);
                    }
                }

                movingUp = deltaY < 0;

                if (dragging) {
                    if (!cancelSent) {
                        //当向上滑动并listView到达头或向下滑动并listView到达尾则由本容器滚动
                        if ((movingUp && scrollHost.isListAtTop()) || (!movingUp && scrollHost.isListAtBottom())) {
                            cancelSent = true;
                            //若listView到达尾，将lastY重置为此刻的y
                            if (!movingUp && scrollHost.isListAtBottom()) {
                                lastY = y;
                            }
                        }

                    } else if ((movingUp && !scrollHost.isListAtTop()) || (!movingUp && !scrollHost.isListAtBottom())) {
                        cancelSent = false;
                    }

                    if (cancelSent) {
                        // lastY advances only while this layout scrolls or at the bottom
                        // hand-over, so each delta here is the distance since this layout last
                        // took a step.
                        deltaY = (int) (y - lastY);
                        lastY = y;

                        final int oldY = getScrollY();
                        int desY = oldY - deltaY;

                        // scrollY is kept within 0..headerOffset; moving the finger down lowers
                        // it.
                        if (desY > headerOffset) {
                            desY = headerOffset;
                        } else if (desY < 0) {
                            desY = 0;
                        }

                        // This layout scrolls only while the header is fully hidden, so content
                        // scrolling stops once the header has been pulled into view.
                        if (headerLayoutParams.topMargin <= headerHiddenMargin) {
                            scrollTo(0, desY);
                            invalidate();
                            scrollHost.setHeaderOffset(desY);
                        }
                    }
                }
                if (pullEnabled && dragging) {
                    float yMove = ev.getRawY();
                    // Raw screen coordinates are used, since this layout's own scrolling would
                    // shift view-relative y.
                    int distance = (int) (yMove - pullStartY);
                    // 如果手指是上滑状态，并且下拉头是完全隐藏的，就屏蔽下拉事件
                    if (distance <= 0 && headerLayoutParams.topMargin <= headerHiddenMargin) {
                        return super.dispatchTouchEvent(ev);
                    }
                    if (distance < pullSlop) {
                        return super.dispatchTouchEvent(ev);
                    }

                    // The state reflects the margin from before this move; the margin is then set
                    // to half the pull past the hidden position. Example: a 120 px header (hidden
                    // margin -120) and a 300 px pull give 150 - 120 = 30, so the next move reports
                    // RELEASE_TO_REFRESH.
                    if (refreshState != REFRESHING) {
                        if (headerLayoutParams.topMargin > 0) {
                            refreshState = RELEASE_TO_REFRESH;
                        } else {
                            refreshState = PULL_TO_REFRESH;
                        }
                        //下拉头的偏移为手指移动距离的一半
                        headerLayoutParams.topMargin = (distance / 2) + headerHiddenMargin;
                        headerView.setLayoutParams(headerLayoutParams);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Index of the finger that lifted. If it was the tracked one, tracking moves to
                // the other of the first two pointers and velocity starts over, so the switch
                // doesn't read as a jump.
                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = ev.getPointerId(index);

                if (pointerId == activePointerId) {
                    // 换用另一个手指继续追踪
                    index = index == 0 ? 1 : 0;
                    lastY = ev.getY(index);
                    lastX = ev.getX(index);

                    activePointerId = ev.getPointerId(index);
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Starting a task doesn't change refreshState. So, with pulling enabled, the block
                // after the switch still consumes this event unless a drag branch below returns
                // first.
                if (pullEnabled) {
                    if (refreshState == RELEASE_TO_REFRESH) {
                        // 释放刷新状态
                        new RefreshHeaderTask().execute();
                    } else if (refreshState == PULL_TO_REFRESH) {
                        // 上拉回退状态
                        new HideHeaderTask().execute();
                    }
                }
                int initialVelocity = 0;
                // check velocity
                if (velocityTracker != null) {
                    // Velocity in pixels per second, limited to the system maximum; positive means
                    // the finger moved down.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                }
                activePointerId = -1;

                if (velocityTracker != null) {
                    // done with velocity tracker
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (dragging) {
                    if (Math.abs(initialVelocity) > minFlingVelocity) {
                        // The sign is flipped, so positive now means an upward fling; dis is how
                        // much further this layout can still scroll.
                        initialVelocity = -initialVelocity;
                        int dis = headerOffset - getScrollY();
                        if (initialVelocity > 0 && dis > 0) {
                            // 向上甩且未滚到顶，用flingScroller惯性滚动，剩余距离在computeScroll中交给ListView
                            bounceScroller.forceFinished(true);
                            decelerateScroller.forceFinished(true);

                            // Starting at 0 makes getCurrY the distance covered and getFinalY the
                            // total; computeScroll adds it to flingStartScrollY.
                            flingScroller.fling(0, 0, 0, initialVelocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

                            flingDuration = flingScroller.getDuration();
                            flingTargetY = flingScroller.getFinalY();
                            flingStartTime = System.currentTimeMillis();
                            flingStartScrollY = getScrollY();

                            invalidate();

                            dragging = false;
                            cancelSent = false;

                            // index is reused to hold the real action. Children get ACTION_CANCEL
                            // so they drop their own gesture, and then the event's action is
                            // restored.
                            index = ev.getAction();
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            result = super.dispatchTouchEvent(ev);
                            ev.setAction(index);

                            return result;
                        }
                        // A downward fling: bounceScroller only times the motion, and
                        // computeScroll rolls the layout back once the list hits its bottom.
                        if (initialVelocity < 0) {
                            // 向下甩，用bounceScroller惯性滚动后回弹
                            flingScroller.forceFinished(true);

                            bounceScroller.fling(0, 0, 0, -initialVelocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

                            bounceDuration = bounceScroller.getDuration();
                            bounceTargetY = bounceScroller.getFinalY();
                            bounceStartTime = System.currentTimeMillis();
                            invalidate();

                            dragging = false;
                            if (cancelSent) {
                                cancelSent = false;

                                index = ev.getAction();
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                result = super.dispatchTouchEvent(ev);
                                ev.setAction(index);
                                return result;
                            }
                        } else if (dragging) {
                            // Reached when the fling is upward but this layout is already at
                            // headerOffset: no inertia, only the reset.
                            dragging = false;
                            if (cancelSent) {
                                cancelSent = false;

                                index = ev.getAction();
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                result = super.dispatchTouchEvent(ev);
                                ev.setAction(index);
                                return result;
                            }
                        }

                        // 速度不够时不做惯性滚动
                    } else {
                        // Too slow to fling: end the drag, and cancel the children only if this
                        // layout had taken over.
                        dragging = false;
                        if (cancelSent) {
                            cancelSent = false;

                            index = ev.getAction();
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            result = super.dispatchTouchEvent(ev);
                            ev.setAction(index);

                            return result;
                        }
                    }
                }

                // Paths that didn't return reset both flags so the next gesture starts fresh.
                dragging = false;
                cancelSent = false;
                break;
            default:
                // Other actions, except a further finger touching down, also end a pending pull.
                if (pullEnabled && (action & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_POINTER_DOWN) {
                    if (refreshState == RELEASE_TO_REFRESH) {
                        // 释放刷新状态
                        new RefreshHeaderTask().execute();
                    } else if (refreshState == PULL_TO_REFRESH) {
                        // 上拉回退状态
                        new HideHeaderTask().execute();
                    }
                }
                break;
        }

        // While a pull is showing, the event goes no further. The header texts are updated, the
        // list loses its pressed and focus states so no row stays highlighted, and true is
        // returned.
        if (pullEnabled && (refreshState == PULL_TO_REFRESH
                || refreshState == RELEASE_TO_REFRESH)) {
            updateHeaderState();
            listView.setPressed(false);
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
            lastRefreshState = refreshState;
            return true;
        }
        // 分发时可能抛出IllegalArgumentException，捕获后不再分发
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // False reports the event as not handled.
        return false;
    }
    /**
     * 用于获取上次更新时间，如果时间跨度不超过一分钟，显示“刚刚更新”，
     * 如果超过一分钟，显示“xx分钟前更新”，如果超过一小时，显示“xx小时前更新”，
     * 以此类推，如果超过一年，显示“xx年前更新”。
     */
    private void updateUpdatedAtText() {
        // 键为 updated_at + listId，每个ListView分别保存
        updatedAtTime = prefs.getLong("updated_at" + listId, -1);
        // The buckets use fixed lengths: a month is 30 days (2592000000 ms) and a year is 12 such
        // months (31104000000 ms). Counts are whole units from integer division. Example:
        // 5,400,000 ms is 90 minutes, which falls in the hour bucket as 1 hour.
        long currentTime = System.currentTimeMillis();
        long timePassed = currentTime - updatedAtTime;
        String updateAtValue = null;
        // -1 is the default when no time is stored. A stored time in the future gives a negative
        // difference and the time-error text.
        if (updatedAtTime == -1) {
            updateAtValue = getResources().getString(R.string.not_updated_yet);
        } else if (timePassed < 0) {
            updateAtValue = getResources().getString(R.string.time_error);
        } else if (timePassed < 60000L) {
            updateAtValue = getResources().getString(R.string.updated_just_now);
        } else if (timePassed < 3600000L) {
            long timeIntoFormat = timePassed / 60000L;
            String value = timeIntoFormat + "分钟";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < 86400000L) {
            long timeIntoFormat = timePassed / 3600000L;
            String value = timeIntoFormat + "小时";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < 2592000000L) {
            long timeIntoFormat = timePassed / 86400000L;
            String value = timeIntoFormat + "天";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < 31104000000L) {
            long timeIntoFormat = timePassed / 2592000000L;
            String value = timeIntoFormat + "个月";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else {
            long timeIntoFormat = timePassed / 31104000000L;
            String value = timeIntoFormat + "年";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        }
        updatedAtText.setText(updateAtValue);
    }

    //++++++++++++++++++其他布局方法+++++++++++++++++++++
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, on the first changed layout, when the header has a real height. The hidden
        // margin becomes minus that height and is written into the header's params; later header
        // size changes don't update it.
        if (changed && !layoutDone) {
            headerHiddenMargin = -headerView.getHeight();
            headerLayoutParams = (MarginLayoutParams) headerView.getLayoutParams();
            headerLayoutParams.topMargin = headerHiddenMargin;
            if (scrollHost != null) {
                listView = scrollHost.getListView();
            }
            layoutDone = true;
        }
    }

    //++++++++++++++++++++滑动控制相关+++++++++++++++++++++++++
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 更新listView,和他是不是pullEnable等信息
        updatePullState(event);
        // Same pull handling as dispatchTouchEvent, for when this layout is registered as an
        // OnTouchListener. The action isn't masked, so every action other than DOWN and MOVE ends
        // a pending pull, pointer actions included.
        if (pullEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float yMove = event.getRawY();
                    int distance = (int) (yMove - pullStartY);
                    if (distance <= 0 && headerLayoutParams.topMargin <= headerHiddenMargin) {
                        return false;
                    }
                    if (distance < pullSlop) {
                        return false;
                    }
                    if (refreshState != REFRESHING) {
                        if (headerLayoutParams.topMargin > 0) {
                            refreshState = RELEASE_TO_REFRESH;
                        } else {
                            refreshState = PULL_TO_REFRESH;
                        }
                        headerLayoutParams.topMargin = (distance / 2) + headerHiddenMargin;
                        headerView.setLayoutParams(headerLayoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                default:
                    if (refreshState == RELEASE_TO_REFRESH) {
                        // 释放刷新状态
                        new RefreshHeaderTask().execute();
                    } else if (refreshState == PULL_TO_REFRESH) {
                        // 上拉回退状态
                        new HideHeaderTask().execute();
                    }
                    break;
            }
            // 处理下拉箭头头部信息，返回true，终止后续处理
            if (refreshState == PULL_TO_REFRESH
                    || refreshState == RELEASE_TO_REFRESH) {

                updateHeaderState();
                listView.setPressed(false);
                listView.setFocusable(false);
                listView.setFocusableInTouchMode(false);
                lastRefreshState = refreshState;
                // True consumes the event while a pull is showing; otherwise false lets the
                // touched view handle it.
                return true;
            }
        }
        return false;
    }

    // 下拉刷新
    class RefreshHeaderTask extends AsyncTask<Void, Integer, Void> {
        /**
         * The margin at the start, read on the UI thread before the background loop runs.
         */
        private int startMargin;

        @Override
        protected void onPreExecute() {
            startMargin = headerLayoutParams.topMargin;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Steps the margin toward 0 by 20 every 10 ms, publishing each step, then publishes
            // exactly 0. Example: from 55 it publishes 35, 15, then 0; from 20 or less, only 0.
            int topMargin = startMargin;
            while (true) {
                topMargin = topMargin - ANIMATE_SPEED;
                if (topMargin <= 0) {
                    break;
                }
                publishProgress(topMargin);
                sleepFor(10);
            }
            // The last publish, 0, sets the refreshing state on the UI thread and shows that view.
            publishProgress(0);

            return null;
        }

        protected void updateHeaderMargin(Integer... topMargin) {
            // Earlier steps leave the state as it is, and updateHeaderState then redraws only if
            // the state differs from lastRefreshState.
            if (topMargin[0] == 0) {
                refreshState = REFRESHING;
            }
            updateHeaderState();
            headerLayoutParams.topMargin = topMargin[0];
            headerView.setLayoutParams(headerLayoutParams);
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            updateHeaderMargin(topMargin);
        }

        protected void notifyRefreshed(Void result) {
            super.onPostExecute(result);
            // The listener runs on the UI thread after the header has reached margin 0; the header
            // stays shown in REFRESHING.
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyRefreshed(result);
        }

        private void sleepFor(int time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 加载完成后隐藏header
    class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // The margin is read on the background thread; the params are fetched first if no
            // layout has set them yet.
            ensureLayoutParams();

            int topMargin = headerLayoutParams.topMargin;
            // Steps down by 20 every 10 ms and clamps at the hidden margin, which is returned
            // rather than published. Example: with a hidden margin of -120 and a start of 30, it
            // publishes 10, -10, …, -110 and returns -120.
            while (true) {
                topMargin = topMargin - ANIMATE_SPEED;
                if (topMargin <= headerHiddenMargin) {
                    topMargin = headerHiddenMargin;
                    break;
                }
                publishProgress(topMargin);
                sleepFor(10);
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            updateHeaderMargin(topMargin);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            finishHide(topMargin);
        }

        private void sleepFor(int time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void ensureLayoutParams() {
            if (headerLayoutParams == null) {
                headerLayoutParams = (MarginLayoutParams) headerView.getLayoutParams();
            }
        }

        protected void updateHeaderMargin(Integer... topMargin) {
            headerLayoutParams.topMargin = topMargin[0];
            headerView.setLayoutParams(headerLayoutParams);
        }

        protected void finishHide(Integer topMargin) {
            // The final margin is applied and the state goes back to DONE, so a later pull starts
            // again from PULL_TO_REFRESH.
            headerLayoutParams.topMargin = topMargin;
            headerView.setLayoutParams(headerLayoutParams);
            refreshState = DONE;
        }
    }

    // 更新头部信息
    private void updateHeaderState() {
        // Does nothing unless the state has changed since the last draw; callers set
        // lastRefreshState after calling. Each redraw also refreshes the last-updated text, and
        // DONE changes only that text.
        if (lastRefreshState != refreshState) {
            if (refreshState == PULL_TO_REFRESH) {
                descriptionText.setText(getResources()
                        .getString(R.string.pull_to_refresh));
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                startArrowAnimation();
            } else if (refreshState == RELEASE_TO_REFRESH) {
                descriptionText.setText(getResources()
                        .getString(R.string.release_to_refresh));
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                startArrowAnimation();
            } else if (refreshState == REFRESHING) {
                descriptionText.setText(getResources().getString(
                        R.string.refreshing));
                progressBar.setVisibility(View.VISIBLE);
                // The animation is cleared because fillAfter would otherwise keep the arrow's last
                // rotation.
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
            }
            updateUpdatedAtText();
        }
    }

    // 更新是否可以下拉
    private void updatePullState(MotionEvent event) {
        // Without scrollHost there is no list and pulling stays off; the list is fetched again on
        // each event, since the host may return a different one.
        listView = scrollHost != null ? scrollHost.getListView() : null;
        if (listView == null) {
            pullEnabled = false;
            return;
        }
        // 判断List首个Item是否完全显示
        View firstVisibleChild = listView.getChildAt(0);
        // Pulling is allowed when the first row is position 0 with its top at 0 and this layout
        // isn't scrolled, or when the list has no children. pullStartY is captured when pulling
        // becomes allowed, so the distance counts from where the list reached its top, not from
        // the original touch.
        if (firstVisibleChild != null) {
            // 获得listView可见的item的第一个position
            int firstVisiblePos = listView.getFirstVisiblePosition();
            // 到ListView稳定位置时，ListView的第一个position应该是0，并且该View的Top应该是0
            // 这样就可以判断当前是否在ListView的顶部
            if (firstVisiblePos == 0 && firstVisibleChild.getTop() == 0 && getScrollY() == 0) {
                if (!pullEnabled) {
                    pullStartY = event.getRawY();
                }
                pullEnabled = true;
            } else {
                // 不在顶部时隐藏下拉头，不能下拉
                if (headerLayoutParams.topMargin != headerHiddenMargin) {
                    // Leaving the top snaps the header back to hidden at once, without animation.
                    headerLayoutParams.topMargin = headerHiddenMargin;
                    headerView.setLayoutParams(headerLayoutParams);

                }
                pullEnabled = false;
            }
        } else {
            pullEnabled = true;
        }
    }

    private void startArrowAnimation() {
        // The pivot is the arrow's centre. PULL_TO_REFRESH turns it 180→360 and RELEASE_TO_REFRESH
        // 0→180, each in 100 ms, and fillAfter keeps the final angle, so the arrow flips each time
        // the state switches between the two.
        float pivotX = arrowImage.getWidth() / 2f;
        float pivotY = arrowImage.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (refreshState == PULL_TO_REFRESH) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (refreshState == RELEASE_TO_REFRESH) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        // 设置旋转动画
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowImage.startAnimation(animation);
    }





}
