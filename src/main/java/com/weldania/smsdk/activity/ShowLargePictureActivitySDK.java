/*
 * Shows the current user's avatar, taken from UserInfoHolder, full screen on an ImageView
 * background. Tapping the picture or the area around it closes the screen with a fade, and so does
 * the back button.
 */
package com.weldania.smsdk.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ImageLoader2;

public class ShowLargePictureActivitySDK extends X7BaseAct2SDK {

    private ImageView pictureView;
    private RelativeLayout outsideLayout;

    @Override
    public String getLayoutName() {
        return "x7_activity_large_picture";
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        pictureView = (ImageView) findViewByName("iv_large_picture");
        outsideLayout = (RelativeLayout) findViewByName("rl_outside");

        // UserInfoHolder.userInfo and its member_data must already be set before this screen
        // opens.
        ImageLoader2.getInstance().setBackgroundImage(pictureView, UserInfoHolder.userInfo.member_data.avatar);
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        pictureView.setOnClickListener(this);
        outsideLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == pictureView) {
            closeWithFade();
        } else if (outsideLayout == view) {
            closeWithFade();
        }
    }

    @Override
    protected void onActivityFinishing() {

    }

    private void closeWithFade() {
        finish();
        // Called right after finish, so the fade animation applies to this screen's exit.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
