/*
 * A title bar that inflates its layout into itself and sets title text, color, size, left and
 * right icons and the visibility of the back button and both menus. Values come from styled XML
 * attributes in readAttributes, which must run before initViews applies them. The one-argument
 * constructor skips it, so the fields keep Java defaults: null title, zero color, size and icon
 * ids, every control hidden. Back closes the hosting Activity; a tap on either menu goes to both
 * listeners, told apart by view id.
 */
package com.lornera.duilu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.LogUtils;

public class TitleView extends LinearLayout implements View.OnClickListener {

    //控件
    private TextView titleText;
    private ImageView leftButton, rightButton;
    private LinearLayout leftMenu, rightMenu;
    private ImageButton backButton;

    //属性定义
    private String titleString;
    private int titleColor;
    private float titleSize;
    private boolean leftMenuVisible, rightMenuVisible, backVisible;
    private int leftIconRes, rightIconRes;

    /**
     * Kept for the back-button cast to Activity and for the status bar height lookup.
     */
    private Context context;
    private OnMenuClickListener menuClickListener;
    private OnTitleClickListener titleClickListener;

    public TitleView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.title_view, this);
        initViews();
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_view, this);
        initViews();
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_view, this);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position in the styleable array, so each index must match its
        // order there. Defaults are white text, 18sp converted to pixels, back button shown, menus
        // hidden, and the shared selector drawable for both icons.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        titleString = typedArray.getString(0);
        titleColor = typedArray.getColor(2, Color.parseColor("#ffffff"));
        titleSize = typedArray.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics()));
        leftMenuVisible = typedArray.getBoolean(4, false);
        rightMenuVisible = typedArray.getBoolean(3, false);
        backVisible = typedArray.getBoolean(5, true);
        leftIconRes = typedArray.getResourceId(6, R.drawable.titlebar_menu_selector);
        rightIconRes = typedArray.getResourceId(7, R.drawable.titlebar_menu_selector);
        typedArray.recycle();
    }


    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.titleview_back_imgBtn);
        leftButton = (ImageView) findViewById(R.id.titleview_leftbtn);
        leftMenu = (LinearLayout) findViewById(R.id.titleview_leftmenu_layout);
        rightButton = (ImageView) findViewById(R.id.titleview_rightbtn);
        rightMenu = (LinearLayout) findViewById(R.id.titleView_rightmenu_layout);
        titleText = (TextView) findViewById(R.id.titleview_text_tv);

        titleText.setText(titleString);
        titleText.setTextColor(titleColor);
        // Size is applied in pixels because getDimension and applyDimension already returned pixel
        // values.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        rightButton.setImageResource(rightIconRes);
        leftButton.setImageResource(leftIconRes);
        backButton.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        leftMenu.setVisibility(leftMenuVisible ? View.VISIBLE : View.GONE);
        rightMenu.setVisibility(rightMenuVisible ? View.VISIBLE : View.GONE);


        backButton.setOnClickListener(this);
        leftMenu.setOnClickListener(this);
        rightMenu.setOnClickListener(this);

    }

    /**
     * The back case casts the context, so the view must sit in an Activity; the menu cases log the
     * side and call each listener that is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleview_back_imgBtn:
            {
                ((Activity) context).finish();
                break;
            }
            case R.id.titleview_leftmenu_layout:
            {
                if (menuClickListener != null) {
                    LogUtils.log("TitleView", "LEFT");
                    menuClickListener.onMenuClick(v);
                }
                if (titleClickListener != null) {
                    titleClickListener.onTitleClick(v);
                }
                break;
            }
            case R.id.titleView_rightmenu_layout:
            {
                if (menuClickListener != null) {
                    LogUtils.log("TitleView", "RIGHT");
                    menuClickListener.onMenuClick(v);
                }
                if (titleClickListener != null) {
                    titleClickListener.onTitleClick(v);
                }
                break;
            }
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setOnTitleClickListener(OnTitleClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setRightMenuVisible(boolean visible) {
        rightMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 状态栏着色(透明状态栏)时，标题栏顶部留出状态栏的高度
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        // A tinted, transparent status bar draws behind the title, so its height becomes top
        // padding; disabling sets the top padding to 0 and keeps the other sides.
        setPadding(getPaddingLeft(), enabled ? AppUtils.getStatusBarHeight(context) : 0, getPaddingRight(), getPaddingBottom());
    }


    /**
     * Also stores the text in titleString so the field matches what is shown.
     */
    public void setTitle(String title) {
        this.titleString = title;
        titleText.setText(title);
    }

    public interface OnMenuClickListener {

        public void onMenuClick(View v);
    }

    /**
     * 左右菜单的点击回调，以v.getId()区分
     */
    public interface OnTitleClickListener {

        void onTitleClick(View v);
    }

}
