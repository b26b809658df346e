/*
 * Controls app start-up in one of two ways, depending on whether the launching intent carries a
 * "from" extra. On the permission path it checks storage and phone-state grants and shows a
 * non-cancellable dialog that requests what is missing. While storage stays denied it keeps
 * offering a retry-or-settings dialog; once permissions are settled it asks UpdateManager to check
 * for updates and closes. On the update path it registers the update receiver, starts
 * UpdateVersionService and shows an optional or forced update dialog, chosen by the update state.
 * Control returns to UpdateManager through checkUpdate or onPermissionGranted.
 */
package com.weldania.smsdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.app.UpdateManager;
import com.weldania.smsdk.bean.update.UpdateBean;
import com.weldania.smsdk.myview.DialogFor2Button;
import com.weldania.smsdk.myview.DialogForOneButton;
import com.weldania.smsdk.myview.UpdateDialog1SDK;
import com.weldania.smsdk.service.UpdateVersionService;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.ApkManager;
import com.weldania.smsdk.utils.DeviceInfoUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.NetworkUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

import java.util.Calendar;

/**
 * Everything the user sees here is one of the dialogs built below, each styled with the
 * X7WhiteDialog resource looked up by name.
 */
public class PermissionActivity extends BaseActivitySDK {

    /**
     * Request code for the storage-only request, made by the permission dialog once the phone
     * prompt has been used and by the retry dialog; matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_STORAGE = 23;
    /**
     * Request code for the combined request; its results come back with phone state at index 0 and
     * storage at index 1, the order of the array passed to requestPermissions.
     */
    private static final int REQUEST_CODE_PHONE_STORAGE = 24;

    /**
     * Built lazily on the first showUpdateDialog call and reused afterwards; also handed to
     * UpdateManager so it refers to the same dialog.
     */
    private UpdateDialog1SDK updateDialog;
    /**
     * Pixel width of the forced-update progress background, captured when the forced download
     * starts.
     */
    private int progressWidth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the presence of "from" is tested, never its value; the prefs field is loaded on
        // this branch because checkPermissions reads it.
        if (getIntent().hasExtra("from")) {
            prefs = SdkContextUtils.getSharedPrefs();
            checkPermissions();
        } else {
            UpdateManager.getInstance().registerUpdateReceiver();
            startUpdateService();
        }
    }

    private void checkPermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        // The stored value is 0 until the user taps the combined-request button, then 1. Once it
        // is 1 the phone-state grant is no longer checked, so only storage decides. Example:
        // storage granted, value 0, phone denied → dialog; storage granted, value 1 →
        // finishActivity whatever the phone state.
        int permissionType = prefs.getInt(UrlAndConstanUtils.rDP(), 0);

        if (storagePermission == PackageManager.PERMISSION_GRANTED) {
            if (permissionType == 0) {
                if (phonePermission == PackageManager.PERMISSION_GRANTED) {
                    finishActivity();
                } else {
                    showPermissionDialog(permissionType);
                }
            } else {
                finishActivity();
            }
        } else {
            showPermissionDialog(permissionType);
        }
    }

    private void showPermissionDialog(int requestType) {
        DialogForOneButton dialog = new DialogForOneButton(this, MResource.getIdByName(this, "style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                // With 0 both permissions are requested and the flag is committed as 1 at once,
                // before any result arrives, so later passes through checkPermissions ask for
                // storage only. Any other value requests storage alone.
                if (requestType == 0) {
                    ActivityCompat.requestPermissions(PermissionActivity.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_PHONE_STORAGE);
                    prefs.edit().putInt(UrlAndConstanUtils.rDP(), 1).commit();
                } else {
                    ActivityCompat.requestPermissions(PermissionActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_STORAGE);
                }
            }
        };
        dialog.setGoneSmallAccountNote();
        String message = getStringByName("x7_permission_tips");
        dialog.setDataForDialog(getStringByName("x7_permission_hint"), message, getStringByName("x7_to_get_permission"));
        // Both cancel flags are off, so the dialog can only be left through its button, which
        // always issues a permission request.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shown after storage is refused. Confirm requests storage again, and a second refusal brings
     * this dialog back through onRequestPermissionsResult; cancel opens the app settings and
     * exits, so the app cannot go on without storage.
     */
    public void applyFullScreen() {
        DialogFor2Button dialog = new DialogFor2Button(this, MResource.getIdByName(this, "style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                ActivityCompat.requestPermissions(PermissionActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_STORAGE);
            }

            @Override
            public void cancelClick() {
                exitOnPermissionDenied();
            }
        };

        dialog.setDataForDialog(getStringByName("x7_permission_hint"),
                getStringByName("x7_get_permission_exception"),
                getStringByName("x7_to_get_permission"),
                getStringByName("x7_manual_lying_on"));
        dialog.getBtnCancel().setBackgroundResource(MResource.getIdByName(this, "drawable", "x7_btn_back_selected_2"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Ends the permission path: UpdateManager is asked to check for an update before this activity
     * closes.
     */
    private void finishActivity() {
        UpdateManager.getInstance().checkUpdate();
        finish();
    }

    // Update dialog methods
    private void startUpdateService() {
        // The APK save location, derived from this app's package name, is written into the shared
        // update info before the service starts and the dialog is shown.
        UpdateManager.getInstance().getUpdateInfo().savePath =
                ApkManager.getInstance().getApkFilePath(getPackageName());
        UpdateManager.getInstance().startServiceCompat(SdkContextUtils.getAppContext(), UpdateVersionService.class);
        showUpdateDialog();
    }

    private void showUpdateDialog() {
        int updateState = UpdateManager.getInstance().getUpdateState();
        UpdateBean info = UpdateManager.getInstance().getUpdateInfo();

        // Missing update info or a negative state skips the dialog and reports through
        // onPermissionGranted. For state 0 or above, even values give the optional dialog and odd
        // values the forced one: 2 → showNormalUpdate, 3 → showMustUpdate.
        if (info != null && updateState >= 0) {
            if (updateDialog == null) {
                updateDialog = new UpdateDialog1SDK(this,
                        MResource.getIdByName(this, "style", "X7WhiteDialog"));
            }

            UpdateManager.getInstance().setUpdateDialog(updateDialog);

            if (updateState % 2 == 0) {
                showNormalUpdate(info);
            } else {
                showMustUpdate(info);
            }
        } else {
            UpdateManager.getInstance().onPermissionGranted();
        }
    }

    /**
     * Forced update: the dialog is shown and made non-cancellable, only the forced OK button gets
     * a listener, and this activity is not finished on this path.
     */
    private void showMustUpdate(UpdateBean info) {
        updateDialog.getTitleTv().setText(getStringByName("x7_have_new_app"));
        updateDialog.getContentTv().setText(info.update_info);

        if (updateDialog != null && !updateDialog.isShowing()) {
            updateDialog.show();
        }

        setupMustUpdateButton(updateDialog);
    }

    protected void setupMustUpdateButton(final UpdateDialog1SDK dialog) {
        dialog.setCancelable(false);

        String statusText = getNetworkStatusText();
        // The button's existing text is kept and the network label is appended in small white type
        // through Html.fromHtml.
        dialog.getMustOkTv().setText(Html.fromHtml(dialog.getMustOkTv().getText()
                .toString() + "<br></br><small><font color='#ffffff'> " + statusText + "</small></font>"));

        dialog.getMustOkTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMustUpdateClick(dialog);
            }
        });
    }

    private void handleMustUpdateClick(final UpdateDialog1SDK dialog) {
        try {
            // If the trimmed button text equals the fixed install label, the downloaded APK is
            // installed. Otherwise a connected device swaps the button row for the progress layout
            // and starts the download, and an offline device only gets a toast. Exceptions are
            // printed and swallowed.
            if ("安装".equals(dialog.getMustOkTv().getText().toString().trim())) {
                ApkManager.getInstance().installApk(getPackageName());
            } else if (NetworkUtils.isConnected()) {
                dialog.getMustOkTv().setVisibility(View.GONE);
                dialog.getMustClearAndCancel_ll().setVisibility(View.GONE);
                dialog.getMustUpdateRL().setVisibility(View.VISIBLE);

                // The measured pixel width of the progress background is passed to UpdateManager
                // as the progress maximum.
                progressWidth = dialog.getMustProgressBgV().getMeasuredWidth();
                UpdateManager.getInstance().setProgressMax(progressWidth);
                startUpdateDownload();
            } else {
                ToastUtils.show(this, "无网络,请打开网络连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connectivity is checked first; only a connected device is then told apart as Wi-Fi or mobile
     * data. Each label starts with two spaces so it sits apart from the button text.
     */
    private String getNetworkStatusText() {
        String statusText = "";
        if (NetworkUtils.isConnected()) {
            statusText = NetworkUtils.isWifi() ? "  (当前是wifi状态)" : "  (当前是流量状态)";
        } else {
            statusText = "  (当前无网络)";
        }
        return statusText;
    }

    /**
     * The optional dialog is shown at most once per day-of-month value. The stored "updata_date"
     * is compared only with today's day of month, so a stored 5 suppresses it on the 5th of any
     * month. When suppressed, the activity finishes and onPermissionGranted is called; the button
     * listeners below are attached on every path.
     */
    private void showNormalUpdate(UpdateBean info) {
        updateDialog.getMustUpdateRL().setVisibility(View.GONE);
        updateDialog.getMustOkTv().setVisibility(View.GONE);
        updateDialog.getMustClearAndCancel_ll().setVisibility(View.GONE);
        updateDialog.getNormalUpdateLL().setVisibility(View.VISIBLE);

        String statusText = getNetworkStatusText();
        updateDialog.getNormalOKTv().setText(Html.fromHtml(updateDialog.getNormalOKTv().getText().toString() +
                "<b><small><font color='#ffffff'> " + statusText + "</b></small></font>"));

        updateDialog.getTitleTv().setText(getStringByName("x7_have_new_app"));
        updateDialog.getContentTv().setText(info.update_info);

        Calendar calendar = Calendar.getInstance();

        if (updateDialog != null) {
            SharedPreferences prefs = SdkContextUtils.getSharedPrefs();
            int mDay = prefs.getInt("updata_date", -1);
            // -1 is the default when nothing has been stored yet, so the first run always shows
            // the dialog and records today's day.
            if (mDay == -1) {
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                updateDialog.show();
                prefs.edit().putInt("updata_date", day).commit();
            } else {
                int today = calendar.get(Calendar.DAY_OF_MONTH);
                if (mDay != today) {
                    updateDialog.show();
                    prefs.edit().putInt("updata_date", today).commit();
                } else {
                    finish();
                    UpdateManager.getInstance().onPermissionGranted();
                }
            }
        } else {
            finish();
            UpdateManager.getInstance().onPermissionGranted();
        }

        setupNormalUpdateButtons(updateDialog);
    }

    /**
     * Both buttons close the dialog, finish the activity and report onPermissionGranted. Only OK
     * then broadcasts the download request and posts a download notification starting at "0".
     */
    protected void setupNormalUpdateButtons(final UpdateDialog1SDK dialog) {
        dialog.getNormalOKTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
                finish();
                UpdateManager.getInstance().onPermissionGranted();
                startUpdateDownload();
                UpdateManager.getInstance().showDownloadNotification("0");
            }
        });

        dialog.getNormalCancelTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
                finish();
                UpdateManager.getInstance().onPermissionGranted();
            }
        });
    }

    private void dismissDialog(UpdateDialog1SDK dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sends a broadcast through the application context, with an action built from this package
     * name. Both the forced and the optional update buttons start the download this way.
     */
    public void startUpdateDownload() {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".toDownUpdate");
        SdkContextUtils.getAppContext().sendBroadcast(intent);
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For the combined request an empty result array, which the platform delivers when the
        // request is interrupted, counts as a phone grant and leads to finishActivity. When phone
        // state is granted, the device id is saved before customer info is fetched. When storage
        // at index 1 is denied, the retry dialog appears.
        if (requestCode == REQUEST_CODE_PHONE_STORAGE) {
            if (grantResults.length <= 0 || PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                saveDeviceId();
                PlatformManager.getInstance().fetchCustomerInfo(this);
            }

            if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED != grantResults[1]) {
                applyFullScreen();
            } else {
                finishActivity();
            }
        } else if (requestCode == REQUEST_CODE_STORAGE) {
            // Denying storage brings the retry dialog back, so this branch and applyFullScreen
            // repeat until storage is granted or the user picks settings. An empty result finishes
            // instead.
            if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED != grantResults[0]) {
                applyFullScreen();
            } else {
                finishActivity();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The grant is checked again here because getDeviceId requires READ_PHONE_STATE; without it
     * the user agent is built from an empty string. Failures are only logged.
     */
    private void saveDeviceId() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                DeviceInfoUtils.getInstance().buildUserAgent("");
                return;
            }
            String deviceId = telephonyManager.getDeviceId();
            DeviceInfoUtils.getInstance().buildUserAgent(deviceId);
        } catch (Exception e) {
            LogUtils.error(LogUtils.getStackTrace(e));
        }
    }

    /**
     * Opens this app's system settings page first, then exits the app through UpdateManager.
     */
    private void exitOnPermissionDenied() {
        ActivityLauncher.getInstance().openAppSettings(this);
        UpdateManager.getInstance().exitApp();
    }

}
