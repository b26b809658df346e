/*
 * Shows a guide panel asking the user to grant the floating-window permission, and sends them to a
 * settings screen chosen by the device brand. createView inflates the root view and initViews
 * wires it up. Tapping the panel counts a jump in shared preferences and calls
 * jumpToPermissionSettings, while the dismiss label counts a dismissal. isOverlayPermissionGranted
 * runs in initViews and again in onResume, so the whole view hides once the permission is held and
 * shows again if it is lost. jumpToPermissionSettings fills the brand and FINGERPRINT fields
 * before dispatching, and openVivoPermission reads FINGERPRINT, so the handlers rely on that
 * order.
 */
package com.weldania.smsdk.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

import java.lang.reflect.Method;

public class MXuanOpenFragment extends BaseFragmentSDK {
    // 引导说明
    private RelativeLayout dialog_layout;
    // 关闭
    private ImageView iv_close;

    private TextView tv_xi_understanding;
    /**
     * Root of the inflated layout. It is assigned in createView and must exist before initViews or
     * onResume touch it.
     */
    private View rootView2;

    /**
     * Normalized copies of Build.BRAND and Build.FINGERPRINT (spaces removed, upper-cased),
     * refreshed on each jumpToPermissionSettings call.
     */
    private String brand;
    private String FINGERPRINT;

    @Override
    public void initViews() {
	    iv_close = (ImageView) rootView2.findViewById(MResource.getIdByName(hostActivity, "id", "login_iv_quanxian"));
        tv_xi_understanding = (TextView) rootView2.findViewById(MResource.getIdByName(hostActivity, "id", "login_tv_quanxian_del"));
        dialog_layout = (RelativeLayout) rootView2.findViewById(MResource.getIdByName(hostActivity, "id",
                "login_tv_quanxian_rl"));

        dialog_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPermissionPageAndCount();
            }
        });
        tv_xi_understanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTip();
            }
        });

        // Hides the entire root, not just the guide panel, when the permission is already present.
        if (isOverlayPermissionGranted()) {
            rootView2.setVisibility(View.GONE);
        }
    }

    @Override
	public View createView() {
        rootView2 = View.inflate(hostActivity, MResource.getIdByName(hostActivity.getApplicationContext(), "layout", "x7_frag_openxuan"), null);
        return rootView2;
    }

    protected void dismissTip() {
        dialog_layout.setVisibility(View.GONE);
        // Reads the dismissal counter (0 when absent), adds one and writes it synchronously with
        // commit, so a stored 2 becomes 3.
        int x = sharedPrefs.getInt(UrlAndConstanUtils.getDismissCountKey(), 0);
        x++;
        sharedPrefs.edit().putInt(UrlAndConstanUtils.getDismissCountKey(), x).commit();
    }

    /**
     * 打开权限设置页，并统计次数
     */
    protected void openPermissionPageAndCount() {
        try {
            dialog_layout.setVisibility(View.GONE);
            // The jump counter is stored before the navigation starts, so it counts attempts even
            // when opening settings later fails.
            int x = sharedPrefs.getInt(UrlAndConstanUtils.getJumpCountKey(), 0);
            x++;
            sharedPrefs.edit().putInt(UrlAndConstanUtils.getJumpCountKey(), x).commit();
            // Exceptions from the navigation are logged here and not passed to the click handler.
            jumpToPermissionSettings(hostActivity);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }

    /**
     * 跳转到权限设置页面
     */
    public void jumpToPermissionSettings(Activity activity) {
        brand = Build.BRAND;
        String model = Build.MODEL;
        FINGERPRINT = Build.FINGERPRINT + "";
        try {
            // Dispatches on the brand unless StrUtilsSDK reports it empty; otherwise it falls back
            // to the fingerprint.
            if (!StrUtilsSDK.isExitEmptyParameter(brand)) {
                if (brand.contains(" ")) {
                    brand = brand.replace(" ", "");
                }
                // Normalization makes matching ignore spaces and case, so a brand " Foo Bar"
                // becomes "FOOBAR" before the prefix checks.
                brand = brand.toUpperCase();

                // Prefixes are tested top to bottom and the first match wins. Any value beginning
                // with "LE" therefore takes the openMeizuPermission route.
                if (brand.startsWith("HUAWEI") || brand.startsWith("HONOR")) {
                    openHuaweiPermission(activity);
                } else if (brand.startsWith("XIAOMI")) {
                    openXiaomiPermission(activity);
                } else if (brand.startsWith("OPPO")) {
                    openColorOsPermission(activity);
                } else if (brand.startsWith("VIVO")) {
                    openVivoPermission(activity);
                } else if (brand.startsWith("NUBIA")) {
                    openNubiaPermission(activity);
                } else if (brand.startsWith("LE") || brand.startsWith("MEIZU")) {
                    openMeizuPermission(activity);
                } else if (brand.startsWith("SAMSUNG") || brand.startsWith("GIONEE") || brand.startsWith("DOOV") || brand.startsWith("ONEPLUS")) {
                    openDefaultPermission(activity);
                } else {
                    openDefaultPermission(activity);
                }
            } else {
                // With no brand, the fingerprint gets the same normalization and the same prefix
                // table.
                if (!StrUtilsSDK.isExitEmptyParameter(FINGERPRINT)) {
                    if (FINGERPRINT.contains(" ")) {
                        FINGERPRINT = FINGERPRINT.replace(" ", "");
                    }
                    FINGERPRINT = FINGERPRINT.toUpperCase();
                    if (FINGERPRINT.startsWith("HUAWEI") || FINGERPRINT.startsWith("HONOR")) {
                        openHuaweiPermission(activity);
                    } else if (FINGERPRINT.startsWith("XIAOMI")) {
                        openXiaomiPermission(activity);
                    } else if (FINGERPRINT.startsWith("OPPO")) {
                        openColorOsPermission(activity);
                    } else if (FINGERPRINT.startsWith("VIVO")) {
                        openVivoPermission(activity);
                    } else if (FINGERPRINT.startsWith("NUBIA")) {
                        openNubiaPermission(activity);
                    } else if (FINGERPRINT.startsWith("LE") || FINGERPRINT.startsWith("MEIZU")) {
                        openMeizuPermission(activity);
                    } else if (FINGERPRINT.startsWith("SAMSUNG") || FINGERPRINT.startsWith("GIONEE") || FINGERPRINT.startsWith("DOOV") || FINGERPRINT.startsWith("ONEPLUS")) {
                        openDefaultPermission(activity);
                    } else {
                        openDefaultPermission(activity);
                    }
                } else {
                    // Used when neither brand nor fingerprint is available.
                    openDefaultPermission(activity);
                }
            }

        } catch (Exception e) {
            // Catches exceptions that escape a handler, then shows a path hint and opens this
            // app's details screen.
            LogUtils.logError(e.toString());
            ToastUtils.show(activity, "应用/权限管理->开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG);
            openAppDetailSettings(activity);
        }
    }
    //其他机器跳转
    private void openDefaultPermission(Activity activity) {
        try {
            // openAppDetailSettings catches its own failures. The fallback below is reached only
            // when building or showing the toast throws, for example inside getAppName.
            Toast.makeText(activity, "请开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            openAppDetailSettings(activity);
        } catch (Exception e) {
            Toast.makeText(activity, "应用/权限管理->请开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            openSystemSettings(activity);
        }

    }
    //魅族跳转
    private void openMeizuPermission(Activity activity) {
        try {
            // Same flow as openDefaultPermission; only the fallback hint text differs.
            Toast.makeText(activity, "请开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            openAppDetailSettings(activity);
        } catch (Exception e) {
            Toast.makeText(activity, "应用管理->请开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            openSystemSettings(activity);
        }

    }
    //努比亚跳转
    private void openNubiaPermission(Activity activity) {
        try {
            // Same flow as openDefaultPermission, with a different fallback hint.
            Toast.makeText(activity, "请开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            openAppDetailSettings(activity);
        } catch (Exception e) {
            Toast.makeText(activity, "权限管理->开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            openSystemSettings(activity);
        }

    }
    //vivo跳转
    private void openVivoPermission(Activity activity) {
        try {
            // Looks for a model marker inside FINGERPRINT as set by jumpToPermissionSettings.
            // Matching devices get a hint and the general settings screen instead of the vendor
            // app.
            if (FINGERPRINT.contains("XPLAY6")) {
                Toast.makeText(activity, "更多设置->权限管理->请开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
                openSystemSettings(activity);
            } else {
                Toast.makeText(activity, "软件管理->悬浮窗管理->开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
                // getLaunchIntentForPackage returns null when the package has no launch activity.
                // Any failure to start it lands in the catch, which opens general settings.
                Intent appIntent = activity.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                activity.startActivity(appIntent);
            }
        } catch (Exception e) {
            Toast.makeText(activity, "请开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            openSystemSettings(activity);
        }

    }
    //OPPO跳转
    private void openColorOsPermission(Activity activity) {
        try {
            Toast.makeText(activity, "权限隐私->悬浮窗管理->开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            // Launches the vendor security app by package name. As with the other branch, a failed
            // start falls through to general settings.
            Intent appIntent = activity.getPackageManager().getLaunchIntentForPackage("com.coloros.safecenter");
            activity.startActivity(appIntent);
        } catch (Exception e) {
            Toast.makeText(activity, "请开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            openSystemSettings(activity);
        }

    }
    //小米跳转
    private void openXiaomiPermission(Activity activity) {
        try {
            // Uses ToastUtils instead of Toast. Exceptions are swallowed without a fallback
            // screen.
            ToastUtils.show(activity, "权限管理->请开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG);
            openAppDetailSettings(activity);
        } catch (Exception e) {
        }
    }
    //华为跳转
    private void openHuaweiPermission(Activity activity) {
        try {
            Toast.makeText(activity, "权限->开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            // NEW_TASK is set on the explicit intent. If the component is absent, startActivity
            // throws ActivityNotFoundException and the catch opens general settings.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Explicit component inside the vendor's system-manager package.
            ComponentName cn = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.BaseActivity");
            intent.setComponent(cn);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "权限管理->开启【" + getAppName(activity) + "】的悬浮窗权限", Toast.LENGTH_LONG).show();
            openSystemSettings(activity);
        }

    }

    // 跳转到本应用的系统详情页面
    private void openAppDetailSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI makes the details screen open for this app specifically. Failures
            // are only logged.
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }

    }
    // 跳转到系统设置页面
    private void openSystemSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the top-level system settings screen. Failures are only logged.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
    }
    /**
     * 用于获取应用程序名称
     */
    public String getAppName(Activity activity) {
        // Resolves this app's ApplicationInfo through the application's package manager and
        // returns its label cast to String. Every guidance toast uses this label.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = activity.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }
    /**
     * 判断是否已有悬浮窗权限
     */
    @SuppressLint("NewApi")
    private boolean isOverlayPermissionGranted() {
        try {
            AppOpsManager manager = (AppOpsManager) hostActivity.getSystemService(Context.APP_OPS_SERVICE);
            // Reflects the checkOp(int, int, String) method of AppOpsManager. It passes the
            // calling uid from Binder and the host package name.
            Method dispatchMethod = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});

            // 24 为悬浮窗对应的 op
            int mode = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), hostActivity.getPackageName());

            // Only MODE_ALLOWED counts as granted; every other mode returns false.
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            LogUtils.logError(e.toString());
            // Used when the reflective call fails: it checks SYSTEM_ALERT_WINDOW through
            // ContextCompat instead.
            int result = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.SYSTEM_ALERT_WINDOW);
            hostActivity.getPackageManager();
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Re-checks on every resume, so coming back from a settings screen updates the view's
		// visibility.
		if (isOverlayPermissionGranted()) {
            rootView2.setVisibility(View.GONE);
        }else{
            rootView2.setVisibility(View.VISIBLE);
        }
	}
}
