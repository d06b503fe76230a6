/*
 * Full-screen pager over image URLs passed in the intent. It opens at the given index and shows
 * the current position as "n/total" in the title bar, updated on every page change.
 */
package com.lornera.duilu.activity.gallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;
import com.lornera.duilu.adapter.ImagePagerAdapter;
import com.lornera.duilu.ui.TitleView;
import com.lornera.duilu.utils.CollectionUtils;

import java.util.List;

public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{

    private ViewPager viewPager;
    private int currentIndex;
    private List<String> imageUrls;
    private TitleView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        readIntentData();//记录传递过来的数据
        initViews();//查找控件、添加事件
    }

    /**
     * 记录传递过来的数据
     */
    private void readIntentData()
    {

        // Defaults to page 0 when the caller passes no index.
        currentIndex = this.getIntent().getIntExtra("index", 0);
        imageUrls = this.getIntent().getStringArrayListExtra("list");

    }

    /**
     * 查找控件、添加事件
     */
    private void initViews()
    {

        titleView = (TitleView) this.findViewById(R.id.titleView);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);

        viewPager.setOnPageChangeListener(this);

        if (CollectionUtils.isNotEmpty(imageUrls))
        {

            ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUrls);

            viewPager.setAdapter(adapter);

        }

        // Runs even when no adapter was set for an empty or missing list; the title then stays
        // blank.
        viewPager.setCurrentItem(currentIndex);

        titleView.setTitle(buildTitle(currentIndex));

    }

    private String buildTitle(int index)
    {

        String title = "";

        if (CollectionUtils.isNotEmpty(imageUrls))
        {
            // The position is shown one-based: index 0 of 5 URLs gives "1/5".
            title = (index + 1) + "/" + imageUrls.size();
        }

        return title;

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int arg0)
    {
        // Keeps the title in step with swipes, using the same one-based format as the first title.
        titleView.setTitle(buildTitle(arg0));
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

}
