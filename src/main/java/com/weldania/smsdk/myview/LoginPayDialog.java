/*
 * Purchase prompt that sends the player to an installed market app for the game set through
 * setGameInfo. Tapping the buy button probes a fixed list of market package names and launches the
 * first installed one. The game's details travel in an intent extra, and the dialog then closes.
 * If none is installed, the same dialog reopens with a no-app layout whose button opens the
 * official website activity instead.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.weldania.smsdk.activity.OfficialWebsiteActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.PayGameInfoBean;
import com.weldania.smsdk.utils.ApkInstaller;
import com.weldania.smsdk.utils.LogUtils;

public class LoginPayDialog extends BaseShowAndDissMisDialog implements View.OnClickListener {
    private Button btnBuyGame;
    /**
     * Looked up only after buyGame swaps in the no-app layout; until then it is null and never
     * matches in onClick.
     */
    private Button btnGoApp;
    /**
     * Host activity, cast in initView; a non-Activity context throws ClassCastException there.
     */
    private Activity context;
    /**
     * Must be set through setGameInfo before a buy tap, otherwise jumpToX7market returns without
     * launching anything.
     */
    private PayGameInfoBean infoBean;

    public LoginPayDialog(@NonNull Context context) {
        this(context, 0);
    }

    public LoginPayDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        this.context = (Activity) context;
        setContentView(MResource.getIdByName(context, "layout", "x7_dialog_buy_game"));
        btnBuyGame = (Button) findViewById(MResource.getIdByName(context, "id", "btn_buy_game"));
        btnBuyGame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnBuyGame) {
            buyGame();
        }
        if (v == btnGoApp) {
            goToMarket();
        }
    }

    private void buyGame() {
        boolean b = false;
        // Probes com.weldania.x7market at i=0, then com.weldania.x7marketcp1 to cp20. The first installed
        // one wins. com.weldania.x7center is checked only after all 21 miss.
        for (int i = 0; i <= 20; i++) {
            String uri = "";
            if (i == 0) {
                uri =  "com.weldania.x7market";
            } else {
                uri =  "com.weldania.x7marketcp" + i;
            }
            b = ApkInstaller.isPackageInstalled(uri);
            if (b) {
                // The index is passed negated and rebuilt there, e.g. i=3 gives -3, then "3", then
                // com.weldania.x7marketcp3. -1000 selects x7center.
                jumpToX7market(-i);
                LogUtils.debug("dakai :" + i);
                break;
            } else if (i == 20) {
                b = ApkInstaller.isPackageInstalled("com.weldania.x7center");
                if (b) {
                    jumpToX7market(-1000);
                }
            }
        }
        // Dismiss runs in both outcomes. b stays true once a package is found, even when infoBean
        // was null and nothing launched, so the no-app view is skipped then.
        dismiss();
        if (!b) {
            // The dialog is reused: its content is replaced and it is shown again, now wired to
            // goToMarket.
            setContentView(MResource.getIdByName(context, "layout", "x7_dialog_no_app"));
            btnGoApp = (Button) findViewById(MResource.getIdByName(context, "id", "btn_no_app"));
            btnGoApp.setOnClickListener(this);
            show();
        }
    }

    private void jumpToX7market(int m) {
        if (infoBean == null) {
            return;
        }
        Intent intent;
        intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addCategory("android.intent.category.BROWSABLE");
        String packageName = "";
        // m is 0 for the first candidate, -1000 for the center package, or the negated suffix
        // index, matching the values buyGame passes.
        if (m == 0) {
            packageName = "com.weldania.x7market";
        } else if (m == -1000) {
            packageName = "com.weldania.x7center";
        } else {
            packageName = m + "";
            if (packageName.contains("-")) {
                packageName = packageName.replace("-", "");
            }
            packageName = "com.weldania.x7marketcp" + packageName;
        }
        // The target activity class is the same for every candidate; only the package changes.
        intent.setComponent(new ComponentName(packageName, "com.weldania.x7market.activity.MainActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        StringBuffer sBuffer = new StringBuffer();
        // The extra is a '#'-separated string: two fixed markers, then the getGid,
        // getPackage_name, getGamesize, getAtlas_direction_type and getPublicity_video values,
        // then getArder_tag as Gson JSON. String concatenation turns a null getter into the text
        // null.
        sBuffer.append("x7sdk_RelaxaGameDetailAct").append("#x7_game_sdk").append("#" + infoBean.getGid()).append("#" + infoBean.getPackage_name())
                .append("#" + infoBean.getGamesize())
                .append("#" + infoBean.getAtlas_direction_type())
                .append("#" + infoBean.getPublicity_video())
                .append("#" + new Gson().toJson(infoBean.getArder_tag()));
        intent.putExtra("x7sdkJumpDatas", sBuffer.toString());
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        context.startActivity(intent);
    }


    protected void goToMarket() {
        Intent intent = new Intent(context, OfficialWebsiteActivitySDK.class);
        context.startActivity(intent);
        dismiss();
    }


    public void setGameInfo(PayGameInfoBean infoBean) {
        this.infoBean = infoBean;
    }
}
