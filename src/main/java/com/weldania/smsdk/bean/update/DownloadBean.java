/*
 * Serializable record of one download: its state, URL, save path, progress and byte count, plus
 * the app's name, icon, package and version shown with it.
 */
package com.weldania.smsdk.bean.update;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class DownloadBean implements Serializable {

    public int downloadState;              // 下载状态
    public String savePath;
    public String downloadUrl;              // 下载地址
    public double progress;                // 下载进度
    public long currenDownloadLength;      // 已下载字节数
    /**
     * Boxed Double, so size can be null, unlike the primitive progress.
     */
    public Double size;
    public String gamesize;
    public String name;
    public String icon;
    public String guid;
    /**
     * Drawable does not implement Serializable, so this must be null whenever the bean is
     * serialized.
     */
    public Drawable appimg;
    public String package_name;
    public String one_game_info;
    public String downspeed;
    public String game_versionCode;
    public String role;
    public String typename;

}
