/*
 * Copies a TextView's current text to the system clipboard as a plain-text clip labeled "text".
 * The text is read when copyText runs, not when the helper is built, so later edits to the view
 * are what get copied.
 */
package com.weldania.smsdk.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

/**
 * 剪切板辅助类，主要辅助TextView实现复制功能
 * 获取到textView中String数据
 * 再把数据复制到剪切板中
 * 调用copyText()方法即可辅助复制功能
 */

public class ClipboardHelper {
    private Context context;
    private ClipData clipData;
    private ClipboardManager clipboardManager;
    private TextView textView;

    public ClipboardHelper(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }
    public void copyText(){
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipData = ClipData.newPlainText("text",textView.getText().toString());
        clipboardManager.setPrimaryClip(clipData);
    }
}
