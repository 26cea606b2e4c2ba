/*
 * Settings screen for low-battery alerts. onCreate reads its state from the "PNK_PREF"
 * preferences, fills the controls, then attaches listeners that write each change back. Four check
 * boxes each store one flag. presetGroup stores its child index under "lowsel" and switches
 * between the four alert lines and a level gauge. lowBatteryModeGroup stores "lowbMode" and shows
 * or hides the ringtone options. The seek bar and the plus and minus buttons store a level of up
 * to 50 under "nClvl". A picked ringtone is saved under "lbru" and shown through getRingtoneTitle.
 * Saving a level or a preset also resets "nTCust" to 0.
 */
package altelix.app.battery.charge.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;

import app.battery.support.DismissDialogTask;
import app.battery.support.ThemedVibrateActivity;

public class PinkSpeakActivity extends ThemedVibrateActivity {

    public LinearLayout ringtoneExtraLayout;
    public TextView ringtoneNameLabel;
    public RadioGroup presetGroup;
    public LinearLayout firstLineLayout;
    public LinearLayout secondLineLayout;
    public RadioGroup lowBatteryModeGroup;
    public CheckBox lowBatteryCheck;
    public CheckBox veryLowBatteryCheck;
    public LinearLayout thirdLineLayout;
    public CheckBox veryVeryLowBatteryCheck;
    public LinearLayout fourthLineLayout;
    public CheckBox firstBatteryCheck;
    public SeekBar levelSeekBar;
    public TextView levelLabel;
    public LinearLayout ringtoneOptionsLayout;
    public TextView lowBatteryLabel;
    public TextView veryLowBatteryLabel;
    public TextView veryVeryLowBatteryLabel;
    public TextView firstBatteryLabel;
    public LinearLayout gaugeLayout;
    /**
     * Assigned in onCreate only after the ringtone button's listener is registered; that listener
     * reads it on click, by which point it is set.
     */
    public SharedPreferences prefs;

    public static final int defaultIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speak_setting);

        this.thirdLineLayout = (LinearLayout) findViewById(R.id.linLayout3);
        this.fourthLineLayout = (LinearLayout) findViewById(R.id.linLayout4);
        this.gaugeLayout = (LinearLayout) findViewById(R.id.gageLayout);
        this.lowBatteryLabel = (TextView) findViewById(R.id.textView15);
        this.veryLowBatteryLabel = (TextView) findViewById(R.id.textView19);
        this.veryVeryLowBatteryLabel = (TextView) findViewById(R.id.textView20);
        this.firstBatteryLabel = (TextView) findViewById(R.id.txtview30);
        this.lowBatteryCheck = (CheckBox) findViewById(R.id.checkBox3);
        this.veryLowBatteryCheck = (CheckBox) findViewById(R.id.checkBox5);
        this.veryVeryLowBatteryCheck = (CheckBox) findViewById(R.id.checkBox6);
        this.firstBatteryCheck = (CheckBox) findViewById(R.id.checkBox4);
        this.levelSeekBar = (SeekBar) findViewById(R.id.seekBar2);
        this.levelLabel = (TextView) findViewById(R.id.textView4);
        this.ringtoneOptionsLayout = (LinearLayout) findViewById(R.id.nsLayout);
        this.ringtoneExtraLayout = (LinearLayout) findViewById(R.id.nsLayout2);
        this.lowBatteryModeGroup = (RadioGroup) findViewById(R.id.radioGrouplb);
        this.presetGroup = (RadioGroup) findViewById(R.id.radioGroups);

        this.firstLineLayout = (LinearLayout) findViewById(R.id.linefirstLayout);
        this.secondLineLayout = (LinearLayout) findViewById(R.id.linLayout0);
        this.ringtoneNameLabel = (TextView) findViewById(R.id.ringtoneName);
        ((Button) findViewById(R.id.lowbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The picker is seeded from "lbru", where onActivityResult stores the pick.
                    Uri ringtoneUri = Uri.parse(prefs.getString("lbru", ""));
                    // Opens the system ringtone picker with request code 777, which
                    // onActivityResult matches.
                    Intent intentRingtonePicker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.cont_22));
                    // No silent entry is offered, though a default entry is.
                    intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    // Only ringtones are listed.
                    intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                    intentRingtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
                    PinkSpeakActivity.this.startActivityForResult(intentRingtonePicker, 777);
                } catch (Exception e) {
                    String txtTitle = PinkSpeakActivity.this.getResources().getString(R.string.info_info_text);
                    String txtContent = PinkSpeakActivity.this.getResources().getString(R.string.cont_24);
                    try {
                        // Skips the dialog while the activity is finishing, since its window is
                        // going away.
                        if (!PinkSpeakActivity.this.isFinishing()) {
                            Dialog basicDialog = new Dialog(PinkSpeakActivity.this);
                            basicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            basicDialog.setContentView(R.layout.dialog_guide);
                            // The window is transparent, so only the dialog layout's own
                            // background shows.
                            basicDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView txtBasicContent = (TextView) basicDialog.findViewById(R.id.txt_content);
                            ((TextView) basicDialog.findViewById(R.id.txtTitle)).setText(txtTitle);
                            txtBasicContent.setText(txtContent);
                            basicDialog.show();
                            // A Timer hands the dialog to DismissDialogTask after 2000 ms.
                            Timer timer = new Timer();
                            timer.schedule(new DismissDialogTask(PinkSpeakActivity.this, basicDialog), 2000);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        this.prefs = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
        // Dragging covers 0 to 50, while the plus and minus buttons keep to 1 to 50.
        this.levelSeekBar.setMax(50);
        this.levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the progress with a "%" sign, for example "5%", inside the cont_35 format.
                levelLabel.setText(String.format(getResources().getString(R.string.cont_35), String.valueOf(seekBar.getProgress())+"%"));
                // Only a drag saves here: the buttons save themselves, and restoring on open must
                // not reset "nTCust".
                if (fromUser)
                    saveLevel(seekBar.getProgress());
            }
        });
        // Check boxes are restored before their listeners are attached below, so restoring saves
        // nothing.
        this.lowBatteryCheck.setChecked(this.prefs.getBoolean("nTTSModeLowBattery", false));
        this.veryLowBatteryCheck.setChecked(this.prefs.getBoolean("nTTSModeVeryLowBattery", false));
        this.veryVeryLowBatteryCheck.setChecked(this.prefs.getBoolean("nTTSModeVeryVeryLowBattery", false));
        this.firstBatteryCheck.setChecked(this.prefs.getBoolean("nTTSModeFirstBattery", false));
        // "lowsel" must be a child index of presetGroup, because getChildAt returns null past the
        // end and setChecked on it would throw. The group's listener is attached later, so
        // checking here does not reset "nTCust".
        int presetIndex = this.prefs.getInt("lowsel", 0);
        ((RadioButton) this.presetGroup.getChildAt(presetIndex)).setChecked(true);
        // Index 0 keeps the visibility given by the layout. Any other index shows the gauge in
        // place of the four alert lines, as the custom button does.
        if (presetIndex > 0) {
            this.firstLineLayout.setVisibility(View.GONE);
            this.secondLineLayout.setVisibility(View.GONE);
            this.thirdLineLayout.setVisibility(View.GONE);
            this.fourthLineLayout.setVisibility(View.GONE);
            this.gaugeLayout.setVisibility(View.VISIBLE);
        }
        int level = this.prefs.getInt("nClvl", 5);
        // Fires onProgressChanged with fromUser false, which updates the label without saving.
        this.levelSeekBar.setProgress(level);
        // The label is also set directly, since no callback fires when the progress value does not
        // change.
        this.levelLabel.setText(String.format(getResources().getString(R.string.cont_35), String.valueOf(level)+"%"));
        // "lowbMode" follows the same child-index rule as "lowsel".
        int lowBatteryMode = this.prefs.getInt("lowbMode", 0);
        ((RadioButton) this.lowBatteryModeGroup.getChildAt(lowBatteryMode)).setChecked(true);
        // Any non-zero mode shows both ringtone layouts; mode 0 leaves them as laid out.
        if (lowBatteryMode > 0) {
            this.ringtoneOptionsLayout.setVisibility(View.VISIBLE);
            this.ringtoneExtraLayout.setVisibility(View.VISIBLE);
        }
        this.ringtoneNameLabel.setText(this.getRingtoneTitle());
        this.lowBatteryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each box forwards its new state to a static helper that saves it.
                PinkSpeakActivity.setLowBatteryEnabled(PinkSpeakActivity.this, isChecked);
            }
        });
        this.veryLowBatteryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PinkSpeakActivity.setVeryLowBatteryEnabled(PinkSpeakActivity.this, isChecked);
            }
        });
        this.veryVeryLowBatteryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PinkSpeakActivity.setVeryVeryLowBatteryEnabled(PinkSpeakActivity.this, isChecked);
            }
        });
        this.firstBatteryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PinkSpeakActivity.setFirstBatteryEnabled(PinkSpeakActivity.this, isChecked);
            }
        });
        this.presetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The child index is stored rather than the view id, so the stored value depends
                // on the order of the buttons in the layout that onCreate indexes into.
                int selectedIndex = group.indexOfChild((RadioButton) group.findViewById(checkedId));
                SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
                editor.putInt("lowsel", selectedIndex);
                // Changing the preset resets "nTCust" to 0, as every level save does.
                editor.putInt("nTCust", 0);
                editor.apply();
                // Only the basic and custom ids change visibility; any other id is saved and
                // nothing more.
                switch (checkedId) {
                    case R.id.rbbas:
                        PinkSpeakActivity.this.firstLineLayout.setVisibility(View.VISIBLE);
                        PinkSpeakActivity.this.secondLineLayout.setVisibility(View.VISIBLE);
                        PinkSpeakActivity.this.thirdLineLayout.setVisibility(View.VISIBLE);
                        PinkSpeakActivity.this.fourthLineLayout.setVisibility(View.VISIBLE);
                        PinkSpeakActivity.this.gaugeLayout.setVisibility(View.GONE);
                        return;
                    case R.id.rbcust:
                        PinkSpeakActivity.this.firstLineLayout.setVisibility(View.GONE);
                        PinkSpeakActivity.this.secondLineLayout.setVisibility(View.GONE);
                        PinkSpeakActivity.this.thirdLineLayout.setVisibility(View.GONE);
                        PinkSpeakActivity.this.fourthLineLayout.setVisibility(View.GONE);
                        PinkSpeakActivity.this.gaugeLayout.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            }
        });
        this.lowBatteryModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stored as a child index like "lowsel". The ttl button hides the ringtone options
                // and the ringtone button shows them.
                int selectedIndex = group.indexOfChild((RadioButton) group.findViewById(checkedId));
                SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
                editor.putInt("lowbMode", selectedIndex);
                editor.apply();
                switch (checkedId) {
                    case R.id.rbttl:
                        PinkSpeakActivity.this.ringtoneOptionsLayout.setVisibility(View.GONE);
                        PinkSpeakActivity.this.ringtoneExtraLayout.setVisibility(View.GONE);
                        return;
                    case R.id.rbringtone:
                        PinkSpeakActivity.this.ringtoneOptionsLayout.setVisibility(View.VISIBLE);
                        PinkSpeakActivity.this.ringtoneExtraLayout.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * The label text is set only when the box is checked, so unchecking leaves the last text in
     * place. The flag goes to saveBoolean under the key that onCreate restores from.
     */
    public static void setLowBatteryEnabled(PinkSpeakActivity activity, boolean enabled) {
        if (enabled) {
            activity.lowBatteryLabel.setText(activity.getResources().getString(R.string.content_txt_30));
        }
        activity.saveBoolean("nTTSModeLowBattery", enabled);
    }

    /**
     * Same pattern as setLowBatteryEnabled, for the very-low level.
     */
    public static void setVeryLowBatteryEnabled(PinkSpeakActivity activity, boolean enabled) {
        if (enabled) {
            activity.veryLowBatteryLabel.setText(activity.getResources().getString(R.string.content_txt_32));
        }
        activity.saveBoolean("nTTSModeVeryLowBattery", enabled);
    }

    /**
     * Same pattern, for the very-very-low level.
     */
    public static void setVeryVeryLowBatteryEnabled(PinkSpeakActivity activity, boolean enabled) {
        if (enabled) {
            activity.veryVeryLowBatteryLabel.setText(activity.getResources().getString(R.string.cont_txt_8));
        }
        activity.saveBoolean("nTTSModeVeryVeryLowBattery", enabled);
    }

    /**
     * Same pattern, for the first-battery level.
     */
    public static void setFirstBatteryEnabled(PinkSpeakActivity activity, boolean enabled) {
        if (enabled) {
            activity.firstBatteryLabel.setText(activity.getResources().getString(R.string.cont_txt_30_1));
        }
        activity.saveBoolean("nTTSModeFirstBattery", enabled);
    }

    /**
     * Prefixes the content_txt_49 string and a newline to the title of the ringtone stored in
     * "lbru". Any exception, such as a null ringtone for an unusable URI, yields an empty string.
     */
    public final String getRingtoneTitle() {
        String info = "";
        try {
            Uri ringtoneUri = Uri.parse(this.prefs.getString("lbru", ""));
            info = getResources().getString(R.string.content_txt_49) + "\n" + RingtoneManager.getRingtone(this, ringtoneUri).getTitle(this);
        } catch (Exception e) {
            info = "";
        }
        return info;
    }

    /**
     * Finishes this screen and starts SettingActivity, the same as the back key.
     */
    public void onBtnBackClicked(View view) {
        finish();
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
    }

    /**
     * apply writes asynchronously, and every level save also resets "nTCust" to 0.
     */
    public final void saveLevel(int level) {
        SharedPreferences.Editor editor = getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE).edit();
        editor.putInt("nClvl", level);
        editor.putInt("nTCust", 0);
        editor.apply();
    }

    public void onPlusBtnClicked(View view) {
        // Clamped at 50, so 50 + 1 stays 50. setProgress fires the listener with fromUser false,
        // so the level is saved once, here.
        int level = this.levelSeekBar.getProgress() + 1;
        if (level > 50) {
            level = 50;
        }
        this.levelSeekBar.setProgress(level);
        this.levelLabel.setText(String.format(getResources().getString(R.string.cont_35), String.valueOf(level)+"%"));
        saveLevel(level);
    }

    public void onMinusBtnClicked(View view) {
        // Clamped at 1, so 1 - 1 stays 1 and the buttons never reach 0, although dragging can.
        int level = this.levelSeekBar.getProgress() - 1;
        if (level < 1) {
            level = 1;
        }
        this.levelSeekBar.setProgress(level);
        this.levelLabel.setText(String.format(getResources().getString(R.string.cont_35), String.valueOf(level)+"%"));
        saveLevel(level);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the picker's request code 777, and only when the result carries data.
        if (requestCode == 777 && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null pick leaves the stored ringtone unchanged.
            if (uri != null) {
                String pickedRingtone = uri.toString();
                SharedPreferences.Editor ed = this.prefs.edit();
                ed.putString("lbru", pickedRingtone);
                // commit writes synchronously before the label is refreshed from the same
                // preferences.
                ed.commit();
                this.ringtoneNameLabel.setText(this.getRingtoneTitle());
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back finishes this screen and opens SettingActivity.
     */
    @Override
    public final void onBackPressed() {
        finish();
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
    }
}
