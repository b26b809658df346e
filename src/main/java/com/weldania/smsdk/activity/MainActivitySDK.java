/*
 * Hosts the main screen with three tabs: personal center, gift and message. Each tab is backed by
 * a fragment that is created on first use and afterwards only hidden or shown. switchTab sets the
 * title and updates the gift tab icon through the state kept in giftRedState. For the gift tab it
 * also saves the session's package time. It then moves the ViewPager, calls showFragment, fades in
 * the fragment's content view and calls its onShow. initView picks the starting red-dot state from
 * GiftUtils, and initListener attaches the tab change listener to the radio group.
 */
package com.weldania.smsdk.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.animation.AlphaAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.manager.SessionManager;
import com.weldania.smsdk.myview.MyTitle;
import com.weldania.smsdk.utils.GiftUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.UIUtilsSDK;

/**
 * 主页Activity
 */
public class MainActivitySDK extends BaseActivitySDK {
    int currentTab = 0;// 当前Fragment的标记
    /**
     * Rebuilt on every showFragment call, because a FragmentTransaction can be committed only
     * once.
     */
    private FragmentTransaction transaction;
    /**
     * ViewPager容器的资源id
     */
    private int containerId;
    private RadioGroup tabGroup;// tab
    private RadioButton personCenterButton, giftButton, messageButton;// 个人中心 礼包 消息
    int personCenterId, giftId, messageId;// 个人中心 礼包 消息
    private com.weldania.smsdk.fragment.PersonCenterFragment personCenterFragment;
    private com.weldania.smsdk.fragment.GiftFragment giftFragment;
    private com.weldania.smsdk.fragment.MessageFragment messageFragment;
    ViewPager viewPager;
    MyTitle titleBar;
    AlphaAnimation fadeAnimation;
    /**
     * 1 选中礼包 -1 红色图标 -2 普通图标
     */
    int giftRedState;

    @Override
    public final void initView() {
        setContentView(MResource.getIdByName(getApplication(), "layout", "activity_main_sdk"));
        titleBar = new MyTitle(this);
        viewPager = (ViewPager) findViewById(MResource.getIdByName(getApplication(), "id", "mPager"));
        tabGroup = (RadioGroup) findViewById(MResource.getIdByName(getApplication(), "id", "main_rg"));
        UIUtilsSDK.addActivity(this);
        // Resolves the same "mPager" id as viewPager, so fragments added by showFragment go into
        // that view.
        containerId = MResource.getIdByName(getApplication(), "id", "mPager");
        personCenterId = MResource.getIdByName(getApplication(), "id", "main_personcerter_rb");// 个人中心
        giftId = MResource.getIdByName(getApplication(), "id", "main_gift_rb");// 礼包
        messageId = MResource.getIdByName(getApplication(), "id", "main_msg_rb");// 消息
        personCenterButton = (RadioButton) findViewById(personCenterId);
        giftButton = (RadioButton) findViewById(giftId);
        findViewById(messageId);
        viewPager.setAdapter(new MainPagerAdapter(this,getSupportFragmentManager()));
        personCenterButton.setChecked(true);
        // A single animation, fading alpha from 0 to 1 over 500 ms, is reused for every tab
        // switch.
        fadeAnimation = new AlphaAnimation(0, 1);
        fadeAnimation.setDuration(500);
        // giftRedState always mirrors the last tag passed to updateGiftIcon, so switchTab can tell
        // whether the red dot must survive a tab change; -1 keeps the dot until the gift tab is
        // opened.
        if (GiftUtils.isShowGiftRed()) {
            updateGiftIcon(-1);
            giftRedState = -1;
        } else {
            updateGiftIcon(-2);
            giftRedState = -2;
        }
    }

    @Override
    public final void initListener() {
        tabGroup.setOnCheckedChangeListener(new MainTabChangeListener(this));
    }

    /**
     * 切换tab
     *
     * @param tab 要切换到tab标号
     */
    private void switchTab(int tab) {
        try {
                if (tab == 0) {

                    titleBar.getCenter_title().setText("用户中心");
                    // The icon is left alone while the state is -1. Example: starting at -1,
                    // opening tab 0 keeps the red dot; opening tab 1 sets the state to 1;
                    // returning to tab 0 then turns it to -2, the normal icon.
                    if (giftRedState != -1) {
                        updateGiftIcon(-2);
                        giftRedState = -2;
                    }
                } else if (tab == 1) {
                    titleBar.getCenter_title().setText("礼包");
                    // Opening the gift tab shows the selected icon and clears the red state for
                    // later switches.
                    updateGiftIcon(1);
                    giftRedState = 1;
                    String time = SessionManager.getInstance().package_time;
                    // Writes the session's package_time under "sp_gift_msg" through sp's editor,
                    // and only when that time is non-empty.
                    if (!StrUtilsSDK.IsKong(time)) {
                        this.sp.edit().putString
                                ("sp_gift_msg", time).commit();
                    }
                } else if (tab == 2) {
                    titleBar.getCenter_title().setText("消息");
                    if (giftRedState != -1) {
                        updateGiftIcon(-2);
                        giftRedState = -2;
                    }
                }
            // Passing false jumps straight to the page with no scroll, so the fade below is the
            // only visible transition.
            viewPager.setCurrentItem(tab, false);
            // Any exception in these steps, including a null fragment, is caught below, after the
            // title and icon have already been updated.
            com.weldania.smsdk.fragment.BaseFragmentSDK fragment = showFragment(tab);
            fragment.getContentView().startAnimation(fadeAnimation);
            fragment.onShow();
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUtils.e("个人中心切换出错");
        }
    }

    public final int getCurrentTab() {
        return currentTab;
    }

    /**
     * @param index 要显示的标志
     */
    public final com.weldania.smsdk.fragment.BaseFragmentSDK showFragment(int index) {
        // Every fragment that already exists is hidden first, so in this transaction only the
        // fragment for index stays shown.
        transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        switch (index) {
            default:
                break;
            case 0:
                // The first request creates and adds the fragment; later requests reuse the cached
                // instance, which keeps its state across switches.
                if (personCenterFragment != null) {
                    transaction.show(personCenterFragment);
                } else {
                    personCenterFragment = new com.weldania.smsdk.fragment.PersonCenterFragment();
                    transaction.add(containerId, personCenterFragment);
                }
                // commitAllowingStateLoss does not throw if the activity state has already been
                // saved, at the cost of the change being lost on restore.
                transaction.commitAllowingStateLoss();
                return personCenterFragment;
            case 1:
                if (giftFragment != null) {
                    transaction.show(giftFragment);
                } else {
                    giftFragment = new com.weldania.smsdk.fragment.GiftFragment();
                    transaction.add(containerId, giftFragment);
                }
                transaction.commitAllowingStateLoss();
                return giftFragment;
            case 2:
                if (messageFragment != null) {
                    transaction.show(messageFragment);
                } else {
                    messageFragment = new com.weldania.smsdk.fragment.MessageFragment();
                    transaction.add(containerId, messageFragment);
                }
                transaction.commitAllowingStateLoss();
                return messageFragment;
        }
        transaction.commit();
        transaction.commitAllowingStateLoss();
        return null;
    }

    /**
     * 隐藏所有fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks skip fragments that have not been created yet.
        if (personCenterFragment != null)
            transaction.hide(personCenterFragment);
        if (giftFragment != null)
            transaction.hide(giftFragment);
        if (messageFragment != null)
            transaction.hide(messageFragment);
    }

    public final MyTitle getTitleBar() {
        return titleBar;
    }

    /**
     * 更新礼包图标
     *
     * @param tag 1 选中 2 选中带红点 -2 普通 -1 红点
     */
    final void updateGiftIcon(int tag) {
        // Tags 1, 2, -1 and -2 map to four drawables looked up by name.
        Resources res = getResources();
        Drawable drawable = null;
        if (tag == -2) {
            drawable = res.getDrawable(MResource.getIdByName(getApplication(), "drawable", "main_gift_normal"));
        } else if (tag == -1) {
            drawable = res.getDrawable(MResource.getIdByName(getApplication(), "drawable", "main_gift_normal_red"));
        } else if (tag == 1) {
            drawable = res.getDrawable(MResource.getIdByName(getApplication(), "drawable", "main_gift_selete"));
        } else if (tag == 2) {
            drawable = res.getDrawable(MResource.getIdByName(getApplication(), "drawable", "main_gift_selete_red"));
        }
        // Bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // uses the drawable's existing bounds; here they are set to the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The drawable goes in the top slot, above the button text.
        giftButton.setCompoundDrawables(null, drawable, null, null);
        LogUtils.d("tag:" + tag);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including each return from another screen.
        PlatformManager.getInstance().hintFloat();
    }
}
