/*
 * A vertical layout that can scroll its own content upward by at most maxScrollDistance pixels and
 * passes vertical drags and flings back and forth with a ListView supplied by a
 * PureScrollListener. dispatchTouchEvent sees every event before the children do. Once a vertical
 * drag passes the touch slop, it stops the ViewPager from taking the drag, and while the
 * listener's isTopReached or isBottomReached test allows, it moves the layout with scrollTo and
 * reports the offset. On release it may start one of three Scrollers, and computeScroll advances
 * them each frame, either moving the layout or handing the unused part of a fling to the ListView.
 * Without a listener, dispatchTouchEvent and computeScroll add nothing to LinearLayout.
 */
package com.lornera.duilu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.lornera.duilu.utils.LogUtils;

public class PureScrollableLinearLayout extends LinearLayout {

    /**
     * 最多能滑动的距离
     */
    private int maxScrollDistance;

    /**下面是一些必要的变量**/
    /**触发移动事件的最短距离**/
    private int touchSlop;
    /**
     * Becomes true on the first move that travels past touchSlop and is more vertical than
     * horizontal; it is cleared on up or cancel.
     */
    private boolean isDragging = false;

    //Velocity tracking for smooth scrolling
    private VelocityTracker velocityTracker;
    /**
     * Both come from ViewConfiguration: the maximum caps the measured release speed, and a release
     * must beat the minimum to start any fling.
     */
    private int maxFlingVelocity;
    private int minFlingVelocity;

    /**
     * lastTouchX and lastTouchY are set only on down, so the slop test measures from where the
     * finger first landed. downY is the baseline for direction and becomes a per-step baseline
     * while the layout itself scrolls.
     */
    private float downY, downX, lastTouchX, lastTouchY;
    /**
     * overScroller's position is never applied to the view; it only estimates how far a downward
     * release would carry. flingScroller is the only one of the three whose position is applied
     * directly with scrollTo.
     */
    private Scroller overScroller, flingScroller;
    private Scroller scroller; // 用来处理从ListView滑动到外层的ScrollView惯性滑动时的流畅滚动

    /**
     * Pixels still left of the scroller and overScroller flings, recomputed at the moment the
     * fling is handed over.
     */
    private int scrollDistanceRemaining;
    private int overDistanceRemaining;

    /**
     * Wall-clock start times in milliseconds, used to work out how much of each fling's duration
     * has already passed.
     */
    private long flingStartTime;
    private long overStartTime;

    /**
     * 惯性滑动的第一次滑动到底和第二次滑动到底的持续时间
     */
    private int scrollDurationRemaining;
    /**
     * Milliseconds left of the overScroller fling; it is rescaled when the remaining distance is
     * larger than the current offset.
     */
    private int overDurationRemaining;

    /**
     * 惯性滑动的滚动偏移起始
     */
    private int scrollOffsetStart;

    /**
     * pointerId的控制变量
     */
    private int activePointerId;

    /**
     * 滚动监听器
     */
    private PureScrollListener scrollListener;

    /**
     * True while moves scroll this layout rather than being left to the children.
     */
    private boolean isScrollingParent = false;
    /**
     * True when the finger is above its current baseline, that is, when deltaY is negative.
     */
    private boolean isScrollingUp = false;



    /**
     * The implementer supplies the list and the pager, plus the two boundary tests that decide
     * whether the layout or the list takes each move; onScrollOffsetChanged follows each scrollTo
     * made here.
     */
    public interface PureScrollListener{

        /**
         * 需要滑动的列表
         * @return
         */
        public ListView getScrollableList();

        /**
         * 上级viewPager
         */
        public ViewPager getViewPager();

        /**
         * 判断滑动到达顶部
         * @return
         */
        public boolean isTopReached();

        /**
         * 判断是否滑动到底部
         * @return
         */
        public boolean isBottomReached();

        /**
         * 当前滚动偏移改变时回调
         * @param offset
         */
        public void onScrollOffsetChanged(int offset);


    }

    public PureScrollableLinearLayout(Context context, AttributeSet set) {
        super(context, set);
        initScroll(context);
    }

    public PureScrollableLinearLayout(Context context) {
        super(context);
        initScroll(context);
    }

    @SuppressLint("NewApi")
    private void initScroll(Context context){
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();    // the distance requiered for a drag
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
        flingScroller = new Scroller(context, new DecelerateInterpolator());
        overScroller = new Scroller(context);
        scroller = new Scroller(context);
        // With splitting off, all pointers of one gesture go to the same child, which fits the
        // single active pointer tracked in dispatchTouchEvent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setMotionEventSplittingEnabled(false);//默认true，这里关闭触摸事件的分割分派
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mHeigh = MeasureSpec.getSize(heightMeasureSpec);
        // The layout is always measured taller than offered by maxScrollDistance, so even when
        // scrolled to the limit its bottom is still filled. For example, 1000 px offered with a
        // maximum of 200 gives 1200 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxScrollDistance + mHeigh, MeasureSpec.EXACTLY));
    }

    public int getMaxScrollDistance() {
        return maxScrollDistance;
    }

    public void setMaxScrollDistance(int maxScrollDistance) {
        // The new value is used by the next measure pass and by later clamping; this setter does
        // not request a layout itself.
        this.maxScrollDistance = maxScrollDistance;
    }

    public void setScrollListener(PureScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void computeScroll() {
        // Called during drawing; each running Scroller sets mNeedInvalidate, so postInvalidate
        // schedules another frame until all three have stopped.
        if (scrollListener != null){
            boolean mNeedInvalidate = false;

            if (scroller.computeScrollOffset()){
                // Once the listener's isTopReached reports false, the rest of the upward fling
                // goes to the list. For example, with a 1200 px, 1000 ms fling that is 400 px and
                // 300 ms in, the list gets smoothScrollBy(800, 700).
                if (!scrollListener.isTopReached()){
                    scrollDurationRemaining -= System.currentTimeMillis() - flingStartTime;
                    if (scrollDurationRemaining < 0) {
                        scrollDurationRemaining = 0;
                    }

                    scrollDistanceRemaining -= scroller.getCurrY();
                    if (scrollDistanceRemaining < 0) {
                        scrollDistanceRemaining = 0;
                    }

                    scroller.forceFinished(true);

                    ListView lv = scrollListener.getScrollableList();
                    if (lv != null) {
                        lv.smoothScrollBy(scrollDistanceRemaining, scrollDurationRemaining);
                    }
                } else {
                    // While isTopReached holds, the layout follows the fling from where it
                    // started. Starting at 50 with currY 120 gives 170; with currY 180 it gives
                    // 230, which is clamped to a maximum of 200.
                    int currY = scroller.getCurrY() + scrollOffsetStart;
                    if (currY > maxScrollDistance) {
                        currY = maxScrollDistance;
                    }
                    scrollTo(0, currY);
                    scrollListener.onScrollOffsetChanged(currY);
                }

                mNeedInvalidate = true;
            }

            if (flingScroller.computeScrollOffset()) {
                int endY = flingScroller.getCurrY();
                scrollTo(0, endY);
                scrollListener.onScrollOffsetChanged(endY);

                mNeedInvalidate = true;
            }

            if (overScroller.computeScrollOffset()) {
                // overScroller keeps running, and keeps frames coming, until the listener reports
                // bottom reached; only then is the remaining distance turned into a real scroll of
                // the layout back toward 0.
                if (scrollListener.isBottomReached()){
                    overDurationRemaining -= System.currentTimeMillis() - overStartTime;
                    if (overDurationRemaining < 0) {
                        overDurationRemaining = 0;
                    }

                    overDistanceRemaining -= overScroller.getCurrY();
                    if (overDistanceRemaining < 0) {
                        overDistanceRemaining = 0;
                    }

                    int curY = getScrollY();    //取当前的滚动距离
                    overScroller.forceFinished(true);

                    // If less distance remains than the current offset, the layout moves back by
                    // just that much. Otherwise it moves to 0 in proportionally less time: 900 px
                    // left, offset 300 and 600 ms left give 600*300/900 = 200 ms.
                    if (overDistanceRemaining < curY) {
                        flingScroller.startScroll(0, curY, 0, -overDistanceRemaining, overDurationRemaining);
                    } else if (overDistanceRemaining != 0) {
                        overDurationRemaining = overDurationRemaining * curY / overDistanceRemaining;
                        flingScroller.startScroll(0, curY, 0, -curY, overDurationRemaining);
                    }
                }

                mNeedInvalidate = true;
            }

            if (mNeedInvalidate) {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        LogUtils.debug("devuser","dispatchTouchEvent");

        if (scrollListener == null){
            return super.dispatchTouchEvent(ev);
        }

        // Obtained lazily for each gesture and recycled on up or cancel, so every event of a
        // gesture feeds the same tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                LogUtils.debug("devuser","dispatchTouchEvent ACTION_DOWN");

                final float y = ev.getY();
                downY = y;
                lastTouchY = y;

                final float x = ev.getX();
                downX = x;
                lastTouchX = x;

                // Remember where the motion event started
                activePointerId = ev.getPointerId(0);

                // A new touch stops every running animation and clears the fling bookkeeping, so
                // an old fling cannot hand over or resume later.
                flingScroller.forceFinished(true);
                overScroller.forceFinished(true);
                scroller.forceFinished(true);

                // 惯性效果的属性
                scrollDistanceRemaining = 0;
                scrollDurationRemaining = 0;
                scrollOffsetStart = 0;
                flingStartTime = 0;
                overDistanceRemaining = 0;
                overDurationRemaining = 0;
                overStartTime = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                LogUtils.debug("devuser","dispatchTouchEvent ACTION_MOVE");

                final int activePointerId = this.activePointerId;
                // The pointer id is -1 between an up or cancel and the next down, so stray moves
                // are ignored.
                if (activePointerId == -1) {
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float currentY = ev.getY(pointerIndex);
                final float currentX = ev.getX(pointerIndex);

                final int yDiff = (int) Math.abs(currentY - lastTouchY);
                final int xDiff = (int) Math.abs(currentX - lastTouchX);

                int deltaY = (int) (currentY - downY);
                if (!isDragging && yDiff > touchSlop && xDiff < yDiff){
                    isDragging = true;
                    // Once a vertical drag is confirmed, the pager is told not to intercept, so it
                    // cannot turn this gesture into a page swipe.
                    final ViewPager vp = scrollListener.getViewPager();
                    if (vp != null) {
                        vp.requestDisallowInterceptTouchEvent(true);
                    }
                }

                isScrollingUp = deltaY < 0;

                if (isDragging){
                    if (!isScrollingParent){
                        // The layout takes over when the finger moves up while isTopReached holds,
                        // or down while isBottomReached holds.
                        if ((isScrollingUp && scrollListener.isTopReached())
                                || (!isScrollingUp && scrollListener.isBottomReached())){
                            isScrollingParent = true;
                            if (!isScrollingUp && scrollListener.isBottomReached()){
                                // Moving the baseline to the current finger position stops the
                                // distance already dragged on the list from being applied to the
                                // layout in one jump.
                                downY = currentY;
                            }
                        }
                    } else {
                        // The layout hands back control as soon as the boundary test for the
                        // current direction stops holding.
                        if ((isScrollingUp && !scrollListener.isTopReached())
                                || (!isScrollingUp && !scrollListener.isBottomReached())){
                            isScrollingParent = false;
                        }
                    }
                    if (isScrollingParent){
                        // The baseline moves to currentY on every step, so deltaY here is only
                        // this step's movement.
                        deltaY = (int) (currentY - downY);
                        downY = currentY;

                        int curY = getScrollY();  //取当前的滚动距离
                        int desY = curY - deltaY; //计算出下一步我们需要滚动到的距离
                        // The offset is kept between 0 and maxScrollDistance. For example, a
                        // maximum of 200, an offset of 180 and a step of -50 would give 230, which
                        // becomes 200.
                        if (desY > maxScrollDistance) {
                            desY = maxScrollDistance;
                        } else if (desY < 0) {
                            desY = 0;
                        }

                        scrollTo(0, desY);
                        invalidate();
                        scrollListener.onScrollOffsetChanged(desY);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                LogUtils.debug("devuser","dispatchTouchEvent ACTION_UP");

                int initialVelocity = 0;
                if (velocityTracker != null) {
                    // Velocity is in pixels per second, capped at maxFlingVelocity; it is negative
                    // when the finger moves up.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                }

                this.activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                if (isDragging){
                    //当速度大于最小惯性速度的时候触发惯性滑动
                    if (Math.abs(initialVelocity) > minFlingVelocity){
                        // Negating the velocity makes positive mean the content is pushed upward;
                        // curY here is the room the layout still has before reaching
                        // maxScrollDistance.
                        int velocity = -initialVelocity;
                        int curY = maxScrollDistance - getScrollY();

                        if (velocity > 0 && curY > 0) {
                            overScroller.forceFinished(true);
                            flingScroller.forceFinished(true);

                            // The fling starts at 0, so currY and finalY are distances travelled;
                            // computeScroll adds scrollOffsetStart to turn them into layout
                            // offsets.
                            scroller.fling(0, 0, 0, velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

                            scrollDurationRemaining = scroller.getDuration();
                            scrollDistanceRemaining = scroller.getFinalY();
                            flingStartTime = System.currentTimeMillis();
                            scrollOffsetStart = getScrollY();

                            invalidate();
                            isDragging = false;
                            isScrollingParent = false;

                            int action1 = ev.getAction();
                            // The children get a cancel instead of the real up, so the list starts
                            // no fling or click of its own; the action is then restored on the
                            // event.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            boolean res = super.dispatchTouchEvent(ev);
                            ev.setAction(action1);
                            return res;
                        }
                        else if (velocity < 0) {
                            scroller.forceFinished(true);

                            // Children still receive the real up unless the layout was the one
                            // scrolling, so the list runs its own fling while overScroller tracks
                            // how far it would carry.
                            overScroller.fling(0, 0, 0, -velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
                            overDurationRemaining = overScroller.getDuration();
                            overDistanceRemaining = overScroller.getFinalY();
                            overStartTime = System.currentTimeMillis();

                            invalidate();
                            isDragging = false;
                            if (isScrollingParent){
                                isScrollingParent = false;
                                int action1 = ev.getAction();
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                boolean res = super.dispatchTouchEvent(ev);
                                ev.setAction(action1);
                                return res;
                            }
                        }
                        else if (isDragging){
                            isDragging = false;
                            if (isScrollingParent){
                                isScrollingParent = false;
                                int action1 = ev.getAction();
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                boolean res = super.dispatchTouchEvent(ev);
                                ev.setAction(action1);
                                return res;
                            }
                        }
                    }
                    else {
                        // A release slower than minFlingVelocity only ends the drag, and cancels
                        // the children if the layout was scrolling.
                        isDragging = false;
                        if (isScrollingParent){
                            isScrollingParent = false;
                            int action1 = ev.getAction();
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            boolean res = super.dispatchTouchEvent(ev);
                            ev.setAction(action1);
                            return res;
                        }
                    }
                }

                // Every path that reaches this point ends with both drag flags cleared before the
                // event goes on to the children.
                isDragging = false;
                isScrollingParent = false;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                LogUtils.debug("devuser","dispatchTouchEvent ACTION_POINTER_UP");

                /**有更多点按时，当前点的索引**/
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // Only lifting the active pointer needs handling; the next pointer is index 1 if
                // index 0 went up, and index 0 otherwise.
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // 我们的活动点向上。选择另一个活动点并重新调整运动。这并没有立即产生任何影响，但是在下一次移动时，我们不希望运动delta跳跃，所以我们需要重置。
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    downY = ev.getY(newPointerIndex);
                    downX = ev.getX(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);

                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                }
                break;
            }
        }

        // Events that moved the layout still reach the children; only the fling-start releases
        // above are replaced by a cancel.
        return super.dispatchTouchEvent(ev);
    }
}
