/*
 * Tests AlwaysTopTouchService's floating panel and the application's start under Robolectric,
 * reading and writing the PNK_PREF preferences. Each service is built through a ServiceController,
 * and its panel, mView, is found among the views that windowViews reads from the shadow window
 * manager. Clicking the panel's buttons stops the service, clears game mode, cancels the alarm and
 * starts BatteryManageService as needed. Touch events check dragging, and the RefusingWindows
 * shadow makes addView fail. The start test calls attachBaseContext with each stored language and
 * restores the resource locale afterwards.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import altelix.app.battery.charge.notification.common.AlwaysTopTouchService;
import altelix.app.battery.charge.notification.common.ServiceAlarmReceiver;

/** The game-mode overlay service and the application's start. */
@RunWith(RobolectricTestRunner.class)
public class GameOverlayAndAppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("PNK_PREF", 0);

    // 6. The overlay panel shows over other apps; "Hide" stops the service, which takes the panel away.
    @Test
    public void overlayShowsAndHideStopsIt() {
        pref.edit().putBoolean("nGameMode", true).commit();
        // Creates the service, then delivers one start command with flags 0 and start id 1.
        ServiceController<AlwaysTopTouchService> controller = Robolectric.buildService(AlwaysTopTouchService.class).create().startCommand(0, 1);
        View panel = controller.get().mView;
        // Exactly one view, the panel, is attached to the window manager.
        assertEquals(Collections.singletonList(panel), windowViews());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) panel.getLayoutParams()).type);

        panel.findViewById(R.id.linearLayout3).performClick();
        // The panel stops its own service, starts nothing new, and leaves game mode stored on.
        assertEquals(AlwaysTopTouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(pref.getBoolean("nGameMode", false));
        controller.destroy();
        // Destroying the service removes the panel from the window manager.
        assertTrue(windowViews().isEmpty());
    }

    /** A phone that refuses the panel, as without the right to draw over other apps. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class RefusingWindows extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Throws the same exception type a real window manager raises when an overlay window
            // is refused.
            throw new WindowManager.BadTokenException("permission denied for window type");
        }
    }

    // A refused panel: the service still starts and stops without a crash.
    @Test
    @Config(shadows = RefusingWindows.class)
    public void refusedOverlayStopsWithoutACrash() {
        // The whole create, start and destroy sequence must not throw, and no view is left
        // attached.
        Robolectric.buildService(AlwaysTopTouchService.class).create().startCommand(0, 1).destroy();
        assertTrue(windowViews().isEmpty());
    }

    // 6. "Turn off game mode": stored off, its alarm cancelled, the service stopped, and the battery service
    // started unless it is running.
    @Test
    public void gameModeOffStoresItCancelsItsAlarmAndStartsTheBatteryServiceWhenNotRunning() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Runs once with BatteryManageService absent from the running list and once with it
        // present.
        for (boolean running : new boolean[] {false, true}) {
            pref.edit().putBoolean("nGameMode", true).commit();
            // Request code 2018, this Intent and these flags describe the alarm; the null check at
            // the next alarm shows the click cancelled one matching it.
            PendingIntent alarm = PendingIntent.getBroadcast(app, 2018, new Intent(app, ServiceAlarmReceiver.class),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60_000, alarm);
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(app, BatteryManageService.class);
            // setServices decides what the running-service list reports, so it decides whether the
            // click starts the battery service.
            shadowOf(activities).setServices(running ? Collections.singletonList(service) : Collections.emptyList());

            View panel = Robolectric.buildService(AlwaysTopTouchService.class).create().startCommand(0, 1).get().mView;
            panel.findViewById(R.id.linearLayout4).performClick();
            assertFalse(pref.getBoolean("nGameMode", true));
            assertNull(shadowOf(alarms).getNextScheduledAlarm());
            assertEquals(AlwaysTopTouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            Intent started = shadowOf(app).getNextStartedService();
            // When the battery service is running, nothing is started; otherwise
            // BatteryManageService is started.
            assertEquals(running ? null : BatteryManageService.class.getName(), started == null ? null : started.getComponent().getClassName());
        }
    }

    // The panel follows a drag from where the finger went down; moves under 5 px on both axes leave it.
    @Test
    public void overlayPanelFollowsADragButNotATremble() {
        // Only create() is called here; the panel already exists without a start command.
        View panel = Robolectric.buildService(AlwaysTopTouchService.class).create().get().mView;
        // Both (3, 4) and (-4, 4) stay under 5 px on both axes and leave the panel at 0,0; (3, 12)
        // and (-30, 5) each reach 5 px on some axis, so the panel moves by the full dx and dy.
        int[][] moves = {{3, 4, 0, 0}, {-4, 4, 0, 0}, {3, 12, 3, 12}, {-30, 5, -30, 5}}; // dx, dy, window x, y
        for (int[] move : moves) {
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + move[0], 200 + move[1], 0));
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + move[0], 200 + move[1], 0));
            WindowManager.LayoutParams at = (WindowManager.LayoutParams) panel.getLayoutParams();
            assertEquals(move[0] + "," + move[1], move[2] + "," + move[3], at.x + "," + at.y);
            // Resets the shared layout params, so each move is measured from the origin.
            at.x = 0;
            at.y = 0;
        }
    }

    // 7. At start crash reporting is switched on and a stored language is read and set on the resources.
    @Test
    public void appStartSwitchesCrashReportingOnAndReadsTheStoredLanguage() {
        // The application logs "collection on" under this tag while it starts.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.equals("collection on")));

        Configuration configuration = app.getResources().getConfiguration();
        Locale before = configuration.getLocales().get(0);
        try {
            // An empty language leaves the locale unchanged, and "KO" is applied as the lowercase
            // language "ko".
            for (String language : new String[] {"", "KO"}) {
                pref.edit().putString("sLanguage", language).commit();
                // A fresh application instance attached to the running application's base context
                // applies the stored language to the shared resources.
                new PinkTypeBatteryNotiApplication().attachBaseContext(app.getBaseContext());
                assertEquals(language.isEmpty() ? before.getLanguage() : "ko", configuration.getLocales().get(0).getLanguage());
                // The resources load in that language: the framework's own "OK" is Korean.
                assertEquals(language.isEmpty() ? "OK" : "확인", app.getString(android.R.string.ok));
            }
        } finally {
            // Restores the original locale even if an assertion fails, so later tests see
            // unchanged resources.
            configuration.setLocale(before);
            app.getResources().updateConfiguration(configuration, null);
        }
    }

    private List<View> windowViews() {
        // The shadow window manager keeps every view added through addView that has not yet been
        // removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
