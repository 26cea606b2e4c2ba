/*
 * Runs a settings screen for a battery notification and keeps its choices in the private
 * "PNK_PREF" preferences file: a colour swatch index under "sbi", two radio-button positions under
 * "sBatteryStatus" and "bsd", and an "enableNoti" flag. onCreate must run first, because it
 * assigns the prefs and view fields that every other method reads. Each change to a stored setting
 * stops BatteryManageService and starts it again. The colour picker dialog shares the
 * selectedColor field between its nineteen swatch listeners and its confirm handler. The confirm
 * handler writes the index and redraws the preview. Turning notifications on is first checked
 * against the system's notification permission, which can lead to a dialog that opens the app's
 * notification settings; on Android O and later, the channel settings screen is opened with
 * request code 1111 and the result is handled in onActivityResult.
 */
package altelix.app.battery.charge.notification;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.battery.support.ThemedVibrateActivity;

import androidx.core.app.NotificationManagerCompat;

/**
 * Most of the state lives in the public fields below. All of them are filled in onCreate, so none
 * of them may be used before the activity has been created.
 */
public class NotiPinkActivity extends ThemedVibrateActivity {
   /**
    * Preview view for the chosen colour. applyCurrentColor gives it one of nineteen drawables,
    * chosen by the "sbi" index, so it must be assigned before that method first runs.
    */
   public ImageView colorPreview;
   /**
    * Shown and wired only on versions below O. Its checked state mirrors "enableNoti" when the
    * screen opens, and each tap passes the new state to applyNotificationState.
    */
   public ToggleButton enableToggle;
   /**
    * Radio group whose checked child's position is stored under "bsd". The stored value is a
    * position among the group's children, not a view id.
    */
   public RadioGroup displayModeGroup;
   /**
    * Radio group whose checked child's position is stored under "sBatteryStatus". Both radio
    * groups store positions, so reordering children in the layout changes what an old stored value
    * selects.
    */
   public RadioGroup batteryStatusGroup;
   /**
    * Handle to the private "PNK_PREF" file. It is read by the colour, restart and radio-group
    * code, and written through its own editor in the confirm and radio listeners.
    */
   public SharedPreferences prefs;
   /**
    * Swatch index picked in the open colour dialog. The value 0 means nothing has been picked yet;
    * 1 to 19 name the swatch tapped last. It is reset on every dialog open and read by the confirm
    * handler.
    */
   public int selectedColor;

   /**
    * Builds and shows the nineteen-swatch colour dialog. The public void method taking a View has
    * the form a layout's android:onClick attribute can name. Each call creates a new Dialog and
    * new listeners, so nothing carries over from an earlier opening except the stored "sbi" value.
    */
   public void callColorPickerDialog(final View v) {
      final Dialog dialog = new Dialog(this);
      // The no-title feature has to be requested before setContentView, because the window
      // refuses feature requests once content has been added.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // The color_picker layout supplies every id looked up below. Dialog.findViewById searches
      // only the content set here, so the lookups must come after this call.
      dialog.setContentView(R.layout.color_picker);
      // With a transparent window background, only the rounded shape drawn by the layout shows
      // behind the content.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // The animation style is written straight into the window's attributes object before show(),
      // so the dialog's entry and exit animations use dialogAnimation3.
      dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation3;

      // All nineteen swatch ids must exist in color_picker. A missing one yields null, and the
      // setOnClickListener call on it below would throw before the dialog is shown.
      final ImageView color1 = dialog.findViewById(R.id.color1);
      final ImageView color2 = dialog.findViewById(R.id.color2);
      final ImageView color3 = dialog.findViewById(R.id.color3);
      final ImageView color4 = dialog.findViewById(R.id.color4);
      final ImageView color5 = dialog.findViewById(R.id.color5);
      final ImageView color6 = dialog.findViewById(R.id.color6);
      final ImageView color7 = dialog.findViewById(R.id.color7);
      final ImageView color8 = dialog.findViewById(R.id.color8);
      final ImageView color9 = dialog.findViewById(R.id.color9);
      final ImageView color10 = dialog.findViewById(R.id.color10);
      final ImageView color11 = dialog.findViewById(R.id.color11);
      final ImageView color12 = dialog.findViewById(R.id.color12);
      final ImageView color13 = dialog.findViewById(R.id.color13);
      final ImageView color14 = dialog.findViewById(R.id.color14);
      final ImageView color15 = dialog.findViewById(R.id.color15);
      final ImageView color16 = dialog.findViewById(R.id.color16);
      final ImageView color17 = dialog.findViewById(R.id.color17);
      final ImageView color18 = dialog.findViewById(R.id.color18);
      final ImageView color19 = dialog.findViewById(R.id.color19);

      // The confirm and cancel actions are bound to the LinearLayout containers themselves
      // (linearLayout4 and linearLayout3), so a tap anywhere in each container triggers them.
      LinearLayout confirmLayout = dialog.findViewById(R.id.linearLayout4);
      LinearLayout cancelLayout = dialog.findViewById(R.id.linearLayout3);
      // Resetting to 0 means confirm does nothing until a swatch is tapped in this opening of the
      // dialog, even if a swatch was chosen the last time. No swatch is enlarged at open either,
      // because highlightColorSwatch runs only on taps.
      selectedColor = 0;
     
      // Color picker
      color1.setOnClickListener(new View.OnClickListener() {
         // The override runs on each tap of swatch 1. The same pattern repeats for every swatch
         // below, differing only in the id and the number.
         @Override
         public void onClick(View v) {
            // The listener is registered only on color1, so the id read here is that swatch's id
            // and the branch is taken on each tap of it.
            int id = v.getId();
            if (id == R.id.color1) {
               // Highlighting comes first and the field update second. Both only touch this dialog
               // and this activity, so nothing is saved until confirm.
               highlightColorSwatch(NotiPinkActivity.this, dialog, 1);
               NotiPinkActivity.this.selectedColor = 1;
            }

         }
      });
      // Swatch 2 follows the same steps. Tapping 2 after 1 shrinks swatch 1 back to 40dp inside
      // highlightColorSwatch and leaves selectedColor at 2.
      color2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color2) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 2);
               NotiPinkActivity.this.selectedColor = 2;
            }

         }
      });

      // Swatch 3. Tapping it shrinks whichever swatch was enlarged before, because
      // highlightColorSwatch resets all eighteen others on each call.
      color3.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color3) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 3);
               // The unqualified name resolves to the enclosing activity's field, since the
               // anonymous listener has no field of that name; it is the same assignment as the
               // qualified form used by the other swatches.
               selectedColor = 3;
            }

         }
      });

      // Swatch 4. The number passed to highlightColorSwatch and the number stored must stay equal,
      // or the enlarged swatch and the saved colour would disagree.
      color4.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color4) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 4);
               NotiPinkActivity.this.selectedColor = 4;
            }

         }
      });

      // Swatch 5. As with every swatch, selecting it has no effect outside the dialog until the
      // confirm container is tapped.
      color5.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color5) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 5);
               NotiPinkActivity.this.selectedColor = 5;
            }

         }
      });

      color6.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color6) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 6);
               NotiPinkActivity.this.selectedColor = 6;
            }

         }
      });

      // Swatch 7. Its body, like swatch 3's, writes the field without the NotiPinkActivity.this
      // qualifier.
      color7.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color7) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 7);
               selectedColor = 7;
            }

         }
      });

      color8.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color8) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 8);
               selectedColor = 8;
            }

         }
      });

      // Swatch 9. A tap sequence such as 9, 2, 9 ends with swatch 9 enlarged and selectedColor 9;
      // only the last tap counts.
      color9.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color9) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 9);
               NotiPinkActivity.this.selectedColor = 9;
            }

         }
      });

      // Swatch 10. Two-digit indices behave like the others; the stored value is the plain int 10,
      // which applyCurrentColor maps to color_xml_10.
      color10.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color10) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 10);
               NotiPinkActivity.this.selectedColor = 10;
            }

         }
      });

      color11.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color11) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 11);
               NotiPinkActivity.this.selectedColor = 11;
            }

         }
      });

      color12.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color12) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 12);
               NotiPinkActivity.this.selectedColor = 12;
            }

         }
      });

      // Swatch 13. Tapping the same swatch twice calls highlightColorSwatch twice with the same
      // number, which leaves the sizes unchanged the second time.
      color13.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color13) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 13);
               NotiPinkActivity.this.selectedColor = 13;
            }

         }
      });

      color14.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color14) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 14);
               NotiPinkActivity.this.selectedColor = 14;
            }

         }
      });

      color15.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color15) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 15);
               NotiPinkActivity.this.selectedColor = 15;
            }

         }
      });

      color16.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color16) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 16);
               NotiPinkActivity.this.selectedColor = 16;
            }

         }
      });
      // Swatch 17. The field is written only after highlightColorSwatch returns, so an exception
      // thrown there would leave the earlier selection in place.
      color17.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color17) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 17);
               NotiPinkActivity.this.selectedColor = 17;
            }

         }
      });
      color18.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color18) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 18);
               NotiPinkActivity.this.selectedColor = 18;
            }

         }
      });
      // Swatch 19 is the highest index. It matches the last case in both applyCurrentColor and
      // highlightColorSwatch, so adding a twentieth swatch needs a new case in both switches as
      // well as a new listener here.
      color19.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.color19) {
               highlightColorSwatch(NotiPinkActivity.this, dialog, 19);
               // After this, a tap on confirm would store 19 under "sbi" and give the preview the
               // color_xml_19 drawable.
               NotiPinkActivity.this.selectedColor = 19;
            }

         }
      });

      // Cancel button
      cancelLayout.setOnClickListener(new View.OnClickListener() {
         // Cancel closes the dialog without touching "sbi" or the preview. The index picked here
         // is simply left in selectedColor until the next opening resets it to 0.
         @Override
         public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.linearLayout3) {
               // While the activity is finishing, the tap is ignored and dismiss is not called.
               if (!NotiPinkActivity.this.isFinishing()) {
                  if (dialog != null && dialog.isShowing()) {
                     dialog.dismiss();
                  }
               }
            }
         }
      });

      // Confirm saves the picked index, refreshes the preview and restarts the service, in that
      // order, and then closes the dialog.
      confirmLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.linearLayout4) {
               // With no swatch tapped since opening, selectedColor is 0 and the tap does nothing,
               // so the dialog stays open.
               if (NotiPinkActivity.this.selectedColor > 0) {
                  if (!NotiPinkActivity.this.isFinishing()) {
                     if (dialog != null && dialog.isShowing()) {
                        // The value carried forward is the swatch index (1 to 19), not an ARGB
                        // colour. For example, tapping 3 then 14 gives 14 here.
                        int color = NotiPinkActivity.this.selectedColor;
                        // The index itself is passed as the colour int. applyCurrentColor on the
                        // next lines then replaces this background with the drawable for the
                        // stored index.
                        NotiPinkActivity.this.colorPreview.setBackgroundColor(color);
                        SharedPreferences.Editor editor = NotiPinkActivity.this.prefs.edit();
                        editor.putInt("sbi", color);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background. That is why applyCurrentColor, called next, already
                        // reads the new "sbi" value.
                        editor.apply();
                        // Reads "sbi" back from prefs rather than using selectedColor. The preview
                        // therefore always shows what is stored; with 14 stored it shows
                        // color_xml_14.
                        NotiPinkActivity.this.applyCurrentColor();
                        // Restarting after the write means any start of BatteryManageService that
                        // follows happens with the new "sbi" already stored.
                        NotiPinkActivity.this.restartBatteryService();
                        // Dismissal comes last, so the dialog stays visible if any earlier step
                        // throws.
                        dialog.dismiss();
                     }
                  }
               }
            }

         }
      });


      // show() is skipped while the activity is finishing, so no dialog is attached to an activity
      // that is going away.
      if(!this.isFinishing()){
         dialog.show();
      }
   }


   /**
    * Stops BatteryManageService and starts it again, but only under the condition below. The radio
    * listeners and the colour confirm handler call it after each saved change.
    */
   public final void restartBatteryService(){
      // On O and later the restart always happens, even with "enableNoti" false. Below O it
      // happens only when the flag read from "PNK_PREF" is true; for example, API 25 with the flag
      // false does nothing.
      if(prefs.getBoolean("enableNoti", false) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
         Intent sr = new Intent(this, BatteryManageService.class);
         // Stopping first means the start below follows a stop request for the running instance,
         // instead of being one more start command to a service that keeps running.
         this.stopService(sr);
         // startForegroundService exists only from API 26 (O). Older versions therefore take the
         // plain startService branch, which the version test keeps them on.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.startForegroundService(new Intent(this, BatteryManageService.class));
         }else{
            this.startService(new Intent(this, BatteryManageService.class));
         }
      }
   }


   /**
    * Maps the stored "sbi" index to one of nineteen preview drawables. It is called from onCreate
    * to restore the preview and from confirm after each save.
    */
   public final void applyCurrentColor() {
      try {
         // A missing "sbi" key reads as 1, so a fresh install shows color_xml_1. getInt throws
         // ClassCastException if the key holds a non-int value, which is handled by the catch
         // below.
         switch(this.prefs.getInt("sbi", 1)) {
         // Each case pairs index n with drawable color_xml_n. The indices are the same numbers the
         // swatch listeners store, so the two lists must stay aligned.
         case 1:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_1);
            break;
         case 2:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_2);
            break;
         case 3:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_3);
            break;
         case 4:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_4);
            break;
         case 5:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_5);
            break;
         case 6:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_6);
            break;
         case 7:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_7);
            break;
         case 8:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_8);
            break;
         case 9:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_9);
            break;
         // For example, index 10 from the dialog lands here and sets color_xml_10.
         case 10:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_10);
            break;
         case 11:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_11);
            break;
         case 12:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_12);
            break;
         case 13:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_13);
            break;
         case 14:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_14);
            break;
         case 15:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_15);
            break;
         case 16:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_16);
            break;
         case 17:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_17);
            break;
         case 18:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_18);
            break;
         // Last mapped index. Any value outside 1 to 19, such as 0 or 20, matches no case and
         // leaves the preview's current background as it was.
         case 19:
            this.colorPreview.setBackgroundResource(R.drawable.color_xml_19);
         }
      } catch (Exception e) {
         // Any exception from the read or from setting the drawable falls back to the first
         // drawable, the same one a missing key gives.
         this.colorPreview.setBackgroundResource(R.drawable.color_xml_1);
      }

   }

   /**
    * Enlarges the chosen swatch to 50dp and sets all eighteen others to 40dp, so exactly one
    * swatch stands out. It receives the dialog and looks its views up again instead of taking them
    * as parameters. A selected value outside 1 to 19 matches no case, so every size is left
    * unchanged.
    */
   public static void highlightColorSwatch(NotiPinkActivity activity, Dialog dialog, int selected) {
      // Converts 40dp to pixels for the current screen density, and the int cast drops the
      // fraction. At density 2.75 this is 40 × 2.75 = 110 px.
      final int original = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
      // At density 2.75, 50dp gives 137.5, which the cast truncates to 137 px, so the highlighted
      // swatch is 27 px wider and taller than the others on that screen.
      final int highlighted = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());

      // These lookups rely on the same ids as in callColorPickerDialog. The dialog's content must
      // already be set, which holds because this method is only called from swatch taps.
      final ImageView color1 = dialog.findViewById(R.id.color1);
      final ImageView color2 = dialog.findViewById(R.id.color2);
      final ImageView color3 = dialog.findViewById(R.id.color3);
      final ImageView color4 = dialog.findViewById(R.id.color4);
      final ImageView color5 = dialog.findViewById(R.id.color5);
      final ImageView color6 = dialog.findViewById(R.id.color6);
      final ImageView color7 = dialog.findViewById(R.id.color7);
      final ImageView color8 = dialog.findViewById(R.id.color8);
      final ImageView color9 = dialog.findViewById(R.id.color9);
      final ImageView color10 = dialog.findViewById(R.id.color10);
      final ImageView color11 = dialog.findViewById(R.id.color11);
      final ImageView color12 = dialog.findViewById(R.id.color12);
      final ImageView color13 = dialog.findViewById(R.id.color13);
      final ImageView color14 = dialog.findViewById(R.id.color14);
      final ImageView color15 = dialog.findViewById(R.id.color15);
      final ImageView color16 = dialog.findViewById(R.id.color16);
      final ImageView color17 = dialog.findViewById(R.id.color17);
      final ImageView color18 = dialog.findViewById(R.id.color18);
      final ImageView color19 = dialog.findViewById(R.id.color19);

      // Each case writes the full set of nineteen sizes, not just the old and new swatch. The
      // method needs no memory of the previous selection, and any earlier enlargement is undone.
      switch (selected){
         // Swatch 1 enlarged, swatches 2 to 19 reset to 40dp.
         case 1:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = highlighted;
            // Width and height are both set, so the swatch stays square when its size changes.
            color1.getLayoutParams().width = highlighted;
            // Changing the LayoutParams fields in place does not by itself trigger a new measure
            // pass. requestLayout makes the new size take effect on screen.
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;
         // Swatch 2 enlarged. Coming from a tap on 1, this is the case that shrinks swatch 1 back
         // to 40dp.
         case 2:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = highlighted;
            color2.getLayoutParams().width = highlighted;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;
         case 3:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = highlighted;
            color3.getLayoutParams().width = highlighted;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;
         case 4:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = highlighted;
            color4.getLayoutParams().width = highlighted;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;
         case 5:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = highlighted;
            color5.getLayoutParams().width = highlighted;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;
         case 6:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = highlighted;
            color6.getLayoutParams().width = highlighted;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;
         case 7:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            // Swatch 7 gets the 50dp size; the same assignment pattern resets the other eighteen.
            color7.getLayoutParams().height = highlighted;
            color7.getLayoutParams().width = highlighted;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;
         case 8:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = highlighted;
            color8.getLayoutParams().width = highlighted;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;
         case 9:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = highlighted;
            color9.getLayoutParams().width = highlighted;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;
         case 10:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            // Swatch 10 is the enlarged one here. At density 3.0 it becomes 150 px square while
            // the rest become 120 px.
            color10.getLayoutParams().height = highlighted;
            color10.getLayoutParams().width = highlighted;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;
         case 11:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = highlighted;
            color11.getLayoutParams().width = highlighted;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;

         // Swatch 12 highlighted. The cases from here on are separated by blank lines but follow
         // the same pattern.
         case 12:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = highlighted;
            color12.getLayoutParams().width = highlighted;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;

         case 13:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = highlighted;
            color13.getLayoutParams().width = highlighted;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;

         case 14:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = highlighted;
            color14.getLayoutParams().width = highlighted;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;

         case 15:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = highlighted;
            color15.getLayoutParams().width = highlighted;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;

         case 16:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = highlighted;
            color16.getLayoutParams().width = highlighted;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;

         case 17:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = highlighted;
            color17.getLayoutParams().width = highlighted;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            // In each case the last swatch is reset as well, so no earlier highlight on swatch 19
            // survives a later tap elsewhere.
            color19.requestLayout();
            break;

         case 18:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = highlighted;
            color18.getLayoutParams().width = highlighted;
            color18.requestLayout();
            color19.getLayoutParams().height = original;
            color19.getLayoutParams().width = original;
            color19.requestLayout();
            break;

         // Swatch 19 enlarged; this is the last case, matching the highest index a listener
         // passes.
         case 19:
            /* in order to remove the previous selected effect */
            color1.getLayoutParams().height = original;
            color1.getLayoutParams().width = original;
            color1.requestLayout();
            color2.getLayoutParams().height = original;
            color2.getLayoutParams().width = original;
            color2.requestLayout();
            color3.getLayoutParams().height = original;
            color3.getLayoutParams().width = original;
            color3.requestLayout();
            color4.getLayoutParams().height = original;
            color4.getLayoutParams().width = original;
            color4.requestLayout();
            color5.getLayoutParams().height = original;
            color5.getLayoutParams().width = original;
            color5.requestLayout();
            color6.getLayoutParams().height = original;
            color6.getLayoutParams().width = original;
            color6.requestLayout();
            color7.getLayoutParams().height = original;
            color7.getLayoutParams().width = original;
            color7.requestLayout();
            color8.getLayoutParams().height = original;
            color8.getLayoutParams().width = original;
            color8.requestLayout();
            color9.getLayoutParams().height = original;
            color9.getLayoutParams().width = original;
            color9.requestLayout();
            color10.getLayoutParams().height = original;
            color10.getLayoutParams().width = original;
            color10.requestLayout();
            color11.getLayoutParams().height = original;
            color11.getLayoutParams().width = original;
            color11.requestLayout();
            color12.getLayoutParams().height = original;
            color12.getLayoutParams().width = original;
            color12.requestLayout();
            color13.getLayoutParams().height = original;
            color13.getLayoutParams().width = original;
            color13.requestLayout();
            color14.getLayoutParams().height = original;
            color14.getLayoutParams().width = original;
            color14.requestLayout();
            color15.getLayoutParams().height = original;
            color15.getLayoutParams().width = original;
            color15.requestLayout();
            color16.getLayoutParams().height = original;
            color16.getLayoutParams().width = original;
            color16.requestLayout();
            color17.getLayoutParams().height = original;
            color17.getLayoutParams().width = original;
            color17.requestLayout();
            color18.getLayoutParams().height = original;
            color18.getLayoutParams().width = original;
            color18.requestLayout();
            color19.getLayoutParams().height = highlighted;
            color19.getLayoutParams().width = highlighted;
            color19.requestLayout();
            // After the switch, no value is returned; the only effect of the call is on the
            // nineteen views' sizes.
            break;
      }

   }

   /**
    * Static helper called by the toggle with its new state. Turning on checks notification
    * permission first and starts the service only if it is granted. Turning off stores false and
    * then stops and starts the service.
    */
   public static void applyNotificationState(NotiPinkActivity activity, boolean enabled) {
      Intent serviceIntent;

      if (enabled) {
         // Check API level and notification status
         int sdkVersion = Build.VERSION.SDK_INT;
         // NOTIFICATION_SERVICE is the constant inherited from Context. It gives the platform
         // NotificationManager, which here reports whether the user allows this app's
         // notifications at all.
         NotificationManager notificationManager = (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
         boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();

         if (!areNotificationsEnabled) {
            // Notifications are disabled, show a permission dialog
            activity.showNotificationPermissionDialog();
            // Returning here leaves "enableNoti" as it was, and the service is not started.
            return;
         }

         // Start the battery manage service
         activity.saveBoolean("enableNoti", true);
         // The start uses the same version split as restartBatteryService, because
         // startForegroundService exists only from O.
         if (sdkVersion >= Build.VERSION_CODES.O) {
            serviceIntent = new Intent(activity, BatteryManageService.class);
            activity.startForegroundService(serviceIntent);
         } else {
            serviceIntent = new Intent(activity, BatteryManageService.class);
            activity.startService(serviceIntent);
         }
      } else {
         // Disable notifications
         activity.saveBoolean("enableNoti", false);

         // Stop the battery manage service
         serviceIntent = new Intent(activity, BatteryManageService.class);
         // The stop comes after the false flag has been saved, so the service started just below
         // is started with "enableNoti" already false.
         activity.stopService(serviceIntent);

         // Start the service again
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unlike the enabling path, this one starts the service again on every version,
            // whatever the notification permission is.
            Intent restartIntent = new Intent(activity, BatteryManageService.class);
            activity.startForegroundService(restartIntent);
         } else {
            Intent restartIntent = new Intent(activity, BatteryManageService.class);
            activity.startService(restartIntent);
         }
      }
   }

   /**
    * Shows an explanation dialog whose confirm button opens the system notification settings for
    * this app. It is called when enabling finds notifications blocked, and again from
    * onActivityResult when they are still blocked.
    */
   public final void showNotificationPermissionDialog() {
      // Check if notifications are already enabled
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(NotiPinkActivity.this);
      // The dialog is built only when areNotificationsEnabled() returns false. Otherwise the method
      // returns before touching any views.
      boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();

      if (areNotificationsEnabled) {
         // Notifications are already enabled, no need to show the dialog
         return;
      }
      // Everything from here on, including view lookups that return null and show() failures, is
      // caught by the empty handler at the end, so the method never throws.
      try {
         // Returning here keeps the dialog from being built at all for an activity that is already
         // finishing.
         if (NotiPinkActivity.this.isFinishing()) {
            return;
         }

         // Create a new dialog
         final Dialog dialog = new Dialog(NotiPinkActivity.this);

         // Request no window title
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

         // Set content view to the custom dialog layout
         dialog.setContentView(R.layout.dialog_confirm);

         // Set the dialog background to transparent
         if (dialog.getWindow() != null) {
            // The window can be null, so it is checked here; the colour picker dialog sets the
            // same transparent background without such a test.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         }

         // Find the TextView for the dialog content
         TextView contentTextView = dialog.findViewById(R.id.txtContent);

         // Set the text of the TextView
         contentTextView.setText(getResources().getString(R.string.cont_45));

         // Find the button for confirming the dialog action
         Button confirmButton = dialog.findViewById(R.id.buttonConfirm);

         // Set an OnClickListener for the button
         confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Only react to the confirm button
               int viewId = view.getId();
               // The listener is only attached to buttonConfirm, so this test passes on each of
               // its taps. The steps inside close the dialog and then leave for the settings
               // screen.
               if (viewId == R.id.buttonConfirm) {
                  // Check if the activity is not finishing
                  if (!NotiPinkActivity.this.isFinishing()) {
                     // Dismiss the dialog
                     if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();

                        // Redirect the user to the notification settings
                        Intent intent = new Intent();
                        // The version is read at tap time, and it decides which extras the
                        // settings screen receives.
                        int sdkVersion = Build.VERSION.SDK_INT;
                        // This string is the value of Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                        // the screen with the app-wide notification switches.
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

                        // Pass the package, and the uid on older Android versions
                        if (sdkVersion >= Build.VERSION_CODES.O) {
                           // On O and later the package goes under the key that
                           // Settings.EXTRA_APP_PACKAGE names.
                           intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                        } else {
                           // Below O the package name and the app's uid are passed under the plain
                           // keys "app_package" and "app_uid".
                           intent.putExtra("app_package", getPackageName());
                           intent.putExtra("app_uid", getApplicationInfo().uid);
                        }

                        // Started with startActivity, not for a result, so returning from this
                        // screen does not reach onActivityResult; the toggle has to be tapped
                        // again to retry.
                        startActivity(intent);
                     }
                  }
               }
            }
         });

         // A newly built dialog is not showing yet, so in practice this check and the one below
         // only make sure the activity is still alive at this point.
         if (!NotiPinkActivity.this.isFinishing()) {
            // Show the dialog
            if(!dialog.isShowing()){
               dialog.show();
            }
         }
      } catch (Exception e) {
         // Failures while building or showing the dialog are ignored
      }
   }

   /**
    * Handles the return from the channel settings screen opened by setting_btn in onCreate. Only
    * request code 1111 is acted on; other codes just reach the superclass.
    */
   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // The result code is not examined, since that screen does not report the choice. The
      // permission state is read again instead.
      if (requestCode == 1111) {
         // Check if notifications are enabled after the user interacts with the settings
         int sdkVersion = Build.VERSION.SDK_INT;
         NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
         // This is the same app-wide check as in applyNotificationState, done after the user has
         // come back from settings.
         boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();

         // When notifications are now allowed, the flag is saved before the start, the same order
         // used when the toggle turns notifications on.
         if (areNotificationsEnabled) {
            // Notifications are enabled, enable the service
            saveBoolean("enableNoti", true);

            // Start the battery manage service
            if (sdkVersion >= Build.VERSION_CODES.O) {
               // Request 1111 is only sent from the O-and-later branch of onCreate, so in practice
               // a result for it runs this branch.
               startForegroundService(new Intent(NotiPinkActivity.this, BatteryManageService.class));
            } else {
               startService(new Intent(NotiPinkActivity.this, BatteryManageService.class));
            }
         } else {
            // Notifications are still disabled, show the permission dialog again
            showNotificationPermissionDialog();
         }
      }
   }




   /**
    * Sets up the screen in a fixed order: layout, views and prefs first, then the stored values
    * are restored into the widgets, and only after that are the change listeners attached.
    */
   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // The activity_pink_noti_setting layout must contain every id looked up below; a missing one
      // would throw on the first call made on it.
      this.setContentView(R.layout.activity_pink_noti_setting);
      // No dialog exists yet, so 0 here just starts the field in its "nothing picked" state.
      this.selectedColor = 0;

      // Assigned before applyCurrentColor at the end of this method, which needs it.
      this.colorPreview = this.findViewById(R.id.currentColor);
      // All settings on this screen live in the "PNK_PREF" file.
      this.prefs = this.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
      // Below O the in-app toggle and bottom section are shown and the settings shortcut is
      // hidden. From O on, the reverse is done, and the shortcut leads to the system channel
      // settings.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
         this.findViewById(R.id.togleLayout).setVisibility(View.VISIBLE);
         this.findViewById(R.id.btmlayout).setVisibility(View.VISIBLE);
         this.findViewById(R.id.setting_layout).setVisibility(View.GONE);
      }else{
         this.findViewById(R.id.setting_layout).setVisibility(View.VISIBLE);
         // The listener is attached only in this branch, so the 1111 request can only be made on O
         // or later.
         this.findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
               intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
               // "channel_bar" must match the id under which the notification channel is created,
               // or the settings screen has no channel to show.
               intent.putExtra(Settings.EXTRA_CHANNEL_ID, "channel_bar");
               // Code 1111 is the value onActivityResult tests, so the two numbers must change
               // together.
               startActivityForResult(intent, 1111);
            }
         });
         // The toggle is hidden here but still found and restored below, so its state is kept even
         // when it is not visible.
         this.findViewById(R.id.togleLayout).setVisibility(View.GONE);
         this.findViewById(R.id.btmlayout).setVisibility(View.GONE);
      }
      // These assignments must come before the restore steps below, which call methods on all
      // three fields.
      this.enableToggle = this.findViewById(R.id.top_toggle);
      this.batteryStatusGroup = this.findViewById(R.id.radioGroup);
      this.displayModeGroup = this.findViewById(R.id.radioGroup2);
      // The stored "sBatteryStatus" value is a child index into radioGroup, not a view id, and it
      // defaults to 0 (the first button). It must stay below the group's child count, and the
      // child at that index must be a RadioButton.
      View child = this.batteryStatusGroup.getChildAt(this.prefs.getInt("sBatteryStatus", 0));
      ((RadioButton)child).setChecked(true);
      // "bsd" defaults to 1, which selects the second child of radioGroup2 on a fresh install,
      // while "sBatteryStatus" defaults to the first child of radioGroup. The group must therefore
      // have at least two children, and that child must be a RadioButton.
      child = this.displayModeGroup.getChildAt(this.prefs.getInt("bsd", 1));
      ((RadioButton)child).setChecked(true);
      // A missing "enableNoti" key reads as false, so the toggle starts unchecked on a fresh
      // install.
      this.enableToggle.setChecked(this.prefs.getBoolean("enableNoti", false));
      // Restores the preview from the stored "sbi" value; prefs and colorPreview are both assigned
      // by this point.
      this.applyCurrentColor();

      // The listeners are attached only after the stored choices have been checked above. That
      // restoring does not fire them, which would rewrite the same values and restart the service
      // each time the screen opens.
      this.batteryStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton selectedButton = group.findViewById(checkedId);
            // The checked button's position among the group's children is what gets stored. For
            // example, checking the third button stores 2, and getChildAt(2) restores it on the
            // next onCreate.
            int index = group.indexOfChild(selectedButton);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("sBatteryStatus", index);
            editor.apply();
            // The restart comes after apply(), so the in-memory prefs already hold the new index
            // when any restart happens.
            restartBatteryService();
         }
      });

      // Same steps as the first group, but the position is stored under "bsd".
      this.displayModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton selectedButton = group.findViewById(checkedId);
            int index = group.indexOfChild(selectedButton);
            SharedPreferences.Editor editor = prefs.edit();
            // The same index rule holds: tapping the first button stores 0, replacing the default
            // of 1 used when the key is missing.
            editor.putInt("bsd", index);
            editor.apply();
            restartBatteryService();
         }
      });

      // Toggle notification
      this.enableToggle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // A ToggleButton flips its checked state before calling its click listener, so
            // isChecked here is the state the user just chose.
            if (NotiPinkActivity.this.enableToggle.isChecked()) {
               applyNotificationState(NotiPinkActivity.this, true);
            } else {
               applyNotificationState(NotiPinkActivity.this, false);
            }
         }
      });
   }

   /**
    * Defers only to the superclass; final keeps subclasses from overriding it, and the same holds
    * for onPause and onResume below.
    */
   @Override
   public final void onDestroy() {
      super.onDestroy();
   }

   @Override
   public final void onPause() {
      super.onPause();
   }

   @Override
   public final void onResume() {
      super.onResume();
   }

   /**
    * Back finishes this screen and opens SettingActivity instead of returning to whatever was
    * underneath.
    */
   @Override
   public final void onBackPressed() {
      this.finish();
      // finish() only marks the activity to close, so the call that follows still runs from this
      // activity's context and starts SettingActivity.
      this.startActivity(new Intent(this, SettingActivity.class));
   }

   /**
    * Does the same as onBackPressed for an on-screen back control; its public void (View) form is
    * one a layout onClick attribute can name.
    */
   public void onBtnBackClicked(View view) {
      this.finish();
      this.startActivity(new Intent(this, SettingActivity.class));
   }
}
