/*
 * Shows an announcement dialog for landscape screens on a plain Dialog with a layout resolved by
 * name. All three constructors cast the context to Activity and inflate it, then bind a close
 * icon, a title, a content view and an outer container. The caller fills the texts and attaches
 * the close behaviour through the getters. The empty cancel() keeps back presses and outside
 * touches from closing it, so dismiss() is the way out.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.SdkContextUtils;

/**
 *开启横屏的公告页面
 */
public class X7LandOrientateDialog extends Dialog {
	private Activity activity;
    private ImageView iv;
    private TextView tv_title;
    private TextView tv_content;

	private LinearLayout gonggao_landori_ll;

    public X7LandOrientateDialog(Context context, int theme) {
        super(context, theme);
		activity=(Activity)context;
        initView();
    }

    /**
     * Unlike a bare call to super, this constructor also inflates the views, so every instance has
     * its fields bound.
     */
    protected X7LandOrientateDialog(Context context, boolean cancelable,
    		DialogInterface.OnCancelListener cancelListener) {
    	super(context, cancelable, cancelListener);
		activity=(Activity)context;
        initView();
    }
    public X7LandOrientateDialog(Context context) {
        super(context);
		activity=(Activity)context;
        initView();
    }

    private void initView() {
		 // The layout id comes from the activity, while view ids come from
		 // SdkContextUtils.getAppContext(). findViewById returns null for any id the inflated layout
		 // lacks, so each getter may return null.
		 setContentView(MResource.getIdByName(activity,"layout","x7_landscape_dialog"));
		 iv=(ImageView)findViewById(MResource.getIdByName(SdkContextUtils.getAppContext(),"id", "landorientate_dialog_cancell"));
         tv_title=(TextView)findViewById(MResource.getIdByName(SdkContextUtils.getAppContext(),"id", "gonggao_title"));
         tv_content=(TextView)findViewById(MResource.getIdByName(SdkContextUtils.getAppContext(),"id", "gonggao_content"));
		gonggao_landori_ll=(LinearLayout)findViewById(MResource.getIdByName(SdkContextUtils.getAppContext(),"id", "gonggao_landori_ll"));
    }
	/**
	 * Empty override: cancel requests from the framework, such as the back key, do nothing.
	 */
	public void cancel() {
		}
    /**
     * No click handler is set on the close icon here; the caller must attach one, usually calling
     * dismiss().
     */
    public ImageView getCancellImageView(){
		return iv;
    }
	public TextView getTiTleView(){
		return tv_title;
	}
	public TextView getContentView(){
		return tv_content;
	} public LinearLayout getGongGaoLandoriLinearLayout(){
		return gonggao_landori_ll;
	}
}
