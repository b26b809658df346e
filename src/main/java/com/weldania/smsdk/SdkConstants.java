/*
 * Shared SDK constants: service URLs, storage paths, SharedPreferences keys, request codes,
 * resource type names and direction strings. URL and path fields call UrlAndConstanUtils,
 * PlatformManager and Environment when the interface is first initialized. PlatformManager's
 * packageName must therefore be ready before any field here is first read, and the values are then
 * fixed for the process.
 */
package com.weldania.smsdk;

import android.os.Environment;

import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

/**
 * SDK常量定义
 */
public interface SdkConstants {
    // URL配置
    String baseUrl = UrlAndConstanUtils.baseU(false);
    /**
     * Like baseUrl, each URL is read from UrlAndConstanUtils with the argument false.
     */
    String userCenterUrl = UrlAndConstanUtils.userCenU(false);
    String payUrl = UrlAndConstanUtils.pU(false);
    String baseUrlTwo = UrlAndConstanUtils.baseUTwo(false);
    String customerServiceUrl = UrlAndConstanUtils.qiyuUrl(false);

    // 存储路径
    String sdkStorageDir = Environment.getExternalStorageDirectory().getPath() + "/X7SDK";
    /**
     * Each root joins the package name with a different UrlAndConstanUtils suffix; sdkRootPath
     * below is the bare package name.
     */
    String fileRootOne = PlatformManager.getInstance().packageName + UrlAndConstanUtils.x7sdkOBF();
    String fileRootTwo = PlatformManager.getInstance().packageName + UrlAndConstanUtils.x7sdkOBB();
    String fileRootThree = PlatformManager.getInstance().packageName + UrlAndConstanUtils.x7sdkLF();
    String sdkRootPath = PlatformManager.getInstance().packageName;

    // SharedPreferences key
    String jwtKey = "app_jwt_string";
    String noticeSlideKey = "notice_slide";
    String dbPathKey = "path_db";
    String gameIdKey = "game_id";

    String presentUserNameKey = "present_user_name";
    String cityCodeKey = "city_code";
    String countryNameKey = "country_name";
    String areaCodeKey = "area_code";
    String locateAreaKey = "locate_area";
    /**
     * BaseActivitySDK writes the same key as a literal when it stores the device's country code.
     */
    String systemAreaCodeKey = "system_area_code";

    // 请求码
    int requestCodeOne = 22;
    /**
     * requestCodeTwo shares its value 23 with BaseActivitySDK.defaultRequestCode.
     */
    int requestCodeTwo = 23;
    int requestCodeThree = 51;
    int requestCodeFour = 24;
    int requestCodeFive = 25;

    // 悬浮球
    String speedBallShowKey = "is_show_speed_ball";
    String speedBallInitKey = "is_init_speed_ball";

    // 资源类型
    String resIdType = "id";
    String resDrawableType = "drawable";
    String resStyleType = "style";
    String resAnimType = "anim";
    String resStringType = "string";
    String resLayoutType = "layout";

    // 方向
    String directionRight = "right";
    String directionLeft = "left";

    // 通知
    String speedNoticeShowKey = "is_show_speed_notice";
    String speedNoticeKey = "speed_notice";
    String speedNoticeIdKey = "speed_notice_id";

    String logoutImageKey = "logout_image";
    String reGetNotchPatchKey = "is_re_get_notch_patch";
    String saveInterStateKey = "save_inter_state";
    String teamAnnouncementTextKey = "SAVE_teamAnnouncement_text";
}
