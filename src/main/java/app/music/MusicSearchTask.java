/*
 * Filters an already loaded song list by a case-insensitive match on artist or title and shows the
 * matches in the list view. The adapter's rows open an option dialog. doInBackground filters off
 * the UI thread and points the songs field at the matches; onPostExecute rebinds the list or shows
 * a toast. The option dialog's button gets an AlarmSetClickListener that reads this task's
 * context, so that context must be an Activity.
 */
package app.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import model.Song;

public final class MusicSearchTask extends AsyncTask<String, Void, List<Song>> {

    /**
     * The list to search. After a non-empty query it points at the new list of matches instead.
     */
    public List<Song> songs;
    public ListView listView;
    public Context context;

    public static final int defaultFlag = 0;

    public MusicSearchTask(Context context, ListView listView, List<Song> songs) {
        this.context = context;
        this.listView = listView;
        this.songs = songs;
    }

    @Override
    public final List<Song> doInBackground(String... params) {
        //검색
        if (params != null && !"".equals(params[0])) {
            ArrayList<Song> searchResult = new ArrayList<>();

            String query = "";
            // A null params[0] leaves query as "". Every string contains "", so each song with a
            // non-null artist or title matches.
            if (params[0] != null && params[0].length() >= 1) {
                query = params[0].toLowerCase();
            }
            if (songs != null && songs.size() > 0) {
                for (int i = 0; i < songs.size(); i++) {
                    Song song = songs.get(i);
                    if (song != null) {
                        // Example: the query "Beat" becomes "beat" and matches the artist "The
                        // Beatles" or the title "Beat It".
                        if ((song.artist != null && song.artist.toLowerCase().contains(query)) || (song.title != null && song.title.toLowerCase().contains(query))) {
                            // Null fields are replaced on the shared Song objects, so the source
                            // list sees the change too. The dialog's length() calls depend on
                            // this.
                            song.artist = (song.artist == null) ? "" : song.artist;
                            song.title = (song.title == null) ? "" : song.title;
                            searchResult.add(song);
                        }
                    }
                }
            }

            // Only the field is replaced; the caller's list object keeps all its songs.
            songs = searchResult;
        }
        return songs;
    }

    @Override
    public final void onPostExecute(List<Song> result) {
        super.onPostExecute(result);
        try {
            // With no matches, the content_txt_99 text is shown as a centred long toast and the
            // current adapter stays in place.
            if (result.size() < 1) {//no song
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.content_txt_99), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {//have at least one song
                // Stops any running animation and detaches the old adapter before the results are
                // bound.
                listView.clearAnimation();
                listView.setAdapter(null);
                SearchResultAdapter resultAdapter = new SearchResultAdapter(context, result);
                listView.setAdapter(resultAdapter);
            }
        } catch(Exception e) {

        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Draws search results with the same row layout and contents as MusicLoader's adapter, but its
     * dialog button sets the alarm song.
     */
    public final class SearchResultAdapter extends ArrayAdapter<Song> {
        public LayoutInflater inflater;
        public List<Song> songs;
        /**
         * The last decoded cover; it is cleared on each bind so a recycled row never shows another
         * song's art.
         */
        public Bitmap albumArt;

        @Override
        public final View getView(final int position, View view, ViewGroup parent) {
            parent.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            try {
                if (view == null) {
                    view = inflater.inflate(R.layout.music_row_for_list, parent, false);
                }
                // position indexes this adapter's own songs list, which is the result list passed
                // to the constructor.
                final Song song = songs.get(position);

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

                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = song.albumArtUri;

                    InputStream input = null;
                    try {
                        // An album with no art file throws here; input then stays null and the
                        // cover is cleared.
                        input = resolver.openInputStream(uri);
                    } catch (Exception e) {
                    }
                    albumArt = null;
                    if (input != null) {
                        albumArt = BitmapFactory.decodeStream(input);
                    }

                    if (input != null)
                        input.close();

                    if (albumArt != null) {
                        albumArtView.setImageBitmap(albumArt);
                    } else {
                        albumArtView.setImageBitmap(null);
                    }

                    //option key
                    musicOptionBtn.setOnClickListener(new View.OnClickListener() {
                        // The dialog is built fresh on each tap, so it always shows the song bound
                        // when this listener was set.
                        @Override
                        public void onClick(View view) {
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
                                // A FileNotFoundException, as when the album has no art, leaves bm
                                // null and the cover keeps its layout default.
                                try {
                                    InputStream inputStream = resolver.openInputStream(imgUri);
                                    try {
                                        bm = BitmapFactory.decodeStream(inputStream);
                                        inputStream.close();
                                    } catch (Exception e) {
                                    }
                                } catch (FileNotFoundException fnfe) {
                                }
                                if (bm != null) {
                                    albumCover.setImageBitmap(bm);
                                }

                                String subject = song.title;
                                // Same 26-character cut as MusicLoader's dialog: a 28-character
                                // title shows as its first 26 characters plus "...".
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
                            // The alarm listener gets this task for its context, along with the
                            // song and this dialog, which it closes after saving.
                            btnLayout.setOnClickListener(new AlarmSetClickListener(MusicSearchTask.this, song, dialog));

                            //show
                            if (context != null && !((Activity) context).isFinishing() && !dialog.isShowing()) {
                                ((Activity) context).runOnUiThread(new DialogShowTask(dialog));
                            }
                        }
                    });

                    // Replays zoom_in on every bind, including recycled rows brought back by
                    // scrolling.
                    Animation rowAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                    view.startAnimation(rowAnimation);
                }
            } catch (Exception e) {

            }
            // Any exception during binding is dropped, and the row is returned as far as it was
            // filled.
            return view;
        }

        /**
         * getView is overridden and inflates music_row_for_list itself, so the music_row id passed
         * to ArrayAdapter is not used for these rows.
         */
        public SearchResultAdapter(Context context, List<Song> songs) {
            super(context, R.layout.music_row, songs);
            this.songs = songs;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }
}
