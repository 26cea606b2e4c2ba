/*
 * Tests the charge log screen and the web pages screen under Robolectric. Log entries are written
 * through PrefSaveTask and EventLogTask, as a charging session produces them. setUp runs those
 * AsyncTasks inline and shifts the default time zone so that local time is noon; tearDown puts the
 * zone and locale back, because tests change both. ChargePinkLogActivity's two tabs are then read
 * cell by cell, and the delete-all question is checked against the row count of its SQLite table.
 * The remaining tests cover PrefSaveTask's typed storage, DateFormatter, and PinkWebActivity's
 * page loading, link handling, back key and certificate-error dialog.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.music.EventLogTask;
import app.music.PrefSaveTask;
import util.DateFormatter;

/** The charge log (written by the service's unplug and danger logging) and the web pages screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ChargeLogAndWebTest {
    /**
     * This is static and shared by every test, so setUp resets its zone each time; it formats in
     * the same shape as the stored start stamps.
     */
    private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private Application app;
    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each execute() now runs its background work on the calling thread, so afterwards only
        // the main looper needs idling for the posted completion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Local time is noon now, so "45 minutes ago" and "today" never straddle midnight.
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        // This is the current UTC hour, taken from epoch milliseconds.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        // The offset is (12 - utcHour) hours; at 20:xx UTC it is -8 h, so local time is 12:xx, and
        // any offset falls between -11 and +12 hours.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
        STAMP.setTimeZone(TimeZone.getDefault());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    private static void idle() {
        // Advances the paused main looper by 10 ms, which runs the tasks' posted results and any
        // queued UI work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private SharedPreferences prefs() {
        // These are the preferences the tasks write to, with mode 0 (private); the typed-read test
        // below reads its values from here.
        return app.getSharedPreferences("PNK_PREF", 0);
    }

    private static String ago(long minutes) {
        // Formats the time a given number of minutes back, in the shifted zone; at local 12:30,
        // ago(45) gives today's 11:45:00.
        return STAMP.format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** As the service logs a session: start on plug-in, then an unplug or danger event. */
    private void log(String start, String startLevel, String kind, String... event) {
        // The start stamp and level are saved before the event is logged, which is the order a
        // session produces.
        new PrefSaveTask(app, "logStartDt").execute(start);
        new PrefSaveTask(app, "logStartRate").execute(startLevel);
        new EventLogTask(app, kind).execute(event);
        idle();
    }

    private static String cell(ListView list, int pos, int id) {
        // getChildAt only returns rows that have been laid out, which is why the class configures
        // a 1000dp-tall screen that fits every row.
        return ((TextView) list.getChildAt(pos).findViewById(id)).getText().toString();
    }

    /**
     * Writes three sessions: a danger event and an unplugged session, both started 45 minutes ago
     * today, and a session started at 23:00 yesterday that ended full.
     */
    private ChargePinkLogActivity writeTodayAndYesterday() {
        log(ago(45), "40", "DANGER", "Overheat", "CAUTION", "OH");
        log(ago(45), "40", "NONPLUG", "85", "CHARGE", "NO");
        // Since local time is noon, 24 hours ago is always yesterday's date, and substring(0, 10)
        // keeps its yyyy-MM-dd part.
        String yesterday23 = ago(24 * 60).substring(0, 10) + " 23:00:00";
        log(yesterday23, "20", "NONPLUG", "100", "CHARGE", "FU");
        return Robolectric.buildActivity(ChargePinkLogActivity.class).setup().get();
    }

    @Test
    public void theTabsListTodaysAndYesterdaysSessionsAndEvents() {
        ChargePinkLogActivity a = writeTodayAndYesterday();
        String today = STAMP.format(new Date()).substring(0, 10);
        ListView list = a.findViewById(R.id.cLoglist);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the unplugged session, then the overheat event.
        assertEquals("45", cell(list, 0, R.id.logTextView1));
        assertTrue(cell(list, 0, R.id.logTextView2).startsWith(today + " "));
        // The row shows the start level and the end level, and the gain in the next cell is 85 -
        // 40 = 45.
        assertEquals("40%  \u2192  85%", cell(list, 0, R.id.logTextView3));
        assertEquals("+45%", cell(list, 0, R.id.logTextView4));
        assertEquals("45", cell(list, 1, R.id.logTextView1));
        // A danger event row has no level change, so its level cell is empty.
        assertEquals("", cell(list, 1, R.id.logTextView3));

        // Robolectric's TabHost draws no tab indicators: the switch a tap on "Yesterday" makes.
        a.tabHost.setCurrentTabByTag("tab2");
        idle();
        ListView list2 = a.findViewById(R.id.cLoglist2);
        assertEquals(1, list2.getAdapter().getCount());
        int minutes = Integer.parseInt(cell(list2, 0, R.id.logTextView1));
        // From 23:00 yesterday to now, somewhere between 12:00 and 12:59, is 780 to 839 minutes,
        // which lies inside 13 to 14 hours.
        assertTrue(String.valueOf(minutes), minutes >= 13 * 60 && minutes <= 14 * 60);
        assertEquals("20%  \u2192  100%", cell(list2, 0, R.id.logTextView3));
        // The gain here is 100 - 20 = 80.
        assertEquals("+80%", cell(list2, 0, R.id.logTextView4));
    }

    private static void click(android.app.Activity a, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Collects every view under the content root whose text matches the label; the assertion
        // that exactly one matches makes an ambiguous label fail instead of clicking the wrong
        // view.
        a.findViewById(android.R.id.content).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        assertTrue(found.get(0).performClick());
        idle();
    }

    private long rows() {
        // Opens the log database file under the files directory directly; closing it in finally
        // leaves no handle open between counts.
        SQLiteDatabase db = app.openOrCreateDatabase(app.getFilesDir().getPath() + "/batteryChargeLog.db", 0, null);
        try {
            return android.database.DatabaseUtils.queryNumEntries(db, "TB_CHARGE_HISTORY");
        } finally {
            db.close();
        }
    }

    @Test
    public void deleteAllEmptiesTheLogAfterItsQuestion() {
        ChargePinkLogActivity a = writeTodayAndYesterday();
        click(a, "Delete all");
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Delete all history?", ((TextView) question.findViewById(R.id.txtContent)).getText().toString());
        question.findViewById(R.id.buttonCancel).performClick();
        // Cancel closes the question and leaves all three written rows in place.
        assertFalse(question.isShowing());
        assertEquals(3, rows());

        click(a, "Delete all");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        assertEquals(0, rows());
        // After Confirm empties the table, the activity finishes and starts itself again; the
        // rebuilt activity has no adapter on its list once the log is empty.
        assertTrue(a.isFinishing());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargePinkLogActivity.class.getName(), again.getComponent().getClassName());
        a = Robolectric.buildActivity(ChargePinkLogActivity.class, again).setup().get();
        assertNull(((ListView) a.findViewById(R.id.cLoglist)).getAdapter());
    }

    @Test
    public void prefSaveTaskStoresEachKeyAsItsReadersReadIt() {
        // key, value given, how its readers read it, what they read
        String[][] table = {
                {"nIsAlarm", "1", "boolean", "true"}, {"isc", "0", "boolean", "false"},
                {"bfcm", "1", "boolean", "true"}, {"nHeadSetPlug", "0", "boolean", "false"},
                {"nTCust", "80", "int", "80"}, {"nTtsModeInt1", "7", "int", "7"}, {"nTtsModeInt8", "30", "int", "30"},
                {"fullStartDt", "2024-05-01 10:00:00", "String", "2024-05-01 10:00:00"}, {"logStartRate", "40", "String", "40"}};
        // Every value is handed over as a string, and the readers below use the typed getter for
        // each key.
        for (String[] row : table) new PrefSaveTask(app, row[0]).execute(row[1]);
        idle();
        for (String[] row : table) {
            // The boolean default is the opposite of the expected value, and the int default is
            // -1, so a key that was never stored fails the assertion.
            Object read = row[2].equals("boolean") ? prefs().getBoolean(row[0], !Boolean.parseBoolean(row[3]))
                    : row[2].equals("int") ? prefs().getInt(row[0], -1) : prefs().getString(row[0], "");
            assertEquals(row[0], row[3], String.valueOf(read));
        }
    }

    @Test
    public void dateFormatterTimeParsesBackInAnyLocaleAndIsEmpty() throws Exception {
        // In Java, \d matches only ASCII 0-9 by default, so under this locale the regex still
        // demands ASCII digits from DateFormatter.
        Locale.setDefault(new Locale("ar", "EG"));
        // Truncated to the whole second, because the stamp carries no milliseconds and would
        // otherwise parse as earlier than before.
        long before = System.currentTimeMillis() / 1000 * 1000;
        String now = DateFormatter.now("yyyy-MM-dd HH:mm:ss");
        assertTrue(now, now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        long parsed = STAMP.parse(now).getTime();
        assertTrue(parsed >= before && parsed <= System.currentTimeMillis());
        assertTrue(DateFormatter.isEmpty(null));
        assertTrue(DateFormatter.isEmpty(""));
        // A single space is not treated as empty; only null and "" are.
        assertFalse(DateFormatter.isEmpty(" "));
    }

    private static PinkWebActivity web(String action) {
        // The ACTION extra picks the page and the title; the tests pass HELP and PRIVACY.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinkWebActivity.class).putExtra("ACTION", action);
        return Robolectric.buildActivity(PinkWebActivity.class, intent).setup().get();
    }

    private static WebResourceRequest link(String url) {
        // A minimal main-frame GET request with a user gesture, which is enough for
        // shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    private static void back(PinkWebActivity a) {
        // Sends both the down and the up event of the back key, as a real key press does.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void helpAndPrivacyLoadTheirPagesAndLinksAndBackStayInside() {
        PinkWebActivity help = web("HELP");
        assertEquals("https://blog.example/187", shadowOf(help.webView).getLastLoadedUrl());
        assertEquals("Help", help.titleText.getText().toString());
        PinkWebActivity a = web("PRIVACY");
        WebView view = a.webView;
        assertEquals("https://blog.example/169", shadowOf(view).getLastLoadedUrl());
        assertEquals("Privacy Policy", a.titleText.getText().toString());

        // Returning true with the new page loaded in the same WebView, and no activity started,
        // shows the link opened inside the screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link("https://blog.example/200")));
        assertEquals("https://blog.example/200", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Robolectric's WebView keeps no history of its own: the engine's two pages.
        shadowOf(view).pushEntryToHistory("https://blog.example/169");
        shadowOf(view).pushEntryToHistory("https://blog.example/200");
        // The first back press goes back one page in the WebView and leaves the activity running.
        back(a);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // With one page left, WebView cannot go back, so the second back press finishes the
        // activity and goBack is not called again.
        back(a);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCertificateErrorShowsItsDialogWhoseButtonCancelsTheLoad() {
        PinkWebActivity a = web("HELP");
        // A one-element array lets the anonymous handler record the call, since it can only
        // capture effectively final locals.
        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void cancel() { cancelled[0] = true; }
        };
        // The certificate was valid from epoch 0 to 1000 ms, so it is long expired, which matches
        // SSL_EXPIRED below.
        SslCertificate cert = new SslCertificate("blog.example", "CA", new Date(0), new Date(1000));
        shadowOf(a.webView).getWebViewClient().onReceivedSslError(a.webView, handler,
                new SslError(SslError.SSL_EXPIRED, cert, "https://blog.example/187"));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("SSL Certificate Error", shadowOf(dialog).getTitle().toString());
        assertEquals("The certificate has expired.", shadowOf(dialog).getMessage().toString());
        // The negative button must both call cancel() on the handler and dismiss the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }
}
