package com.weldania.smsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.weldania.smsdk.app.PlatformManager;

public class DeviceInfoUtils {

    private static DeviceInfoUtils instance;
    protected boolean useAltVersion = false;

    public synchronized static DeviceInfoUtils getInstance() {
        if (instance == null) {
            instance = new DeviceInfoUtils();
        }
        return instance;
    }

    /**
     * Builds the SDK user agent; the device id argument is not part of it.
     */
    public String buildUserAgent(String deviceId) {
        String platform = "Android";
        String androidVersion = Build.VERSION.RELEASE;
        String brand = Build.MANUFACTURER + "_" + Build.MODEL;
        String deviceIdStore = getStoredId();
        String thirdPath = getDeviceHash();
        String deviceType = getScreenType(PlatformManager.getInstance().getAppContext());

        if (PlatformManager.getInstance().saveInterState) {
            return "HWSDK/" + (useAltVersion ? SdkContextUtils.getVersionForRegion() : SdkContextUtils.getLatestVersion()) + "/" + platform + "/" + androidVersion + "/" + deviceType + "/" + brand + "/" + thirdPath + "/" + deviceIdStore;
        }
        return "SMSDK/" + (useAltVersion ? SdkContextUtils.getVersionForRegion() : SdkContextUtils.getLatestVersion()) + "/" + platform + "/" + androidVersion + "/" + deviceType + "/" + brand + "/" + thirdPath + "/" + deviceIdStore;

    }

    public String getDeviceId2() {
        try {
            if (ContextCompat.checkSelfPermission(PlatformManager.getInstance().getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String deviceId = "";
                return DeviceInfoUtils.getInstance().buildUserAgent(deviceId);
            }
            String deviceId = ((TelephonyManager) PlatformManager.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return DeviceInfoUtils.getInstance().buildUserAgent(deviceId);
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
            Toast.makeText(PlatformManager.getInstance().getAppContext(), "getPInfo异常：" + e.toString(), Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    public String getBuildInfo() {
        String fingerPrint = "x7" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        return fingerPrint;
    }

    public String getDeviceHash() {
        String fingerPrint = getBuildInfo();
        String serial = Build.SERIAL + "";
        return Md5Utils.md5(fingerPrint + serial);
    }

    public String getScreenType(Context context) {
        boolean is7 = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        String dType = "phone";
        if (is7) {
            dType = "pad";
        }
        return dType;
    }

    private synchronized static String getStoredId() {
        synchronized (DeviceIdStore.class) {
            return DeviceIdStore.getInstance().getDeviceId();
        }
    }
}
