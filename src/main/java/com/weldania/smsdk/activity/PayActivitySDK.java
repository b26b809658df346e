/*
 * Wallet screen that hosts one purse fragment in the rl_purse container and offers a link to
 * purchase history, or to an official website page for style 2. When PlatformManager's
 * saveInterState is set, showPurse switches between PurseFragment (styles 0, 1 and 3) and
 * PurseMyCardFragment (style 2) and records whether the MyCard title mode is active. Otherwise a
 * single PurseFragment1 is committed. Activity results are forwarded to whichever purse fragment
 * exists, and result code 23 first switches to style 3. Permission request 51 copies and installs
 * a bundled APK once write permission is granted.
 */
package com.weldania.smsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.fragment.PurseBalanceFragment;
import com.weldania.smsdk.fragment.PurseFragment;
import com.weldania.smsdk.fragment.PurseFragment1;
import com.weldania.smsdk.fragment.PurseMyCardFragment;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.AssetHelper;

public class PayActivitySDK extends X7BaseAct2SDK {

    private FragmentManager fragmentManager;
    /**
     * Reassigned at the start of every showPurse call, because a transaction that has already been
     * committed cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;
    private PurseFragment purseFragment;
    private PurseBalanceFragment balanceFragment;
    private PurseMyCardFragment myCardFragment;
    private TextView backButton;
    private TextView titleView;
    private TextView addAccountView;
    private int purseContainerId;
    /**
     * True while style 1 or 3 is showing; refreshToPurse reads it to decide whether to return to
     * style 0.
     */
    private boolean mycardTitleShown = false;
    /**
     * Starts from the "style" intent extra, and showPurse overwrites it with every style it shows.
     */
    private int purseStyle;
    private PurseFragment1 purseFragment1;

    @Override
    public String getLayoutName() {
        return "x7_pay_purse";
    }


    @Override
    public void initViews() {
        super.initViews();
        backButton = (TextView) findViewByName("x7title_back");
        titleView = (TextView) findViewByName("x7title_center");
        addAccountView = (TextView) findViewByName("tv_add_account");
        titleView.setText(getStringByName("x7_purse"));
        addAccountView.setText(getStringByName("x7_view_purse_history"));
        addAccountView.setVisibility(View.VISIBLE);
        // The container id is looked up by name, like the other views, and each fragment replace
        // below targets it.
        purseContainerId = MResource.getIdByName(this, "id", "rl_purse");
        // Reads the "style" extra (default 0) into purseStyle; it must run before showPurse
        // uses that value.
        readPurseStyle();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // With saveInterState set, the wallet fragments are chosen by style through showPurse,
        // which starts its own transaction. Otherwise only PurseFragment1 is shown, using the
        // transaction opened above.
        if (PlatformManager.getInstance().saveInterState) {
            balanceFragment = new PurseBalanceFragment();
            purseFragment = new PurseFragment();
            showPurse(purseStyle);
        } else {
            purseFragment1 = new PurseFragment1();
            fragmentTransaction.replace(purseContainerId, purseFragment1);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void initData() {

    }

    private void readPurseStyle() {
        Intent intent = getIntent();
        // A missing extra gives 0, the plain purse view.
        purseStyle = intent.getIntExtra("style", 0);
    }


    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        addAccountView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == addAccountView) {
            openHistoryOrFeeExplanation();
        } else if (v == backButton) {
            finishActivity(this);
        }
    }

    @Override
    protected void onPause() {
        dismissLoadingDialog();
        super.onPause();
    }

    @Override
    protected void onActivityFinishing() {

    }

    private void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Style 2 opens the official website with "channel" and request code 0; every other style
     * opens purchase history.
     */
    public void openHistoryOrFeeExplanation() {
        if (purseStyle != 2)
            ActivityLauncher.getInstance().startPurchaseHistory(this);
        else
            ActivityLauncher.getInstance().startOfficialWebsiteForResult(PayActivitySDK.this, "channel", "", 0);
    }


    /**
     * Acts only when a style 1 or 3 view is showing. It relies on purseFragment, which exists only
     * when saveInterState is set.
     */
    public void refreshToPurse() {
        if (mycardTitleShown) {
            showPurse(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 23 switches to the MyCard-titled purse, and the result is still forwarded
        // below.
        if (resultCode == 23) {
            showPurse(3);
        }
        // purseFragment is created only when saveInterState is set, and purseFragment1 only when
        // it is not, so exactly one branch can apply.
        if (purseFragment != null) {
            purseFragment.onActivityResult(requestCode, resultCode, data);
        } else if (purseFragment1 != null) {
            // PurseFragment1's UnionPay recharge returns here.
            PlatformManager.getInstance().handleUnionPayResult(data);
        }
    }

    /**
     * Opens a new transaction on every call and stores the style before replacing the container.
     * Styles 0, 1 and 3 all reuse the same purseFragment instance. Style 1 keeps the current
     * title, style 3 sets it with setTitle, and style 2 writes it straight into titleView. A value
     * outside 0 to 3, such as 5, commits an empty transaction.
     */
    public void showPurse(int purseStyle) {
        fragmentTransaction = fragmentManager.beginTransaction();
        this.purseStyle = purseStyle;
        if (purseStyle == 0) {
            mycardTitleShown = false;
            // The "purse" tag is attached only the first time, so the fragment can later be found
            // by that tag.
            if (fragmentTransaction != null && fragmentManager.findFragmentByTag("purse") != null) {
                fragmentTransaction.replace(purseContainerId, purseFragment);
            } else
                fragmentTransaction.replace(purseContainerId, purseFragment, "purse");
        } else if (purseStyle == 1 || purseStyle == 3) {
            mycardTitleShown = true;
            if (purseStyle != 1) {
                setTitle(getStringByName("x7_mycard_title"));
            }
            if (fragmentTransaction != null && fragmentManager.findFragmentByTag("purse") != null) {
                fragmentTransaction.replace(purseContainerId, purseFragment);
            } else
                fragmentTransaction.replace(purseContainerId, purseFragment, "purse");
        } else if (purseStyle == 2) {
            titleView.setText(getStringByName("x7_mycard_title"));
            // If the activity was recreated, myCardFragment may be null while FragmentManager
            // still holds the tagged fragment, so the field is recovered by the "cardFrag" tag
            // instead of creating a second instance.
            if (fragmentTransaction != null && fragmentManager.findFragmentByTag("cardFrag") != null) {
                if (myCardFragment == null)
                    myCardFragment = (PurseMyCardFragment) fragmentManager.findFragmentByTag("cardFrag");
                fragmentTransaction.replace(purseContainerId, myCardFragment);
            } else {
                if (myCardFragment == null)
                    myCardFragment = new PurseMyCardFragment();
                fragmentTransaction.replace(purseContainerId, myCardFragment, "cardFrag");
            }
        }
        // Like any commit, this throws if it runs after the activity state has been saved.
        fragmentTransaction.commit();
    }


    @Override
    public void cancelLoginAndExit() {
        super.cancelLoginAndExit();
        // When the card fragment exists and is not hidden, leaving through cancel reports a
        // payment success to PlatformManager.
        if (myCardFragment != null && !myCardFragment.isHidden()) {
            PlatformManager.getInstance().onPaySuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; an empty array, as when the request is
        // interrupted, counts as denied.
        if (requestCode == 51) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意使用write
                AssetHelper.getInstance().copyAndInstallApk(this, "X7XJoffi.apk", "X7XJoffi.apk");
            } else {
                //用户不同意
                Toast.makeText(this, getStringByName("x7_wx_write_permission"), Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
