/*
 * Base screen for SDK pages shown in a panel docked to the left or right edge, with arrows that
 * slide the panel to the other side. onCreate picks the left or right shell layout from the shared
 * UpdateManager.position. initViews then finds the shell views and inflates the subclass layout
 * named by getLayoutName into baseFrame, and click listeners are bound only after those views
 * exist. Arrow clicks run slideContent, which animates translationX, flips UpdateManager.position
 * and then calls subclass hooks; a tap outside the panel while logged in finishes every activity
 * in the SdkContextUtils list. Area codes and country defaults go to shared preferences, and
 * onStop/onResume re-derive the side from where the panel actually sits on screen.
 */
package com.weldania.smsdk.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.app.UpdateManager;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.DialogLoadSDK;
import com.weldania.smsdk.utils.CountryCodeUtils;
import com.weldania.smsdk.utils.DeviceIdStore;
import com.weldania.smsdk.utils.DialogUtil;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK 基础 Activity，带左右滑动切换效果的页面继承此类。
 */
public abstract class X7BaseAct2SDK extends FragmentActivity implements
        View.OnClickListener {

    protected RelativeLayout rootView;
    private ImageView rightArrow, leftArrow;
    public SharedPreferences prefs;
    public ViewGroup baseLayout;
    public FrameLayout baseFrame;
    public TextView closeHintView;
    protected final long animDuration = 300;
    /**
     * Holds "left" or "right". onCreate copies it from UpdateManager.position, and it picks
     * which pair of animation branches slideContent runs.
     */
    public String slideDirection = "right";

    private DialogLoadSDK loadingDialog;
    /**
     * getSlideWidth computes a fresh width whenever this is 0 or less.
     */
    private int cachedSlideWidth = 0;
    /**
     * Copy of the stored alreadyClickKong preference, loaded in showCloseHint before
     * shouldSkipCloseHint reads it.
     */
    private boolean alreadyClickKong;
    /**
     * Lets saveAreaCode write system_area_code only once per activity instance.
     */
    private boolean needGetArea = true;
    /**
     * needSlide and leftMargin carry the panel's on-screen x from the first onStop to the next
     * onResume; leftMargin is -2 until it is measured.
     */
    private boolean needSlide = false;
    private int leftMargin = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Android P and later, looks up the display-cutout fields on the window params and
        // writes the params back; a missing field throws, which is only logged, so creation still
        // proceeds.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                Class<?> lpc = lp.getClass();
                lpc.getDeclaredField("layoutInDisplayCutoutMode");
                lpc.getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT");
                getWindow().setAttributes(lp);
            }
        } catch (Throwable th) {
            LogUtils.e(th.toString());
        }
        try {
            // All setup below is in one try, so a failure at any step logs the stack trace and
            // leaves later steps undone, e.g. a missing layout leaves the click listeners unbound.
            super.onCreate(savedInstanceState);
            // prefs must exist before initViews, because showCloseHint reads it, and before
            // saveAreaCode writes to it.
            if (prefs == null) {
                PlatformManager pm = PlatformManager.getInstance();
                prefs = pm.createPrefs();
                DeviceIdStore.getInstance().init(this, prefs);
            }

            // Only the exact value "left" selects the left shell; null or any other value falls
            // back to the right one.
            String alignRight = UpdateManager.position;
            if ("left".equals(alignRight)) {
                slideDirection = "left";
                setContentView(getResourceId("x7_act_base_left", "layout"));
            } else { // "right"
                slideDirection = "right";
                setContentView(getResourceId("x7_act_base_right", "layout"));
            }

            SdkContextUtils.pushActivity(this);

            // Order matters: initViews fills the view fields that bindClickListeners dereferences.
            initData();
            initViews();
            bindClickListeners();
            saveAreaCode();

        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
        }
    }

    /**
     * 初始化View
     */
    public void initViews() {
        rightArrow = (ImageView) findViewByName("x7_right_arrow");
        leftArrow = (ImageView) findViewByName("x7_left_arrow");
        closeHintView = (TextView) findViewByName("closeHint_tv");
        baseLayout = findViewGroupByName("base_ll");
        baseFrame = (FrameLayout) findViewGroupByName("base_fl");
        rootView = (RelativeLayout) findViewGroupByName("rootView");

        showCloseHint();
        inflateContent();
    }

    public void bindClickListeners() {
        rightArrow.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        closeHintView.setOnClickListener(this);
        rootView.setOnClickListener(this);
        baseFrame.setOnClickListener(this);
    }

    /**
     * Each recognized type is passed straight through to MResource; any other type, e.g. "color",
     * is logged and returns 0, which is not a valid resource id.
     */
    public int getResourceId(String name, String type) {
        int id;
        if ("id".equals(type)) {
            id = MResource.getIdByName(this, "id", name);
        } else if ("drawable".equals(type)) {
            id = MResource.getIdByName(this, "drawable", name);
        } else if ("style".equals(type)) {
            id = MResource.getIdByName(this, "style", name);
        } else if ("anim".equals(type)) {
            id = MResource.getIdByName(this, "anim", name);
        } else if ("string".equals(type)) {
            id = MResource.getIdByName(this, "string", name);
        } else if ("layout".equals(type)) {
            id = MResource.getIdByName(this, "layout", name);
        } else {
            LogUtils.e("findIdByEvery 有异常");
            return 0;
        }
        return id;
    }

    protected View findViewByName(String name) {
        int id = MResource.getIdByName(this, "id", name);
        return findViewById(id);
    }

    protected ViewGroup findViewGroupByName(String name) {
        int id = MResource.getIdByName(this, "id", name);
        return (ViewGroup) findViewById(id);
    }

    /**
     * 填充内容布局
     */
    public View inflateContent() {
        // Removing the old children first means a second call replaces the content instead of
        // stacking a second copy; the view is inflated without a parent, so its root layout params
        // are not taken from baseFrame.
        String layoutName = getLayoutName();
        int layoutId = getResourceId(layoutName, "layout");
        View content = View.inflate(this, layoutId, null);
        baseFrame.removeAllViews();
        baseFrame.addView(content);
        return content;
    }

    public abstract String getLayoutName();

    @Override
    public void onClick(View v) {
        // baseFrame has a listener only so that taps inside the content panel are consumed here
        // and never reach rootView, which closes the SDK.
        if (v == baseFrame) {
            return;
        }
        // Each arrow acts only when the panel is on the opposite side: the left arrow moves a
        // right-docked panel left (-1), and the right arrow moves a left-docked panel right (1).
        if (v == leftArrow && UpdateManager.position == "right") {
            // 向左滑入
            slideContent(-1);
        } else if (v == rightArrow && UpdateManager.position == "left") {
            // 向右滑入
            slideContent(1);
        } else if (v == rootView || v == closeHintView) {
            // 点击外部区域关闭
            PlatformManager pm = PlatformManager.getInstance();
            // A close by outside tap is ignored until the user is logged in.
            boolean loggedIn = pm.isLoggedIn();
            if (!loggedIn) {
                return;
            }

            // Marks the close hint as used before closing, so later pages skip it.
            ensureCacheDir();
            List stack = SdkContextUtils.getActivityList();
            int count = stack.size();
            if (stack == null || count < 1) {
                return;
            }
            // Finishes every tracked SDK activity; a payment page among them also reports a
            // cancelled payment to the registered pay listener, if one is set.
            for (int i = 0; i < count; i++) {
                FragmentActivity act = (FragmentActivity) stack.get(i);
                act.finish();
                if (act instanceof PrePayActivitySDK) {
                    PlatformManager pm2 = PlatformManager.getInstance();
                    if (pm2.payListener != null) {
                        pm2.payListener.onPayCancell("用户取消支付");
                    }
                }
            }
            // Applies a fade to this activity's closing transition.
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    /**
     * 滑动内容
     * direction: 1=向右滑入, -1=向左滑入
     */
    private void slideContent(final int direction) {
        // The width is taken once, so every animator in this call uses the same distance.
        final int slideWidth = getSlideWidth();

        // Drops any view animation still attached to baseLayout before the property animators
        // start.
        baseLayout.clearAnimation();

        // slideDirection is the shell chosen in onCreate, which fixes the panel's resting x at 0:
        // in the right shell the panel moves between 0 and -slideWidth, in the left shell between
        // 0 and +slideWidth. E.g. landscape on a 2340 px wide screen gives 1170, so a right-shell
        // panel slides 1170 px left.
        if ("right".equals(slideDirection)) {
            if (direction == -1) {
                // 切到左侧
                UpdateManager.position = "left";
                ObjectAnimator a1 = ObjectAnimator.ofFloat(baseLayout, "translationX",
                        new float[]{0.0F, -slideWidth});
                a1.setDuration(300L);
                a1.start();

                Configuration cfg = getResources().getConfiguration();
                if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the close hint is shifted by its own measured width in the
                    // opposite direction to the panel.
                    ObjectAnimator aLand = ObjectAnimator.ofFloat(closeHintView, "translationX",
                            new float[]{0.0F, closeHintView.getMeasuredWidth()});
                    aLand.setDuration(300L);
                    aLand.start();
                }
            } else {
                // 切回右侧
                ObjectAnimator a2 = ObjectAnimator.ofFloat(baseLayout, "translationX",
                        new float[]{-slideWidth, 0.0F});
                a2.setDuration(300L);
                a2.start();

                UpdateManager.position = "right";
                Configuration cfg2 = getResources().getConfiguration();
                if (cfg2.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Returns the hint to its original x as the panel comes back.
                    ObjectAnimator aLandBack = ObjectAnimator.ofFloat(closeHintView, "translationX",
                            new float[]{closeHintView.getMeasuredWidth(), 0.0F});
                    aLandBack.setDuration(300L);
                    aLandBack.start();
                }
            }
        } else {
            // slideDirection == "left"
            if (direction == -1) {
                // From the left shell, moving left means returning from +slideWidth to the resting
                // x of 0.
                ObjectAnimator a3 = ObjectAnimator.ofFloat(baseLayout, "translationX",
                        new float[]{slideWidth, 0.0F});
                a3.setDuration(300L);
                a3.start();
                UpdateManager.position = "left";

                Configuration cfg3 = getResources().getConfiguration();
                if (cfg3.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ObjectAnimator aLand2 = ObjectAnimator.ofFloat(closeHintView, "translationX",
                            new float[]{-closeHintView.getMeasuredWidth(), 0.0F});
                    aLand2.setDuration(300L);
                    aLand2.start();
                }
            } else {
                // Moving right pushes the left-shell panel out by slideWidth from its resting x.
                ObjectAnimator a4 = ObjectAnimator.ofFloat(baseLayout, "translationX",
                        new float[]{0.0F, slideWidth});
                a4.setDuration(300L);
                a4.start();
                UpdateManager.position = "right";

                Configuration cfg4 = getResources().getConfiguration();
                if (cfg4.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ObjectAnimator aLand3 = ObjectAnimator.ofFloat(closeHintView, "translationX",
                            new float[]{0.0F, -closeHintView.getMeasuredWidth()});
                    aLand3.setDuration(300L);
                    aLand3.start();
                }
            }
        }

        // The corner drawable follows the requested direction, not the shell, e.g. -1 picks the
        // white_left variant.
        final String bgResName = direction == -1 ? "x7_corner_10_solid_white_left" : "x7_corner_10_solid_white_right";
        Configuration finalCfg = getResources().getConfiguration();
        // Portrait waits 300 ms, the animation length, before swapping the background and calling
        // onSlideFinished; landscape calls its hook at once; any other orientation calls neither.
        if (finalCfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Handler h = SdkContextUtils.getMainHandler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int bgId = getResourceId(bgResName, "drawable");
                    baseFrame.setBackgroundResource(bgId);
                    onSlideFinished(direction);
                }
            }, 300L);
        } else if (finalCfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onSlideFinishedLandscape(direction);
        }
    }

    /**
     * 滑动完成后回调 (子类可覆盖)
     */
    public void onSlideFinished(int direction) {
    }

    public void onSlideFinishedLandscape(int direction) {
    }

    /**
     * 获取滑动宽度
     */
    public int getSlideWidth() {
        // Landscape gives half the screen width, e.g. 2340 px gives 1170; other orientations give
        // 67 dp in pixels. The width is computed on each call, so a rotation between slides uses
        // the new orientation's width.
        if (cachedSlideWidth <= 0) {
            int width = 0;
            Configuration cfg = getResources().getConfiguration();
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = ScreenUtils.getScreenWidth() / 2;
            } else {
                width = SdkContextUtils.dpToPx(67);
            }
            return width;
        }
        return cachedSlideWidth;
    }

    private void saveAreaCode() {
        // Maps the device locale's country, e.g. CN, to a calling code through CountryCodeUtils
        // and stores it synchronously with commit.
        if (needGetArea) {
            Locale locale = Locale.getDefault();
            String country = locale.getCountry();
            CountryCodeUtils cc = CountryCodeUtils.getInstance();
            String code = cc.findCountryCode(country);
            prefs.edit().putString("system_area_code", code).commit();
            needGetArea = false;
        }
    }

    public void initData() {
    }

    protected void ensureCountryByIp() {
        // "-1" is the default that marks a country that was never stored; only then does the
        // lookup run.
        String name = prefs.getString("country_name", "-1");
        if ("-1".equals(name)) {
            requestCountryByIp("ip");
        }
    }

    private void requestCountryByIp(String type) {
        // This UI-thread task does not wait for the network: when saveInterState is false it fills
        // defaults and calls onAreaReady at once, so onAreaReady can run a second time when the
        // response arrives.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformManager pm = PlatformManager.getInstance();
                if (!pm.saveInterState) {
                    applyDefaultArea();
                    onAreaReady();
                }
            }
        });

        SdkApiRequests api = SdkApiRequests.getInstance();
        HttpRequestHelper helper = new HttpRequestHelper();
        OkhttpCallBackListener listener = new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String body) {
                try {
                    LogUtils.e(body);
                    JSONObject json = new JSONObject(body);
                    JSONObject areaData = json.optJSONObject("area_data");
                    // area_data.code is the detected area; the loop stores the name of the first
                    // area_list entry with the same code. E.g. code 86 stores that entry's name,
                    // the country name CountryCodeUtils gives for 86 as city_code, and 86 as
                    // area_code.
                    String code = areaData.optString("code");
                    JSONArray areaList = json.optJSONArray("area_list");
                    int len = areaList.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject item = (JSONObject) areaList.get(i);
                        String itemCode = item.optString("code");
                        if (itemCode.equals(code)) {
                            String name = item.optString("name");
                            SdkContextUtils.getSharedPrefs().edit()
                                    .putString("country_name", name).commit();
                            String deviceAreaName = CountryCodeUtils.getInstance().findCountryName(code);
                            SdkContextUtils.getSharedPrefs().edit()
                                    .putString("city_code", deviceAreaName).commit();
                            SdkContextUtils.getSharedPrefs().edit()
                                    .putString("area_code", code).commit();
                            break;
                        }
                    }
                    // If no entry matched, city_code may still be empty and the defaults fill it;
                    // a parse error skips this and onAreaReady, leaving only the log.
                    applyDefaultArea();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAreaReady();
                        }
                    });
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }

            // On a network failure, defaults are filled as on success and onAreaReady fires.
            @Override
            public void onFailure(Call call, IOException e) {
                applyDefaultArea();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAreaReady();
                    }
                });
            }
        };
        api.getHwArea(type, this, helper, listener);
    }

    private void applyDefaultArea() {
        // Defaults are written only when city_code is empty and saveInterState is false; this
        // method does not overwrite stored values.
        String cityCode = SdkContextUtils.getSharedPrefs().getString("city_code", "");
        boolean empty = StrUtilsSDK.isExitEmptyParameter(cityCode);
        if (empty) {
            PlatformManager pm = PlatformManager.getInstance();
            if (!pm.saveInterState) {
                SdkContextUtils.getSharedPrefs().edit().putString("country_name", "中国").commit();
                SdkContextUtils.getSharedPrefs().edit().putString("city_code",
                        CountryCodeUtils.getInstance().findCountryName("86")).commit();
                SdkContextUtils.getSharedPrefs().edit().putString("area_code", "86").commit();
            }
        }
    }

    protected void onAreaReady() {
    }

    public void finishActivity(X7BaseAct2SDK activity) {
        activity.finish();
    }

    protected String getStringByName(String name) {
        int id = getStringResId(name);
        return getString(id);
    }

    protected int getStringResId(String name) {
        return MResource.getIdByName(this, "string", name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. On the login, phone-code login, small-account and notice
        // pages it cancels the login and closes the page instead of the default back handling.
        if (keyCode == 4 && (this instanceof LoginActivitySDK || this instanceof PhoneCodeLoginActivitySDK
                || this instanceof ChooseSmallAccountLoginActSDK || this instanceof NoticeActivitySDK)) {
            cancelLoginAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void cancelLoginAndExit() {
        try {
            // Only the auto-login and login pages report a cancellation: the login listener, if
            // set, is told after auto-skip is enabled, and loginInProgress is cleared afterward.
            // The page is finished even if this throws.
            if (!(this instanceof AutoLoginActivitySDK) && !(this instanceof LoginActivitySDK)) {
            } else {
                PlatformManager pm = PlatformManager.getInstance();
                SMLoginListener listener = pm.getLoginListener();
                if (listener != null) {
                    PlatformManager pm2 = PlatformManager.getInstance();
                    pm2.setLoginAutoSkip(true);
                    listener.onLoginCancell("用户取消了登录");
                    PlatformManager pm3 = PlatformManager.getInstance();
                    pm3.loginInProgress = false;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        finishActivity(this);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void ensureCacheDir() {
        // Runs only while the close hint is still active; otherwise the directory already exists
        // or the flag is set.
        if (shouldSkipCloseHint()) {
            return;
        }
        // The external x7SdkSwitchCacheInfo directory is the persistent marker checked by
        // shouldSkipCloseHint. A successful mkdirs also sets the alreadyClickKong preference, and
        // the hint text is cleared whenever the directory was missing. The task removes itself
        // from TaskManager when done.
        TaskManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String cacheDir = basePath + "/x7SdkSwitchCacheInfo/";
                File dir = new File(cacheDir);
                if (!dir.exists()) {
                    if (dir.mkdirs()) {
                        prefs.edit().putBoolean("alreadyClickKong", true).commit();
                    }
                    setCloseHintText("");
                }
                TaskManager.getInstance().remove(this);
            }
        });
    }

    private void showCloseHint() {
        // The flag is loaded first because shouldSkipCloseHint reads the field.
        alreadyClickKong = prefs.getBoolean("alreadyClickKong", false);
        if (shouldSkipCloseHint()) {
            return;
        }

        TaskManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The hint text depends on the orientation at the time the task runs, not when it
                // was posted.
                String hint = getStringByName("x7_closeHint");
                Configuration cfg = getResources().getConfiguration();
                if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hint = getStringByName("x7_closeHintLand");
                }
                setCloseHintText(hint);
                TaskManager.getInstance().remove(this);
            }
        });
    }

    // 已点击过空白处、未登录或缓存目录已存在时，不再处理关闭提示
    private boolean shouldSkipCloseHint() {
        if (alreadyClickKong) {
            return true;
        }
        PlatformManager pm = PlatformManager.getInstance();
        if (!pm.isLoggedIn()) {
            return true;
        }
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String cacheDir = basePath + "/x7SdkSwitchCacheInfo/";
        if (new File(cacheDir).exists()) {
            return true;
        }
        return false;
    }

    private void setCloseHintText(String text) {
        // The null check keeps posted tasks from failing if closeHintView was not found in the
        // layout.
        if (closeHintView != null) {
            closeHintView.setText(text);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the first stop after a resume records the panel's x, since needSlide stays true
        // until onResume consumes it.
        int[] loc = new int[2];
        if (baseLayout != null && !needSlide) {
            baseLayout.getLocationOnScreen(loc);
            leftMargin = loc[0];
            needSlide = true;
        }
        // onActivityFinishing runs only when the stop is part of finishing, not when the page is
        // merely hidden.
        if (isFinishing()) {
            onActivityFinishing();
        }
    }

    protected abstract void onActivityFinishing();

    @Override
    protected void onResume() {
        super.onResume();
        // rootView is hidden in onPause and shown again here; the try logs the error if onCreate
        // never set rootView.
        try {
            rootView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        // Re-derives the shared side from the recorded x: anything below 10 dp counts as left,
        // e.g. x 0 gives "left" and x 900 gives "right".
        if (needSlide) {
            needSlide = false;
            if (leftMargin < SdkContextUtils.dpToPx(10)) {
                UpdateManager.position = "left";
            } else {
                UpdateManager.position = "right";
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            rootView.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this page from AppConfig's list and closes both this page's loading dialog and
        // DialogUtil's dialog.
        AppConfig config = AppConfig.getInstance();
        config.removeActivity((Activity) this);
        dismissLoadingDialog();
        DialogUtil.getInstance().dismissLoading(this);
    }
}
