package com.obvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetra.common.StringUtil;
import com.obvetra.server.ReportingServer;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.datasource.AppUserDataSource;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every app test starts from: the server replacement running on the port the app's settings
 * name, the permissions a user grants, Play services present, and no state left from another test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public abstract class AppTest {
    protected static ReportingServer server;

    @Before
    public void startFresh() throws Exception {
        if (server == null) {
            server = new ReportingServer(ReportingServer.PORT, Paths.get("stubs/server/data.json")).start();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        clearStatic(DependencyFactory.class, "container");
        clearStatic(com.obvetra.sqlite.base.JRASQLiteUtil.class, "dbHelper");
        clearStatic(EventBus.class, "defaultInstance");
        tblAppUser.setAppUser(null);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A registered, activated user of the server, signed in on this device as e-mail sign-in leaves it. */
    protected tblAppUser signIn() {
        String email = "user-" + UUID.randomUUID() + "@example.org";
        String guid;
        synchronized (server.backend) {
            guid = server.backend.register("Thandi", "Mokoena", email, StringUtil.getMd5HashUNICODE("secret")).guid;
            server.backend.activate(server.backend.userByGuid(guid).activationToken);
        }
        tblAppUser user = new tblAppUser();
        user.setGuid(guid);
        user.setEmail(email);
        user.setOAuthType(EnumTypes.OAuthType.Jra);
        user.setActive(true);
        new AppUserDataSource(RuntimeEnvironment.getApplication()).insertAppUser(user);
        tblAppUser.setAppUser(user);
        return user;
    }

    /** Whether the screen shows a text containing the given one, as a label or a message. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, while background tasks talk to the server. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
