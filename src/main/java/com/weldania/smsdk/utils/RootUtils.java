package com.weldania.smsdk.utils;

import java.io.IOException;
import java.io.OutputStream;

public class RootUtils {

    private static Process process = null;

    /**
     * Force-stops the given package through a root shell.
     */
    public static void forceStopApp(String packageName) {
        RootUtils.openShell();
        RootUtils.writeCommand(packageName);
        RootUtils.closeShell();
    }

    private static void openShell() {
        if (process == null) {
            try {
                process = Runtime.getRuntime().exec("su");
            } catch (IOException e) {
                LogUtils.e(e.toString());
            }
        }
    }

    private static void writeCommand(String packageName) {
        if (process == null) {
            return;
        }
        OutputStream outputStream = process.getOutputStream();
        String command = "am force-stop " + packageName + " \n";
        try {
            outputStream.write(command.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            LogUtils.e(e.toString());
        }
    }

    private static void closeShell() {
        if (process != null) {
            try {
                process.getOutputStream().close();
                process.waitFor();
                process.getInputStream().close();
                process.getErrorStream().close();
            } catch (IOException e) {
                LogUtils.e(e.toString());
            } catch (InterruptedException e) {
                LogUtils.e(e.toString());
                Thread.currentThread().interrupt();
            } finally {
                process.destroy();
                process = null;
            }
        }
    }
}
