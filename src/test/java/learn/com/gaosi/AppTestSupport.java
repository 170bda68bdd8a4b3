package learn.com.gaosi;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.concurrent.Callable;

import learn.com.gaosi.studentapp.login.Storage;
import stub.backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the back-end stand-in on the port the app's settings name, and waits for the app's
 * network callbacks.
 */
public abstract class AppTestSupport {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(18080).start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A driver known to the back end: id 7, area 5, shop 3. */
    protected JSONObject addDriver() {
        // Arguments are id, name, tel, password, shop id, area id.
        return backend.addUser(7, "张师傅", "13800000007", "secret", "3", "5");
    }

    /** Stores the driver as LoginActivity does after a successful login. */
    protected JSONObject loginDriver() {
        JSONObject user = addDriver();
        JSONObject stored = new JSONObject();
        // Only these keys are stored, so the stored user never holds the password.
        for (String key : new String[]{"id", "name", "tel", "shop_id", "large_area_id"}) {
            stored.put(key, user.get(key));
        }
        Storage.saveUser(RuntimeEnvironment.getApplication(), stored.toJSONString());
        return stored;
    }

    /**
     * Makes System.exit throw a SecurityException instead of ending the test JVM; status[0] gets
     * the exit status. The caller resets it with System.setSecurityManager(null).
     */
    protected static void trapExit(final int[] status) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                throw new SecurityException("exit");
            }
        });
    }

    /** Runs the main looper until the condition holds (network replies come on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 500 rounds of idle plus 10 ms, at least about 5 seconds.
        for (int i = 0; i < 500; i++) {
            // Idles first, so callbacks that network threads posted to the main looper have run
            // before the condition is read.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }
}
