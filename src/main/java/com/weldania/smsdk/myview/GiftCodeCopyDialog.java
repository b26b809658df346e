/*
 * Small dialog that shows a gift code in the shared gift-copy layout and closes when its
 * acknowledge button is tapped; callers set the code with setCardSn after building it.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;

public class GiftCodeCopyDialog extends BaseShowAndDissMisDialog implements View.OnClickListener {

    private Context context;
    private TextView ivKnowForCopy;
    private TextView tvGiftCode;


    public GiftCodeCopyDialog(@NonNull Context context) {
        this(context, 0);
    }

    public GiftCodeCopyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(MResource.getIdByName(context,"layout","x7_gift_copy_dialog"));
        ivKnowForCopy = (TextView) findViewById(MResource.getIdByName(context,"id","iv_knowFor_copy"));
        ivKnowForCopy.setOnClickListener(this);
        tvGiftCode = (TextView) findViewById(MResource.getIdByName(context,"id","tv_gift_code"));
    }

    /**
     * Builds no content view, so the view fields stay unset; setCardSn relies on the layout that
     * the other two constructors inflate.
     */
    protected GiftCodeCopyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        // Only the acknowledge button is registered with this listener, so the comparison just
        // filters out clicks from any other source.
        if (v == ivKnowForCopy) {
            dismiss();
        }
    }

    public void setCardSn(String cardSn) {
        tvGiftCode.setText(cardSn);
    }
}
