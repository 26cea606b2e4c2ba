/*
 * Holds the device's default Bluetooth adapter, fetched once when the class loads, and keeps a
 * Context for each instance.
 */
package app.battery.charge;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public final class BluetoothHelper {
    public static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public Context context;

    public BluetoothHelper(Context context) {
        this.context = context;
    }
}
