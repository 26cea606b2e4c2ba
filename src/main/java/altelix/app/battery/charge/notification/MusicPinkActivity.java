/*
 * Lets the user browse songs in a list, play, pause, seek and skip them with one MediaPlayer, set
 * the music stream volume, and pick or review a stored ringtone beside a banner ad. onCreate
 * builds the views, creates the player and hands the list view and song list to MusicLoader. Taps
 * then flow through onListItemClick or the next and previous handlers into playSong, which loads
 * the adapter item at an index. The playing, currentIndex and resumePosition fields are shared by
 * the button handlers, the seek bar listener and updaterRunnable, which the handler reruns every
 * second to move the progress bar. Ringtone choices go through the system picker and are kept in
 * the PNK_PREF preferences.
 */
package altelix.app.battery.charge.notification;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.battery.support.AdInitListenerFour;
import app.battery.support.ClearRingtoneClickListener;
import app.battery.support.MusicBannerLoader;
import app.battery.support.MusicCancelClickListener;

import app.battery.charge.FileUtils;

import app.music.MusicLoader;
import app.music.MusicSearchTask;

import model.Song;

public class MusicPinkActivity extends ListActivity {

	public TextView songTitleView, artistView, totalTimeView;
	public FrameLayout adContainer;
	public SeekBar progressBar, volumeBar;
	public Button playButton, prevButton;
	/**
	 * The one player shared by every playback method; releasePlayer frees it and sets it to null,
	 * after which playSong builds a new one and the updater stops rescheduling.
	 */
	public MediaPlayer mediaPlayer;

	public AdView adView;

	public static final int initialIndex = 0;

	/**
	 * Which screen opened this one, read from the parentview extra; when it equals SETTING,
	 * closing returns to SettingActivity. It becomes null if the extra is absent, which the equals
	 * checks tolerate.
	 */
	public String parentView = "MAIN";
	/**
	 * Formatted length of the current song, computed once in playSong so the one-second updater
	 * need not ask for the duration.
	 */
	public String durationText = "";
	public Handler handler;

	public ArrayList<Song> songs;
	/**
	 * Whether this code last started the player; btnPlayClicked uses it, not isPlaying, to choose
	 * between pause and resume.
	 */
	public Boolean playing;
	/**
	 * Playback position in milliseconds: written by the updater, by the progress bar listener and
	 * on pause, and sought to on resume or after a drag.
	 */
	public int resumePosition;
	/**
	 * List position of the chosen song; -1 means none yet, which makes the play button, the
	 * previous button and seek drags do nothing.
	 */
	public int currentIndex;

	public ListView listView;
	public AudioManager audioManager = null;

	public MusicPinkActivity(){
		songs = new ArrayList<Song>();
		playing = false;
		currentIndex = -1;
		resumePosition = 0;
		// Handler() binds to the looper of the constructing thread, the main thread for an
		// activity, so runnables posted here may update views.
		handler = new Handler();
	}

	/**
	 * Polls the player once a second; while it plays, the position is copied into resumePosition,
	 * the progress bar and the time label. Once the player has been released it returns without
	 * reposting, which ends the loop. For example, at 65000 ms of a 200000 ms song the label reads
	 * 01:05 / 03:20.
	 */
	public Runnable updaterRunnable = new Runnable() {
		@Override
		public void run() {
			if(mediaPlayer==null){return;}
			if (mediaPlayer.isPlaying()) {
				resumePosition = mediaPlayer.getCurrentPosition();
				progressBar.setProgress(resumePosition);
				totalTimeView.setText(formatTime(resumePosition)+" / "+durationText);
			}
			handler.postDelayed(this, 1000);
		}
	};

	// called when the activity is first created
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sf = getSharedPreferences( "PNK_PREF", Context.MODE_PRIVATE );
		// The theme must be set before setContentView to affect the inflated layout; the bcc flag
		// selects the dark one.
		setTheme(sf.getBoolean("bcc",false)?R.style.DarkTheme:R.style.LightTheme);
		setContentView(R.layout.activity_pink_music);

		Intent intent = getIntent();
		if(intent!=null){
			parentView = intent.getStringExtra("parentview");
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Fallback bar range and level, used only when no audio service is returned.
		int vMax = 15;
		int vCurrent = 10;
		if(audioManager!=null){
			vMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			vCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		playButton = (Button) findViewById(R.id.button3);
		prevButton = (Button) findViewById(R.id.prevSong);

		listView = getListView();
		progressBar = (SeekBar)findViewById(R.id.seekBar);
		progressBar.setThumb(null);

		volumeBar = (SeekBar)findViewById(R.id.seekVolumn);
		totalTimeView = (TextView)findViewById(R.id.totTime);
		songTitleView = (TextView)findViewById(R.id.playGok);
		artistView = (TextView)findViewById(R.id.playSinger);

		try{
			progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Fires for user drags and for the updater's setProgress alike, so
					// resumePosition follows the bar; values are milliseconds because the bar's
					// max is the song duration.
					resumePosition = progress;
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Pausing stops the updater from overwriting the bar while the user drags,
					// because it only updates while isPlaying. Before a song is chosen the player is idle
					// and is left alone.
					if (mediaPlayer != null && currentIndex >= 0) {
						mediaPlayer.pause();
					}
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (mediaPlayer != null && currentIndex >= 0) {
						// Resumes only if the drag left the player paused: it seeks to the dragged
						// position, starts again and shows the pause icon.
						if (!mediaPlayer.isPlaying()) {
							mediaPlayer.seekTo(resumePosition);
							mediaPlayer.start();
							playing = true;
							updatePlayButtonIcon();
						}
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}

		volumeBar.setMax(vMax);
		volumeBar.setProgress(vCurrent);
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(audioManager!=null){
					// The bar range equals the stream's maximum, so progress maps straight to a
					// volume step; flags of 0 change the level without showing the system volume
					// panel.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		if(listView!=null){
			listView.smoothScrollToPosition(0);
		}

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listView == null)
					return;
				// Nothing happens on the first song or before a choice; otherwise the index steps
				// back by one and that song plays, so index 3 in a list of 10 plays index 2.
				if(currentIndex > 0){
					int totIndex = listView.getCount();
					if (currentIndex > totIndex){
						currentIndex = -1;
					}
					if (currentIndex > 0 && currentIndex < totIndex) {
						currentIndex -= 1;
					}
					if (totIndex > 0) {
						playSong(currentIndex);
						listView.smoothScrollToPosition(currentIndex);// scroll your view
					}
				}
			}
		});

		//------------------------------------------------------------
		// start AdMob
		MobileAds.initialize(getApplicationContext(), new AdInitListenerFour());
		adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
		// Posting the banner loader makes it run on a later pass of the main thread, after this
		// onCreate returns.
		adContainer.post(new MusicBannerLoader(this));

		//------------------------------------------------------------
		mediaPlayer = new MediaPlayer();
		// The completion listener chains songs through playNext; playSong attaches it again
		// whenever it recreates the player.
		mediaPlayer.setOnCompletionListener(nextSongListener);
		// The loader receives the list view and the same songs list this activity holds.
		new MusicLoader(this, listView, songs).execute();
	}

	/**
	 * Set on every player made here. On the last song playNext keeps the same index, so that song
	 * restarts.
	 */
	public final MediaPlayer.OnCompletionListener nextSongListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playNext();
		}
	};

	public void NextClicked(View view)
	{
		playNext();
	}

	public String formatTime(int ms){
		// Integer division already truncates: 125000 ms gives 2 minutes and 5 seconds, shown as
		// 02:05. Each part is padded to two digits, so 100 or more minutes show three.
		int minutes = (int) Math.floor( ms / (1000 * 60));
		int seconds = (int) Math.floor( (ms - minutes*1000*60)    / 1000);
		StringBuilder builder = new StringBuilder();
		builder.append((minutes < 10)? "0":"").append(minutes);
		builder.append(":");
		builder.append((seconds < 10)? "0":"").append(seconds);
		return builder.toString();
	}

	/**
	 * Plays the adapter item at songIndex from the start, preparing it synchronously on the
	 * calling thread. Any exception, such as an index outside the adapter or an unreadable URI, is
	 * printed and skips the remaining steps, leaving the labels unchanged.
	 */
	public void playSong( int songIndex )
	{
		try{
			Song song = (Song) listView.getAdapter().getItem(songIndex);

			if ( mediaPlayer == null ) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(nextSongListener);
			}

			// reset returns the player to idle from any state, which setDataSource requires.
			mediaPlayer.reset();

			mediaPlayer.setDataSource(this, song.songUri);
			mediaPlayer.prepare();
			mediaPlayer.start();

			playing = true;
			playButton.setBackgroundResource(R.drawable.pause_btn_selector2);

			// show shortened title and artist
			String title = song.title;
			String shortTitle = title
					.length() > 16 ? title.substring(0, 15) + "..." : title;
			songTitleView.setText(shortTitle);
			String artist = song.artist;
			String shortArtist = artist
					.length() > 16 ? artist.substring(0, 15) + "..." : artist;
			artistView.setText(shortArtist);
			durationText = formatTime(mediaPlayer.getDuration());
			// A max in milliseconds lets the bar's progress values serve directly as seek
			// positions.
			progressBar.setMax( mediaPlayer.getDuration() );
			// Starts the position updater after 0.8 seconds.
			handler.postDelayed( updaterRunnable, 800);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onListItemClick(ListView lv, View v, int pos, long id) {
		// Set before playing so next, previous, the play button and seek drags all act relative to
		// the tapped row.
		currentIndex = pos;

		// Fades the tapped row in from 30% to full opacity over 4 seconds as feedback.
		Animation anim = new AlphaAnimation(0.3f, 1.0f);
		anim.setDuration(4000); //You can manage the time of the blink with this parameter
		if(null!=v){
			v.startAnimation(anim);
		}

		playSong(pos);
	}

	/**
	 * Stops position updates, frees the player and shows play. playSong creates a new one when
	 * next called.
	 */
	public void onsssClick(View vi){
		handler.removeCallbacks(updaterRunnable);
		releasePlayer();
		playing = false;
		updatePlayButtonIcon();
	}

	public void showConfirmDialog(String msg) {
		try{
			// Dialogs are built only while the activity is not finishing; any exception while
			// building or showing one is swallowed.
			if (!isFinishing()) {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_confirm);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				TextView txt = (TextView) dialog.findViewById(R.id.txtContent);
				txt.setText(msg);
				Button buttonConfirm = (Button) dialog.findViewById(R.id.buttonConfirm);
				buttonConfirm.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{
						if (v.getId() == R.id.buttonConfirm) {
							if (!isFinishing()) {
								if (null != dialog) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							}
						}
					}
				});
				dialog.show();
			}
		}catch (Exception e){
		}
	}

	public void showGuideDialog(String title, String content){
		try{
			if (!isFinishing()) {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_guide);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				TextView txt = (TextView) dialog.findViewById(R.id.txt_content);
				TextView txt_title = (TextView) dialog.findViewById(R.id.txtTitle);
				txt_title.setText(title);
				txt.setText(content);
				dialog.show();

				// A one-shot Timer closes the guide after 3 seconds; cancelling it inside its own
				// task lets the timer thread end.
				final Timer t=new Timer();
				t.schedule(new TimerTask()
				{
					public void run()
					{
						if (!isFinishing()) {
							if (null != dialog) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
						t.cancel();
					}
				}, 3000);
			}
		}catch (Exception e){
		}
	}

	public void onCloseBtnClicked(View view){
		// The player is freed before finish; SettingActivity is reopened only when this screen was
		// started from settings.
		releasePlayer();
		finish();
		if("SETTING".equals(parentView)){
			startActivity(new Intent(getApplicationContext(), SettingActivity.class));
		}
	}

	public void btnPlayClicked(View view)
	{
		try {
			// Does nothing until a song has been chosen, or while the player is released, as after
			// onsssClick.
			if (mediaPlayer == null || currentIndex < 0){
				return;
			}

			if (playing) {
				// The position is saved on pause so the resume branch can seek back to it; a 50 ms
				// vibration confirms the pause.
				resumePosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.pause();

				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(50);

				playing = false;
			} else {
				mediaPlayer.start();
				mediaPlayer.seekTo(resumePosition);
				playing = true;
			}

			updatePlayButtonIcon();
		}catch (Exception e){
		}
	}

	public void releasePlayer(){
		if ( mediaPlayer != null ) {
			mediaPlayer.release();
			// Other methods test this field for null to see that no player exists; calling this
			// twice is harmless.
			mediaPlayer = null;
		}
	}

	public void playNext(){
		if (listView == null)return;

		// The list view's item count is the bound. From -1 (no song chosen) the index goes to 0,
		// and an empty list sets it to -1 and plays nothing; in a 5-item list, index 2 moves to 3
		// and index 4 stays at 4.
		int totIndex = listView.getCount();

		// stay on the last song, otherwise move to the next one
		if(currentIndex + 1 >= totIndex ){
			currentIndex = totIndex -1;
		}else{
			currentIndex = currentIndex+1;
		}

		if (totIndex > 0) {
			playSong(currentIndex);
			listView.smoothScrollToPosition(currentIndex);// scroll your view
		}
	}

	public void updatePlayButtonIcon(){
		// Pause icon while playing, play icon otherwise; playSong sets the pause icon itself
		// instead of calling this.
		playButton.setBackgroundResource(playing?R.drawable.pause_btn_selector2:R.drawable.play_btn_selector2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// 777 is the request code onBtnRingTone uses for the ringtone picker.
			if(requestCode==777){
				Uri uri = (Uri)data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				String uriString = null;
				// A null pick leaves the stored ringtone untouched; otherwise its URI is saved and
				// isRingTone records that a ringtone was chosen, which btnHelpClicked reads.
				if(uri!=null){
					uriString = uri.toString();
					SharedPreferences sf = getSharedPreferences( "PNK_PREF", Context.MODE_PRIVATE );
					SharedPreferences.Editor editor = sf.edit();
					editor.putString("ringToneUri", uriString);
					editor.putBoolean("isRingTone", true);
					editor.apply();

					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_guide);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

					TextView txt = (TextView) dialog.findViewById(R.id.txt_content);
					TextView txt_title = (TextView) dialog.findViewById(R.id.txtTitle);
					txt_title.setText(R.string.info_info_text);
					txt.setText(R.string.info_song_complete_text);
					dialog.show();

					// The notice closes itself after 2 seconds.
					final Timer t=new Timer();
					t.schedule(new TimerTask() {
						public void run()
						{
							if (!isFinishing()) {
								if (null != dialog) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							}
							t.cancel();
						}
					},2000);
				}
			}
		}
	}

	public void onBtnRingTone(View view){
		SharedPreferences sf = getSharedPreferences( "PNK_PREF", Context.MODE_PRIVATE );
		Uri ringToneUri = null;
		try{
			String ringToneUriS = sf.getString("ringToneUri", "");
			ringToneUri = Uri.parse(ringToneUriS);

			// System ringtone picker, with the silent option hidden, the default option shown and
			// the stored URI preselected.
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.cont_22));
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringToneUri);
			startActivityForResult(intent, 777);
		}catch (Exception e){
			// If building or launching the picker throws, for instance when no app handles the
			// intent, a guide dialog appears instead.
			showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.cont_24));
		}
	}

	public void onBtnSearch(View view){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_search_view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		Button btnClose = (Button)dialog.findViewById(R.id.btnClose);
		// Close both dismisses the dialog and starts a search with whatever text was typed,
		// including none.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.btnClose) {
					EditText srcTxt = (EditText)dialog.findViewById(R.id.searchText);
					if (!isFinishing()) {
						if (null != dialog) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
					// The search task gets the same list view and songs list as the loader in
					// onCreate.
					new MusicSearchTask(MusicPinkActivity.this, listView, songs).execute(srcTxt.getText().toString());
				}
			}
		});
		dialog.show();
	}

	public void btnInitClicked(View view){
		String content1 = getResources().getString(R.string.content_txt_47);
		try{
			if(!isFinishing()){
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_question);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				TextView txt = (TextView) dialog.findViewById(R.id.txtContent);
				txt.setText(content1);
				Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
				// Both buttons get listener objects that hold this activity and the dialog.
				buttonCancel.setOnClickListener(new MusicCancelClickListener(this, dialog));
				Button buttonConfirm = (Button) dialog.findViewById(R.id.buttonConfirm);
				buttonConfirm.setOnClickListener(new ClearRingtoneClickListener(this, dialog));
				dialog.show();
			}
		}catch (Exception e){
		}
	}

	public void btnHelpClicked(View view){
		if(!isFinishing()){
			try{
				SharedPreferences sf = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
				// With a chosen ringtone, the dialog shows its title from RingtoneManager;
				// otherwise it shows the text from buildRingtoneText. Any exception during the
				// lookup falls back to that same text.
				Boolean isRingTone = sf.getBoolean("isRingTone", false);
				String content = "";
				if (isRingTone == false) {
					content = buildRingtoneText();
				} else {
					Uri uriMusic = Uri.parse(sf.getString("ringToneUri", ""));
					RingtoneManager ringtoneManager = new RingtoneManager(this);
					Ringtone ringtone = ringtoneManager.getRingtone(this, uriMusic);
					String songTitle = ringtone.getTitle(this);
					content = getResources().getString(R.string.content_txt_49) + "\n" + songTitle;
				}
				showConfirmDialog(content);
			}catch (Exception ee){
				showConfirmDialog(buildRingtoneText());
			}
		}
	}

	public String buildRingtoneText(){
		String content = getResources().getString(R.string.content_txt_49)+"\n"+getResources().getString(R.string.content_txt_50);
		SharedPreferences sharedPreferences = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
		try{
			String uriStr = "content://media"+sharedPreferences.getString("alarmSongPath", "");
			Uri path = Uri.parse(uriStr);
			if(FileUtils.hasRows(getApplicationContext(), path)){
				content = getResources().getString(R.string.content_txt_49) + "\n" + sharedPreferences.getString("asn", "");
			}
		}catch (Exception ee){
			ee.printStackTrace();
		}
		return content;
	}
	
	public void onBtn2Clicked(View view){
		finish();
	}
	
	@Override
	public void onDestroy() {
		// Nothing in this class assigns adView, hence the null checks here and in onPause and
		// onResume.
		if(adView!=null){
            adView.destroy();
        }
		releasePlayer();
		// Removing pending updater runs keeps the once-a-second loop from outliving the activity.
		handler.removeCallbacks(updaterRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		releasePlayer();
		finish();
        if("SETTING".equals(parentView)){
            startActivity(new Intent(getApplicationContext(), SettingActivity.class));
        }
	}

	@Override
	public void onPause(){
		if(adView!=null){
            adView.pause();
        }
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adView!=null){
            adView.resume();
        }
	}
}
