package com.obvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvetra.common.StringUtil;
import com.obvetra.server.ReportingServer;
import com.obvetra.soa.servicemodel.EnumTypes;
import com.obvetra.sqlite.datasource.AppUserDataSource;
import com.obvetra.sqlite.table.tblAppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every app test starts from: the server replacement running on the port the app's settings
 * name, the permissions a user grants, Play services present, and no state left from another test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public abstract class AppTest {
    protected static ReportingServer server;
    /** The permissions a user grants the app. */
    protected static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void startFresh() throws Exception {
        if (server == null) {
            server = new ReportingServer(ReportingServer.PORT, Paths.get("stubs/server/data.json")).start();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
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

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen as the system does; it is closed again when the test ends. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(application(), screen));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
            }
        }
        Crouton.cancelAllCroutons();
    }

    protected static Application application() {
        return RuntimeEnvironment.getApplication();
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

    /** Where the device is: the last fix of its GPS. */
    protected static void placeDeviceAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The screens (class names) and addresses an activity started, in order. */
    protected static List<String> started(Activity activity) {
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent.getData()));
        }
        return started;
    }

    /** The device's part: a camera, and a camera app that answers ACTION_IMAGE_CAPTURE. */
    protected static void installCamera() {
        shadowOf(application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(application().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The reply of a MaterialDialog's positive button, as a user's tap. */
    protected static void confirmDialog() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on an item of the screen's options menu, as the screen builds that menu. */
    protected static void tapMenuItem(Activity screen, int item) {
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(item).isVisible());
        screen.onOptionsItemSelected(menu.findItem(item));
    }

    /** Whether the screen shows a text containing the given one, as a label or a message. */
    protected static boolean shows(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return shows(activity.getWindow().getDecorView(), text)
                || dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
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

    /** An issue the user logged earlier, near the city centre; its id. */
    protected static int logOnServer(tblAppUser user, String description, int category) {
        synchronized (server.backend) {
            JsonObject fields = new JsonObject();
            fields.addProperty("Description", description);
            fields.addProperty("Latitude", -26.2045);
            fields.addProperty("Longitude", 28.0470);
            fields.addProperty("CategoryId", category);
            return server.backend.addIssue(server.backend.userByGuid(user.getGuid()), fields).id;
        }
    }

    /** Runs the main looper until the condition holds, while background tasks talk to the server. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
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
