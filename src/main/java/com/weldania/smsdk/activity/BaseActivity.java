/*
 * Base for SDK screens with a title bar. initContentView sets the shared base layout.
 * initBaseViews then inflates the subclass content named by getContentLayoutName into the frame
 * and fills the title from getTitleText. applyWindowLayout sizes the root to the current
 * orientation, after which prefs is replaced and the scroll view moved to the top. onClick routes
 * the left icon to onTitleLeftClick and the right layout or text to onTitleRightClick, and
 * subclasses can override both.
 */
package com.weldania.smsdk.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.myview.MyScrollView;
import com.weldania.smsdk.utils.DensityUtils;

/**
 * 带标题栏的Activity基类，主要作用：
 * 1.按屏幕方向调整布局尺寸
 * 2.标题的加载及显示
 * 3.内容布局的加载
 * 4.标题栏点击事件监听及对应响应，含事件扩展
 */

public abstract class BaseActivity extends BaseActivitySDK implements View.OnClickListener {

    public boolean isCustomContent = false;
    /**
     * 控制标题是否简化显示
     */
    protected boolean isSimpleTitle = false;

    protected RelativeLayout rootLayout;
    protected FrameLayout contentFrame;
    protected TextView titleText;
    protected View titleLayout;
    protected RelativeLayout contentLayout;
    private ImageView titleLeftIcon;
    private LinearLayout titleLeftLayout, titleRightLayout;
    protected Button titleRightButton;
    protected TextView titleRightText;
    protected MyScrollView scrollView;

    /**
     * Both are set by applyWindowLayout; contentWidth holds the root width in pixels chosen there.
     */
    protected boolean isLandscape;
    protected int contentWidth;

    protected abstract String getTitleText();

    public abstract String getContentLayoutName();

    /**
     * The default left-title action closes the screen through closeActivity, so overriding
     * closeActivity changes it too.
     */
    public void onTitleLeftClick() {
        closeActivity(this);
    }

    public void setRightButton(String title, boolean hasIcon) {
        titleRightButton.setText(title);
        titleRightButton.setVisibility(View.VISIBLE);
        // Without an icon, the compound drawables and padding are cleared, leaving plain text; the
        // right text view is hidden so only one right control shows.
        if (!hasIcon) {
            titleRightButton.setCompoundDrawables(null, null, null, null);
            titleRightButton.setPadding(0, 0, 0, 0);
        }
        titleRightText.setVisibility(View.GONE);
    }

    /**
     * The text view and the right button layout exclude each other: the layout becomes GONE and
     * the text takes the click listener.
     */
    public void setRightTitle(String title) {
        titleRightLayout.setVisibility(View.GONE);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setOnClickListener(this);
        titleRightText.setText(title);
    }

    public void setTitleRightVisible(boolean isVisible) {
        if (isVisible) {
            titleRightLayout.setVisibility(View.VISIBLE);
            titleRightLayout.setOnClickListener(this);
        } else {
            // INVISIBLE, unlike GONE, keeps the layout's space in the title bar.
            titleRightLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void onTitleRightClick() {
    }

    public void closeActivity(BaseActivity activity) {
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftIcon) {
            onTitleLeftClick();
        }
        if (v == titleRightLayout || v == titleRightText) {
            onTitleRightClick();
        }
    }

    public void onCloseRequested() {
        closeActivity(this);
    }

    public void onLayoutChanged(boolean isPortrait, boolean firstTime) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContentView() {
        super.initContentView();
        setContentView(MResource.getIdByName(getApplicationContext(), "layout", "x7_activity_base"));
        scrollView = (MyScrollView) findViewByName("scroll_view");
        // applyWindowLayout needs rootLayout, which is assigned in initBaseViews, so this order is
        // required.
        initBaseViews();
        applyWindowLayout();
        // Replaces the prefs already set in BaseActivitySDK.onCreate with a new instance from
        // createPrefs.
        prefs = PlatformManager.getInstance().createPrefs();
        scrollView.fullScroll(View.FOCUS_UP);
    }
    
    protected void initBaseViews() {
        contentFrame = (FrameLayout) findViewByName("fra_layout");
        contentLayout = (RelativeLayout) findViewByName("rl_content");
        titleLayout = findViewByName("layout_title");
        contentFrame.addView(getLayoutInflater().inflate(
                MResource.getIdByName(getApplicationContext(), "layout", getContentLayoutName()), null));
        titleLeftIcon = (ImageView) findViewByName("iv_title_left");
        ImageView centreIcon = (ImageView) findViewByName("iv_title_centre");
        titleRightButton = (Button) findViewByName("btn_title_right");
        titleText = (TextView) findViewByName("tv_title");
        titleText.setText(getTitleText());
        titleRightText = (TextView) findViewByName("tv_title_right");
        titleLeftLayout = (LinearLayout) findViewByName("ll_title_left");
        titleRightLayout = (LinearLayout) findViewByName("ll_title_right");
        rootLayout = (RelativeLayout) findViewByName("rl");

        // isSimpleTitle is read only during this call, so subclasses must set it before
        // initContentView runs. Simple mode shows the centre icon and hides the title text, the
        // left icon and the right layout.
        if (isSimpleTitle) {
            centreIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            titleLeftIcon.setVisibility(View.INVISIBLE);
            setTitleRightVisible(false);
        }

        ImageView icon = new ImageView(this);
        icon.setImageResource(getDrawableIdByName(""));
    }

    /**
     * 去除内容布局的内边距
     */
    public void resetContentPadding() {
        contentFrame.setPadding(0, 0, 0, 0);
    }

    /**
     * 根据屏幕方向调整布局尺寸
     */
    protected void applyWindowLayout() {
        int orientation = getResources().getConfiguration().orientation;
        Display display = getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams rootParams = rootLayout.getLayoutParams();
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向展示
            isLandscape = true;
            // 横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // In landscape the height fills the display and the width is 1.278 times it; for
            // example, a 1080 px height gives (int) 1380.24 = 1380 px width.
            rootParams.width = (int) (display.getHeight() * 1.278);
            rootParams.height = display.getHeight();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // In portrait the root width is 90% of the display width and the scroll height is 1.1
            // times the display width minus 40 dp. For example, a 1080 px width gives a 972 px
            // root and 1188 px minus 40 dp of scroll height.
            double rootWidth = 0.9;
            rootParams.width = (int) (display.getWidth() * rootWidth);
            scrollParams.height = (int) (display.getWidth() * 1.1 - DensityUtils.dpToPx(40));
        }

        // Any other orientation value leaves both params as loaded, but they are still applied and
        // contentWidth is still recorded.
        rootLayout.setLayoutParams(rootParams);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        scrollView.setLayoutParams(scrollParams);
        contentWidth = rootParams.width;

    }

    /**
     * 布局比例
     */
    protected double getLayoutRatio() {
        return 0.62;
    }

    protected int getDrawableIdByName(String name) {
        // Resolves a drawable id from its resource name at runtime through MResource.
        return MResource.getIdByName(this, "drawable", name);
    }

}
