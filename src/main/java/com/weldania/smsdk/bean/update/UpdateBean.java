/*
 * Serializable description of an app update: version, download URL, notes, whether it is forced,
 * and the download's total size, state and progress.
 */
package com.weldania.smsdk.bean.update;

import java.io.Serializable;

public class UpdateBean implements Serializable {
    public String version_no;// 版本号
    public String version_code;
    public String update_url;// 路径
    public String update_type;
    public String update_info;// 描述
    public String update_time;
    public String savePath;
    public String is_sure;//是否强制更新
    public String appkey;
    public long totalSize;        //文件总大小
    public int downState;         //下载状态
    /**
     * An int, unlike the double progress in DownloadBean.
     */
    public int downProcess;
}
