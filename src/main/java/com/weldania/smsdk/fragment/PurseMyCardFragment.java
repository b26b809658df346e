/*
 * Shows an information page whose button closes the host activity and then reports a successful
 * payment to PlatformManager. The success report is made only from that button click, after finish
 * has been called.
 */
package com.weldania.smsdk.fragment;

import android.view.View;
import android.widget.Button;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;

public class PurseMyCardFragment extends BaseFragmentSDK implements View.OnClickListener {

    private Button knowButton;

    @Override
    public void initViews() {
        this.knowButton = (Button) this.findViewByName("btn_know_for_pay");
        this.knowButton.setOnClickListener(this);
    }

    @Override
    public View createView() {
        return View.inflate(this.hostActivity, MResource.getIdByName(this.hostActivity, "layout", "x7_pay_for_mycard"), null);
    }

    public void onClick(View view) {
        if (view == knowButton) {
            hostActivity.finish();
            PlatformManager.getInstance().onPaySuccess();
        }
    }
}
