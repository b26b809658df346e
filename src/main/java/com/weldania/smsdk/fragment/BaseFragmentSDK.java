/*
 * Base for the SDK's fragments: it records the host activity, loads shared preferences, then
 * builds the view by calling the subclass's createView, initData and initViews in that order.
 * Lookups of views and strings by resource name go through the host and the root view, so they
 * work only after attach and createView. On stop it calls releaseOnFinish when the host is
 * finishing and pauseOnStop otherwise; both are empty hooks for subclasses.
 */
package com.weldania.smsdk.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.utils.LogUtils;

public abstract class BaseFragmentSDK extends Fragment {
    protected View rootView;
    public FragmentActivity hostActivity;
    public UserCentreActivitySDK userCentreActivity;

    public SharedPreferences sharedPrefs;
    public abstract View createView();

    public abstract void initViews();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for a host that is not a FragmentActivity;
        // userCentreActivity stays null unless the host is a UserCentreActivitySDK.
        this.hostActivity = (FragmentActivity) activity;
        if (activity instanceof UserCentreActivitySDK) {
            this.userCentreActivity = (UserCentreActivitySDK) activity;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // If creation fails the error is only logged and sharedPrefs stays null for
            // subclasses.
            sharedPrefs= PlatformManager.getInstance().createPrefs();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView must run first because initData and initViews find their views through
        // rootView.
        rootView=createView();
        initData();
        initViews();
        return rootView;
    }

    public void initData(){}

    public View getRootView(){
        return rootView;
    }

    protected View findViewByName(String name) {
        return rootView.findViewById(MResource.getIdByName(hostActivity, "id", name));
    }

    protected String getStringByName(String name) {
        return getString(MResource.getIdByName(hostActivity, "string", name));
    }

    protected void releaseOnFinish(){}
    protected void pauseOnStop(){}

    @Override
    public void onStop() {
        super.onStop();
        try {
            if(hostActivity!=null){
                if(hostActivity.isFinishing()){
                    releaseOnFinish();
                }else{
                    pauseOnStop();
                }
            }
        } catch (Exception e) {
            LogUtils.e("frag:"+LogUtils.getStackTraceString(e));
        }
    }
}
