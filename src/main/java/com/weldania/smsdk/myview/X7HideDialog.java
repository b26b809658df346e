/*
 * Shows a small hint dialog with an icon and a line of text, inflated from a layout resolved by
 * name. After a public constructor, setWhiteStyle or setGreenStyle fills both views with the same
 * string but a different text colour and drawable. The caller picks a style and then shows the
 * dialog.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.SdkContextUtils;

public class X7HideDialog extends BaseShowAndDissMisDialog {
	private Activity activity;
	private ImageView iv;
	private TextView tv;
	/**
	 * This and the one-argument constructor set activity and inflate the layout. The protected one
	 * leaves iv and tv null, so the style setters need an instance built by a public constructor.
	 */
	public X7HideDialog(Context context, int theme) {
		super(context, theme);
		activity=(Activity)context;
		initView();
	}

	protected X7HideDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public X7HideDialog(Context context) {
		// A theme id of 0 makes Dialog fall back to the context's default dialog theme.
		super(context, 0);
		activity=(Activity)context;
		initView();
	}

	private void initView() {
		// The layout id is resolved through the activity, while the style setters resolve
		// drawables through the application context; both must find the same resource names.
		setContentView(MResource.getIdByName(activity,"layout", "x7_dialog_hint"));
		iv = (ImageView) getViewById("popu_iv");
		tv = (TextView) getViewById("tv_popu");
	}
	
	public void setWhiteStyle() {
		// The text is looked up by resource name through the base class, so both styles show
		// identical wording.
		tv.setText(getStringResource("x7_float_hint"));
		tv.setTextColor(Color.parseColor("#ffffff"));
		iv.setImageResource(MResource.getIdByName(SdkContextUtils.getAppContext(),"drawable","x7_suspension_hint_white"));
	}

	public void setGreenStyle() {
		tv.setText(getStringResource("x7_float_hint"));
		tv.setTextColor(Color.parseColor("#12cdb0"));
		iv.setImageResource(MResource.getIdByName(SdkContextUtils.getAppContext(),"drawable","x7_suspension_hint_green"));
	}

}
