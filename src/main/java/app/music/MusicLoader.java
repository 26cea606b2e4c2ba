/*
 * Loads every audio item from the external MediaStore into a song list and renders that list with
 * an inner adapter whose rows open an option dialog. queryAudio fills the list inside
 * doInBackground. onPostExecute then either binds the adapter or calls showMessage, which reads
 * permissionDenied to pick its text. The option dialog's button is handed to
 * RingtoneClickListener. context is static, so every instance and every inner adapter share the
 * value from the most recent constructor call, and the dialog code requires it to be an Activity.
 */
package app.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import altelix.app.battery.charge.notification.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import model.Song;

/**
 * Runs the MediaStore audio query off the UI thread, appends one Song per row to the
 * caller's list, then on the UI thread either binds MusicRowAdapter to the list view or shows a
 * toast when nothing was found.
 */
public final class MusicLoader extends AsyncTask<Void, Void, List<Song>> {

    /**
     * Starts as the caller's list and is filled in place. The error paths point it at a new empty
     * list, so the caller's own list keeps any rows already added.
     */
    public List<Song> songs;
    /**
     * Kept as a field so queryAudio's cleanup steps can close it.
     */
    public Cursor cursor;
    public ListView listView;
    /**
     * Static, so each constructor overwrites it for all instances, including adapters that already
     * exist.
     */
    public static Context context;
    /**
     * Set only by doInBackground when queryAudio lets a SecurityException escape; showMessage
     * reads it.
     */
    public boolean permissionDenied;

    static {
        Objects.toString(Environment.getExternalStorageDirectory());
    }

    public MusicLoader(Context context, ListView listView, List<Song> songs) {
        MusicLoader.context = context;
        this.listView = listView;
        this.songs = songs;
    }

    /**
     * 디바이스의 음악들 검색
     */
    public final void queryAudio() {
        ContentResolver contentResolver = context.getContentResolver();
        Uri allSongsUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The id column builds the playback URI, ALBUM_ID builds the artwork URI, and artist and
        // title become the labels.
        String [] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };

        // A null selection and a null sort order return every external audio row in the provider's
        // default order. query may return null, which the next check handles.
        cursor = contentResolver.query(allSongsUri, projection, null, null, null);

        // A null or empty cursor adds nothing and leaves songs exactly as it was passed in.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {				//Iterate to get each column from device media
                // Column indexes are looked up once, before the loop; getColumnIndex gives -1 for
                // a column the cursor lacks.
                int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                try {
                    cursor.moveToFirst();
                    do {
                        String thisTitle = cursor.getString(titleColumn);
                        String thisArtist = cursor.getString(artistColumn);
                        String thisAlbum = cursor.getString(albumColumn);
                        String thisData = cursor.getString(dataColumn);
                        long thisId = cursor.getLong(idColumn);
                        int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                        long albumId = cursor.getLong(albumIdColumn);

                        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

                        Uri musicUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, thisId);

                        // A null artist or title becomes an empty string, because the option
                        // dialogs call length() on both.
                        thisArtist = (thisArtist == null) ? "" : thisArtist;
                        thisTitle = (thisTitle == null) ? "" : thisTitle;
                        Song song = new Song(thisArtist, thisTitle, albumArtUri, musicUri);
                        songs.add(song);
                    } while (cursor.moveToNext());
                } catch(IllegalStateException ile) {
                    // A cursor read failure keeps the songs added before it.
                    ile.printStackTrace();
                } catch(SecurityException se) {
                    // Because a SecurityException is caught here, permissionDenied is set only
                    // when one is thrown before this try, for example by query. Both this handler
                    // and the next swap in an empty list, so partly read rows are not shown.
                    songs = new ArrayList<Song>();
                } catch(Exception e) {
                    songs = new ArrayList<Song>();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public final List<Song> doInBackground(Void... params) {
        try {
            queryAudio();
        } catch(SecurityException se) {
            songs = new ArrayList<Song>();
            permissionDenied = true;
        } catch(Exception e) {
            songs = new ArrayList<Song>();
        }
        return songs;
    }

    @Override
    public final void onPostExecute(List<Song> result) {
        super.onPostExecute(result);

        try {
            if (result.size() < 1) {
                //no sd message
                showMessage();
            } else {
                //show list
                MusicRowAdapter rowAdapter = new MusicRowAdapter(context, result);
                listView.setAdapter(rowAdapter);
            }
        } catch(Exception e) {

        }
    }

    /**
     * 음악을 찾지 못했거나 권한거부 등 에러 발생시 사용자에게 알림
     */
    public final void showMessage() {
        String msg = "";
        if (permissionDenied) {
            msg = "[" + context.getResources().getString(R.string.info_auth_text) + "]" + context.getResources().getString(R.string.info_2);
        } else {
            msg = context.getResources().getString(R.string.info_scan_result_text);
        }
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Draws each song as a music_row_for_list row and gives each row's option button a dialog for
     * that song.
     */
    public final class MusicRowAdapter extends ArrayAdapter<Song> {
        public LayoutInflater inflater;
        public List<Song> items;
        /**
         * Holds the last decoded album art. It is reset on each bind, so it only matters within
         * one getView call.
         */
        public Bitmap bm;

        @Override
        public final View getView(int position, View view, final ViewGroup parent) {
            // Stops the list's children from taking focus. It is set on every call, which changes
            // nothing after the first.
            parent.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            try {
                // Reuses a recycled row when ListView supplies one and inflates only when it is
                // null.
                if (view == null) {
                    view = inflater.inflate(R.layout.music_row_for_list, parent, false);
                }

                final Song song = items.get(position);

                InputStream input = null;
                if (song != null) {
                    ImageView albumArtView = (ImageView) view.findViewById(R.id.row_album_art);
                    TextView artistView = (TextView) view.findViewById(R.id.row_artist);
                    TextView titleView = (TextView) view.findViewById(R.id.row_title);
                    ImageView musicOptionBtn = (ImageView) view.findViewById(R.id.musicOptionBtn);

                    // row_artist is the row's first, larger line, so it holds the title, which the player
                    // and the option dialog also show first.
                    if (artistView != null)
                        artistView.setText(song.title);
                    if (titleView != null)
                        titleView.setText(song.artist);

                    //Grab album cover thumbnail, if none exists clear the image
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = song.albumArtUri;

                    try {
                        // openInputStream throws when the album has no art file. The empty catch
                        // leaves input null, so the row shows no image.
                        input = resolver.openInputStream(uri);
                    } catch (Exception e) {
                    }

                    // Cleared first so that a recycled row never keeps the previous song's cover.
                    bm = null;
                    if (input != null) {
                        bm = BitmapFactory.decodeStream(input);
                    }
                    if (bm != null) {
                        albumArtView.setImageBitmap(bm);
                    } else {
                        //no pic
                        albumArtView.setImageBitmap(null);
                    }

                    //option
                    musicOptionBtn.setOnClickListener(new View.OnClickListener() {
                        // A new listener is set on each bind, so a recycled button always opens
                        // the song now shown in its row.
                        @Override
                        public void onClick(View view) {
                            showOptionDialog(song);
                        }
                    });

                    // The zoom_in animation replays every time a row is bound, including when
                    // scrolling brings a recycled row back.
                    Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                    view.startAnimation(rowAnimation);
                }

                if (input != null)
                    input.close();

            } catch(OutOfMemoryError ome) {
                // Running out of memory while decoding art returns the row as far as it was filled
                // instead of crashing the list.
                return view;
            } catch(Exception e) {
                return view;
            }

            return view;
        }

        /**
         * @brief : 지정된 음악에 대한 옵션 보여주는 다이얼로그 실행
         * @param song : 현재 row의 음악 정보
         */
        private void showOptionDialog(final Song song) {
            // Nothing is built when the shared context is null or its activity is finishing.
            if (context != null && !((Activity) context).isFinishing()) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_music_view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageView albumCover = (ImageView) dialog.findViewById(R.id.albumImageView);
                TextView subjectTextView = (TextView) dialog.findViewById(R.id.subjectTextView);
                TextView singerTextView = (TextView) dialog.findViewById(R.id.singerTextView);
                RelativeLayout musicMainLayout = (RelativeLayout) dialog.findViewById(R.id.musicMainLayout);

                if (song != null) {
                    Uri imgUri = song.albumArtUri;
                    ContentResolver resolver = context.getContentResolver();
                    Bitmap bm = null;
                    InputStream inputStream = null;
                    try {
                        inputStream = resolver.openInputStream(imgUri);
                    } catch (Exception e) {
                    }
                    if (inputStream != null)
                        bm = BitmapFactory.decodeStream(inputStream);
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception e) {
                    }
                    if (bm != null) {
                        albumCover.setImageBitmap(bm);
                    }

                    String subject = song.title;
                    // Titles and artists longer than 26 characters are cut to 26 and "..." is
                    // added, so a 30-character title shows as 29 characters.
                    if (subject.length() > 26) {
                        subject = subject.substring(0, 26) + "...";
                    }
                    subjectTextView.setText(subject);
                    String singer = song.artist;
                    if (singer.length() > 26) {
                        singer = singer.substring(0, 26) + "...";
                    }
                    singerTextView.setText(singer);
                }

                LinearLayout btnLayout = (LinearLayout) dialog.findViewById(R.id.btnLayout);
                // Set even when song is null, in which case RingtoneClickListener receives a null
                // song along with this dialog.
                btnLayout.setOnClickListener(new RingtoneClickListener(song, dialog));

                //show
                if (context != null && !((Activity) context).isFinishing() && !dialog.isShowing()) {
                    ((Activity) context).runOnUiThread(new ShowDialogRunnable(dialog));
                }
            }
        }

        /**
         * ArrayAdapter and getView both read the same items list, so the row count and the row
         * contents stay in step.
         */
        public MusicRowAdapter(Context context, List<Song> items) {
            super(context, R.layout.music_row_for_list, items);
            this.items = items;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }
}
