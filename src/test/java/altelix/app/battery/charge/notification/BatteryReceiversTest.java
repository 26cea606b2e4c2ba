/*
 * Sends each start broadcast (boot completed, package replaced, power connected) to the
 * application and checks two results for every action. The receiver must start
 * BatteryManageService, and a minute later a wake-up alarm, allowed while idle, must be pending
 * for ServiceAlarmReceiver about thirty minutes ahead. Each iteration takes the next started
 * service from the shadow queue, so one action's result cannot satisfy a later action's
 * assertions.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import altelix.app.battery.charge.notification.common.ServiceAlarmReceiver;

/** The manifest's start receivers: each starts BatteryManageService and arms the 30-minute watchdog alarm. */
@RunWith(RobolectricTestRunner.class)
public class BatteryReceiversTest {
    @Test
    public void bootReplaceAndPowerBroadcastsStartServiceAndArmWatchdog() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, Intent.ACTION_POWER_CONNECTED}) {
            app.sendBroadcast(new Intent(action));
            // Runs the queued broadcast delivery on the paused main looper, so onReceive has
            // finished before the started-service queue is read.
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull(action, started);
            assertEquals(BatteryManageService.class.getName(), started.getComponent().getClassName());

            // BootStart and StartupReceiver arm it a minute later.
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            ShadowAlarmManager.ScheduledAlarm watchdog = alarms.getNextScheduledAlarm();
            assertNotNull(action, watchdog);
            assertEquals(AlarmManager.RTC_WAKEUP, watchdog.getType());
            assertTrue(watchdog.isAllowWhileIdle());
            // The window (29, 30] minutes tolerates the minute the looper advanced after arming;
            // an alarm set exactly 30 minutes ahead gives in = 1,800,000 ms, which is inside the
            // window.
            long in = watchdog.getTriggerAtMs() - System.currentTimeMillis();
            assertTrue(action + " fires in " + in, in > 29 * 60_000 && in <= 30 * 60_000);
            // The alarm's operation is the PendingIntent; the Intent it wraps must name
            // ServiceAlarmReceiver as its component.
            assertEquals(ServiceAlarmReceiver.class.getName(), shadowOf(watchdog.operation).getSavedIntent().getComponent().getClassName());
        }
    }
}
