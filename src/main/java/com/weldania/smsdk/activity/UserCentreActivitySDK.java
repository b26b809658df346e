package com.weldania.smsdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.fragment.GiftFragmentSDK;
import com.weldania.smsdk.fragment.GiftFragmentSdkMain;
import com.weldania.smsdk.fragment.GiftFragmentSdkReceived;
import com.weldania.smsdk.fragment.MsgFragmentSDK;
import com.weldania.smsdk.fragment.PersonCenterFragmentSDK;
import com.weldania.smsdk.fragment.VoucherFragmentSDK;
import com.weldania.smsdk.myview.AccelerateLinearLayout;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.MemberNoticeChecker;
import com.weldania.smsdk.utils.ImageLoader2;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

/**
 * <p>
 * 用户中心
 */
public class UserCentreActivitySDK extends X7BaseAct2SDK implements View.OnClickListener{
    private FrameLayout mPagerContainer;
    private PersonCenterFragmentSDK personCenterFragment;
    private GiftFragmentSDK giftFragment;
    private GiftFragmentSdkMain giftMainFragment;
    private GiftFragmentSdkReceived giftReceivedFragment;
    private VoucherFragmentSDK voucherFragment;
    private MsgFragmentSDK msgFragment;
    private RadioButton userCentreTabRadio,giftTabRadio,msgTabRadio,voucherTabRadio;
    private RadioGroup tabRadioGroup;
    private AlphaAnimation fadeInAnimation;
    private boolean slidingBack;
    private int currentTabIndex = 0;
    private int requestCodeMsg = 5143,requestCodeRefresh = 5;

    private int mPagerId, rgMainId;
    private FragmentTransaction fragmentTransaction;

    private static final int requestCodeGiftRefresh = 18;
    private ImageView ivMessageUnread, ivGiftUnread, ivVoucherUnread, ivUserUnread;
    private RelativeLayout rlUserCentre, rlContent;
    private LinearLayout llUserCentreUnread;

    public String position;

    @Override
    public String getLayoutName() {
        return "x7_activity_user_center_sdk";
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        mPagerId = MResource.getIdByName(getApplication(), "id", "mpager");
        rgMainId = MResource.getIdByName(getApplication(), "id", "rg_main");

        mPagerContainer = (FrameLayout) findViewByName("mpager");
        tabRadioGroup = (RadioGroup) findViewByName("rg_main");
        rlUserCentre = (RelativeLayout) findViewByName("rl_user_centre");
        llUserCentreUnread = (LinearLayout) findViewByName("ll_user_centre_unread");
        userCentreTabRadio = (RadioButton) findViewByName("rb_main_user_center");
        giftTabRadio = (RadioButton) findViewByName("rb_main_gift");
        msgTabRadio = (RadioButton) findViewByName("rb_main_msg");
        voucherTabRadio = (RadioButton) findViewByName("rb_main_voucher");
        ivMessageUnread = (ImageView) findViewByName("iv_message_unread");
        ivGiftUnread = (ImageView) findViewByName("iv_gift_unread");
        ivUserUnread = (ImageView) findViewByName("iv_user_unread");
        ivVoucherUnread = (ImageView) findViewByName("iv_voucher_unread");
        rlContent = (RelativeLayout) findViewByName("rl_content");


        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        position = slideDirection;
        // "left" maps to -1 and anything else to 1. The speed ball does not exist yet, so this
        // call only lays out the tabs; addSpeedBall places the ball itself.
        onSlideFinishedLandscape("left".equals(slideDirection) ? -1 : 1);

        // Badges are only turned on here. Each is hidden when its tab is selected.
        showUnreadBadges();
        addSpeedBall();
    }

    /**
     * 绘制悬浮球
     */
    private AccelerateLinearLayout speedBallView;
    private RelativeLayout.LayoutParams speedBallParams;
    private void addSpeedBall() {
        /*
        * is_show_speed_ball 标识是否展示悬浮球
        * */
        if (prefs.getBoolean("is_show_speed_ball", false)) {
            speedBallView = new AccelerateLinearLayout(UserCentreActivitySDK.this);
            // -2 is WRAP_CONTENT for width and height.
            speedBallParams = new RelativeLayout.LayoutParams(-2, -2);
            // This is half the screen height left after 46dp. For example, 720px high at density 2
            // gives (720 - 92) / 2 = 314px. 160dp is 320px, so the ball is capped at 314 - 6 =
            // 308px instead of getting a 10dp bottom margin.
            int centerY = (ScreenUtils.getScreenHeight() - SdkContextUtils.dpToPx(46)) / 2;
            if (SdkContextUtils.dpToPx(160) > centerY) {
                speedBallParams.height = centerY - SdkContextUtils.dpToPx(3);
                //可用高度不足时重置悬浮球高度
                speedBallView.setLayoutChangeH(centerY - SdkContextUtils.dpToPx(3));
            } else {
                speedBallParams.bottomMargin = SdkContextUtils.dpToPx(10);
            }
            speedBallParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // The ball goes on the side opposite the slide direction. A "left" slide puts it at
            // the right edge, the same as updateSpeedBallSide(-1).
            if ("left".equals(slideDirection)) {
                speedBallParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                speedBallParams.rightMargin = SdkContextUtils.dpToPx(3);
            } else {
                speedBallParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                speedBallParams.leftMargin = SdkContextUtils.dpToPx(3);
            }
            rootView.addView(speedBallView, speedBallParams);

        }
    }

    private void showUnreadBadges() {
        if (MemberNoticeChecker.getInstance().shouldShowPackageNotice()) {
            ivGiftUnread.setVisibility(View.VISIBLE);
        }
        if (MemberNoticeChecker.getInstance().shouldShowCouponNotice()) {
            ivVoucherUnread.setVisibility(View.VISIBLE);
        }
        if (MemberNoticeChecker.getInstance().shouldShowUserNewsNotice()) {
            ivMessageUnread.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        try {
            tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = group.findViewById(checkedId); // 根据ID获取View
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // A fresh transaction is kept in a field because hideAllFragments writes into
                    // it, so that method must only run after this assignment.
                    fragmentTransaction = fragmentManager.beginTransaction();
                    // Every created fragment is hidden first, so exactly one is visible once the
                    // chosen one is added or shown.
                    hideAllFragments();// 先隐藏所有的Fragment
                    if (radioButton == userCentreTabRadio) {
                        currentTabIndex = 0;
                        // The fragment is added only on its first creation and only if no fragment
                        // with this tag is registered yet. Otherwise the existing instance is
                        // shown again.
                        if (createFragment(currentTabIndex)
                                && fragmentManager.findFragmentByTag("mPersonCenterFragmentSDK") == null) {
                            fragmentTransaction.add(mPagerId, personCenterFragment, "mPersonCenterFragmentSDK");
                        } else if (personCenterFragment != null && ImageLoader2.getInstance().takeErrorFlag()) {
                            personCenterFragment.loadAvatar();
                            fragmentTransaction.show(personCenterFragment);
                        } else {
                            fragmentTransaction.show(personCenterFragment);
                        }
                    } else if (radioButton == giftTabRadio) { // 礼包
                        currentTabIndex = 1;
                        ivGiftUnread.setVisibility(View.INVISIBLE);
                        // This stores package_time under a key built from sGM() and the member id.
                        // UserInfoHolder.userInfo.member_data must be loaded before any tab
                        // switch, or this line throws a NullPointerException.
                        prefs.edit().putString(UrlAndConstanUtils.sGM() + UserInfoHolder.userInfo.member_data.mid, UserInfoHolder.userInfo.package_time)
                                .commit();
                        if (createFragment(currentTabIndex)
                                && fragmentManager.findFragmentByTag("mGiftFragmentSdk_main") == null) {
                            fragmentTransaction.add(mPagerId, giftMainFragment, "mGiftFragmentSdk_main");
                        } else if (giftMainFragment.giftFragment != null && giftMainFragment.giftFragment.needsReload()) {
                            giftMainFragment.giftFragment.initData();
                            fragmentTransaction.show(giftMainFragment);
                        } else {
                            fragmentTransaction.show(giftMainFragment);
                        }
                    } else if (radioButton == voucherTabRadio) { // 代金券
                        prefs.edit().putString(UrlAndConstanUtils.sVM() + UserInfoHolder.userInfo.member_data.mid, UserInfoHolder.userInfo.coupon_type_time)
                                .commit();
                        ivVoucherUnread.setVisibility(View.INVISIBLE);
                        if (createFragment(2)
                                && fragmentManager.findFragmentByTag("voucherFragmentSDK") == null) {
                            fragmentTransaction.add(mPagerId, voucherFragment, "voucherFragmentSDK");
                        } else if (voucherFragment != null && voucherFragment.isEmpty()) {
                            voucherFragment.initData();
                            fragmentTransaction.show(voucherFragment);
                        } else {
                            fragmentTransaction.show(voucherFragment);
                        }
                    } else if (radioButton == msgTabRadio) {//消息
                        prefs.edit().putString(UrlAndConstanUtils.sNM() + UserInfoHolder.userInfo.member_data.mid, UserInfoHolder.userInfo.user_news_time)
                                .commit();
                        currentTabIndex = 3;
                        ivMessageUnread.setVisibility(View.INVISIBLE);
                        if (createFragment(currentTabIndex)
                                && fragmentManager.findFragmentByTag("mMsgFragmentSDK") == null) {
                            fragmentTransaction.add(mPagerId, msgFragment, "mMsgFragmentSDK");
                        } else if (msgFragment != null && msgFragment.consumeLoadError()) {
                            msgFragment.initViews();
                            fragmentTransaction.show(msgFragment);
                        } else {
                            fragmentTransaction.show(msgFragment);
                        }
                    }
                    // commitAllowingStateLoss does not throw after state was saved, but this
                    // change can then be lost on restore. executePendingTransactions applies it
                    // right away, so the fragments are attached when the listener returns.
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
            });
            // Checking the message tab runs the listener above at once, so the listener must be
            // registered first. This call is what makes messages the tab shown on open. A failure
            // during that first run is caught and logged below.
            msgTabRadio.setChecked(true);
        } catch (Exception e) {
            LogUtils.error(LogUtils.getExceptionString(e));
        }
    }

    /**
     * 首次调用，创建Fragment并返回true，否则返回false
     *
     * @param i
     * @return
     */
    public boolean createFragment(int i) {
        switch (i) {
            case 0: // 帐号中心界面
                if (personCenterFragment == null) {
                    personCenterFragment = new PersonCenterFragmentSDK();
                    return true;
                }
                break;
            case 1:// 礼包
                if (giftMainFragment == null) {
                    giftMainFragment = new GiftFragmentSdkMain();
                    return true;
                }
                break;
            case 2:// 代金券
                    if (voucherFragment == null) {
                    voucherFragment = new VoucherFragmentSDK();
                    return true;
                    }
                break;
            case 3:// 消息
                if (msgFragment == null) {
                    msgFragment = new MsgFragmentSDK();
                    return true;
                }
                    break;

            default:
                break;
        }
        return false;
    }

    /**
     * 隐藏所有的fragment
     */
    public void hideAllFragments() {
        if (personCenterFragment != null) {
            fragmentTransaction.hide(personCenterFragment);
        }
        if (giftMainFragment != null) {
            fragmentTransaction.hide(giftMainFragment);
        }
        if (voucherFragment != null) {
            fragmentTransaction.hide(voucherFragment);
        }
        if (msgFragment != null) {
            fragmentTransaction.hide(msgFragment);
        }
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * 获取消息标签按钮
     */
    public RadioButton getMsgTabRadio() {
        return msgTabRadio;
    }

    public MsgFragmentSDK getMsgFragment() {
        return msgFragment;
    }

    @Override
    protected void onActivityFinishing() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == requestCodeMsg) {
            data.getIntExtra("msgUnreadNum", 0);
        } else if (requestCode == resultCode && requestCode == requestCodeGiftRefresh) {
            // 礼包使用后返回，刷新礼包列表
            giftMainFragment.giftFragment.onRefresh();
            giftMainFragment.receivedFragment.onRefresh();
        } else if (requestCode == requestCodeRefresh) {
            personCenterFragment.refreshCountryName();
        } else if (resultCode == RESULT_OK&& requestCode==requestCodeGiftRefresh) {
            msgTabRadio.setChecked(true);
            SdkContextUtils.postDelayed2(new Runnable() {
                @Override
                public void run() {
                    msgFragment.onChatClick();
                }
            },1000);
        }
    }

    /**
     * 横屏时根据收缩方向调整侧边栏布局
     *
     * @param right 向右/左收缩标识
     */
    @Override
    public void onSlideFinishedLandscape(int right) {
        updateSpeedBallSide(right);
        // Only landscape is laid out again here. The speed ball above moves in either orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // -2/-1 is WRAP_CONTENT width and MATCH_PARENT height. The same params object goes to
            // the tab group and its unread overlay, so the badges stay over the tabs.
            RelativeLayout.LayoutParams flLayoutParams = new RelativeLayout.LayoutParams(-2, -1);
            flLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            flLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            RelativeLayout.LayoutParams vpLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            // With -1 the tabs sit on the left edge and the pages to their right; any other value
            // gives the mirror image.
            if (right == -1) {
                vpLayoutParams.addRule(RelativeLayout.RIGHT_OF, rgMainId);
                flLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                flLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                vpLayoutParams.addRule(RelativeLayout.LEFT_OF, rgMainId);
            }

            tabRadioGroup.setLayoutParams(flLayoutParams);
            llUserCentreUnread.setLayoutParams(flLayoutParams);
            mPagerContainer.setLayoutParams(vpLayoutParams);
        }
    }

    /**
     * 更新悬浮球的方位
     *
     * @param right 向右/左收缩标识
     */
    private void updateSpeedBallSide(int right) {
        if (speedBallView == null) return;
        if (right == 1) {
            // RelativeLayout keeps every rule added, so the opposite side is removed first;
            // otherwise both alignments apply at once. removeRule needs API 17.
            speedBallParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            speedBallParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            speedBallParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            speedBallParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        speedBallView.setLayoutParams(speedBallParams);
    }

    /**
     * 竖屏滑动结束动画
     *
     * @param right -1:收缩到左侧，1:收缩到右侧
     */
    @Override
    public void onSlideFinished(int right) {
        super.onSlideFinished(right);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateSpeedBallSide(right);
            // This stops unless saveInterState is set and the account page exists, because the
            // location label belongs to that fragment.
            if (!PlatformManager.getInstance().saveInterState || personCenterFragment == null)
                return;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            // These margins are raw pixels, not dp.
            layoutParams.setMargins(25, 25, 25, 0);
            if (right == -1){
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            personCenterFragment.tvLocation.setLayoutParams(layoutParams);
        }
    }
}
