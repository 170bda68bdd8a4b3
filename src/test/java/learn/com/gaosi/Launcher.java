/*
 * Runs one activity as a manual launcher rather than as a test. It marks packages installed,
 * optionally starts Backend with a single demo driver, builds the activity named by -Dstart and
 * prints the visible text of its window. It also prints any dialogs still showing and the latest
 * toast. With -Dlogin it first prints the login screen, submits the credentials and waits for the
 * outcome. When another activity was started, it builds that one from the same Intent and prints
 * it instead.
 */
package learn.com.gaosi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a program under Robolectric, its host here, and prints what its screen shows (README):
 * -Dstart=activity class, -Dinstalled=packages the device has, comma-separated; -Dbackend=demo
 * runs the back-end stand-in with one driver, and -Dlogin=tel:password logs in on the login screen
 * and shows the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // An unset property gives one empty name, which the isEmpty check skips.
        for (String name : System.getProperty("installed", "").split(",")) {
            if (!name.isEmpty()) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            }
        }
        Backend backend = null;
        if ("demo".equals(System.getProperty("backend"))) {
            // Port 18080 matches the address that the app's settings use.
            backend = new Backend(18080).start();
            backend.addUser(1, "演示司机", "13800000000", "123456", "1", "1");
        }
        // -Dstart is required and must name an Activity subclass; otherwise asSubclass throws
        // ClassCastException.
        Class<? extends Activity> start = Class.forName(System.getProperty("start")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getName());
        String login = System.getProperty("login");
        // The value must contain a colon. The part before it is the tel, and the part after the
        // first colon, up to any second colon, is the password.
        if (login != null) {
            print(activity.getWindow().getDecorView());
            ((EditText) activity.findViewById(R.id.et_tel)).setText(login.split(":")[0]);
            ((EditText) activity.findViewById(R.id.et_password)).setText(login.split(":")[1]);
            activity.findViewById(R.id.btn_login).performClick();
            final Activity loginScreen = activity;
            // Stops waiting when the screen finishes after a successful login or when a toast
            // reports a refusal. await fails after 500 rounds.
            AppTestSupport.await(() -> loginScreen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // Passing the started Intent keeps its extras for the new activity.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // Gives requests started during setup time to answer before the looper runs their
                // callbacks.
                Thread.sleep(500);
                shadowOf(getMainLooper()).idle();
                System.out.println("== " + activity.getClass().getName());
            }
        }
        print(activity.getWindow().getDecorView());
        // getShownDialogs also returns dialogs already dismissed, hence the isShowing filter.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (backend != null) {
            backend.stop();
        }
    }

    static void print(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The text is printed if there is any, otherwise the hint in brackets. EditText and
            // Button are TextViews, so they print this way too.
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
