package com.weldania.smsdk.myview.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.myview.BaseShowAndDissMisDialog;

/**
 * 隐藏交易记录指导对话框
 */
public class HideDealRecordDialog extends BaseShowAndDissMisDialog implements View.OnClickListener {
    private TextView tvHint, longPressTop, btnSure, btnCancle;
    private Context context;

    public HideDealRecordDialog(@NonNull Context context) {
        // The style is looked up by name at run time, so a style with this name must exist in the
        // host package.
        this(context, MResource.getIdByName(context, "style", "DialoguploadLoadLucency"));
    }

    public HideDealRecordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private OnHideDealRecordFinishListener mOnHideDealRecordFinishListener;

    public void setOnHideDealRecordFinishListener(OnHideDealRecordFinishListener onHideDealRecordFinishListener) {
        this.mOnHideDealRecordFinishListener = onHideDealRecordFinishListener;
    }

    public interface OnHideDealRecordFinishListener {
        /**
         * hideDealRecord is true when the sure button closed the dialog and false when cancel did.
         */
        void onFinish(boolean hideDealRecord);
    }

    private void initView() {
        // The layout is inflated with the activity from the base dialog, while the ids below are
        // looked up with the context passed in; both must resolve these names.
        setContentView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity,"layout","dialog_hide_deal_record"), null));
        tvHint = findViewById(MResource.getIdByName(context,"id","tv_hint"));
        longPressTop = findViewById(MResource.getIdByName(context,"id","long_press_top"));
        btnSure = findViewById(MResource.getIdByName(context,"id","btn_sure"));
        btnCancle = findViewById(MResource.getIdByName(context,"id","btn_cancle"));
        btnSure.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
    }

    public void sureClick(String content) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The listener is optional, and the dialog is dismissed either way.
        if (v == btnSure) {
            if (mOnHideDealRecordFinishListener != null) {
                mOnHideDealRecordFinishListener.onFinish(true);
            }
            dismiss();
        }
        if (v == btnCancle) {
            if (mOnHideDealRecordFinishListener != null) {
                mOnHideDealRecordFinishListener.onFinish(false);
            }
            dismiss();
        }

    }
}
