/*
 * Builds the battery-changed intent with the extras a system broadcast carries. Both the start
 * command and the service tests use it, so each gets one consistent battery state from plain
 * numbers.
 */
package altelix.app.battery.charge.notification;

import android.content.Intent;
import android.os.BatteryManager;

/** The battery-changed broadcast as the system sends it (test and start helper). */
final class BatteryIntents {
    private BatteryIntents() {}

    /**
     * The scale is fixed at 100, so level is a percentage as given: level 85 reads as 85%.
     * Presence is always true and technology always "Li-ion"; temperature and voltage pass through
     * in the platform's units.
     */
    static Intent changed(int level, int status, int plugged, int temperature, int voltage, int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }
}
