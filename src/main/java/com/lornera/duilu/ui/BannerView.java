/*
 * An image carousel: setImages creates one indicator dot per URL and an adapter that reports 20000
 * pages, mapping each page to a URL by position modulo the list size so the pager seems endless in
 * both directions. The pager starts at page 10000, and autoScrollTask, posted on a Handler, moves
 * it one page forward four seconds after each start. Touching the pager cancels the task; lifting
 * the finger or the pager settling idle posts it again, and each selected page lights its matching
 * dot. Images load through Universal Image Loader, and taps report the image index to
 * BannerClickListener.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告横幅，支持自动切换、手动切换，以及点击事件。
 */
public class BannerView extends LinearLayout {

    private ViewPager viewPager = null;         //图片容器
    private ViewGroup indicatorContainer;       //指示点容器
    private ImageView[] dots = null;            //指示点

    private Handler handler = new Handler();
    /**
     * Set to true by stopAutoScroll, which startAutoScroll also calls, so the task does not
     * re-post itself; scrolling continues because each page move ends in the idle state, whose
     * handler calls startAutoScroll.
     */
    private boolean paused;
    private Context context;
    private BannerClickListener clickListener;
    private ImageLoader imageLoader;
    /**
     * Images are cached on disk and in memory, use the default banner drawable while loading, on
     * failure or for an empty URL, and decode as RGB_565 at two bytes per pixel.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.default_bannner)
            .showImageOnFail(R.drawable.default_bannner)
            .showImageOnLoading(R.drawable.default_bannner)
            .displayer(new SimpleBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * 自动滚动
     */
    private Runnable autoScrollTask = new Runnable() {

        // Does nothing until setImages has created dots; each run advances exactly one page.
        public void run() {
            if (dots != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                if (!paused) {
                    handler.postDelayed(autoScrollTask, 4000);
                }
            }
        }
    };

    public BannerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        imageLoader = ImageLoader.getInstance();
        LayoutInflater.from(context).inflate(R.layout.banner_view, this);
        indicatorContainer = (ViewGroup) findViewById(R.id.indicator_container);
        viewPager = (ViewPager) findViewById(R.id.banner_pager);
        viewPager.setOnPageChangeListener(new BannerPageListener());
        // Any touch other than a lift cancels the pending advance; returning false leaves the
        // event to the pager, so swiping still works.
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        startAutoScroll();
                        break;
                    default:
                        stopAutoScroll();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 设置图片
     */
    public void setImages(List<String> imageUrlList) {
        // The list must not be empty, because the adapter and onPageSelected take positions modulo
        // its size.
        indicatorContainer.removeAllViews();//先将索引点容器清空
        int infoCount = imageUrlList.size();
        dots = new ImageView[infoCount];
        for (int i = 0; i < infoCount; i++) {
            //先添加指示点
            ImageView imageView = new ImageView(context);
            // Sizes and margin are raw pixels: each dot is 22 by 22 with 33 pixels of space on its
            // left.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(22, 22);
            params.bottomMargin = 0;
            params.leftMargin = 33;
            imageView.setLayoutParams(params);
            dots[i] = imageView;
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.point_enable);
            } else {
                dots[i].setBackgroundResource(R.drawable.point_normal);
            }
            indicatorContainer.addView(dots[i]);
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrlList);
        viewPager.setAdapter(adapter);
        // Starting in the middle of the 20000 pages leaves room to swipe either way; with three
        // URLs page 10000 maps to index 10000 % 3 = 1.
        int count = 10000;
        viewPager.setCurrentItem(count);
        startAutoScroll();
    }

    /**
     * 开始自动切换
     */
    private void startAutoScroll() {
        // Cancelling first keeps at most one advance pending, so repeated starts do not speed up
        // scrolling.
        stopAutoScroll();
        handler.postDelayed(autoScrollTask, 4000);
    }

    private void stopAutoScroll() {
        paused = true;
        handler.removeCallbacks(autoScrollTask);
    }

    public void setBannerClickListener(BannerClickListener bannerViewClickListener) {
        clickListener = bannerViewClickListener;
    }

    /**
     * 点击事件
     */
    public interface BannerClickListener {
        /**
         * 点击回调
         * @param index 当前图片位置
         */
        void onBannerClick(int index);
    }

    private class ImagePagerAdapter extends PagerAdapter implements
            OnClickListener {
        /**
         * Holds the caller's list itself, so later changes to that list affect which URL a page
         * shows.
         */
        private List<String> imageUrls = new ArrayList<String>();
        /**
         * Image views taken off the pager wait here to be reused by instantiateItem.
         */
        private List<ImageView> recycledViews;

        public ImagePagerAdapter(List<String> adList) {
            this.imageUrls = adList;
            recycledViews = new ArrayList<ImageView>();
        }

        @Override
        public int getCount() {
            //设置成较大值，使用户看不到边界
            return 20000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual page to a real index: with three URLs, page 10002 shows index 10002
            // % 3 = 0.
            position = position % imageUrls.size();
            String imageUrl = imageUrls.get(position);
            ImageView imageView;
            if (recycledViews.isEmpty()) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
                imageView
                        .setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView = recycledViews.remove(0);
            }
            // The tag holds the mapped index, so a click reports a value from 0 to size - 1, not
            // the virtual page.
            imageView.setTag(position);
            container.addView(imageView);
            //使用UIL加载网络图片
            imageLoader.displayImage(imageUrl,imageView,displayOptions);
            imageView.setOnClickListener(this);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            // The pager is the container that instantiateItem added to, so this undoes that add
            // before the view is pooled.
            viewPager.removeView(view);
            recycledViews.add(view);
        }

        @Override
        public void onClick(View v) {
            LogUtils.logDebug("BannerView","v.getTag="+v.getTag().toString());
            if (clickListener != null) {
                clickListener.onBannerClick((Integer) v.getTag());
            }
        }
    }

    private final class BannerPageListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
            if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                startAutoScroll();
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int pos) {

            // Same modulo mapping as the adapter, so the lit dot matches the image shown.
            int newPosition = pos % dots.length;
            dots[newPosition]
                    .setBackgroundResource(R.drawable.point_enable);
            for (int i = 0, length = dots.length; i < length; i++) {
                if (newPosition != i) {
                    dots[i].setBackgroundResource(R.drawable.point_normal);
                }
            }
        }
    }
}
