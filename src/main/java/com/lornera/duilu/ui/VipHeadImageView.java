/*
 * A RelativeLayout that inflates an avatar with a VIP level badge and a UPlus badge, and loads the
 * avatar by URL through Universal Image Loader. The constructors that take attributes read the
 * corner radius before initViews applies it to the rounded image. setVipInfo sets both badges
 * together, and when UPlus is on, the level badge is hidden.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.utils.AppUtils;

public class VipHeadImageView extends RelativeLayout {
    //头像图片
    private RoundedImageView headImage;
    //vip图标
    private ImageView vipLevelImage;
    //uplus图标
    private ImageView uplusImage;

    private Context context;
    //圆角半径，headImage的属性
    private float headCornerRadius;
    //获取img对象
    private ImageLoader imageLoader;
    //显示img图片的工具
    private DisplayImageOptions displayOptions;
    //是否设为UPlus
    private boolean isUPlus;
    //vipLevel属性，设置vipLevel显示不同图标
    private String vipLevel;
    //是否设为小图标，默认大图标，适用于小切图的头像
    private boolean useSmallLevelIcon = false;

    public VipHeadImageView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public VipHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes must be read before initViews, which applies headCornerRadius to the image.
        readAttributes(attrs);
        initViews(context);
    }

    public VipHeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
        initViews(context);
    }

    /**
     * 读取自定义属性
     */
    private void readAttributes(AttributeSet attrs) {
        // 获取圆角半径属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VipHeadImageView);
        // Index 0 of the VipHeadImageView styleable; if the attribute is absent, the radius is 0.
        headCornerRadius = a.getDimension(0, 0);
        a.recycle();
    }

    private void initViews(Context context) {
        imageLoader = ImageLoader.getInstance();
        // Options are built once per view and reused for every loadHeadImage call.
        displayOptions = AppUtils.getDisplayImageOptions(new SimpleBitmapDisplayer(), R.drawable.default_headimg_200);
        LayoutInflater.from(this.context).inflate(R.layout.vip_head_img_view, this);
        headImage = (RoundedImageView) findViewById(R.id.rhead_image);
        //设置圆角
        headImage.setCornerRadius(headCornerRadius);
        vipLevelImage = (ImageView) findViewById(R.id.vip_level_img);
        uplusImage = (ImageView) findViewById(R.id.uplus_img);
    }

    /**
     * The image loader works asynchronously; headImage receives the image when loading completes.
     */
    public void loadHeadImage(String headImgUrl) {
        imageLoader.displayImage(headImgUrl, headImage, displayOptions);
    }

    /**
     * UPlus若为真，则显示；否则隐藏
     *
     * @param isUPlus boolean
     */
    private void setUPlusVisible(boolean isUPlus) {
        this.isUPlus = isUPlus;
        if (isUPlus) {
            uplusImage.setVisibility(VISIBLE);
        } else {
            uplusImage.setVisibility(GONE);
        }
    }

    private void setVipLevelIcon(String vipLevel) {
        this.vipLevel = vipLevel;
        // The strings "1" to "4" pick the red, silver, gold and diamond badges, large or small
        // depending on useSmallLevelIcon; "0" and any other value hide the badge. A null level
        // throws NullPointerException, as any switch on a null String does.
        switch (vipLevel) {
            case "0":
                vipLevelImage.setVisibility(GONE);
                break;
            case "1":
                vipLevelImage.setVisibility(VISIBLE);
                vipLevelImage.setImageResource(useSmallLevelIcon ? R.drawable.vip_level_red_small : R.drawable.vip_level_red);
                break;
            case "2":
                vipLevelImage.setVisibility(VISIBLE);
                vipLevelImage.setImageResource(useSmallLevelIcon ? R.drawable.vip_level_silver_small : R.drawable.vip_level_silver);
                break;
            case "3":
                vipLevelImage.setVisibility(VISIBLE);
                vipLevelImage.setImageResource(useSmallLevelIcon ? R.drawable.vip_level_gold_small : R.drawable.vip_level_gold);
                break;
            case "4":
                vipLevelImage.setVisibility(VISIBLE);
                vipLevelImage.setImageResource(useSmallLevelIcon ? R.drawable.vip_level_diamond_small : R.drawable.vip_level_diamond);
                break;
            default:
                vipLevelImage.setVisibility(GONE);
                break;
        }
    }

    //设置Vip的level等级和是否为UPlus
    public void setVipInfo(String vipLevel, boolean isUPlus) {
        // The level is applied first so the UPlus check below can override its visibility.
        setVipLevelIcon(vipLevel);
        setUPlusVisible(isUPlus);
        //若已经设为UPlus, 隐藏VIP图标，但保留level的值
        if (isUPlus) {
            vipLevelImage.setVisibility(GONE);
        }
    }

    //隐藏UPlus
    public void hideUPlus() {
        // Only the UPlus badge is hidden; a level badge that setVipInfo hid stays hidden until
        // setVipInfo is called again.
        setUPlusVisible(false);
    }

    /**
     * 获得自定义圆角图形
     *
     * @return RoundedImageView
     */
    public RoundedImageView getHeadImage() {
        return headImage;
    }

    public ImageView getUPlusImage() {
        return uplusImage;
    }
}
