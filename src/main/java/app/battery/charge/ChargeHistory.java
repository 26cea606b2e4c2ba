/*
 * Records charging sessions in the SQLite table TB_CHARGE_HISTORY and reads them back one day at a
 * time. createTable has to run on a database before the other methods use it. recordChargeEnd and
 * insertChargeRecord read the session's start time and level from the PNK_PREF keys logStartDt and
 * logStartRate, count whole minutes up to now and insert a row, and a session of 600 minutes or
 * more is typed OC. deleteOldRecords removes rows older than yesterday, and queryDailySummary
 * returns today's or yesterday's rows together with per-type counts. Every date is stored as
 * zero-padded yyyy-MM-dd HH:mm:ss text, and the queries compare those dates as strings.
 */
package app.battery.charge;

import util.DateFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ChargeHistory {

    /**
     * The IF NOT EXISTS clause lets this run on every open without harm. Any SQL error is printed
     * and swallowed, not thrown, and a null db does nothing.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.execSQL("CREATE TABLE if not exists TB_CHARGE_HISTORY " +
                        "(_id integer PRIMARY KEY autoincrement," +
                        "_start_date VARCHAR(20)," +
                        "_end_date VARCHAR(20)," +
                        "_charge_time integer," +
                        "_type VARCHAR(3)," +
                        "_note_column1 VARCHAR(10)," +
                        "_note_column2 VARCHAR(20)," +
                        "_note_column3 VARCHAR(30)," +
                        "_int_column1 integer," +
                        "_int_column2 integer," +
                        "_int_column3 integer," +
                        "_etc VARCHAR(100));");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends a session whose start date and level were saved earlier in PNK_PREF, and uses now as
     * its end. currentLevel and the stored logStartRate must parse as integers, or a
     * NumberFormatException reaches the caller, because the parsing sits outside the try.
     */
    public static void recordChargeEnd(SQLiteDatabase db, Context context, String currentLevel, String type) {
        String signedChange;
        if (db != null) {
            SharedPreferences prefs = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            String startDate = prefs.getString("logStartDt", "");
            String startRateStr = prefs.getString("logStartRate", "0");
            // Example: a start of 40 and a current level of 85 give diff 45 and signedChange
            // "+45". A start of 85 and a level of 80 give "-5". A diff of zero stays "0", with no
            // plus sign.
            int diff = Integer.parseInt(currentLevel) - Integer.parseInt(startRateStr);
            if (diff <= 0) {
                signedChange = String.valueOf(diff);
            } else {
                signedChange = "+" + String.valueOf(diff);
            }
            try {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // When no start was recorded, nothing is inserted and logStartDt is not touched.
                if (!startDate.isEmpty()) {
                    Date startDt = fmt.parse(startDate);
                    Date endDt = fmt.parse(DateFormatter.now("yyyy-MM-dd HH:mm:ss"));
                    // Milliseconds become whole minutes, and the division drops the rest: 89
                    // seconds give 1 and 59 seconds give 0.
                    long chargeTimeMinutes = (endDt.getTime() - startDt.getTime()) / 1000 / 60;
                    // A session under one minute is not stored, but its start is still cleared
                    // below.
                    if (chargeTimeMinutes > 0) {
                        // chargeTimeMinutes / 60 counts whole hours, so "> 9" means 600 minutes or
                        // more. 599 minutes is 9 hours and keeps the caller's type, while 600
                        // minutes becomes OC.
                        if ((chargeTimeMinutes > 0) && (chargeTimeMinutes / 60 > 9)) {
                            type = "OC";
                        }
                        StringBuilder sb = new StringBuilder();
                        // _etc gets the end level, such as "85%". _note_column1 gets the
                        // start-to-end text, such as "40%  →  85%". _note_column2 gets the signed
                        // change, such as "+45%".
                        sb.append("INSERT INTO TB_CHARGE_HISTORY(_start_date, _end_date, _charge_time, _type, _etc, _note_column1, _note_column2) VALUES('");
                        sb.append(startDate);
                        sb.append("','");
                        // The clock is read again here, so _end_date can be one second later than
                        // the endDt used for the duration.
                        sb.append(DateFormatter.now("yyyy-MM-dd HH:mm:ss"));
                        sb.append("',");
                        sb.append(chargeTimeMinutes);
                        sb.append(",'");
                        sb.append(type);
                        sb.append("','");
                        sb.append(currentLevel);
                        sb.append("%','");
                        sb.append(startRateStr);
                        sb.append("%  \u2192  ");
                        sb.append(currentLevel);
                        sb.append("%','");
                        sb.append(signedChange);
                        sb.append("%')");
                        db.execSQL(sb.toString());
                    }
                    // Runs whether or not a row was written. A later call with no new start then
                    // finds an empty logStartDt and skips the insert.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("logStartDt", "");
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike recordChargeEnd, there is no minimum-duration check. A missing start (after an
     * unplug or on a fresh install) counts as now, so the duration is 0. A zero or negative
     * duration is still written.
     */
    public static void insertChargeRecord(SQLiteDatabase db, Context context, String currentLevel, String prevState, String fallbackType) {
        // Set to OC for a session of 600 minutes or more, as in recordChargeEnd, and to
        // fallbackType otherwise.
        String effectiveType;
        if (db != null) {
            SharedPreferences prefs = context.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
            String startDate = prefs.getString("logStartDt", "");
            prefs.getString("logStartRate", "0");
            try {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date endDt = fmt.parse(DateFormatter.now("yyyy-MM-dd HH:mm:ss"));
                Date startDt = DateFormatter.isEmpty(startDate) ? endDt : fmt.parse(startDate);
                long chargeTimeMinutes = (endDt.getTime() - startDt.getTime()) / 1000 / 60;
                if ((chargeTimeMinutes > 0) && (chargeTimeMinutes / 60 > 9)) {
                    effectiveType = "OC";
                } else {
                    effectiveType = fallbackType;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO TB_CHARGE_HISTORY(_start_date, _end_date, _charge_time, _type, _etc) VALUES('");
                // When prevState is not CHARGE, _start_date gets the current time instead of the
                // stored start. _charge_time is still measured from the stored start.
                sb.append(!"CHARGE".equals(prevState) ? DateFormatter.now("yyyy-MM-dd HH:mm:ss") : startDate);
                sb.append("','");
                sb.append(DateFormatter.now("yyyy-MM-dd HH:mm:ss"));
                sb.append("',");
                sb.append(chargeTimeMinutes);
                sb.append(",'");
                sb.append(effectiveType);
                sb.append("','");
                // The _etc value and its closing quote.
                sb.append(currentLevel);
                // The percent sign is added only when prevState is CHARGE, so other states store
                // the bare level.
                sb.append((!"CHARGE".equals(prevState) ? "" : "%"));
                sb.append("'");
                sb.append(")");
                // Unlike recordChargeEnd, this method leaves logStartDt set after inserting.
                db.execSQL(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * db must be non-null. This keeps rows starting yesterday or today
     * and deletes those starting before yesterday 00:00:00.
     */
    public static void deleteOldRecords(SQLiteDatabase db) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        // Rows are compared as text. That matches time order only because every stored date uses
        // the same zero-padded yyyy-MM-dd HH:mm:ss form.
        db.execSQL("DELETE FROM TB_CHARGE_HISTORY WHERE _start_date <'" + new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) + " 00:00:00'");
    }

    /**
     * tab1 selects today and tab2 selects yesterday. Any other tabId leaves queryDate empty. The
     * caller must close the returned cursor.
     */
    public static Cursor queryDailySummary(SQLiteDatabase db, String tabId) {
        String queryDate = "";
        if ("tab1".equals(tabId)) {
            queryDate = DateFormatter.now("yyyy-MM-dd");
        } else if ("tab2".equals(tabId)) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            try {
                queryDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        // The day's rows are cross-joined with six one-row COUNT subqueries, so every returned row
        // carries the same full_cnt, normal_cnt, overcharge_cnt, overheat_cnt, over_voltage_cnt
        // and cold_cnt columns. If the day has no rows, the cursor is empty and the counts cannot
        // be read.
        sb.append("( SELECT _id, _start_date, _end_date, _charge_time, _etc ,_note_column1 ,_note_column2 FROM TB_CHARGE_HISTORY WHERE _start_date >='");
        sb.append(queryDate);
        // The inclusive bounds 00:00:00 and 23:59:59 cover the whole day, because stored times
        // have one-second resolution.
        sb.append(" 00:00:00");
        sb.append("' AND _start_date <='");
        sb.append(queryDate);
        sb.append(" 23:59:59");
        sb.append("' ),");
        sb.append("(SELECT COUNT(1) AS full_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='");
        sb.append(queryDate);
        sb.append(" 00:00:00");
        sb.append("' AND _start_date <='");
        sb.append(queryDate);
        sb.append(" 23:59:59");
        sb.append("' AND _type = 'FU'),");
        sb.append("(SELECT COUNT(1) AS normal_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='");
        sb.append(queryDate);
        sb.append(" 00:00:00");
        sb.append("' AND _start_date <='");
        sb.append(queryDate);
        sb.append(" 23:59:59");
        sb.append("' AND _type = 'NO'),");
        sb.append("(SELECT COUNT(1) AS overcharge_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='");
        sb.append(queryDate);
        sb.append(" 00:00:00");
        sb.append("' AND _start_date <='");
        sb.append(queryDate);
        sb.append(" 23:59:59");
        sb.append("' AND _type = 'OC'),");
        sb.append("(SELECT COUNT(1) AS overheat_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='");
        sb.append(queryDate);
        sb.append(" 00:00:00");
        sb.append("' AND _start_date <='");
        sb.append(queryDate);
        sb.append(" 23:59:59");
        sb.append("' AND _type = 'OH'),");
        sb.append("(SELECT COUNT(1) AS over_voltage_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='");
        sb.append(queryDate);
        sb.append(" 00:00:00");
        sb.append("' AND _start_date <='");
        sb.append(queryDate);
        sb.append(" 23:59:59");
        sb.append("' AND _type = 'OV'),");
        sb.append("(SELECT COUNT(1) AS cold_cnt FROM TB_CHARGE_HISTORY WHERE _start_date >='");
        sb.append(queryDate);
        sb.append(" 00:00:00");
        sb.append("' AND _start_date <='");
        sb.append(queryDate);
        sb.append(" 23:59:59");
        sb.append("' AND _type = 'CO') ");
        // Newest rows come first, because _id autoincrements on each insert.
        sb.append("ORDER BY _id DESC");
        return db.rawQuery(sb.toString(), null);
    }
}
