/*
 * Gives one shared YunXinBaseInfoBean, created empty on the first getInfo call.
 */
package com.weldania.smsdk.manager;

import com.weldania.smsdk.bean.im.YunXinBaseInfoBean;

/**
 * Desc : 保存云信基础信息的单例
 */
public class YunXinInfoHolder {
    public static volatile YunXinBaseInfoBean info;

    /**
     * Uses double-checked locking. The volatile field lets the unlocked check see a fully built
     * bean, and the second check under the lock stops two threads from each creating one. The
     * field is public, so code can also set it directly.
     */
    public static YunXinBaseInfoBean getInfo() {
        if (info == null) {
            synchronized (YunXinInfoHolder.class) {
                if (info == null) {
                    info = new YunXinBaseInfoBean();
                }
            }
        }
        return info;
    }
}
