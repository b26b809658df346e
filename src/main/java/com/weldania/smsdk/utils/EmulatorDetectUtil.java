package com.weldania.smsdk.utils;

public class EmulatorDetectUtil {
    public static native boolean detect();

    /**
     * 检查是否是模拟器
     *
     * @return true 表示模拟器
     */
    public static boolean isEmulator() {
        return detect();
    }

    // 空实现
    public void noOp() {
    }

    static {
        // Loaded when the class is first used, so calling detect needs this library present.
        System.loadLibrary("emulator_check");
    }
}
