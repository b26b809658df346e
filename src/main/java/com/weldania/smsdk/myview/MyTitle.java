/*
 * Binds the shared title bar of an SDK activity. The constructor looks up the left and right
 * icons, the center title and the divider by resource name through MResource, and makes the left
 * icon finish the activity. The activity's layout must already be set and contain iv_title_left,
 * or the click-listener call fails on a null view.
 */
package com.weldania.smsdk.myview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.activity.BaseActivitySDK;
import com.weldania.smsdk.app.MResource;

public class MyTitle {
    private ImageView imageview_title_left, imageview_title_right;
    private TextView center_title;
    private View view_line;

    public MyTitle(final BaseActivitySDK activity) {
        imageview_title_left = activity.findViewById(MResource.getIdByName(activity, "id", "iv_title_left"));
        imageview_title_right = activity.findViewById(MResource.getIdByName(activity, "id", "iv_title_right"));
        center_title = activity.findViewById(MResource.getIdByName(activity, "id", "center_title"));
        view_line = activity.findViewById(MResource.getIdByName(activity, "id", "view_line"));
        imageview_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes itself through its own finishActivity method.
                activity.finishActivity(activity);
            }
        });
    }

    public TextView getCenter_title() {
        return center_title;
    }

    public View getViewLine() {
        return view_line;
    }

    /**
     * The setters only replace the stored references and change nothing in the layout;
     * setCenter_titleContent writes into whichever TextView is stored at the time.
     */
    public void setCenter_title(TextView center_title) {
        this.center_title = center_title;
    }

    public void setCenter_titleContent(String center_title) {
        this.center_title.setText(center_title);
    }

    public ImageView getImageview_title_left() {
        return imageview_title_left;
    }

    public void setImageview_title_left(ImageView imageview_title_left) {
        this.imageview_title_left = imageview_title_left;
    }

    public ImageView getImageview_title_right() {
        return imageview_title_right;
    }

    public void setImageview_title_right(ImageView imageview_title_right) {
        this.imageview_title_right = imageview_title_right;
    }
}
