/*
 * Drives the music screen under Robolectric against an in-process media store, checking its song
 * list, player controls, seek and volume bars, search, alarm-sound choice and how it closes. The
 * nested Media provider serves song rows from a static list, which each test fills through song()
 * or threeSongs() before start() builds the activity, because the screen queries the store while
 * it is being set up. Posted work on the main looper only runs when idle() advances the clock, and
 * the shadow media player's playback moves with that clock. Every source reports a three-minute
 * length, so the timing assertions count against 180000 ms.
 */
package altelix.app.battery.charge.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The music screen: song list, player controls, search and the alarm-sound choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MusicPinkActivityTest {
    private Application app;

    /** The media store: one row per song (_id, artist, title, album, _data, album_id), and its ringtones. */
    public static final class Media extends ContentProvider {
        /**
         * Static because the runner creates the provider instance itself. Each entry holds six
         * values in the column order of all in query(), and setUp() empties the list so rows never
         * carry over between tests.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /**
         * Every cursor that query() hands out is kept here, so a test can check afterwards that
         * the screen closed them all.
         */
        static final List<Cursor> given = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Builds a cursor over the requested columns, taking each column from the matching slot of
         * a row and using null for columns the rows lack; a null projection means all six columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            // Without the audio permission the store refuses the query (as Android 9 and older do).
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("READ_MEDIA_AUDIO");
            List<String> all = Arrays.asList(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID);
            String[] cols = projection != null ? projection : all.toArray(new String[0]);
            MatrixCursor c = new MatrixCursor(cols);
            String last = uri.getLastPathSegment();
            // A URI with no path segments is rejected outright.
            if (last == null) throw new IllegalArgumentException("Unknown URL " + uri);
            for (Object[] r : rows) {
                // A numeric last segment selects one song by id: .../media/2 yields only the Queen
                // row, while a path ending in a word such as media returns every row.
                if (last.matches("\\d+") && !last.equals(String.valueOf(r[0]))) continue;
                Object[] out = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) out[i] = all.contains(cols[i]) ? r[all.indexOf(cols[i])] : null;
                c.addRow(out);
            }
            given.add(c);
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask work inline on the calling thread, so background loading finishes within
        // the call that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Media.rows.clear();
        Media.given.clear();
        Robolectric.setupContentProvider(Media.class, "media");
        // Every source reports 180000 ms. This is why the clock text ends in / 03:00 and why
        // idling 185000 ms carries a song past its end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Granted by default; a test that needs the refusal path denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    /**
     * The file path is built from the id, so id 2 gives /music/2.mp3; the album name is the same
     * for every row.
     */
    private static void song(long id, String artist, String title, long albumId) {
        Media.rows.add(new Object[]{id, artist, title, "Album", "/music/" + id + ".mp3", albumId});
    }

    private void threeSongs() {
        song(1, "The Beatles", "Let It Be", 11);
        song(2, "Queen", "Bohemian Rhapsody", 12);
        song(3, "ABBA", "Waterloo", 13);
        // Only the first album has a cover.
        Uri art = Uri.parse("content://media/external/audio/albumart/11");
        // Only album 11 has a stream registered, so cover lookups for albums 12 and 13 find
        // nothing and those rows show no bitmap.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(art, () -> new ByteArrayInputStream(png()));
    }

    /**
     * Encodes a blank 4x4 RGB image as PNG, which gives bytes the platform decoder accepts; any
     * failure is rethrown as an AssertionError.
     */
    private static byte[] png() {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A null parent leaves the parentview extra out. setup() runs the activity through create,
     * start and resume, and the 100 ms idle lets the song loading posted during setup finish.
     */
    private MusicPinkActivity start(String parent) {
        Intent intent = new Intent(app, MusicPinkActivity.class);
        if (parent != null) intent.putExtra("parentview", parent);
        MusicPinkActivity a = Robolectric.buildActivity(MusicPinkActivity.class, intent).setup().get();
        idle(100);
        return a;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View row(ListView list, int pos) {
        // A ListView holds children only for its visible rows, so the adapter position is shifted
        // by the first visible one.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Bitmap cover(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.row_album_art)).getDrawable()).getBitmap();
    }

    private static void tap(ListView list, int pos) {
        // Goes through the list's item-click path with the row's view, position and adapter id, as
        // a user tap would.
        list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
        idle(10);
    }

    private static void click(MusicPinkActivity a, String label) {
        View root = a.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the content tree must carry the label, otherwise the test fails and
        // names it. FIND_VIEWS_WITH_TEXT matches without regard to case and also on part of a
        // text.
        assertEquals(label, 1, found.size());
        assertTrue(found.get(0).performClick());
        idle(10);
    }

    private static void drag(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x is the same fraction of the track between the paddings. For example, 0.5 on a track
        // running from 20 to 380 px lands at 200. y is the vertical middle of the bar.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // A press followed 50 ms later by a release at the same point acts as a tap on the track,
        // which moves the thumb straight to that point as a user change.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);
    }

    private SharedPreferences prefs() {
        // The screen's own preferences file, read here to check what the alarm-sound choices
        // stored.
        return app.getSharedPreferences("PNK_PREF", 0);
    }

    private static String dialogText(int id) {
        // Reads a text view from whichever dialog opened last, such as the confirmation that
        // follows a choice.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDevicesSongsWithTitleArtistAndCover() {
        // Row views are filled crosswise: row_artist carries the song title and row_title carries
        // the artist.
        threeSongs();
        MusicPinkActivity a = start(null);
        ListView list = a.getListView();
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Let It Be", text(first, R.id.row_artist));
        assertEquals("The Beatles", text(first, R.id.row_title));
        // Let It Be's album 11 has the registered PNG, while Bohemian Rhapsody's album 12 has
        // none, so its cover is null.
        assertNotNull(cover(first));
        assertEquals("Bohemian Rhapsody", text(row(list, 1), R.id.row_artist));
        assertNull(cover(row(list, 1)));
        // A full list raises neither the empty-list toast nor the permission toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void noSongsAndNoPermissionShowTheirToasts() {
        // With Media.rows empty the query returns no rows, so the screen sets no adapter.
        MusicPinkActivity a = start(null);
        assertEquals("No music found", ShadowToast.getTextOfLatestToast());
        assertNull(a.getListView().getAdapter());

        threeSongs();
        // Denying the permission makes Media.query throw SecurityException, and the screen reports
        // this with the permission toast instead of crashing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        a = start(null);
        assertEquals("[Permission is needed]Please allow the permission in the app settings", ShadowToast.getTextOfLatestToast());
        assertNull(a.getListView().getAdapter());
    }

    private static String shown(MusicPinkActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String clock(int seconds) {
        // Formats elapsed time against the fixed three-minute length; 75 seconds gives 01:15 /
        // 03:00.
        return String.format("%02d:%02d / 03:00", seconds / 60, seconds % 60);
    }

    private static int icon(MusicPinkActivity a) {
        // The play/pause button's state is read from the drawable resource its background was made
        // from.
        return shadowOf(a.findViewById(R.id.button3).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aTapPlaysTheSongAndTheButtonsControlIt() {
        threeSongs();
        MusicPinkActivity a = start(null);
        tap(a.getListView(), 1);
        // The title is cut to its first 15 characters plus ..., so Bohemian Rhapsody (17
        // characters) shows as Bohemian Rhapso....
        assertEquals("Bohemian Rhapso...", shown(a, R.id.playGok));
        assertEquals("Queen", shown(a, R.id.playSinger));
        // Row position 1 is song id 2, so the player is given that song's media content URI rather
        // than its file path.
        assertEquals(Uri.parse("content://media/external/audio/media/2"), shadowOf(a.mediaPlayer).getSourceUri());
        idle(3000);
        // The bar and the time follow the player, updated once a second.
        int seconds = a.mediaPlayer.getCurrentPosition() / 1000;
        String time = shown(a, R.id.totTime);
        // The display is refreshed once a second, so it may lag the player by one second: after 3
        // s it may read 00:03 or 00:02. More than 2 s must have passed.
        assertTrue(time, seconds > 2 && (time.equals(clock(seconds)) || time.equals(clock(seconds - 1))));
        // Progress is kept in milliseconds, so the value divided by 1000 must land within one
        // second of the player's position.
        assertEquals(seconds, ((SeekBar) a.findViewById(R.id.seekBar)).getProgress() / 1000, 1);
        assertEquals(R.drawable.pause_btn_selector2, icon(a));

        a.findViewById(R.id.button3).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(a.mediaPlayer).getState());
        assertEquals(R.drawable.play_btn_selector2, icon(a));
        a.findViewById(R.id.button3).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
        assertEquals(R.drawable.pause_btn_selector2, icon(a));

        // Next and the prevSong button step through the list order from the current song: from
        // song 2 to song 3 and back to song 2.
        click(a, "Next");
        assertEquals("Waterloo", shown(a, R.id.playGok));
        a.findViewById(R.id.prevSong).performClick();
        assertEquals("Bohemian Rhapso...", shown(a, R.id.playGok));

        // The shadow is taken before Stop because the stopped player ends up released, and the tap
        // that follows plays through a new player.
        ShadowMediaPlayer player = shadowOf(a.mediaPlayer);
        click(a, "Stop");
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(R.drawable.play_btn_selector2, icon(a));
        tap(a.getListView(), 0); // the new player moves on at the song's end too
        // 185000 ms passes the 180000 ms end of Let It Be, so completion starts the next row.
        idle(185000);
        assertEquals("Bohemian Rhapso...", shown(a, R.id.playGok));
    }

    @Test
    public void theBarsSeekAndSetTheVolumeAndAFinishedSongMovesOn() {
        threeSongs();
        MusicPinkActivity a = start(null);
        tap(a.getListView(), 0);
        SeekBar progress = a.findViewById(R.id.seekBar);
        // Tapping mid-track sets the bar to about half of 180000 ms and seeks the running player
        // to the same place without pausing it.
        drag(progress, 0.5f);
        ShadowMediaPlayer player = shadowOf(a.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(progress.getProgress(), player.getCurrentPositionRaw(), 100);
        assertEquals(90000, progress.getProgress(), 2000);

        SeekBar volume = a.findViewById(R.id.seekVolumn);
        // The volume bar maps its ends onto the music stream's range: full right gives the stream
        // maximum and full left gives 0.
        drag(volume, 1f);
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(volume, 0f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Starting from about 90000 ms, another 95000 ms passes the 180000 ms end, so the second
        // song, Bohemian Rhapsody, takes over.
        idle(95000);
        assertEquals("Bohemian Rhapso...", shown(a, R.id.playGok));
    }

    @Test
    public void aDragBeforeAnySongIsChosenLeavesTheIdlePlayerAlone() {
        threeSongs();
        MusicPinkActivity a = start(null);
        // Before any song is chosen the player has no source, and a change on the seek bar must
        // neither start nor seek it.
        drag(a.findViewById(R.id.seekBar), 0.5f);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(a.mediaPlayer).getState());
        // playing stays false, and the first tap afterwards still starts the player normally.
        assertFalse(a.playing);
        tap(a.getListView(), 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
    }

    @Test
    public void aRowWhoseCoverCannotBeDecodedIsStillShown() {
        song(1, "The Beatles", "Let It Be", 11);
        // Reading the cover throws OutOfMemoryError on the first byte, which is an Error rather
        // than an Exception, and the row must still show its text.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://media/external/audio/albumart/11"),
                () -> new java.io.InputStream() {
                    @Override public int read() { throw new OutOfMemoryError("cover too large"); }
                });
        MusicPinkActivity a = start(null);
        assertEquals("Let It Be", text(row(a.getListView(), 0), R.id.row_artist));
    }

    @Test
    public void theFirstSongHasNoPreviousAndTheLastSongRestarts() {
        threeSongs();
        MusicPinkActivity a = start(null);
        tap(a.getListView(), 0);
        // On the first song, prevSong neither changes the song nor moves playback back: the
        // position afterwards is not earlier than before.
        int before = a.mediaPlayer.getCurrentPosition();
        a.findViewById(R.id.prevSong).performClick();
        assertEquals("Let It Be", shown(a, R.id.playGok));
        assertTrue(a.mediaPlayer.getCurrentPosition() >= before);

        tap(a.getListView(), 2);
        // One minute into Waterloo, Next on the last song restarts Waterloo from its start instead
        // of moving on.
        idle(60000);
        click(a, "Next");
        assertEquals("Waterloo", shown(a, R.id.playGok));
        assertTrue(a.mediaPlayer.getCurrentPosition() < 1000);
        // 185000 ms from near zero carries Waterloo past its 180000 ms end. The last song then
        // starts over, so about 5000 ms have played again and the player is still running.
        idle(185000);
        assertEquals("Waterloo", shown(a, R.id.playGok));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).getState());
        assertTrue(a.mediaPlayer.getCurrentPosition() < 10000);
    }

    /**
     * Opens the search dialog, types the query and closes the dialog with btnClose, which applies
     * the filter; the dialog must be gone afterwards.
     */
    private static void search(MusicPinkActivity a, String query) {
        click(a, "Search");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.searchText)).setText(query);
        d.findViewById(R.id.btnClose).performClick();
        idle(100);
        assertFalse(d.isShowing());
    }

    @Test
    public void searchFiltersByTitleOrArtist() {
        threeSongs();
        MusicPinkActivity a = start(null);
        ListView list = a.getListView();
        // Matching ignores case and checks the artist as well as the title: queen finds Bohemian
        // Rhapsody by its artist Queen, and LOO finds Waterloo by its title.
        search(a, "queen");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bohemian Rhapsody", text(row(list, 0), R.id.row_artist));
        search(a, "LOO");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Waterloo", text(row(list, 0), R.id.row_artist));
        assertNull(ShadowToast.getLatestToast());

        // A query with no match raises the toast and keeps the last filtered list, which still
        // shows Waterloo.
        search(a, "Mozart");
        assertEquals("No search results", ShadowToast.getTextOfLatestToast());
        assertEquals("Waterloo", text(row(list, 0), R.id.row_artist));
    }

    /**
     * Opens the row's option dialog and picks the alarm choice, then checks the confirmation
     * dialog and that isRingTone was turned off. The option dialog is returned so the caller can
     * check its labels.
     */
    private Dialog chooseAsAlarm(View row) {
        row.findViewById(R.id.musicOptionBtn).performClick();
        idle(10);
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        options.findViewById(R.id.btnLayout).performClick();
        idle(10);
        assertFalse(options.isShowing());
        assertEquals("Alarm sound saved", dialogText(R.id.txt_content));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs().getBoolean("isRingTone", true));
        return options;
    }

    @Test
    public void aRowsOptionDialogSetsTheSongAsTheAlarmSound() {
        threeSongs();
        prefs().edit().putBoolean("isRingTone", true).commit();
        MusicPinkActivity a = start(null);
        ListView list = a.getListView();
        Dialog options = chooseAsAlarm(row(list, 1));
        assertEquals("Bohemian Rhapsody", ((TextView) options.findViewById(R.id.subjectTextView)).getText().toString());
        assertEquals("Queen", ((TextView) options.findViewById(R.id.singerTextView)).getText().toString());
        // alarmSongPath is the path of the song's media URI (id 2), and asn joins the title and
        // artist with a dash.
        assertEquals("/external/audio/media/2", prefs().getString("alarmSongPath", ""));
        assertEquals("Bohemian Rhapsody - Queen", prefs().getString("asn", ""));
        click(a, "Alarm sound");
        assertEquals("Alarm sound\nBohemian Rhapsody - Queen", dialogText(R.id.txtContent));
        // Each cursor Media handed out, for the list and for the alarm-sound display, has been
        // closed.
        for (Cursor c : Media.given) assertTrue(c.isClosed()); // the loader's and the alarm-sound check's

        prefs().edit().putBoolean("isRingTone", true).commit();
        // In the filtered list, position 0 is ABBA's Waterloo with id 3, so the choice follows the
        // filtered rows rather than the full list.
        search(a, "abba");
        chooseAsAlarm(row(list, 0));
        assertEquals("/external/audio/media/3", prefs().getString("alarmSongPath", ""));
        assertEquals("ABBA - Waterloo", prefs().getString("asn", ""));
    }

    @Test
    public void theRingtoneButtonStoresARingtoneAndResetClearsTheAlarmSound() {
        // Song 7 lets a query on any URI ending in 7, such as the ringtone picked below, find the
        // row titled Ring Ring.
        song(7, "<unknown>", "Ring Ring", 0);
        prefs().edit().putString("alarmSongPath", "/external/audio/media/7").putString("asn", "Ring Ring - x").commit();
        MusicPinkActivity a = start(null);
        click(a, "Ringtone");
        // The Ringtone control starts the system ringtone picker for a result, and receiveResult
        // then delivers a picked internal URI.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(a).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // A picked ringtone is stored as its URI string and turns isRingTone on. The alarm-sound
        // label then reads Ring Ring rather than the saved asn.
        assertEquals(tone.toString(), prefs().getString("ringToneUri", ""));
        assertTrue(prefs().getBoolean("isRingTone", false));
        assertEquals("Alarm sound saved", dialogText(R.id.txt_content));
        click(a, "Alarm sound");
        assertEquals("Alarm sound\nRing Ring", dialogText(R.id.txtContent));

        click(a, "Reset");
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Reset the alarm sound?", dialogText(R.id.txtContent));
        // Confirming the reset question clears the ringtone flag and the saved song, and the label
        // falls back to the default sound.
        question.findViewById(R.id.buttonConfirm).performClick();
        assertFalse(question.isShowing());
        assertFalse(prefs().getBoolean("isRingTone", true));
        assertEquals("", prefs().getString("alarmSongPath", "x"));
        assertEquals("", prefs().getString("asn", "x"));
        assertEquals("Alarm sound reset", dialogText(R.id.txt_content));
        click(a, "Alarm sound");
        assertEquals("Alarm sound\nDefault sound", dialogText(R.id.txtContent));
    }

    @Test
    public void closeAndBackReturnToTheSettingsScreenOnlyWhenOpenedFromIt() {
        // Both parents finish the screen, but only SETTING also opens SettingActivity; for MAIN no
        // activity is started, so next is null.
        for (String parent : new String[]{"SETTING", "MAIN"}) {
            MusicPinkActivity a = start(parent);
            click(a, "Close");
            assertTrue(a.isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(parent, "SETTING".equals(parent) ? SettingActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());

            a = start(parent);
            // Back is sent as a down and up key pair, like a hardware key press, and must end the
            // same way as Close.
            a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            assertTrue(a.isFinishing());
            next = shadowOf(app).getNextStartedActivity();
            assertEquals(parent, "SETTING".equals(parent) ? SettingActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
    }
}
