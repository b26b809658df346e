/*
 * Fixed build constants: application id, flavor, build type, version, environment and variant
 * flags. As static final literals they are compile-time constants and are inlined wherever they
 * are read.
 */
package com.weldania.smsdk;

/**
 * 构建配置
 */
public final class BuildInfo {

    public static final String applicationId = "com.weldania.smsdk";
    public static final String flavor = "devSdk1";
    public static final String buildType = "release";
    public static final int versionCode = -1;
    public static final String versionName = "5.2.2";
    public static final boolean debug = false;
    public static final String environment = "dev";
    public static final boolean isDevelopment = false;
    public static final String sdkVariant = "sdk1";
    public static final String buildHash = "0b9ce7b64b02fb17cc948c0b9a6eb462";
}
