/*
 * Decides whether the app runs on a physical device by combining three probes: a scan of the CPU
 * description text, a Bluetooth adapter lookup, and a light-sensor check with an emulator
 * fallback. The && chain short-circuits, so the CPU scan runs first, Bluetooth is queried only if
 * that passes, and the sensor check runs only if both pass.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceChecker {

    /**
     * 综合判断
     */
    public boolean isRealDevice(Activity activity) {
        // Any single failing probe makes the result false, and only the Bluetooth probe shows a
        // toast when it fails.
        return checkCpuInfo(activity) && checkBluetooth(activity) && checkSensor(activity);
    }

    /**
     * 检测蓝牙
     */
    private boolean checkBluetooth(Activity context) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the result is false and a toast is shown; an adapter whose name is null
        // or empty also gives false, but without a toast.
        if (mBluetoothAdapter == null) {
            ToastUtils.show(context, "设备不存在蓝牙");
            return false;
        } else return !TextUtils.isEmpty(mBluetoothAdapter.getName());
    }

    /**
     * 检测传感器
     */
    private boolean checkSensor(Activity activity) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // Without a light sensor the answer comes from EmulatorDetectUtil, and if that throws
        // anything the device is accepted as real.
        if (lightSensor == null) {
            try {
                return !EmulatorDetectUtil.isEmulator();
            } catch (Throwable e) {
                LogUtils.e(e.toString());
            }
            return true;
        }
        return lightSensor != null;
    }

    /**
     * 检测cpu指定信息
     */
    private boolean checkCpuInfo(Activity activity) {
        String[] abi = {"/system/bin/cat", "/proc/cpuinfo"};
        ProcessBuilder cpuInfoBuilder = new ProcessBuilder(abi);
        StringBuffer stringBuffer = new StringBuffer();

        InputStreamReader ir = null;
        BufferedReader br = null;
        try {
            Process process = cpuInfoBuilder.start();
            ir = new InputStreamReader(process.getInputStream(), "utf-8");
            br = new BufferedReader(ir);
            String line = "";
            while ((line = br.readLine()) != null) {
                // Lines are joined with no separator, so the keyword test below sees one long
                // string.
                stringBuffer.append(line);
            }
            br.close();
            ir.close();
        } catch (IOException e) {
            LogUtils.e(e.toString());
            return false;
        } finally {
            try {
                br.close();
                ir.close();
            } catch (Exception e1) {
            }
        }
        String stringBuffer1 = stringBuffer.toString();
        String str1 = stringBuffer1.toLowerCase();
        // Matching is by substring on the lowercased text, so "intel" or "amd" anywhere in the
        // output rejects the device; an IOException while reading also rejects it.
        if (str1 != null && (str1.contains("intel") || str1.contains("amd"))) {
            return false;
        } else {
            return true;
        }
    }

}
