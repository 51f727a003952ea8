/*
 * Runs the app as on a device, with Play services installed and the Play Store's billing service
 * bound before the activity starts. It then prints the window's keep-screen-on flag and system UI
 * flags, followed by the view tree under the content view. The tree is printed by a recursive
 * walk, one line per view, indented two more spaces for each level.
 */
package org.cocos2dx.javascript;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device would, with Robolectric as the host, and prints what the screen
 * holds. Not a test (its name keeps it out of the suite): the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Host.installPlayServices();
        Host.bindPlayStore();
        AppActivity activity = Host.start().get();

        Window window = activity.getWindow();
        System.out.println("Screen of " + activity.getClass().getName());
        // True only if FLAG_KEEP_SCREEN_ON is set among the window's attribute flags.
        System.out.println("  keep screen on: " + ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        System.out.println("  system UI flags: 0x" + Integer.toHexString(window.getDecorView().getSystemUiVisibility()));
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        Drawable background = view.getBackground();
        // A ColorDrawable prints as its ARGB colour in eight hex digits, so opaque black prints as
        // #FF000000; any other drawable prints its class name, and no background prints nothing.
        String fill = background instanceof ColorDrawable
                ? String.format(" colour #%08X", ((ColorDrawable) background).getColor())
                : background != null ? " image " + background.getClass().getSimpleName() : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden") + fill);
        // Only ViewGroups are descended into; the children print in index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
