package com.weldania.smsdk.abstrat;

/** SDK 登出回调 */
public interface SMLoginOutListener {

    /** 登出成功 */
    void loginOutSuccess();

    /** 登出失败 */
    void loginOutFail(String msg);

    /** 取消登出 */
    void loginOutCancel();

}
