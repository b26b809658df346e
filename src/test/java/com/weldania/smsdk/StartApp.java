/*
 * Launches the manifest's launcher activity under Robolectric with the server and broker started,
 * then prints the text the first screen shows. start asks the package manager which activity
 * answers a MAIN/LAUNCHER intent for this package, builds and sets it up with that intent, and
 * idles the main looper so posted work has run before the decor view goes to print. print walks
 * the view tree depth first, writing each visible TextView's class, id name and text, and skips
 * every view that isn't VISIBLE together with everything under it.
 */
package com.weldania.smsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldania.smsdk.standin.StandInBroker;
import com.weldania.smsdk.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start command (README): Robolectric stands in for Android. With the server and MQTT
 * broker stand-ins running, it launches the manifest's launcher activity as the launcher would and prints what
 * the screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        StandInBroker.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The first match supplies both the component the intent targets and the class name loaded
        // below.
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs what the activity posted during setup, so text filled in after onCreate is printed
        // too.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + cls.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // A view without an id prints an empty name; one with an id prints its resource entry
            // name, as in "TextView title: text".
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
