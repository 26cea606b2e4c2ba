/*
 * Settings screen that stores the chosen caution-alert option in PNK_PREF under
 * nBatteryStatusCautionAlert, as the child index of a radio group. BatteryPinkStatusAlertActivity
 * reads the same key and shows its full-screen alert only when the value is above 0.
 */
package altelix.app.battery.charge.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.battery.support.ThemedVibrateActivity;

public class CautionPinkActivity extends ThemedVibrateActivity {
	public RadioGroup alertRadioGroup;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pink_caution);

		alertRadioGroup = findViewById(R.id.radioGroup);

		SharedPreferences prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
		int alertSet = prefs.getInt("nBatteryStatusCautionAlert", 0);

		// The index must be below the group's child count.
		RadioButton checked = (RadioButton)alertRadioGroup.getChildAt(alertSet);
		// The button is checked before the listener is attached, so restoring the saved choice
		// does not write it back.
		checked.setChecked(true);

		alertRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public final void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checked = group.findViewById(checkedId);
				// The stored value is the button's position in the group, not its view id.
				// Reordering the buttons in the layout changes what each stored number means.
				int alertSetNum = group.indexOfChild(checked);
				SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
				editor.putInt("nBatteryStatusCautionAlert", alertSetNum);
				editor.apply();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
		startActivity(intent);
	}

	public void onBtnBackClicked(View v) {
		finish();
		Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
		startActivity(intent);
	}
}
