/*
 * Screen for choosing a trickle setting in minutes, read from and saved to nTrickleTimes in the
 * PNK_PREF preferences. The slider and the plus and minus buttons all reduce the bar value to a
 * multiple of 10 of at least 10, show it with the unit string and save it on each change. Leaving
 * by the button or the back key reopens SettingActivity.
 */
package altelix.app.battery.charge.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.battery.charge.PrefsActivity;

public class PinkForTrickleActivity extends PrefsActivity {
	
	public SeekBar levelBar;
	public TextView levelText;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trickle_charge);
        
        levelBar = (SeekBar)findViewById(R.id.triLvlSeekBar);
		levelText = (TextView)findViewById(R.id.textlvl);

		SharedPreferences settings = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
		// Defaults to 5 when nothing is saved. The listener is attached after this setProgress, so
		// the stored value is shown as it is, unrounded, and is not saved again.
		int minutes = settings.getInt("nTrickleTimes", 5);
		
		levelBar.setProgress(minutes);
		levelText.setText(String.valueOf(minutes)+" "+getResources().getString(R.string.cont_txt_16));
		levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// progress / 10 is integer division, so Math.round has nothing to round: 37 gives
				// 30, and anything under 20 gives 10 after the floor below.
				int rounded = Math.round(progress / 10) * 10;
				int minutes = 10 <= rounded ? rounded : 10;
				levelText.setText(String.valueOf(minutes)+" "+getResources().getString(R.string.cont_txt_16));
				// Saves on every change, including those caused by the buttons' setProgress calls,
				// whose multiples of 10 pass through unchanged.
				saveInt("nTrickleTimes", minutes);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
    }

	public void onBtnBackClicked(View v){
		finish();
		// Finishes first, then reopens SettingActivity; the back key below does the same.
		startActivity(new Intent(getApplicationContext(), SettingActivity.class));
	}
	
	@Override
	public void onBackPressed() {
		finish();
		startActivity(new Intent(getApplicationContext(), SettingActivity.class));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Adds 10 to the shown value (the bar rounded as the slider does), capped at 120. For example,
	 * 115 gives 120 and a bar at 37 gives 40.
	 */
	public void onPlusBtnClicked(View view){
		int minutes = Math.max(10, levelBar.getProgress() / 10 * 10) + 10;
		minutes = minutes>120? 120:minutes;
		levelBar.setProgress(minutes);
		levelText.setText(String.valueOf(minutes)+" "+getResources().getString(R.string.cont_txt_16));
		saveInt("nTrickleTimes", minutes);
	}
	
	/**
	 * Subtracts 10 from the shown value, floored at 10. For example, 15 gives 10 and 37 gives 20.
	 */
	public void onMinusBtnClicked(View view){
		int minutes = Math.max(10, levelBar.getProgress() / 10 * 10) - 10;
		minutes = 10<=minutes? minutes:10;
		levelBar.setProgress(minutes);
		levelText.setText(String.valueOf(minutes)+" "+getResources().getString(R.string.cont_txt_16));
		saveInt("nTrickleTimes", minutes);
	}
}
