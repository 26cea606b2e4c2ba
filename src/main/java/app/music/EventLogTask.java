/*
 * Opens the charge-log database in the app's files directory off the main thread, makes sure the
 * table exists, and passes the string parameters to ChargeHistory according to the kind given at
 * construction.
 */
package app.music;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.battery.charge.ChargeHistory;

/**
 * Writes one charge-log row: "NONPLUG" closes the charging session (level, state, type) and
 * "DANGER" records a battery warning (text, state, type).
 */
public final class EventLogTask extends AsyncTask<String, Void, Void> {
    public final Context context;
    public final String kind;

    public EventLogTask(Context context, String kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final Void doInBackground(String... params) {
        SQLiteDatabase database = null;
        try {
            database = context.openOrCreateDatabase(context.getFilesDir().getPath() + "/batteryChargeLog.db", Context.MODE_PRIVATE, null);
            ChargeHistory.createTable(database);
            if ("NONPLUG".equals(kind)) {
                // params[1] is not read for this kind, but callers still have to pass three
                // values, because index 2 is read.
                ChargeHistory.recordChargeEnd(database, context, params[0], params[2]);
            } else if ("DANGER".equals(kind)) {
                ChargeHistory.insertChargeRecord(database, context, params[0], params[1], params[2]);
            }
        } catch (Exception e) {
            // Any failure, including fewer than three params, is only printed. An unknown kind
            // writes nothing beyond the table, and the task returns null either way.
            e.printStackTrace();
        } finally {
            if (database != null) database.close();
        }
        return null;
    }
}
