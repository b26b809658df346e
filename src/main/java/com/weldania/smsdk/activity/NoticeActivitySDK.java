/*
 * Shows the game notices stored in the logged-in user's info before login completes, using one of
 * two layouts picked by screen orientation. initData joins the notice ids into one comma-separated
 * string, or calls enterGame right away when there is no list. initViews then reads the
 * orientation. Landscape fills a single title/content pair; portrait inflates one page per notice
 * into a ViewPager. A RadioGroup of per-notice buttons, the pager and the previous/next arrows are
 * kept in step through currentIndex: onCheckedChanged moves the pager, and onPageSelected checks
 * the matching button. Closing either posts the "no tip today" request or calls enterGame, which
 * passes the login token and guid to PlatformManager and finishes.
 */
package com.weldania.smsdk.activity;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.adapter.GameNoticesPagerAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.GameNoticesBean;
import com.weldania.smsdk.myview.MyViewPagerForHeight;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LayoutParamsUtil;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class NoticeActivitySDK extends X7BaseAct2SDK implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    MyViewPagerForHeight viewPager;
    GameNoticesPagerAdapter adapter;
    /**
     * Index into notices for the notice on screen; read by updateButtons and openNoticeDetails,
     * and written by both the pager listener and onCheckedChanged.
     */
    private int currentIndex = 0;//记录当前显示公告的位置

    //横屏控件
    private CheckBox checkNoNoticeBox;//不在提醒复选框
    private boolean landscape;//横屏标识
    TextView noticeContentText;
    TextView noticeTitleText;//公告内容,标题

    //竖屏控件
    ScrollView scrollView;//滚动视图
    private RadioGroup noticeRadioGroup;//公告列表的radioGroup
    ImageView nextPageView;//下一页
    ImageView lastPageView;//上一页
    private ImageView closeView;//关闭公告

    LinearLayout checkNoNoticeLayout;//不再提醒布局
    TextView detailsButton;//查看详情按钮

    private int[] buttonIds;                //公告选项按钮的id
    private RelativeLayout rootLayout;
    int rootLayoutId;
    private RelativeLayout titleLayout;
    RadioButton selectedButton;
    int radioGroupId;
    private int buttonHeight;
    private List<View> pageViews = new ArrayList<>();
    private List<GameNoticesBean> notices;//公告列表
    /**
     * Built in initData and sent as-is by submitNoTipRequest.
     */
    private String noticeIds;//所有公告的id，以逗号分隔
    /**
     * Replaced by the list size in initData; decides whether the pager arrows, slide hint and
     * notice buttons are created.
     */
    private int noticeCount = 1;


    @Override
    public String getLayoutName() {
        return "x7_vertical_dialog2";
    }

    @Override
    public void initData() {
        // A null notice list skips the whole screen and finishes login at once, so initViews is
        // only reached with a list.
        super.initData();
        notices = UserInfoHolder.getUserInfo().game_notice_info;
        if (notices == null) {
            enterGame();
            return;
        }
        noticeCount = notices.size();

        // Null entries are skipped; for ids "a", "b", "c" the loop yields "a,b,c".
        for (int i = 0; i < noticeCount; i++) {
            GameNoticesBean noticesBean = notices.get(i);
            if (noticesBean != null) {
                if (i == 0)
                    noticeIds = noticesBean.id;
                else
                    noticeIds += "," + noticesBean.id;
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        setupCloseButtons();
        childRoot = findViewByName("rl_childRoot");
        detailsButton = (TextView) findViewByName("btn_check_details");
        scrollView = (ScrollView) findViewByName("scroll_view");
        viewPager = (MyViewPagerForHeight) findViewByName("vp_notice");
        rootLayout = (RelativeLayout) findViewByName("rl");
        rootLayoutId = MResource.getIdByName(getApplication(), "id", "rl");
        titleLayout = (RelativeLayout) findViewByName("rl_notice_title");
        checkNoNoticeBox = (CheckBox) findViewByName("check_no_notice");
        noticeRadioGroup = (RadioGroup) findViewByName("rg_notice_item");
        radioGroupId = MResource.getIdByName(getApplication(), "id", "rg_notice_item");
        checkNoNoticeLayout = (LinearLayout) findViewByName("ll_check_no_notice");

        // Must run before the branch below, because it sets landscape and the buttonHeight that
        // addNoticeButtons reads.
        applyOrientation();

        if (landscape) {
            noticeContentText = (TextView) findViewByName("tv_notice_content");
            noticeTitleText = (TextView) findViewByName("tv_notice_title");

            noticeTitleText.setText(notices.get(0).title);
            noticeContentText.setText(notices.get(0).content);

            // slideDirection comes from the base class; "left" maps to -1 and anything else to 1,
            // and that picks the left or right drawables and placement.
            int direction = -1;
            if ("left".equals(slideDirection))
                direction = -1;
            else
                direction = 1;
            // In landscape the radio group has no buttons yet at this point, so only its placement
            // changes; addNoticeButtons applies the backgrounds again as each button is added.
            onSlideFinishedLandscape(direction);
        } else {
            setupPager();

            // The arrows row and the swipe hint only make sense with two or more pages.
            if (noticeCount >= 2) {
                findViewByName("ll_port_notice").setVisibility(View.VISIBLE);
                showSlideHint();
            }

            int direction = -1;
            if ("left".equals(slideDirection))
                direction = -1;
            else
                direction = 1;
            onSlideFinished(direction);

            closeView.setOnClickListener(this);
        }
        detailsButton.setOnClickListener(this);

        //底部公告选项
        if (noticeCount >= 2) {
            // The first button is checked before the listener is attached, so that initial check
            // does not trigger onCheckedChanged or move the pager.
            addNoticeButtons();
            ((RadioButton) noticeRadioGroup.getChildAt(0)).setChecked(true);
            noticeRadioGroup.setOnCheckedChangeListener(this);
        }
        // Sets the checkbox and details button for notice 0, since currentIndex still starts at 0.
        updateButtons();
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        // The side close views are only looked up in landscape (setupCloseButtons), so they are
        // bound only in that orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftCloseView.setOnClickListener(this);
            rightCloseView.setOnClickListener(this);
        }
    }

    /**
     * Shown once per install: the "notice_slide" flag defaults to true and is stored as false
     * right after the first showing. The hint stays visible for 3 s, then fades over 1 s when the
     * Handler receives message 1.
     */
    private void showSlideHint() {
        if (!prefs.getBoolean("notice_slide", true))
            return;

        final LinearLayout layout = (LinearLayout) findViewByName("ll_slide_hint");
        final ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(layout, "alpha", 1.0f, 0f);
        slideAnimator.setDuration(1000);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    slideAnimator.start();
                }
                super.handleMessage(msg);
            }
        };
        layout.setVisibility(View.VISIBLE);

        handler.sendEmptyMessageDelayed(1, 3000);
        prefs.edit().putBoolean("notice_slide", false).commit();
    }

    /**
     * Inflates one "x7_notice_item_with_scroll" page per notice and fills its title and content.
     * The adapter gets both the views and the notice list, in the same order.
     */
    private void setupPager() {
        closeView = (ImageView) findViewByName("iv_close_notice");
        nextPageView = (ImageView) findViewByName("iv_next_page");
        lastPageView = (ImageView) findViewByName("iv_last_page");

        //上一页按钮点击事件
        lastPageView.setOnClickListener(this);

        //下一页按钮点击事件
        nextPageView.setOnClickListener(this);

        adapter = new GameNoticesPagerAdapter(this);
        for (int i = 0; i < noticeCount; i++) {

            View view = LayoutInflater.from(this).inflate(MResource.getIdByName(this, "layout", "x7_notice_item_with_scroll"), null);
            TextView titleText = (TextView) view.findViewById(MResource.getIdByName(this, "id", "tv_notice_title"));
            TextView contentText = (TextView) view.findViewById(MResource.getIdByName(this, "id", "tv_notice_content"));
            titleText.setText(notices.get(i).title);
            contentText.setText(notices.get(i).content);

            pageViews.add(view);
        }
        adapter.setPageViews(pageViews);
        adapter.setNotices(notices);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                final RadioButton rb = (RadioButton) noticeRadioGroup.getChildAt(position);
                rb.setChecked(true);
                rb.setTextSize(10);
                currentIndex = position;
                updateButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Portrait makes small numbered round buttons: the first is 23dp, the others 17dp. Landscape
     * makes 115dp-wide two-line title buttons, each a quarter of the screen height tall. Each
     * button's id is stored in buttonIds at the same index as its notice.
     */
    private void addNoticeButtons() {
        buttonIds = new int[noticeCount];
        for (int i = 0; i < noticeCount; i++) {
            RadioButton button = new RadioButton(this);

            if (!landscape) {
                if (i == 0) {
                    setButtonSize(button, 23);
                    selectedButton = button;
                } else
                    setButtonSize(button, 17);
            } else {
                button.setHeight(buttonHeight);
                button.setWidth(SdkContextUtils.dpToPx(115));
                button.setTextSize(15);
                button.setLines(2);
            }

            // On API 19 and below the radio circle is removed by setting the superclass field to
            // null through reflection; on newer versions it is cleared through setButtonDrawable.
            if (Build.VERSION.SDK_INT <= 19) {//4.4及以下版本通过反射清除按钮图标
                try {
                    Field field = button.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                    field.setAccessible(true);
                    field.set(button, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                button.setButtonDrawable(null);
                button.setButtonDrawable(0);
            }

            button.setTextColor(Color.parseColor("#ffffff"));
            button.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (!landscape) {
                button.setText(i + 1 + "");
                button.setTextSize(8);


                params.setMargins(0, 0, 10, 0);
                button.setBackgroundResource(MResource.getIdByName(this, "drawable", "x7_notice_rb_back_port"));
            } else {
                button.setTextColor(getResources().getColorStateList(MResource.getIdByName(this, "drawable", "x7_color_radiobutton_text")));
                button.setPadding(25, 5, 25, 5);

                button.setText(notices.get(i).title);
                params.setMargins(0, 0, 0, 0);
                button.setTextSize(15);
            }

            button.setLayoutParams(params);
            noticeRadioGroup.addView(button);
            // The button is created without an id; RadioGroup gives an id to any child that lacks
            // one when the child is added, so the id is read only after addView.
            buttonIds[i] = button.getId();

            int direction = -1;
            if ("left".equals(slideDirection))
                direction = -1;
            else
                direction = 1;

            // Reapplies the landscape background and placement to every button added so far; in
            // portrait the call returns at once.
            onSlideFinishedLandscape(direction);
        }
        if (!landscape) {
            lastPageView.setVisibility(View.VISIBLE);
            nextPageView.setVisibility(View.VISIBLE);
        }
    }

    private void setButtonSize(RadioButton button, int size) {
        button.setWidth(SdkContextUtils.dpToPx(size));
        button.setHeight(SdkContextUtils.dpToPx(size));
    }

    /**
     * Linear search of buttonIds; an id that is not found, such as -1 when nothing is checked,
     * gives index 0.
     */
    private int indexOfButton(final int id) {
        int index = 0;

        for (int i = 0; i < noticeCount; i++) {
            if (id == buttonIds[i]) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == lastPageView) {
            int id = noticeRadioGroup.getCheckedRadioButtonId();
            int i = 0;

            int index = indexOfButton(id);
            // Clamped at the first notice: index 0 stays 0. Checking the button then runs
            // onCheckedChanged, which moves the pager.
            index = index - 1 < 0 ? 0 : index - 1;
            ((RadioButton) findViewById(buttonIds[index])).setChecked(true);
        } else if (v == nextPageView) {
            int id = noticeRadioGroup.getCheckedRadioButtonId();
            int i = 0;

            int index = indexOfButton(id);
            // Clamped at the last notice: with 3 notices, index 2 stays 2.
            index = index >= noticeCount - 1 ? noticeCount - 1 : index + 1;

            ((RadioButton) findViewById(buttonIds[index])).setChecked(true);
        } else if (v == detailsButton)//查看详情
            openNoticeDetails();
            //关闭按钮点击事件
        else if (v == closeView || v == leftCloseView || v == rightCloseView) {
            // The no-tip request is sent only when the box is both checked and visible;
            // updateButtons controls visibility for each notice.
            if (checkNoNoticeBox.isChecked() && checkNoNoticeBox.getVisibility() == View.VISIBLE)
                submitNoTipRequest();
            else
                enterGame();
        }
    }

    /**
     * Reads the current notice's "1"/other string flags. is_allow_day_no_tip shows the checkbox
     * (hidden with INVISIBLE, so it keeps its space). open_app shows the details button; when it
     * is hidden, the checkbox row is centred.
     */
    public void updateButtons() {
        GameNoticesBean notice = notices.get(currentIndex);
        if ("1".equals(notice.is_allow_day_no_tip))//是否显示今日不再提示复选框
            checkNoNoticeBox.setVisibility(View.VISIBLE);
        else
            checkNoNoticeBox.setVisibility(View.INVISIBLE);

        if ("1".equals(notice.open_app))//是否显示查看详情按钮
            detailsButton.setVisibility(View.VISIBLE);
        else {
            detailsButton.setVisibility(View.GONE);
            checkNoNoticeLayout.setGravity(Gravity.CENTER);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // In portrait the newly checked button grows to 23dp and the previously selected one
        // shrinks to 17dp; selectedButton records which one is enlarged, and the pager then
        // follows. In landscape there is no pager, so the single title/content pair is rewritten.
        currentIndex = indexOfButton(checkedId);
        if (!landscape) {
            RadioButton button = (RadioButton) findViewById(checkedId);
            setButtonSize(button, 23);
            button.setChecked(true);

            if (selectedButton != null) {
                setButtonSize(selectedButton, 17);
                selectedButton.setChecked(false);
            }
            selectedButton = button;

            viewPager.setCurrentItem(currentIndex);
        } else {
            noticeTitleText.setText(notices.get(currentIndex).title);
            noticeContentText.setText(notices.get(currentIndex).content);
        }
        updateButtons();
    }

    /**
     * Reached when there is no notice list, from close, and after either outcome of the no-tip
     * request. It passes the "login_token_key" and "guid" intent extras to PlatformManager, then
     * finishes.
     */
    private void enterGame() {
        PlatformManager.getInstance().onLoginSuccess(getIntent().getStringExtra("login_token_key"), getIntent().getStringExtra("guid"), this);
        this.finish();
    }

    //查看详情按钮点击事件
    private void openNoticeDetails() {
        // Passes the current notice's extends_data to MarketJumper.
        MarketJumper.getInstance().openMarketWithData(this
                , UserInfoHolder.userInfo.game_notice_info.get(currentIndex).extends_data);

    }

    //今日不再提示接口调用
    private void submitNoTipRequest() {
        // Sends all notice ids, not only the current one, together with the member id. The
        // callbacks switch to the UI thread before finishing. On success the game is entered only
        // if the body parses as JSON; a parse error is logged and the notice stays open. On a
        // network failure the game is entered anyway.
        SdkApiRequests.getInstance().checkHiddenGameNotice(this, noticeIds
                , new HttpRequestHelper(), new OkhttpCallBackListener() {

                    @Override
                    public void onSuccess(Call call, String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            //隐藏公告成功，关闭activity
                            NoticeActivitySDK.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enterGame();
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.e(LogUtils.formatException(e));
                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        NoticeActivitySDK.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enterGame();
                            }
                        });
                    }
                }, UserInfoHolder.getUserInfo().member_data.mid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the notice can only be left through a close button or the no-tip
        // flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * In landscape this sets landscape and makes buttonHeight a quarter of the screen height (1080
     * px gives 270). The scroll view and window get their own existing parameters set back.
     */
    private void applyOrientation() {
        int ori = getResources().getConfiguration().orientation;
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

            ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
            landscape = true;
            buttonHeight = ScreenUtils.getScreenHeight() / 4;
            scrollView.setLayoutParams(scrollParams);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        }
        getWindow().setAttributes(p);
    }

    private int cachedWidth = 0;

    @Override
    public int getSlideWidth() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return super.getSlideWidth();
        else {
            if (cachedWidth <= 0)
                cachedWidth = ScreenUtils.getScreenWidth() - childRoot.getMeasuredWidth();
            return cachedWidth;
        }
    }

    View childRoot;

    private ImageView leftCloseView;//通用关闭按钮（左）
    private ImageView rightCloseView;//通用关闭按钮（右）

    @Override
    public void onSlideFinished(int direction) {
        // Direction -1 gives the left-hand title background; any other value gives the right-hand
        // one.
        String resName = direction == -1 ? "x7_btn_notice_title_left" : "x7_btn_notice_title_right";
        titleLayout.setBackgroundResource(getResourceId(resName, "drawable"));
    }

    @Override
    public void onSlideFinishedLandscape(int direction) {
        // Direction -1 pins the button column to the left edge with the content to its right; any
        // other value mirrors this. The per-button background changes to match.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            return;
        String resName = direction == -1 ? "x7_notice_rb_back_land" : "x7_notice_rb_back_land_left";
        for (int i = 0; i < noticeRadioGroup.getChildCount(); i++) {
            View v = noticeRadioGroup.getChildAt(i);
            v.setBackgroundResource(getResourceId(resName, "drawable"));
        }
        if (direction == -1) {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            noticeRadioGroup.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.RIGHT_OF, radioGroupId);
            rootLayout.setLayoutParams(params2);
        } else {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            noticeRadioGroup.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.LEFT_OF, radioGroupId);
            rootLayout.setLayoutParams(params2);
        }
    }

    /**
     * In landscape both side close buttons are shown, and after the first layout pass the base
     * layout is set to half the screen width. The listener removes itself first, so this runs only
     * once.
     */
    private void setupCloseButtons() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftCloseView = (ImageView) findViewByName("x7_left_close");
            rightCloseView = (ImageView) findViewByName("x7_right_close");
            leftCloseView.setVisibility(View.VISIBLE);
            rightCloseView.setVisibility(View.VISIBLE);
            baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    baseLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        LayoutParamsUtil.getInstance().setWidth(baseLayout, (int) (ScreenUtils.getScreenWidth() * 0.5));
                }
            });
        }

    }

    @Override
    protected void onActivityFinishing() {
        // Empties and then releases the lists, arrays and adapter when the activity finishes.
        StrUtilsSDK.clear(notices, pageViews, buttonIds);
        StrUtilsSDK.setNull(notices, pageViews, adapter);
    }
}
