/*
 * Shows an announcement dialog for portrait screens on a plain Dialog, inflating a layout found by
 * name through the activity. Each constructor casts the context to Activity and binds a close
 * icon, title, content and an outer container, which the caller reaches through getters to set
 * text and handlers. cancel() is overridden empty, so only dismiss() closes the dialog.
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
 *开启竖屏的公告页面
 */
public class X7PortOrientateDialog extends Dialog {
	private Activity activity;
	private ImageView iv;
	private TextView tv_title;
	private TextView tv_content;
	private LinearLayout gonggao_ll;

	    public X7PortOrientateDialog(Context context, int theme) {
	        super(context, theme);
			activity=(Activity)context;
	        initView();
	    }

	    protected X7PortOrientateDialog(Context context, boolean cancelable,
	    		DialogInterface.OnCancelListener cancelListener) {
	    	super(context, cancelable, cancelListener);
			activity=(Activity)context;
	        initView();
	    }
	    public X7PortOrientateDialog(Context context) {
	        super(context);
			activity=(Activity)context;
	        initView();
	    }

	    private void initView() {
			 // The layout comes from the activity, while view ids come from
			 // SdkContextUtils.getAppContext(). A missing id leaves the matching field null.
			 setContentView(MResource.getIdByName(activity,"layout","x7_vertical_dialog"));
			 // The portrait layout is expected to carry a view with this same id name for the
			 // close icon.
			 iv=(ImageView)findViewById(MResource.getIdByName(SdkContextUtils.getAppContext(),"id", "landorientate_dialog_cancell"));
	         tv_title=(TextView)findViewById(MResource.getIdByName(SdkContextUtils.getAppContext(),"id", "gonggao_title"));
	         tv_content=(TextView)findViewById(MResource.getIdByName(SdkContextUtils.getAppContext(),"id", "gonggao_content"));
	         gonggao_ll=(LinearLayout)findViewById(MResource.getIdByName(SdkContextUtils.getAppContext(),"id", "gonggao_ll"));
	    }
		/**
		 * Empty override: back presses and outside touches, which go through cancel(), leave the
		 * dialog open.
		 */
		public void cancel() {
			}
	    /**
	     * The icon has no listener from this class; without one set by the caller, the dialog
	     * cannot be closed by the user.
	     */
	    public ImageView getCancellImageView(){
			return iv;
	    }
		public TextView getTiTleView(){
			return tv_title;
		}
		public TextView getContentView(){
			return tv_content;
		}
		public LinearLayout getGongGaoLinearLayout(){
			return gonggao_ll;
		}
		
	}
