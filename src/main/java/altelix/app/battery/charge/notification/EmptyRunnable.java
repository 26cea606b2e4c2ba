/*
 * Runnable whose run does nothing. BatteryPinkStatusAlertActivity posts it when paused.
 */
package altelix.app.battery.charge.notification;

public final class EmptyRunnable implements Runnable{
    @Override
    public final void run() {
    }
}
