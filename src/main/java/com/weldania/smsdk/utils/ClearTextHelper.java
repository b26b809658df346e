/*
 * Binds an EditText to a clear button: a click empties the field, and a TextWatcher keeps the text
 * black on every edit and shows the button only while the trimmed text is non-empty.
 */
package com.weldania.smsdk.utils;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 清空文字view显示方法
 */
public class ClearTextHelper {


    /**
     * 登录输入框里小x的逻辑
     * @param edit 输入框
     * @param clear 小x按钮
     */
    public static void bindClearButton(final EditText edit, final View clear) {


        //清空按钮监听
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged, which hides the button as well,
                // so both paths end with it gone.
                edit.setText(null);
                clear.setVisibility(View.GONE);
            }
        });
        //输入框内容变化监听
        edit.addTextChangedListener(new TextWatcher() {
            //文本改变之前
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edit.setTextColor(Color.parseColor("#000000"));
            }

            //文本改变之中
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                edit.setTextColor(Color.parseColor("#000000"));
            }

            //文本改变之后
            @Override
            public void afterTextChanged(Editable s) {
                edit.setTextColor(Color.parseColor("#000000"));
                // Whitespace-only input counts as empty, so typing only spaces keeps the button
                // hidden.
                if (s.toString().trim().length()>0){//有内容时显示清空按钮
                    clear.setVisibility(View.VISIBLE);
                }else{//无内容是不显示按钮
                    clear.setVisibility(View.GONE);
                }
            }
        });
    }

}
