/*
 * A vertical LinearLayout that puts an inflated pull-to-refresh header at index 0 and drives two
 * gestures from dispatchTouchEvent: scrolling the whole layout between 0 and maxScrollDistance,
 * and dragging the header down by its top margin while the list from ScrollCallback sits at its
 * top. Nothing but plain dispatch happens until setScrollCallback is called, and headerParams is
 * only set on the first changed onLayout. Flings run on three Scrollers that computeScroll
 * advances frame by frame, handing leftover distance to the list or back to flingScroller. On
 * release, RefreshTask or ResetHeaderTask animates the header margin, and onRefreshComplete stores
 * the refresh time in SharedPreferences under "updated_at" plus refreshKey.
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

public class ScrollableLinearLayout extends LinearLayout implements View.OnTouchListener {

    // Pull-to-refresh header states
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    /**
     * Suffix of the SharedPreferences key for the last refresh time, so layouts given different
     * keys keep separate timestamps.
     */
    private int refreshKey = -1;

    /**
     * Current header state; PULL_TO_REFRESH and RELEASE_TO_REFRESH make touch handling consume
     * events, REFRESHING blocks further margin changes.
     */
    private int refreshState = DONE;
    /**
     * State last shown by the header views, compared in updateHeaderViews so texts and arrow
     * change only on a transition.
     */
    private int lastRefreshState = refreshState;
    private View refreshHeader;
    private TextView descriptionView;
    private ImageView arrowView;
    private TextView updatedAtView;
    private ProgressBar progressBar;

    private ScrollCallback scrollCallback;

    /**
     * The header's own layout params object, mutated in place and reapplied with setLayoutParams;
     * its topMargin runs from hiddenTopMargin (fully hidden) upward.
     */
    private ViewGroup.MarginLayoutParams headerParams;

    private float downX;
    private float downY;
    private float lastY;
    private float lastX;
    private int activePointerId;

    private Scroller flingScroller;
    private Scroller snapScroller;
    private int touchSlop;

    private int minFlingVelocity;
    private int maxFlingVelocity;

    private VelocityTracker velocityTracker;

    /**
     * Largest scrollY the layout may reach; onMeasure also adds it to the measured height.
     */
    private int maxScrollDistance;

    /**
     * Set once a vertical move passes touchSlop and outweighs the horizontal move; cleared on
     * every up or cancel.
     */
    private boolean dragging;

    /**
     * True while moves are turned into scrollTo calls on this layout instead of plain dispatch to
     * children.
     */
    private boolean headerScrolling;
    private boolean headerInitialized;
    private boolean pullingDown;

    private ListView listView;

    private Scroller headerScroller;
    /**
     * Remaining time and distance of an upward fling, reduced in computeScroll before the rest is
     * passed to the list.
     */
    private int headerFlingDuration;
    private int headerFlingDistance;
    private long flingStartTime;
    /**
     * scrollY when the upward fling began; headerScroller starts at 0, so its current Y is added
     * to this.
     */
    private int scrollStartY;

    /**
     * Remaining distance and time of a downward fling; snapScroller only serves as a clock until
     * the callback reports the bottom.
     */
    private int snapDistance;
    private int snapDuration;
    private long snapStartTime;

    private OnRefreshListener refreshListener;

    private int pullTouchSlop;
    /**
     * Raw screen Y that pull distance is measured from; reset on down and whenever the list first
     * reaches its top.
     */
    private float pullStartY;
    private SharedPreferences prefs;
    /**
     * Refreshed by updatePullState on every touch event; gates all header pulling.
     */
    private boolean atTop;
    /**
     * Negative header height, the margin at which the header sits wholly above the layout's top
     * edge.
     */
    private int hiddenTopMargin;
    private long updatedAt;

    public ScrollableLinearLayout(Context context) {
        super(context);
        initView(context);
    }

    public ScrollableLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }


    @SuppressLint("NewApi")
    private void initView(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        flingScroller = new Scroller(context, new DecelerateInterpolator());
        snapScroller = new Scroller(context);
        headerScroller = new Scroller(context);

        // Splitting is off so a second finger stays in this layout's one gesture rather than going
        // to another child.
        if (Build.VERSION.SDK_INT >= 11) {
            this.setMotionEventSplittingEnabled(false);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        refreshHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
        progressBar = (ProgressBar) refreshHeader.findViewById(R.id.progress_bar);
        arrowView = (ImageView) refreshHeader.findViewById(R.id.arrow);
        descriptionView = (TextView) refreshHeader.findViewById(R.id.description);
        updatedAtView = (TextView) refreshHeader.findViewById(R.id.updated_at);
        pullTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        updateUpdatedAtText();
        this.setOrientation(LinearLayout.VERTICAL);
        // Index 0 places the header above all children declared in XML.
        this.addView(refreshHeader, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout is made taller than its space by maxScrollDistance, so after scrolling up by
        // that much the content still fills the viewport; for example 800 available plus 200 gives
        // an exact height of 1000.
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureHeight += maxScrollDistance;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public int getMaxScrollDistance() {
        return maxScrollDistance;
    }


    public void setMaxScrollDistance(int maxScrollDistance) {
        this.maxScrollDistance = maxScrollDistance;
    }


    public void setScrollCallback(ScrollCallback onScrollListener) {
        this.scrollCallback = onScrollListener;
    }


    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }


    /**
     * Advances whichever scrollers are running and reposts invalidation while any is active, so
     * this runs again on the next frame.
     */
    @Override
    public void computeScroll() {
        if (scrollCallback == null) {
            return;
        }

        int currentY;
        boolean mNeedInvalidate = false;

        // An upward fling scrolls this layout while the callback reports isAtTop; once it no
        // longer does, the remaining distance and time go to the list. For example, a fling with
        // final Y 900 that is at 300 then makes the list smoothScrollBy 600.
        if (headerScroller.computeScrollOffset()) {
            if (!scrollCallback.isAtTop()) {
                headerFlingDuration -= System.currentTimeMillis()
                        - flingStartTime;
                if (headerFlingDuration < 0) {
                    headerFlingDuration = 0;
                }

                headerFlingDistance -= headerScroller.getCurrY();

                if (headerFlingDistance < 0) {
                    headerFlingDistance = 0;
                }

                headerScroller.forceFinished(true);

                listView = scrollCallback.getListView();

                if (listView != null) {
                    listView.smoothScrollBy(headerFlingDistance,
                            headerFlingDuration);
                }
            } else {
                // Scroller Y is relative to the fling start, so the start scrollY is added before
                // clamping to the maximum.
                currentY = headerScroller.getCurrY() + scrollStartY;
                if (currentY > maxScrollDistance) {
                    currentY = maxScrollDistance;
                }
                scrollTo(0, currentY);
                scrollCallback.onScrolled(currentY);
            }

            mNeedInvalidate = true;
        }

        if (flingScroller.computeScrollOffset()) {
            currentY = flingScroller.getCurrY();
            scrollTo(0, currentY);
            scrollCallback.onScrolled(currentY);
            mNeedInvalidate = true;
        }

        // While the callback does not report the bottom, this scroller moves nothing and only
        // keeps time.
        if (snapScroller.computeScrollOffset()) {
            if (scrollCallback.isAtBottom()) {
                snapDuration -= System.currentTimeMillis()
                        - snapStartTime;
                if (snapDuration < 0) {
                    snapDuration = 0;
                }
                snapDistance -= snapScroller.getCurrY();

                if (snapDistance < 0) {
                    snapDistance = 0;
                }
                int oldY = getScrollY();
                snapScroller.forceFinished(true);

                // Once at the bottom, the leftover distance scrolls the layout back toward 0; if
                // it exceeds the current scrollY, the time is scaled so the scroll stops at 0.
                // Example: leftover 500 px in 400 ms with scrollY 200 gives 400*200/500 = 160 ms
                // for a 200 px scroll.
                if (snapDistance < oldY) {
                    flingScroller.startScroll(0, oldY, 0, -snapDistance,
                            snapDuration);
                } else if (snapDistance != 0) {
                    snapDuration = snapDuration * oldY / snapDistance;
                    flingScroller
                            .startScroll(0, oldY, 0, -oldY, snapDuration);
                }

            }
            mNeedInvalidate = true;
        }

        if (mNeedInvalidate) {
            postInvalidate();
        }
    }


    /**
     * Handles every touch before the children see it: tracks velocity, updates atTop, decides
     * scroll or header pull, and either consumes the event or passes it on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollCallback == null) {
            return super.dispatchTouchEvent(ev);
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        int action = ev.getAction();

        int temp;
        float x, y;
        // Must run before the switch, since the down branch and the pull branch both read atTop.
        updatePullState(ev);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                y = ev.getY();
                x = ev.getX();
                lastY = y;
                lastX = x;
                downX = x;
                downY = y;
                activePointerId = ev.getPointerId(0);

                // A new touch stops every running fling and zeroes their leftovers, so
                // computeScroll does not resume an old one.
                flingScroller.forceFinished(true);
                snapScroller.forceFinished(true);
                headerScroller.forceFinished(true);

                headerFlingDistance = headerFlingDuration = 0;
                scrollStartY = 0;

                flingStartTime = 0;

                snapDistance = snapDuration = 0;
                snapStartTime = 0;

                if( atTop ) {
                	 y = ev.getRawY();
    	         	 pullStartY = y;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            	 // Lifting the finger while the header is pulled starts a refresh if the state is
            	 // RELEASE_TO_REFRESH, otherwise animates the header back.
            	 if( atTop ) {
     	            if( refreshState == RELEASE_TO_REFRESH ) {
     	            	new RefreshTask().execute();
     	            } else if ( refreshState == PULL_TO_REFRESH ) {
     	            	new ResetHeaderTask().execute();
     	            }
     	        }
 	            
                int initialVelocity = 0;
                if (velocityTracker != null) {
                	
                    // Velocity in pixels per second for the active pointer, capped at the platform
                    // maximum.
                    velocityTracker.computeCurrentVelocity(1000,
                            maxFlingVelocity);
                    initialVelocity = (int) velocityTracker
                            .getYVelocity(activePointerId);
                }

                activePointerId = MotionEvent.INVALID_POINTER_ID;

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                if (dragging) {

                    if (Math.abs(initialVelocity) > minFlingVelocity) {

                        // Sign flipped so a positive value means the finger moved up, scrolling
                        // the content upward.
                        int velocity = -initialVelocity;

                        int dis = maxScrollDistance - getScrollY();

                        if (velocity > 0 && dis > 0) {
                            snapScroller.forceFinished(true);
                            flingScroller.forceFinished(true);

                            // Upward fling with room left: headerScroller runs from 0, its
                            // duration and final Y stored as the budget computeScroll draws down.
                            headerScroller.fling(0, 0, 0, velocity, 0,
                                    Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

                            headerFlingDuration = headerScroller.getDuration();
                            headerFlingDistance = headerScroller.getFinalY();

                            flingStartTime = System.currentTimeMillis();
                            scrollStartY = getScrollY();
                            invalidate();
                            dragging = false;

                            headerScrolling = false;
                            temp = ev.getAction();
                            // Children get a cancel in place of this up, so the drag is not also
                            // taken as a click; the original action is restored afterwards.
                            ev.setAction(MotionEvent.ACTION_CANCEL);

                            boolean value = super.dispatchTouchEvent(ev);

                            ev.setAction(temp);
                            return value;
                        }

                        // Downward fling: the magnitude goes into snapScroller, and computeScroll
                        // turns what is left into a scroll back when the bottom is reached.
                        if (velocity < 0) {
                            headerScroller.forceFinished(true);

                            snapScroller.fling(0, 0, 0, -velocity, 0,
                                    Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

                            snapDuration = snapScroller.getDuration();
                            snapDistance = snapScroller.getFinalY();

                            snapStartTime = System.currentTimeMillis();
                            invalidate();

                            dragging = false;

                            if (headerScrolling) {
                                headerScrolling = false;
                                temp = ev.getAction();
                                ev.setAction(MotionEvent.ACTION_CANCEL);

                                boolean value = super.dispatchTouchEvent(ev);

                                ev.setAction(temp);
                                return value;
                            }

                        } else {

                            // Reached for an upward fling when the layout is already at
                            // maxScrollDistance; the gesture ends like a slow release.
                            if (dragging) {
                                dragging = false;
                                if (headerScrolling) {
                                    headerScrolling = false;
                                    temp = ev.getAction();
                                    ev.setAction(MotionEvent.ACTION_CANCEL);

                                    boolean value = super.dispatchTouchEvent(ev);

                                    ev.setAction(temp);
                                    return value;

                                }
                            }

                        }

                    } else {

                        dragging = false;
                        if (headerScrolling) {
                            headerScrolling = false;
                            temp = ev.getAction();
                            ev.setAction(MotionEvent.ACTION_CANCEL);

                            boolean value = super.dispatchTouchEvent(ev);

                            ev.setAction(temp);
                            return value;
                        }
                    }
                }

                dragging = false;
                headerScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while no pointer is active, for example after an up and before
                // the next down.
                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    final int pointerIndex = ev
                            .findPointerIndex(activePointerId);
                    y = ev.getY(pointerIndex);
                    x = ev.getX(pointerIndex);
                    int yDiff = (int) Math.abs(y - downY);
                    int xDiff = (int) Math.abs(x - downX);

                    int deltaY = (int) (y - lastY);

                    // Drag starts only when vertical travel from the down point passes touchSlop
                    // and is larger than horizontal travel; the ViewPager is then kept from
                    // intercepting so it cannot take the gesture as a page swipe.
                    if (!dragging && yDiff > touchSlop && xDiff < yDiff) {
                        dragging = true;

                        ViewPager viewPager = scrollCallback.getViewPager();
                        if (viewPager != null)
                            viewPager.requestDisallowInterceptTouchEvent(true);
                    }

                    // Set when the finger moved up since lastY (deltaY negative).
                    pullingDown = (deltaY < 0) ? true : false;

                    if (dragging) {
                        if (!headerScrolling) {
                            // Layout scrolling begins when pullingDown is set and the callback
                            // reports the top, or otherwise reports the bottom, and stops as soon
                            // as that pairing no longer holds.
                            if ((pullingDown && scrollCallback.isAtTop())
                                    || (!pullingDown && scrollCallback
                                    .isAtBottom())) {
                                headerScrolling = true;
                                if (!pullingDown && scrollCallback.isAtBottom()) {
                                    lastY = y;
                                }
                            }

                        } else {
                            if ((pullingDown && !scrollCallback.isAtTop())
                                    || (!pullingDown && !scrollCallback
                                    .isAtBottom())) {
                                headerScrolling = false;

                            }
                        }

                        if (headerScrolling) {

                            // lastY advances only while scrolling, so deltaY is the move since the
                            // last applied step. Example: scrollY 100 and the finger moving up 30
                            // gives 130, clamped to 0 and maxScrollDistance.
                            deltaY = (int) (y - lastY);

                            lastY = y;

                            int oldY = getScrollY();

                            int desY = oldY - deltaY;

                            if (desY > maxScrollDistance) {
                                desY = maxScrollDistance;
                            } else if (desY < 0) {
                                desY = 0;
                            }

                            // The layout is scrolled only while the header is fully hidden, so a
                            // shown header and a scrolled layout never combine.
                            if (headerParams.topMargin <= hiddenTopMargin) {
                                scrollTo(0, desY);
                                invalidate();

                                scrollCallback.onScrolled(desY);

                            }

                        }
                    }
                    // Header pull: the header follows at half the finger's travel past pullStartY.
                    // With a 150 px header (hidden margin -150), a 400 px pull gives margin 50;
                    // the state is chosen from the margin before this update, so
                    // RELEASE_TO_REFRESH needs a margin already above 0.
                    if( atTop && dragging){
                        
                    	float yMove = ev.getRawY( );
       		            int distance = (int)( yMove - pullStartY );
       		            // Upward moves with the header hidden, and moves shorter than
       		            // pullTouchSlop, go straight to the children.
       		            if( distance <= 0 && headerParams.topMargin <= hiddenTopMargin ){
       		            	return super.dispatchTouchEvent(ev) ;
       		            }
       		            
       		            if (distance < pullTouchSlop) {
       		            	return super.dispatchTouchEvent(ev) ;
       		            }
       		            if(refreshState != REFRESHING) {
       		            	if(headerParams.topMargin > 0){
       		            		refreshState = RELEASE_TO_REFRESH;
       		            	} else {
       		            		refreshState = PULL_TO_REFRESH;
       		            	}
       		            	headerParams.topMargin = (distance / 2) + hiddenTopMargin;
       		            	refreshHeader.setLayoutParams(headerParams);
       					}
                    }
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // When the active finger lifts, tracking moves to the other of the first two
                // pointers and velocity history is cleared so the two pointers' motion does not
                // mix.
                int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastY = ev.getY(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                    }
                }
                break;
            // Any other masked action, such as another finger going down, ends a header pull the
            // same way as an up.
            default:
            	if( atTop ) {
        	        if( refreshState == RELEASE_TO_REFRESH ) {
        	        	new RefreshTask().execute();
        	        } else if ( refreshState == PULL_TO_REFRESH ) {
        	        	new ResetHeaderTask().execute();
        	        }
        	    }
	            
                break;
        }


        boolean value;
        // While the header is being pulled, the event is consumed and kept from the children; the
        // list's pressed and focus flags are cleared so no item shows as pressed.
        if( atTop && (refreshState == PULL_TO_REFRESH || refreshState == RELEASE_TO_REFRESH ) ) {
        	updateHeaderViews();
        	
        	listView.setPressed(false);
        	listView.setFocusable(false);
		    listView.setFocusableInTouchMode(false);
			
			lastRefreshState = refreshState;
        	value = true;
        } else {
        	try {
        		value = super.dispatchTouchEvent(ev);
        	} catch( IllegalArgumentException e ) {
    			e.printStackTrace();
    			value = false;
        	}
		}
		
        return value;
    }
    
    /**
     * Shows how long ago the stored refresh time was; -1 means none stored, a time in the future
     * gets an error text. Elapsed time is bucketed by integer division into minutes, hours, days,
     * 30-day months and 360-day years; for example 90 minutes falls in the hour bucket as
     * 5400000/1000/60/60 = 1.
     */
    private void updateUpdatedAtText() {
        updatedAt = prefs.getLong( "updated_at" + refreshKey, -1 );
        long currentTime = System.currentTimeMillis();
        String updateAtValue = null;
        long timePassed = (currentTime - updatedAt);
        long timeIntoFormat; 
        String value; 
        if(updatedAt == -1){
            updateAtValue = getResources().getString(R.string.not_updated_yet);
        }else if(timePassed<0){
            updateAtValue = getResources().getString(R.string.time_error);
        }else if(timePassed<1L*60*1000){
            updateAtValue = getResources().getString(R.string.updated_just_now);
        }else if(timePassed<1L*60*60*1000){
            timeIntoFormat = timePassed/1000/60; 
            value = timeIntoFormat + "分钟"; 
            updateAtValue = String.format( getResources().getString(R.string.updated_at), value );
        }else if(timePassed<24L*60*60*1000){//1天以内显示小时
            timeIntoFormat = timePassed/1000/60/60; 
            value = timeIntoFormat + "小时"; 
            updateAtValue = String.format( getResources().getString(R.string.updated_at), value );
        }else if(timePassed<30L*24*60*60*1000){//30天以内显示天
            timeIntoFormat = timePassed/1000/60/60/24; 
            value = timeIntoFormat + "天"; 
            updateAtValue = String.format( getResources().getString(R.string.updated_at), value );
        }else if(timePassed<12L*30*24*60*60*1000){//12个月(一年)以内显示月
            timeIntoFormat = timePassed/1000/60/60/24/30; 
            value = timeIntoFormat + "个月"; 
            updateAtValue = String.format( getResources().getString(R.string.updated_at), value );
        }else{
            timeIntoFormat = timePassed/1000/60/60/24/30/12; 
            value = timeIntoFormat + "年"; 
            updateAtValue = String.format( getResources().getString(R.string.updated_at), value );
        }
        updatedAtView.setText(updateAtValue);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On the first changed layout the header height is known, so its hidden margin is derived
        // and applied and the list is fetched from the callback if one is set.
        if (changed && !headerInitialized) {
            hiddenTopMargin = -refreshHeader.getHeight( );
            headerParams = (MarginLayoutParams) refreshHeader.getLayoutParams( );
            headerParams.topMargin = hiddenTopMargin;
            if (scrollCallback != null) {
                listView = scrollCallback.getListView( );
            }
            headerInitialized = true;
        }
    }

    /**
     * Pull handling for use as a View.OnTouchListener, mirroring the header pull in
     * dispatchTouchEvent. The action is compared without masking, so pointer actions fall to the
     * default branch and end the pull. Returns true only while the header is in a pulling state.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        updatePullState(event);
        
		if( atTop ) {
	        int action = event.getAction( );
	        float y;
	        switch( action ) {
	        case MotionEvent.ACTION_DOWN:
	            y = event.getRawY( );
	         	pullStartY = y;
	            break;
	        case MotionEvent.ACTION_MOVE:
	            y = event.getRawY( );
	            int distance = (int) ( y - pullStartY );
	            if( distance <= 0 && headerParams.topMargin <= hiddenTopMargin ) {
	            	return false;
	            }
	            if (distance < pullTouchSlop) {
	            	return false;
	            }
	            if ( refreshState != REFRESHING ) {
	            	if( headerParams.topMargin > 0 ) {
	            		refreshState = RELEASE_TO_REFRESH;
	            	} else {
	            		refreshState = PULL_TO_REFRESH;
	            	}
	            	headerParams.topMargin = ( distance / 2 ) + hiddenTopMargin;
	            	refreshHeader.setLayoutParams( headerParams );
				}
	            break;
	        default:
	            if( refreshState == RELEASE_TO_REFRESH ) {
	            	new RefreshTask().execute();
	            } else if ( refreshState == PULL_TO_REFRESH ) {
	            	new ResetHeaderTask().execute();
	            }
	            break;

	        }
		    if( refreshState == PULL_TO_REFRESH || refreshState == RELEASE_TO_REFRESH ) {
		    	updateHeaderViews();
			    
			    listView.setPressed(false);
			    listView.setFocusable(false);
			    listView.setFocusableInTouchMode(false);
				
				lastRefreshState = refreshState;
	            return true;
		    }

		    return false;
		}
		
		return false;
	}


    /**
     * 更新刷新头的监听器
     *
     * @param  listener  要更新的刷新头的监听器
     */
    public void setRefreshListener(OnRefreshListener listener, int key) {
        this.refreshListener = listener;
        this.refreshKey = key;
    }


    /**
     * 完成刷新操作，执行此方法已完成下拉刷新控件的重置操作，所有正在刷新的任务完成后，请一定要调用此方法。
     */
    public void onRefreshComplete() {
        refreshState = DONE;
        prefs.edit().putLong( "updated_at" + refreshKey, System.currentTimeMillis() ).commit();
        new ResetHeaderTask().execute();
    }

    /**
     * atTop requires the list's first item at position 0 with its top at 0 and this layout not
     * scrolled; an empty list counts as top and a missing list never does. On entering the top,
     * pullStartY is reset so pulling counts from there; on leaving it, a shown header is hidden at
     * once.
     */
    private void updatePullState( MotionEvent event ) {
    	listView = scrollCallback.getListView();
        if (listView == null) {
        	atTop = false;
        	return;
        }
        View firstChild = listView.getChildAt( 0 );

        if (firstChild == null) {
            atTop = true; // An empty list counts as scrolled to the top
            return;
        }
        
    	int firstVisiblePos = listView.getFirstVisiblePosition();
    	if( firstVisiblePos == 0 && firstChild.getTop() == 0 && getScrollY() == 0  ) {
            if( !atTop ) {
            	pullStartY = event.getRawY();
            }
            atTop = true;
        } else {
        	if( headerParams.topMargin != hiddenTopMargin ) {
	    		headerParams.topMargin = hiddenTopMargin;
	    		refreshHeader.setLayoutParams( headerParams );
        	}
            atTop = false;
        }

    }
    
    /**
     * Refreshes the header only when refreshState differs from lastRefreshState; the arrow shows
     * for both pulling states and the progress bar for REFRESHING.
     */
    private void updateHeaderViews() {
        if (lastRefreshState != refreshState) {
            if (refreshState == PULL_TO_REFRESH) {
            	descriptionView.setText( getResources( ).getString( R.string.pull_to_refresh ) );
                arrowView.setVisibility( View.VISIBLE );
                progressBar.setVisibility( View.GONE );
                rotateArrow( );
            } else if (refreshState == RELEASE_TO_REFRESH) {
            	descriptionView.setText( getResources( ).getString( R.string.release_to_refresh ) );
                arrowView.setVisibility( View.VISIBLE );
                progressBar.setVisibility( View.GONE );
                rotateArrow( );
            } else if (refreshState == REFRESHING) {
            	descriptionView.setText( getResources( ).getString( R.string.refreshing ) );
                progressBar.setVisibility( View.VISIBLE );
                arrowView.clearAnimation( );
                arrowView.setVisibility( View.GONE );
            }
            updateUpdatedAtText();
        }
    }
    
    /**
     * Release flips the arrow from 0 to 180 degrees, pull turns it from 180 to 360, which looks
     * the same as 0; fillAfter keeps the final angle.
     */
    private void rotateArrow() {
        float pivotX = arrowView.getWidth() / 2f;
        float pivotY = arrowView.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (refreshState == PULL_TO_REFRESH) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (refreshState == RELEASE_TO_REFRESH) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }

    
    /**
     * Blocks the calling thread; the two tasks call it only from doInBackground, off the UI
     * thread.
     */
    private void pauseQuietly( int time ) {
    	try {
			Thread.sleep( time );
		} catch ( InterruptedException e ) {
			e.printStackTrace();
		}
    }
 
    /**
     * 刷新数据的接口
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }
    
    /**
     * Supplies what this layout cannot know: whether the content is at its top or bottom, the list
     * that gets handed-off flings and header pulls, a ViewPager to stop from intercepting, and a
     * report of each new scrollY.
     */
    public interface ScrollCallback {

        public boolean isAtBottom();
        public boolean isAtTop();
        ListView getListView();
        ViewPager getViewPager();
        void onScrolled(int scrollY);
    }
    
	/**
	 * Moves the header margin 20 px toward 0 every 10 ms. Publishing 0 sets REFRESHING, so a
	 * margin of 65 steps 45, 25, 5, then 0; the listener runs on the UI thread after the header
	 * arrives.
	 */
	class RefreshTask extends AsyncTask<Void, Integer, Void> {
        protected Void doInBackground(Void... nothing) {
        	int topMargin = headerParams.topMargin;
            while (true) {
                topMargin -= 20;
                if (topMargin <= 0) {
                    publishProgress( 0 );

                    return null;
                }
                publishProgress(topMargin);
                pauseQuietly(10);
            }
        }
        
        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            if (topMargin[0] == 0) {
                refreshState = REFRESHING;
            }
            updateHeaderViews();
            headerParams.topMargin=topMargin[0];
            refreshHeader.setLayoutParams(headerParams);
        }
        
        
        @Override
        protected void onPostExecute( Void result ) {
            super.onPostExecute( result );

            if (refreshListener != null) {
                refreshListener.onRefresh( );
            }
        }
    }

    /**
     * Lowers the margin 20 px every 10 ms and returns hiddenTopMargin as the exact end value,
     * applied with state DONE in onPostExecute. Example with hidden -150 from 10: -10, -30 down to
     * -130, then -150.
     */
    class ResetHeaderTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... nothings) {
            // Covers a reset that runs before onLayout has stored the header's params.
            if(headerParams==null) {
            	headerParams = (ViewGroup.MarginLayoutParams) refreshHeader
                        .getLayoutParams();
            }
            int topMargin = headerParams.topMargin;
            while (true) {
                topMargin -= 20;
                if (topMargin <= hiddenTopMargin) {
                    return hiddenTopMargin;
                }
                publishProgress(topMargin);
                pauseQuietly(10);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            headerParams.topMargin = topMargin[0];
            refreshHeader.setLayoutParams(headerParams);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
        	headerParams.topMargin = topMargin;
            refreshHeader.setLayoutParams(headerParams);
            refreshState = DONE;
        }
    }

}
