/*
 * Drives the app's start path under Robolectric against the Backend that AppTestSupport starts on
 * port 18080 before each test. It covers engine and module registration, login, the redirects
 * between the login and main screens, tab switching, the update check and exit on a double back
 * press. Network replies come on other threads, so tests that depend on the back end use await,
 * which idles the main looper until a condition holds. Checks that need no request assert straight
 * after setup.
 */
package learn.com.gaosi;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.iflytek.cloud.SpeechUtility;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import learn.com.gaosi.application.Constants;
import learn.com.gaosi.studentapp.login.LoginActivity;
import learn.com.gaosi.studentapp.login.Storage;
import learn.com.gaosi.studentapp.main.MainActivity;
import learn.com.gaosi.weexcomponent.WXGSWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void applicationSetsUpEngineSettingsAndSpeech() {
        assertEquals("http://127.0.0.1:18080/", Constants.ApiServer);
        assertEquals("http://127.0.0.1:18080/", Constants.ApiServer1);
        assertEquals("http://127.0.0.1:18080/pages/", Constants.H5FileHttpString);
        WXSDKInstance page = new WXSDKInstance(RuntimeEnvironment.getApplication());
        // Each name must reach a registered module. The expected IllegalArgumentException with an
        // "Unknown method" message comes from the module rejecting the method name, so any other
        // exception, or none at all, fails the test.
        for (String module : new String[]{"gsruntime", "gsnavigator", "student", "mbp", "gspicture", "audio"}) {
            try {
                WXSDKEngine.callModuleMethod(page, module, "noSuchMethod");
                fail();
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Unknown method"));
            }
        }
        // Both component names map to the same WXGSWeb class.
        assertTrue(WXSDKEngine.createComponent(page, "gsweb") instanceof WXGSWeb);
        assertTrue(WXSDKEngine.createComponent(page, "gsimage") instanceof WXGSWeb);
        assertNotNull(SpeechUtility.getUtility());
    }

    /**
     * Each call builds a fresh LoginActivity, so earlier screens in the same test are left as they
     * were. The click only starts the request, so callers must await its result.
     */
    private static LoginActivity typeLogin(String tel, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_tel)).setText(tel);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresKnownUserAndOpensMain() throws Exception {
        // addDriver registers tel 13800000007 with password "secret" and area 5; the stored-user
        // check below looks for that area.
        addDriver();
        final LoginActivity login = typeLogin("13800000007", "secret");
        await(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored user JSON carries large_area_id "5" from addDriver as a string, not a number.
        assertTrue(Storage.getUser(login).contains("\"large_area_id\":\"5\""));
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() throws Exception {
        addDriver();
        final LoginActivity login = typeLogin("13800000007", "wrong");
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Storage.getUser(login));

        // Empty fields are refused with a toast before any request is made. Only the
        // wrong-password attempt reaches the back end, which the request count of one below
        // confirms.
        typeLogin("", "secret");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        typeLogin("13800000007", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.requestsTo("/api/native/login").size());
    }

    @Test
    public void storedUserGoesStraightToMain() {
        // loginDriver writes the user straight into Storage, so no request is needed and
        // LoginActivity finishes during setup without any await.
        loginDriver();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainWithoutAStoredUserSendsToLogin() {
        // With no stored user, MainActivity finishes at once and starts LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsShowTheirPagesAndTitles() throws Exception {
        loginDriver();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_vp);
        TextView title = main.findViewById(R.id.tv_title_text);
        View titleBar = main.findViewById(R.id.rl_title);
        // There are four pages, and the first tab keeps the title bar hidden.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, titleBar.getVisibility());

        ((RadioButton) main.findViewById(R.id.rb_beike_tab)).setChecked(true);
        // Checking a tab moves the pager synchronously. Tabs 1 and 2 show the title bar with their
        // own titles, and tab 3 hides it again.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals("我的订单", title.getText().toString());

        ((RadioButton) main.findViewById(R.id.rb_message_tab)).setChecked(true);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("附近门店", title.getText().toString());

        ((RadioButton) main.findViewById(R.id.rb_my_tab)).setChecked(true);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, titleBar.getVisibility());
        // The last tab loads its page script from the back end. The fetch is asynchronous, so the
        // test awaits the request log instead of asserting at once.
        await(() -> backend.requestsTo("/pages/mine.js").size() > 0);
    }

    @Test
    public void newerVersionShowsUpdateDialogThatStays() throws Exception {
        loginDriver();
        // A latest version above the app's own version makes the check show an AlertDialog.
        backend.setLatestVersion("1.3.0", "http://127.0.0.1:18080/app.apk");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The app sends its own version, 1.2.6, as the "version" parameter of the check request.
        assertEquals("1.2.6", backend.requestsTo("/api/native/checkupdate").get(0).get("version"));
        Button upgrade = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("去升级", upgrade.getText().toString());
        upgrade.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18080/app.apk", view.getDataString());
        // Clicking upgrade starts the view Intent for the APK address but leaves the dialog
        // showing.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        loginDriver();
        backend.setLatestVersion("1.2.6", "http://127.0.0.1:18080/app.apk");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the check request has arrived. The sleep then gives its reply time to come
        // back on the network thread, and the one-pass await idles the looper, so any dialog the
        // reply posts would be shown before the null check.
        await(() -> backend.requestsTo("/api/native/checkupdate").size() == 1);
        Thread.sleep(200);
        await(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        loginDriver();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows a toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出救援大师", ShadowToast.getTextOfLatestToast());
        final int[] exitStatus = {-1};
        // Both presses run at once, well inside two seconds, so the second one calls System.exit.
        // trapExit turns that call into a SecurityException and records status 0.
        trapExit(exitStatus);
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail();
        } catch (SecurityException expected) {
            assertEquals(0, exitStatus[0]);
        } finally {
            // Removing the security manager in finally keeps the exit trap from outliving this
            // test.
            System.setSecurityManager(null);
        }
    }
}
