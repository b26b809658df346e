/*
 * A RadioButton that removes its background resource whenever it is set to unchecked; checking it
 * does not restore any background.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MyRadioButton extends RadioButton {
    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean b) {
        super.setChecked(b);
        if(!b) {
            this.setBackgroundResource(0);
        }
    }
}
