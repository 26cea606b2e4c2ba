/*
 * Runs a one-shot background task that either snapshots and then switches off Wi-Fi, Bluetooth,
 * account auto-sync, automatic brightness, brightness level and screen timeout, or puts them back
 * from that snapshot. The constructor starts the task at once, onPreExecute builds the
 * BluetoothHelper on the calling thread, and doInBackground works through that helper. State
 * passes between runs only through the private PNK_PREF preferences file: the ON path writes the
 * fcm keys that every other mode reads back, and IsFastChargingTaskStart records which path ran
 * last.
 */
package app.music;

import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;

import app.battery.charge.BluetoothHelper;
import app.battery.charge.PrefsActivity;

import java.util.Objects;

// "ON" saves the current device settings and switches off power-hungry features; any other mode restores them.
public final class FastChargingController extends PrefsActivity {
   /**
    * Filled in by the task's constructor, not here, and it is null until then; every preference
    * read and write in the task goes through it.
    */
   public Context context = null;

   /**
    * Each construction starts a separate task, and AsyncTask requires execute to be called from
    * the main thread.
    */
   public FastChargingController(Context context, String mode) {
      (new FastChargingController.ChargingTask(context, mode)).execute(new Void[0]);
   }

   /**
    * The result is 1 after the ON path and 2 after the restore path, whether or not the individual
    * steps inside succeeded.
    */
   public final class ChargingTask extends AsyncTask<Void, Void, Integer> {
      public BluetoothHelper deviceSettings;
      public String mode;

      public ChargingTask(Context context, String mode) {
         FastChargingController.this.context = context;
         this.mode = mode;
      }

      /**
       * Opens PNK_PREF afresh on each call; apply() updates the in-memory values at once and
       * writes to disk in the background, so later reads in the same process already see the
       * value.
       */
      public final void saveBoolean(String key, boolean value) {
         SharedPreferences.Editor editor = FastChargingController.this.context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
         editor.putBoolean(key, value);
         editor.apply();
      }

      /**
       * Takes one reading per feature and stores it under its own fcm key, each with its own
       * fallback, so one failing probe does not stop the rest. If deviceSettings is null the first
       * requireNonNull throws, the outer catch prints the trace, and no key is written.
       */
      public final void saveCurrentSettings() {
         try {
            BluetoothHelper settings = this.deviceSettings;
            Objects.requireNonNull(settings);
            // Stays false when the sync query throws, so a later restore leaves sync off.
            boolean masterSync = false;

            try {
               AccountManager.get(settings.context);
               masterSync = ContentResolver.getMasterSyncAutomatically();
            } catch (Exception e) {
            }

            this.saveBoolean("fcmMAS", masterSync);
            settings = this.deviceSettings;
            Objects.requireNonNull(settings);
            boolean wifiOn;

            try {
               // Records whether the Wi-Fi radio is on, as that is what the ON path switches off.
               wifiOn = ((WifiManager)settings.context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
            } catch (Exception e) {
               wifiOn = false;
            }

            this.saveBoolean("fcmWIFI", wifiOn);
            settings = this.deviceSettings;
            Objects.requireNonNull(settings);
            boolean mobileOn;

            // Counts as on only when the active network is mobile; with Wi-Fi active or no network
            // at all this records false.
            try {
               NetworkInfo networkInfo = ((ConnectivityManager)settings.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
               mobileOn = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            } catch (Exception e) {
               mobileOn = false;
            }

            this.saveBoolean("fcmMobile", mobileOn);
            Objects.requireNonNull(this.deviceSettings);
            boolean bluetoothOn;

            try {
               // Read from a static field of BluetoothHelper; when it is null, false is recorded.
               BluetoothAdapter adapter = BluetoothHelper.bluetoothAdapter;
               bluetoothOn = adapter != null && adapter.isEnabled();
            } catch (Exception e) {
               bluetoothOn = false;
            }

            this.saveBoolean("fcmBluetooth", bluetoothOn);
            settings = this.deviceSettings;
            Objects.requireNonNull(settings);
            // True only when the mode reads automatic. A missing setting counts as manual.
            boolean autoBrightness = true;

            try {
               if (Settings.System.getInt(settings.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                  autoBrightness = false;
               }
            } catch (Settings.SettingNotFoundException e) {
               autoBrightness = false;
            }

            this.saveBoolean("fcmSBM", autoBrightness);
            settings = this.deviceSettings;
            Objects.requireNonNull(settings);
            // Stays 0 if the setting is missing; the integer system value is stored as a float.
            float brightness = 0.0F;

            try {
               brightness = Settings.System.getInt(settings.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
            }

            SharedPreferences.Editor editor = FastChargingController.this.context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
            editor.putFloat("fcmSBV", brightness);
            editor.apply();
            settings = this.deviceSettings;
            Objects.requireNonNull(settings);
            // 15000 ms, 15 seconds, serves both as the getInt default and as the value kept if the
            // call throws.
            int timeout = 15000;

            try {
               timeout = Settings.System.getInt(settings.context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
            } catch (Exception e) {
            }

            editor = FastChargingController.this.context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
            editor.putInt("fcmSOT", timeout);
            editor.apply();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public final Integer doInBackground(Void... params) {
         // Exact, case-sensitive match; any other value, lower-case "on" included, takes the
         // restore path.
         if (this.mode.equals("ON")) {
            try {
               // The flag is written before any change, so it is set even when a later step fails.
               SharedPreferences.Editor editor = FastChargingController.this.context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
               editor.putBoolean("IsFastChargingTaskStart", true);
               editor.apply();
               // The snapshot has to come before the changes below; taken afterwards it would
               // record every feature as off, and the restore path would then leave them all
               // disabled.
               this.saveCurrentSettings();
               BluetoothHelper settings = this.deviceSettings;
               Objects.requireNonNull(settings);

               // Most switches sit in their own try, so a failure in one does not skip the ones
               // after it.
               try {
                  if (settings.context.getSystemService(Context.WIFI_SERVICE) != null) {
                     ((WifiManager)settings.context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
                  }
               } catch (Exception e) {
               }

               Objects.requireNonNull(this.deviceSettings);
               BluetoothAdapter adapter = BluetoothHelper.bluetoothAdapter;
               if (adapter != null) {
                  adapter.isEnabled();
                  BluetoothHelper.bluetoothAdapter.disable();
               }

               settings = this.deviceSettings;
               Objects.requireNonNull(settings);

               try {
                  ContentResolver.setMasterSyncAutomatically(false);
               } catch (Exception e) {
               }

               settings = this.deviceSettings;
               Objects.requireNonNull(settings);

               // Brightness mode goes to manual first so that the fixed level of 10 set next is
               // the one the screen uses.
               try {
                  Settings.System.putInt(settings.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
               } catch (Exception e) {
               }

               settings = this.deviceSettings;
               Objects.requireNonNull(settings);

               try {
                  Settings.System.putInt(settings.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
               } catch (Exception e) {
               }

               settings = this.deviceSettings;
               Objects.requireNonNull(settings);
               // Not in its own try: if this throws, the outer catch absorbs it and the method
               // still returns 1.
               Settings.System.putInt(settings.context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
            } catch (Exception e) {
            }
         } else {
            // Each feature is switched back on only when its snapshot flag is true; missing keys
            // read as false, so a restore with no earlier ON run turns nothing on.
            try {
               SharedPreferences prefs = FastChargingController.this.context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = prefs.edit();
               editor.putBoolean("IsFastChargingTaskStart", false);
               editor.apply();
               if (prefs.getBoolean("fcmWIFI", false)) {
                  BluetoothHelper settings = this.deviceSettings;
                  Objects.requireNonNull(settings);

                  try {
                     if (settings.context.getSystemService(Context.WIFI_SERVICE) != null) {
                        ((WifiManager)settings.context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
                     }
                  } catch (Exception e) {
                  }
               }

               if (prefs.getBoolean("fcmBluetooth", false)) {
                  Objects.requireNonNull(this.deviceSettings);
                  BluetoothHelper.bluetoothAdapter.isEnabled();
                  BluetoothHelper.bluetoothAdapter.enable();
               }

               if (prefs.getBoolean("fcmMAS", false)) {
                  BluetoothHelper syncSettings = this.deviceSettings;
                  Objects.requireNonNull(syncSettings);

                  try {
                     ContentResolver.setMasterSyncAutomatically(true);
                  } catch (Exception e) {
                  }
               }

               if (prefs.getBoolean("fcmSBM", false)) {
                  BluetoothHelper modeSettings = this.deviceSettings;
                  Objects.requireNonNull(modeSettings);

                  try {
                     Settings.System.putInt(modeSettings.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                  } catch (Exception e) {
                  }
               }

               // Restored only from a snapshot; with none the brightness is left as it is.
               float brightness = prefs.getFloat("fcmSBV", 0.1F);
               BluetoothHelper restoreSettings = this.deviceSettings;
               Objects.requireNonNull(restoreSettings);

               try {
                  // The float is truncated back to an int, so a saved 128.0 is written back as
                  // 128.
                  if (prefs.contains("fcmSBV"))
                     Settings.System.putInt(restoreSettings.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int)brightness);
               } catch (Exception e) {
               }

               // Falls back to 15000 ms when no snapshot exists, the same value the ON path sets.
               int timeout = prefs.getInt("fcmSOT", 15000);
               restoreSettings = this.deviceSettings;
               Objects.requireNonNull(restoreSettings);
               Settings.System.putInt(restoreSettings.context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
            } catch (Exception e) {
            }

            // The restore path returns from inside the else, and the ON path falls through to
            // return 1.
            return 2;
         }

         return 1;
      }

      @Override
      public final void onPostExecute(Integer result) {
         super.onPostExecute(result);
      }

      /**
       * Runs on the main thread before doInBackground; if BluetoothHelper cannot be built,
       * deviceSettings stays null and each requireNonNull in the background steps throws into the
       * surrounding catch.
       */
      @Override
      public final void onPreExecute() {
         try {
            this.deviceSettings = new BluetoothHelper(FastChargingController.this.context);
         } catch (Exception e) {
         }

         super.onPreExecute();
      }
   }
}
