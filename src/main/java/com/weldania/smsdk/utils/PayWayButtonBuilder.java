/*
 * Fills a RadioGroup with one styled payment-method button per HWPayWayBean. addPayWayButtons
 * sizes the buttons from the screen width, and addPayWayButton maps each payment type string to
 * background and icon resource names. buildRadioButton then creates the button with the radio
 * circle removed and the icon placed above the text. The shared instance is created lazily and
 * keeps the application context from the latest call.
 */
package com.weldania.smsdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.HWPayWayBean;

import java.lang.reflect.Field;
import java.util.List;

public class PayWayButtonBuilder {

    private static PayWayButtonBuilder instance;

    private Context context;

    public static PayWayButtonBuilder getInstance(){
        if(instance == null){
            instance = new PayWayButtonBuilder();
        }
        return instance;
    }

    /**
     * Returns without adding anything when the group is GONE. Width is a quarter of the screen
     * width minus 32dp of padding, capped at 90dp, and height is 15/16 of the width. Example:
     * screenWidth 1080 with a padding of 96 and a cap of 270 gives width (1080-96)/4 = 246 and
     * height 246*15/16 = 230 by integer division.
     */
    public void addPayWayButtons(Context context,List<HWPayWayBean> list, final RadioGroup rg,int screenWidth){
        this.context = context.getApplicationContext();
        if(rg.getVisibility()== View.GONE){
            return ;
        }
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        params.gravity = Gravity.CENTER;
        int rbId = MResource.getIdByName(context,"style","x7_pay_rb_style");

        int defaultPadding = SdkContextUtils.dpToPx(32);
        int defaultWidth = SdkContextUtils.dpToPx(90);
        int width = (screenWidth - defaultPadding)/4;
        if(width>defaultWidth){
            width = defaultWidth;
        }
        int height = width * 15 / 16;
        // Each button is inserted at index i, so the new buttons take the first positions ahead of
        // any children the group already has. All of them share one LayoutParams with weight 1.
        for (int i = 0;i<list.size();i++){
            HWPayWayBean bean = list.get(i);
            RadioButton rb = addPayWayButton(context,width,height,bean.getPayment_type_desc(),bean.getPayment_type());
            rg.addView(rb,i,params);
        }
    }


    private RadioButton addPayWayButton(Context context,int width,int height,String text,String type){
        // Unknown types keep these defaults, which are the same as the "other" branch.
        String payType = type;
        String btnBg = "x7_radio_other_checked_back";
        String drableName = "x7_icon_other_pay";

        if("alipay".equals(payType)){
            btnBg = "x7_radio_alipay_checked_back";
            drableName = "x7_icon_alipay";
        } else if("wxpay".equals(payType)){
            btnBg = "x7_radio_weixin_checked_back";
            drableName = "x7_icon_weixin_pay";
        } else if("INGAME-HKD".equals(payType)){
            btnBg = "x7_radio_game_card_checked_back";
            drableName = "x7_icon_game_card";
        } else if ("paypal".equals(payType)) {
            btnBg = "x7_radio_paypal_checked_back";
            drableName = "x7_icon_paypal";
        } else if ("mycard".equals(payType)) {
            btnBg = "x7_radio_maycard_checked_back";
            drableName = "x7_icon_mycard";
        } else  if("other".equals(payType)){
            btnBg = "x7_radio_other_checked_back";
            drableName = "x7_icon_other_pay";
        } else if("F2".equals(payType)){
            btnBg = "x7_radio_creditcard_checked_back";
            drableName = "x7_icon_credit_card";
        }



        RadioButton btn = buildRadioButton(context,width,height,text,btnBg,drableName);

        return btn;
    }



    private RadioButton buildRadioButton(
            Context context,
            int width,
            int height,
            String text,
            String btnBackground,
            String drawableName
    ){
        RadioButton btn = new RadioButton(context);
        btn.setWidth(width);
        btn.setHeight(height);
        btn.setText(text);
        // On API 19 and below, the superclass's private mButtonDrawable field is cleared by
        // reflection. If that fails, only a stack trace is printed and the default radio circle
        // stays.
        if(Build.VERSION.SDK_INT <= 19){
            try{
                Field field = btn.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                field.setAccessible(true);
                field.set(btn, null);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else{
            // On newer APIs these two calls clear the radio circle instead.
            btn.setButtonDrawable(null);
            btn.setButtonDrawable(0);
        }
        btn.setTextColor(Color.parseColor("#ffffff"));
        btn.setTextSize(10);
        // Top padding scales with the width, and the text sits at the bottom centre below the
        // icon.
        btn.setPadding(0, width/6, 0, 20);
        btn.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // setCompoundDrawablesRelative exists only from API 17, so older devices get no icon. It
        // draws with the drawable's existing bounds, which is why setBounds to the minimum size
        // comes first.
        if(Build.VERSION.SDK_INT >= 17){
            Drawable drawable = context.getResources().getDrawable(
                    MResource.getIdByName(context, "drawable", drawableName));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btn.setCompoundDrawablesRelative(null, drawable, null, null);
        }
        btn.setBackgroundResource(MResource.getIdByName(context,"drawable",btnBackground));
        return btn;
    }
}
