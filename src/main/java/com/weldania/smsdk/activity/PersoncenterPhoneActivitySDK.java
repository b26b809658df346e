/*
 * Shows the phone-binding screen: it loads its layout, sets the phone-binding title and registers
 * itself with UIUtilsSDK.addActivity.
 */
package com.weldania.smsdk.activity;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.myview.MyTitle;
import com.weldania.smsdk.utils.UIUtilsSDK;

public class PersoncenterPhoneActivitySDK extends BaseActivitySDK {
	@Override
	public final void initView() {
		setContentView(MResource.getIdByName(getApplication(), "layout",
				"activity_phonenumber_sdk"));
		MyTitle mMyTitle = new MyTitle(this);
		mMyTitle.getCenter_title().setText("手机号绑定");
		UIUtilsSDK.addActivity(this);
	}
}
