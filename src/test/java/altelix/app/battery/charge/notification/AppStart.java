/*
 * Runs the app's launcher activity under Robolectric as a device would start it, then reports what
 * it shows. A sticky battery broadcast is sent first, and notification permission is granted. The
 * activity is built from the manifest's launch intent. Services it asks for are started round by
 * round. At the end it prints the visible texts of the screen, any showing dialog and each active
 * notification, then renders the window into a PNG.
 */
package altelix.app.battery.charge.notification;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command, not a test: runs the launcher activity the manifest names in
 * Robolectric as a phone would (sticky battery broadcast, services started), prints the texts the
 * screen shows and writes target/main-screen.png.
 * mvn -q test -Dtest=AppStart [-Dlevel=85 -Dstatus=2 -Dplugged=1 -Dtemperature=310 -Dvoltage=4200 -Dhealth=2]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each battery field can be overridden with a system property of the same name;
        // Integer.getInteger falls back to the default when the property is unset or not a number.
        // Sent sticky before the activity exists, so a later registration for the battery
        // broadcast receives this state at once.
        app.sendStickyBroadcast(BatteryIntents.changed(Integer.getInteger("level", 85),
                Integer.getInteger("status", BatteryManager.BATTERY_STATUS_CHARGING),
                Integer.getInteger("plugged", BatteryManager.BATTERY_PLUGGED_AC),
                Integer.getInteger("temperature", 310), Integer.getInteger("voltage", 4200),
                Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD)));
        // The user has allowed notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        // The launcher class is resolved from the manifest's launch intent rather than named, so
        // the run follows whatever activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and becoming visible, so its
        // views are laid out before they are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Five rounds of one simulated second each. Services started while another service or a
        // delayed callback runs are only queued, so each round drains the queue again. A service
        // started in round 3 still gets created and sent its start command.
        for (int round = 0; round < 5; round++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("[service started] " + service.getSimpleName());
                // startCommand(0, 1) delivers the intent with no flags and start id 1, as a first
                // start would.
                Robolectric.buildService(service, started).create().startCommand(0, 1);
            }
        }
        // Drains whatever the last round's services posted before the screen is read.
        ShadowLooper.idleMainLooper();

        System.out.println("[screen] " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Only the most recently shown dialog is checked, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            printTexts(dialog.getWindow().getDecorView());
        }
        for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Notification notification = n.getNotification();
            // Flags are tested together: either an ongoing or a foreground-service notification is
            // labelled ongoing.
            System.out.println("[notification " + n.getId() + "] channel " + notification.getChannelId()
                    + ((notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE)) != 0 ? ", ongoing" : ""));
        }

        // The decor view's size comes from the 400dp by 800dp qualifiers, so the bitmap matches
        // that window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screenshot] " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth-first and prints non-empty TextView texts in layout order. Any
     * view that is not VISIBLE is skipped together with its whole subtree, so GONE and INVISIBLE
     * branches print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
