/*
 * Runs the battery charge screen. BatteryReceiver turns ACTION_BATTERY_CHANGED into a ten-segment
 * gauge, the charger type and a three-stage fast-charging indicator, and it turns
 * ACTION_POWER_DISCONNECTED into stopping every alert. When no BatteryManageService is running and
 * charging reaches the nBatteryLevel target or full, the receiver sets nIsAlarm and relaunches
 * this activity with "fulled" or "TRICKLE_FULL". onCreate or onNewIntent then open a completion
 * snackbar with sound, vibration or both. The "PNK_PREF" keys tie these steps together: bfcm is
 * the fast-charging switch, nIsAlarm blocks repeat alerts at one level, and isc blocks relaunches
 * while the snackbar is up.
 */
package altelix.app.battery.charge.notification;

import util.DateFormatter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import android.app.AlertDialog;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import altelix.app.battery.charge.notification.common.ServiceAlarmReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import app.battery.support.AppNotificationSettingsClickListener;
import app.battery.support.ConsentUpdateListener;
import app.battery.support.MainCancelClickListener;
import app.battery.support.MainCompletionListener;
import app.battery.support.MainDismissDialogTask;
import app.battery.support.MainInterstitialLoadCallback;
import app.battery.support.MainNotificationPermissionListener;
import app.battery.support.MainWriteSettingsClickListener;
import app.battery.support.NoOpErrorListener;
import app.battery.support.PinkCompletionReleaseListener;
import app.battery.support.ThemedVibrateActivity;

import app.battery.charge.AppConfig;
import app.battery.charge.ChargeHistory;
import app.battery.charge.FileUtils;
import app.battery.charge.NotificationHelper;

import app.music.FastChargingController;
import app.music.PrefSaveTask;

import locale.LocaleHelper;

public class PinkMainActivity extends ThemedVibrateActivity {

    /**
     * Registered by registerBatteryReceiver and unregistered in onDestroy when receiverRegistered
     * is set. Because it is an inner class, it writes this activity's battery fields and views
     * directly, so those views must be bound before it is registered.
     */
    public BatteryReceiver batteryReceiver = new BatteryReceiver();

    public Uri alarmSongUri = null;
    public TextView ratioText, chargeTypeText;
    public ScrollView mainScroll;
    public FrameLayout bannerContainer, snackAdContainer;
    /**
     * Spinner added by loadInterstitialAd. It is kept in this field so it can still be reached
     * after that method returns.
     */
    public ProgressBar loadingProgress = null;
    public InterstitialAd interstitialAd;
    /**
     * bannerAdView is the main-screen banner, snackAdView the banner inside the completion
     * snackbar, and exitAdView the one in the exit dialog. onDestroy destroys all three, but
     * onPause and onResume only act on the first and the last.
     */
    public AdView bannerAdView, snackAdView, exitAdView;
    /**
     * Holds whichever snackbar was built last, completion or power-off. Both builders call
     * dismissSnackbar first, so building one always closes and replaces the other.
     */
    public Snackbar chargeSnackbar;
    public Dialog exitDialog;

    /**
     * The three stages light in turn: barLayoutFull while the level is at most 90, barLayoutMiddle
     * above 90, and barLayoutTop at 100 or when the battery reports full.
     */
    public LinearLayout barLayoutFull, barLayoutMiddle, barLayoutTop, healthChargeLayout; // 고속충전 진행바를 위한 레이아웃

    /**
     * Ten gauge segments. barButton1 stands for 0 to 9 percent and barButton10 for 90 to 94
     * percent; the receiver fills every segment below the current one.
     */
    public Button barButton1, barButton2, barButton3, barButton4, barButton5, barButton6,
            barButton7, barButton8, barButton9, barButton10;

    /**
     * Set only after a registration succeeds. registerBatteryReceiver reads it to unregister
     * before registering again, and onDestroy reads it to unregister.
     */
    public boolean receiverRegistered = false;

    /**
     * Static mirror of the bfcm preference, so it is shared by every instance of this activity.
     * onCreate and onNewIntent reload it from bfcm, startFastCharging sets it, and resetState and
     * resetFastCharging clear it.
     */
    public static boolean fastChargingOn = false;

    // 배터리 정보
    public int batteryHealth;
    /**
     * Volts. The receiver stores the EXTRA_VOLTAGE millivolts and then divides by 1000, so 4213
     * becomes 4.213, and a missing extra gives -0.001.
     */
    public double voltage;
    public String batteryTechnology;
    /**
     * Tenths of a degree Celsius, as reported in EXTRA_TEMPERATURE, or -1 when absent.
     * btnAppDtlSetting divides it by 10 for display.
     */
    public double temperatureTenths;
    /**
     * The "PNK_PREF" preferences, opened in onCreate. playAlarm, the receiver and the gyroscope
     * listener read this field, so they depend on onCreate having run. Other methods open the same
     * file again on their own.
     */
    public SharedPreferences prefs;

    // 배터리 상태
    public int chargeStatus; // 현재 충전 상태
    /**
     * Read as a percentage throughout; it is 0 until the first battery broadcast arrives.
     */
    public int batteryLevel; // 현재 충전 비율
    /**
     * One of the BatteryManager.BATTERY_PLUGGED_* values, or 0 when the phone runs on battery.
     */
    public int plugType; // 충전 케이블 타입
    /**
     * Full-charge notice for fast-charging mode. The receiver builds and shows it only while this
     * field is null. dismissCautionDialog hides it without clearing the field, so later full
     * broadcasts in the same instance do not build another.
     */
    public Dialog fullChargeDialog = null; // 경고창

    /**
     * Set from the plug type to "AC", "USB", "WIRELESS", "DOCK" or "Battery", and chargeTypeLabel
     * copies it. onBtnFastChargingClicked treats "Battery", or the initial empty string, as no
     * charger.
     */
    public String chargeTypeName = "", chargeTypeLabel = "";
    /**
     * Copy of batteryLevel used by the fast-charging stages and by the start button check. It
     * stays 0 until the first battery broadcast.
     */
    public int chargeRatio = 0;

    /**
     * The view the snackbars are made from; Snackbar.make walks up from it to find the parent that
     * hosts the bar.
     */
    public View snackbarAnchor;
    /**
     * alarmPlayer plays the bundled sound or the chosen song, and ringPlayer plays a ringtone on
     * the ring stream. stopAlarmPlayer and stopRingPlayer stop, release and null them, so a
     * repeated stop finds null and does nothing.
     */
    public MediaPlayer alarmPlayer = null, ringPlayer = null;
    public SensorManager sensorManager = null;
    /**
     * Listener from the latest registerSensor call. unregisterSensorFor and stopAllAlerts remove
     * it from sensorManager.
     */
    public GyroscopeListener gyroListener;

    /**
     * Set only on the non-silent path of showChargeSnackbar. restoreVolume does nothing while it
     * is null, so no volume is written back after a silent alert.
     */
    public AudioManager audioManager = null;
    /**
     * Volume of the chosen stream, read just before showChargeSnackbar raised it to nVolume.
     * restoreVolume writes it back to a stream picked again from isRingTone.
     */
    public int savedVolume = 0;

    /**
     * Decided by decideSilentMode at the start of each snackbar. When true, the snackbars change
     * no volume, start no vibration and play no sound.
     */
    public static boolean silentMode = false;
    /**
     * Point into the snackbar view built last, and null until one is built. This is why
     * showMotionStop checks for null.
     */
    public ImageView motionImage = null;
    public TextView musicText;
    public Ringtone ringtone;
    public Vibrator vibrator;
    /**
     * Timer stored last by showGuideDialog or by the receiver's full-charge notice. onDestroy
     * cancels only the one held here.
     */
    public Timer hideTimer;

    /**
     * getAndSet(true) in requestConsentAndAds lets the consent path load the banner at most once
     * per instance, however often that method runs.
     */
    public final AtomicBoolean consentRequested = new AtomicBoolean(false);
    /**
     * Replaced on each requestConsentAndAds call with the result of
     * UserMessagingPlatform.getConsentInformation.
     */
    public ConsentInformation consentInformation;

    /**
     * Hands the base context to LocaleHelper only after super has attached it, because
     * getBaseContext() returns the context given to super.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        LocaleHelper.attach(getBaseContext());
    }

    /**
     * Builds the screen in a fixed order. Views are bound first because the receiver registered
     * near the end writes into them, and the exit dialog and its ad are prepared so back can show
     * them at once. The launch intent is then read twice, once for push extras and once for in-app
     * actions. Consent, ads and the service start run only for a launch without an action, and on
     * API 28 and up only when notifications are enabled. Receiver registration and the charge log
     * database come last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);
        barLayoutFull = (LinearLayout) findViewById(R.id.fcLayout);
        barLayoutMiddle = (LinearLayout) findViewById(R.id.fcfLayout);
        barLayoutTop = (LinearLayout) findViewById(R.id.fctLayout);
        RelativeLayout mainRel = (RelativeLayout) findViewById(R.id.mainLayout);
        healthChargeLayout = (LinearLayout) findViewById(R.id.healthChargeLayout);
        snackbarAnchor = findViewById(R.id.relLayout1); // 스낵바 표시를 위한 앵커 추가
        ratioText = (TextView) findViewById(R.id.ratioTxt2);

        barButton1 = (Button) findViewById(R.id.bar1);
        barButton2 = (Button) findViewById(R.id.bar2);
        barButton3 = (Button) findViewById(R.id.bar3);
        barButton4 = (Button) findViewById(R.id.bar4);
        barButton5 = (Button) findViewById(R.id.bar5);
        barButton6 = (Button) findViewById(R.id.bar6);
        barButton7 = (Button) findViewById(R.id.bar7);
        barButton8 = (Button) findViewById(R.id.bar8);
        barButton9 = (Button) findViewById(R.id.bar9);
        barButton10 = (Button) findViewById(R.id.bar10);

        chargeTypeText = (TextView) findViewById(R.id.cTypeTxtView);
        mainScroll = (ScrollView) findViewById(R.id.scroll_main);

        exitDialog = new Dialog(PinkMainActivity.this);
        mainScroll.fullScroll(View.FOCUS_DOWN); // 하단으로 이동

        prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        // Restores the fast-charging switch so the indicator and start button below match the
        // stored state; it defaults to off.
        fastChargingOn = prefs.getBoolean("bfcm", false);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); //진동

        // requestConsentAndAds may call this again. Each run builds a fresh AdView and empties the
        // container before adding it.
        loadBannerAd();

        // The exit dialog is built once per instance, and showExitDialog only binds its rows and
        // shows it. Its ad starts loading here so it is ready when back is pressed.
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.dialog_pink_banner_view);

        if (exitDialog.getWindow() != null) {
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        exitAdView = (AdView) exitDialog.findViewById(R.id.ad_view_exit);
        AdRequest adRequestExit = new AdRequest.Builder().build();
        exitAdView.loadAd(adRequestExit);

        Intent intentFcm;
        // Push-message extras are handled here. "FCM_UPDATE" and "FCM_NOT_UPDATE" both open the
        // store page, and "FCM_CUSTOM_LINK_AD" opens the "link" extra. Any exception in this block
        // is swallowed and startup continues.
        if (!isFinishing()) {
            try {
                // FCM 에서 호출된 경우
                if (getIntent() != null && getIntent().getExtras() != null) {
                    String action = getIntent().getStringExtra("action");

                    Log.d("PINK", "action :" + action);

                    // 플레이스토어
                    if (action != null && action.equals("FCM_UPDATE")) {
                        openPlayStore();
                    } else if (action != null && action.equals("FCM_CUSTOM_LINK_AD")) { // 맞춤 주소 공고

                        // Walks every extra key. "title" and "message" are only logged, and "link"
                        // is the one value kept.
                        Iterator<String> iterator = getIntent().getExtras().keySet().iterator();
                        String link = "";

                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            if (!DateFormatter.isEmpty(key)) {
                                if (key.equals("title"))
                                    Log.d("PINK", "title :" + getIntent().getExtras().getString(key));
                                else if (key.equals("message"))
                                    Log.d("PINK", "message :" + getIntent().getExtras().getString(key));
                                else if (key.equals("link"))
                                    link = getIntent().getExtras().getString(key);
                            }
                        }

                        Log.d("PINK", "link :" + link);

                        // With no link, this screen is started again with FLAG_ACTIVITY_CLEAR_TOP.
                        // Otherwise the link opens through ACTION_VIEW in whatever app handles it.
                        if (link.equals(""))
                        { // 링크가 공백이면 메인 화면 다시 실행
                            intentFcm = new Intent(PinkMainActivity.this, PinkMainActivity.class);

                            intentFcm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentFcm);
                        }
                        else if (!link.equals(""))
                        { // 링크가 있으면 해당 주소로 이동
                            intentFcm = new Intent(Intent.ACTION_VIEW);
                            intentFcm.setData(Uri.parse(link));
                            intentFcm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentFcm);
                        }
                    }

                    else if (action != null && action.equals("FCM_NOT_UPDATE"))
                        openPlayStore();
                }
            } catch (Exception e) {
            }
        }

        // The same action extra is read again, this time for in-app requests. Any non-null action,
        // push actions included, takes the first branch, so the notification check and
        // requestConsentAndAds below run only for a launch without one.
        Intent startIntent = getIntent();
        String action = startIntent.getStringExtra("action");
        SharedPreferences sharedPreferences = getSharedPreferences("PNK_PREF", MODE_PRIVATE);

        if(action != null) { // 경고창 or 알림 확인
            // On API 29 and up every notification of the app is cancelled, including the one named
            // by NOTIFICATION_ID (0 when absent).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // 알림창 삭제
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(startIntent.getIntExtra("NOTIFICATION_ID", 0));
                notificationManager.cancelAll();
            }

            if (action.equals("fulled") || action.equals("TRICKLE_FULL")) {

                // With a headset plugged in and iearcnn on (default true), the completion goes out
                // as a notification instead of the on-screen alert. nIsAlarm is set so the
                // receiver doesn't fire again for this level, and the screen closes. It returns at
                // once: resetFastCharging below cancels every notification, this one too.
                if (sharedPreferences.getBoolean("nHeadSetPlug", false) && sharedPreferences.getBoolean("iearcnn", true)) {
                    NotificationHelper.showChargeComplete(PinkMainActivity.this);
                    SharedPreferences.Editor ed = sharedPreferences.edit();
                    ed.putBoolean("nIsAlarm", true);
                    ed.apply();
                    finish();
                    return;
                } else {
                    // showChargeSnackbar sets isc, so relaunchAfterFull and the trickle path skip
                    // further relaunches while it is up. clearCompleteFlag resets it.
                    if (!sharedPreferences.getBoolean("isc", false))
                    {
                        showChargeSnackbar(); // 레이아웃 화면에 스낵바 띄우기
                    }

                    // A trickle-full launch while fast charging is on also ends fast-charging
                    // mode. resetState clears bfcm and fullStartDt and shows a short notice.
                    if (action.equals("TRICKLE_FULL") && fastChargingOn)
                        resetState();
                }

            } else if (action.equals("dangerAlert")) { // 위험경고
                // Danger alerts go either to the alert screen or to a notification;
                // handleDangerAlert chooses between them by nBatteryStatusCautionAlert.
                handleDangerAlert(startIntent);
            } else if (action.equals("fastMode")) { // 고속충전
                // A "fastMode" launch here only turns fast-charging mode off. onNewIntent also
                // closes the full-charge notice for the same action.
                resetState();
            } else if (action.equals("poweroff")) { // 인터페이스 포함한 스낵바 보여주기
                showPowerOffSnackbar();
            } else if (action.equals("tts")) { // 배터리 상태
                // Forwards the ratio, sType and notification id to BatteryPinkStatusActivity.
                openStatusActivity(startIntent, action);
            }
        } else {

            // 플랫폼 Android 13 (레벨 33) 이상인 경우
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // 화면 켜질 때 알림 종료
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // On API 33 and up, a launch without an action also clears every notification of
                // the app.
                notificationManager.cancel(startIntent.getIntExtra("NOTIFICATION_ID", 0));
                notificationManager.cancelAll();
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 플랫폼 Android 13 (레벨 33) 이상인 경우 알림 설정

                // When notifications are off, only the notice dialog is shown here. This method
                // calls requestConsentAndAds only on the other branch.
                if(!NotificationManagerCompat.from(this).areNotificationsEnabled() ) {
                    try {
                        if (!isFinishing()) {
                            // The notice cannot be cancelled, so its confirm button, handled by
                            // MainNotificationPermissionListener, is the only way out. A
                            // permission result for request code 1010 reaches
                            // onRequestPermissionsResult, which calls requestConsentAndAds on a
                            // grant.
                            Dialog dialog = new Dialog(PinkMainActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_notice_view);

                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }

                            dialog.setCancelable(false);

                            Button bunConfirm = (Button) dialog.findViewById(R.id.bunConfirm);
                            TextView contentTextView2 = (TextView) dialog.findViewById(R.id.contentTextView2);
                            View contentTextView = dialog.findViewById(R.id.contentTextView);
                            TextView contentTextView5 = (TextView) dialog.findViewById(R.id.contentTextView5);
                            TextView contentTextView4 = (TextView) dialog.findViewById(R.id.contentTextView4);
                            TextView contentTextView6 = (TextView) dialog.findViewById(R.id.contentTextView6);

                            contentTextView2.setText(getResources().getString(R.string.c_14));
                            contentTextView.setVisibility(View.GONE);
                            contentTextView5.setVisibility(View.GONE);
                            contentTextView4.setText(getResources().getString(R.string.c_15));
                            contentTextView6.setVisibility(View.INVISIBLE);

                            bunConfirm.setOnClickListener(new MainNotificationPermissionListener(PinkMainActivity.this, dialog));

                            if (!isFinishing()) {
                                if (dialog != null && !dialog.isShowing())
                                    dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    requestConsentAndAds();
                }
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Covers API 28 to 32, where POST_NOTIFICATIONS is not a runtime permission. When
                // notifications are off, a confirm dialog leads to
                // AppNotificationSettingsClickListener, and this method does not call
                // requestConsentAndAds on that branch.
                Context ctx = getApplicationContext();

                if(!NotificationManagerCompat.from(ctx).areNotificationsEnabled() ) {
                    try {
                        if (!isFinishing()) {
                            Dialog dialog = new Dialog(PinkMainActivity.this);

                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_confirm);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            TextView contentTextView = (TextView) dialog.findViewById(R.id.txtContent);
                            contentTextView.setText(getResources().getString(R.string.cont_45));

                            Button buttonConfirm = (Button) dialog.findViewById(R.id.buttonConfirm);
                            buttonConfirm.setOnClickListener(new AppNotificationSettingsClickListener(PinkMainActivity.this, dialog));

                            if (!isFinishing()) {
                                if (dialog != null && !dialog.isShowing())
                                    dialog.show();
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    requestConsentAndAds();
                }
            } else {
                // Below API 28 no notification check is made, and consent is requested at once.
                requestConsentAndAds();
            }
        }

        // With fast charging on, the start button shows the stop icon and the circle chart
        // appears; the receiver then picks the stage. With it off, resetFastCharging clears bfcm,
        // fullStartDt and ist at every creation and, on API 29 and up, cancels all notifications.
        if(fastChargingOn) { // 고속충전 ON
            ImageView start_btn = (ImageView) findViewById(R.id.start_btn);

            if (start_btn != null)
                start_btn.setBackground(getResources().getDrawable(R.drawable.baseline_stop_white_48));

            healthChargeLayout.setVisibility(View.VISIBLE); // 원형 차트 보여줌
        } else {
            resetFastCharging();
        }

        // Registered after all views are bound. The platform hands the sticky
        // ACTION_BATTERY_CHANGED to a new receiver straight away, so the gauge fills without
        // waiting for a level change.
        registerBatteryReceiver();

        try {
            // A database failure is swallowed so the screen still opens.
            initChargeLogDb();
        } catch (Exception e) {}
    }

    /**
     * Launches carrying FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP, as relaunchAfterFull
     * sends, reach an existing instance here instead of onCreate. The new intent is used directly,
     * and setIntent is not called, so getIntent() still returns the first launch. Unlike onCreate,
     * push extras and consent are not handled here, and "fastMode" also closes the full-charge
     * notice.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            String action = intent.getStringExtra("action");
            SharedPreferences sharedPreferences = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
            // fastChargingOn is reloaded because bfcm may have changed since this instance was
            // created, for example through the receiver's disconnect path.
            fastChargingOn = sharedPreferences.getBoolean("bfcm", false);

            Log.e("TAG", "###### [PinkMainActivity][onNewIntent] action = " + action);

            if (action != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // 알림창 삭제
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
                    notificationManager.cancelAll();
                }

                if (action.equals("fulled") || action.equals("TRICKLE_FULL")) {
                    // Same headset rule as in onCreate: the completion goes out as a notification,
                    // nIsAlarm is set, and the screen closes. Nothing follows the finish call in
                    // this branch.
                    if (sharedPreferences.getBoolean("nHeadSetPlug", false) && sharedPreferences.getBoolean("iearcnn", true)) {
                        NotificationHelper.showChargeComplete(PinkMainActivity.this);
                        SharedPreferences.Editor ed = sharedPreferences.edit();
                        ed.putBoolean("nIsAlarm", true);
                        ed.apply();
                        finish();
                    } else {
                        if (!sharedPreferences.getBoolean("isc", false)) {
                            showChargeSnackbar();
                        }

                        if (action.equals("TRICKLE_FULL") && fastChargingOn)
                            resetState();
                    }
                } else if (action.equals("dangerAlert")) { // 위험경고
                    handleDangerAlert(intent);
                } else if (action.equals("poweroff")) {
                    showPowerOffSnackbar();
                } else if (action.equals("fastMode")) { // 고속충전
                    resetState();
                    dismissCautionDialog();
                } else if (action.equals("tts")) { // 배터리 상태
                    openStatusActivity(intent, action);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Teardown runs in this order. Ad views are destroyed, the receiver is removed, and players
     * stop at once and again 1.5 s later. The last hide timer is cancelled and the full-charge
     * notice closes. Finally stopAllAlerts restores the volume, clears isc and removes the
     * gyroscope listener, so a later full event can relaunch the screen.
     */
    @Override
    public final void onDestroy() {
        if (bannerAdView != null)
            bannerAdView.destroy();

        if (exitAdView != null)
            exitAdView.destroy();

        if (snackAdView != null)
            snackAdView.destroy();

        if (receiverRegistered)
            unregisterReceiver(batteryReceiver);

        stopAlarmPlayer();
        stopRingPlayer();

        // The posted runnable keeps a reference to this activity until it runs 1.5 s later. If
        // nothing restarted the players, the repeated stop finds them null and does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAlarmPlayer();
                stopRingPlayer();
            }
        }, 1500);

        try {
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
        } catch (Exception e) {}

        dismissCautionDialog();
        stopAllAlerts();

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Only the banner and exit-dialog ads are paused here and resumed in onResume; the
        // snackbar ad is left running.
        if (bannerAdView != null)
            bannerAdView.pause();

        if (exitAdView != null)
            exitAdView.pause();

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (bannerAdView != null)
            bannerAdView.resume();

        if (exitAdView != null)
            exitAdView.resume();
    }

    /**
     * Called from onCreate and startFastCharging. An existing registration is dropped first so the
     * receiver is not registered twice. Any exception is swallowed, and receiverRegistered then
     * keeps its old value.
     */
    public final void registerBatteryReceiver() {
        try {
            if (receiverRegistered) { // 이미 브로드캐스트 리시버가 등록된 경우
                this.unregisterReceiver(batteryReceiver);
            }

            // Two actions go to the same receiver. Battery changes drive the display and the alarm
            // logic, and power disconnects stop alerts and leave fast-charging mode.
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED); // 충전기 뽑았을 때
            registerReceiver(batteryReceiver, intentFilter);

            receiverRegistered = true;
        } catch (Exception e) {}
    }

    /**
     * Opens or creates batteryChargeLog.db in the app's files directory, which is the path held in
     * packageName. ChargeHistory then creates its table and deletes old records. Open failures are
     * swallowed, and the database is closed on every path.
     */
    public final void initChargeLogDb() { // 충전기록 DB 초기화
        String packageName = getFilesDir().getPath();
        SQLiteDatabase database = null;

        try {
            database = openOrCreateDatabase(packageName + "/batteryChargeLog.db", MODE_PRIVATE, null);
            if (database != null) {
                ChargeHistory.createTable(database);
                ChargeHistory.deleteOldRecords(database);
                database.close();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
        } catch (Exception e) {
        } finally {
            if (database != null)
                database.close();
        }
    }

    /**
     * Runs on the main thread because it is registered without a handler, and writes straight into
     * the activity's fields and views. A battery change updates, in this order, the readings, the
     * gauge, the charge-complete detection and the fast-charging stages. A disconnect stops every
     * alert.
     */
    public class BatteryReceiver extends BroadcastReceiver {

        public Intent lastIntent;

        @Override
        public final void onReceive(Context context, Intent intent) {
            this.lastIntent = intent; // 대상 intent 값 저장
            String action = intent.getAction();

            if(lastIntent != null && action != null) {

                // 배터리 상태값을 전달받음
                if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

                    // Defaults used when an extra is missing: status unknown, level 0, plug 0 (on
                    // battery), and -1 for temperature, health and voltage.
                    chargeStatus = lastIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    batteryLevel = lastIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                    plugType = lastIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    temperatureTenths = lastIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                    batteryHealth = lastIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                    voltage = lastIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                    batteryTechnology = lastIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                    voltage = voltage / 1000; // mV -> V


                    // The charger icon is shown for any of the four plug types and hidden on
                    // battery.
                    ImageView imageViewTypeIcon = (ImageView) findViewById(R.id.imageView6);

                    if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
                        chargeTypeName = "AC";
                        chargeTypeText.setText(getResources().getString(R.string.content_txt_5));
                        imageViewTypeIcon.setVisibility(View.VISIBLE);
                    } else if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
                        chargeTypeName = "USB";
                        chargeTypeText.setText(getResources().getString(R.string.content_txt_4));
                        imageViewTypeIcon.setVisibility(View.VISIBLE);
                    } else if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                        chargeTypeName = "WIRELESS";
                        chargeTypeText.setText(getResources().getString(R.string.content_txt_6));
                        imageViewTypeIcon.setVisibility(View.VISIBLE);
                    } else if (plugType == BatteryManager.BATTERY_PLUGGED_DOCK) {
                        chargeTypeName = "DOCK";
                        chargeTypeText.setText("DOCK");
                        imageViewTypeIcon.setVisibility(View.VISIBLE);
                    } else {
                        chargeTypeName = "Battery";
                        chargeTypeText.setText("");
                        imageViewTypeIcon.setVisibility(View.INVISIBLE);
                    }

                    chargeTypeLabel = chargeTypeName;
                    chargeRatio = batteryLevel;

                    // Only STATUS_CHARGING makes the current segment fade. For any other status,
                    // including FULL, that segment is emptied and only the segments below it stay
                    // filled.
                    boolean bCharging = chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING;

                    // 충전 게이지 갱신
                    try {
                        // Each band fills all ten segments, empties those above the current one,
                        // then fades or empties the current one, and clears the fade left on the
                        // one below. Example: level 47 falls in the below-50 band. Segments 6 to
                        // 10 are emptied, segment 5 fades while charging, and segments 1 to 4 stay
                        // filled. From 95 on, all ten stay filled without a fade.
                        ratioText.setText(String.valueOf(batteryLevel) + "%");
                        if (batteryLevel < 10) {
                            resetBarBackgrounds();
                            barButton10.setBackground(null);
                            barButton9.setBackground(null);
                            barButton8.setBackground(null);
                            barButton7.setBackground(null);
                            barButton6.setBackground(null);
                            barButton5.setBackground(null);
                            barButton4.setBackground(null);
                            barButton3.setBackground(null);
                            barButton2.setBackground(null);
                            showBarAnimation(barButton1, bCharging);
                        } else if (batteryLevel < 20) {
                            resetBarBackgrounds();
                            barButton10.setBackground(null);
                            barButton9.setBackground(null);
                            barButton8.setBackground(null);
                            barButton7.setBackground(null);
                            barButton6.setBackground(null);
                            barButton5.setBackground(null);
                            barButton4.setBackground(null);
                            barButton3.setBackground(null);
                            showBarAnimation(barButton2, bCharging);
                            barButton1.clearAnimation();
                        } else if (batteryLevel < 30) {
                            resetBarBackgrounds();
                            barButton10.setBackground(null);
                            barButton9.setBackground(null);
                            barButton8.setBackground(null);
                            barButton7.setBackground(null);
                            barButton6.setBackground(null);
                            barButton5.setBackground(null);
                            barButton4.setBackground(null);
                            showBarAnimation(barButton3, bCharging);
                            barButton2.clearAnimation();
                        } else if (batteryLevel < 40) {
                            resetBarBackgrounds();
                            barButton10.setBackground(null);
                            barButton9.setBackground(null);
                            barButton8.setBackground(null);
                            barButton7.setBackground(null);
                            barButton6.setBackground(null);
                            barButton5.setBackground(null);
                            showBarAnimation(barButton4, bCharging);
                            barButton3.clearAnimation();
                        } else if (batteryLevel < 50) {
                            resetBarBackgrounds();
                            barButton10.setBackground(null);
                            barButton9.setBackground(null);
                            barButton8.setBackground(null);
                            barButton7.setBackground(null);
                            barButton6.setBackground(null);
                            showBarAnimation(barButton5, bCharging);
                            barButton4.clearAnimation();
                        } else if (batteryLevel < 60) {
                            resetBarBackgrounds();
                            barButton10.setBackground(null);
                            barButton9.setBackground(null);
                            barButton8.setBackground(null);
                            barButton7.setBackground(null);
                            showBarAnimation(barButton6, bCharging);
                            barButton5.clearAnimation();
                        } else if (batteryLevel < 70) {
                            resetBarBackgrounds();
                            barButton10.setBackground(null);
                            barButton9.setBackground(null);
                            barButton8.setBackground(null);
                            showBarAnimation(barButton7, bCharging);
                            barButton6.clearAnimation();
                        } else if (batteryLevel < 80) {
                            resetBarBackgrounds();
                            barButton10.setBackground(null);
                            barButton9.setBackground(null);
                            showBarAnimation(barButton8, bCharging);
                            barButton7.clearAnimation();
                        } else if (batteryLevel < 90) {
                            resetBarBackgrounds();
                            barButton10.setBackground(null);
                            showBarAnimation(barButton9, bCharging);
                            barButton8.clearAnimation();
                        } else if (batteryLevel < 95) {
                            resetBarBackgrounds();
                            showBarAnimation(barButton10, bCharging);
                            barButton9.clearAnimation();
                        } else if (batteryLevel >= 95) {
                            barButton10.clearAnimation();
                            resetBarBackgrounds();
                        }
                    } catch (Exception e) {
                    }

                    // The shake animation is attached again on every battery broadcast.
                    Animation ani = AnimationUtils.loadAnimation(PinkMainActivity.this, R.anim.shake);
                    ratioText.setAnimation(ani);

                    // The charge-complete detection below runs only when isServiceRunning finds no
                    // BatteryManageService running.
                    if (!isServiceRunning()) { // 서비스가 실행 중이 아닌 경우만 적용
                        SharedPreferences preferences = getSharedPreferences("PNK_PREF", MODE_PRIVATE);

                        // nBatteryLevel is the target level, 100 when unset. nIsAlarm records that
                        // the alert for the current level has already fired.
                        int nBatteryLevel = preferences.getInt("nBatteryLevel", 100); // 최종 충전률
                        boolean isAlarm = preferences.getBoolean("nIsAlarm", false); // 최종 알람 실행 유무

                        // The charger counts as connected for any of the four plug types, or for a
                        // charging status.
                        if (plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS || plugType == BatteryManager.BATTERY_PLUGGED_DOCK || chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) { // 충전기 연결
                            // Before an alert has fired, the path depends on the mode. In
                            // fast-charging mode (bfcm) the target alert is "TRICKLE_FULL", and
                            // reaching full only records the start time. Otherwise, reaching 100,
                            // a FULL status or the target each set nIsAlarm and call
                            // relaunchAfterFull.
                            if (!isAlarm) {

                                boolean isTrickle = preferences.getBoolean("bfcm", false); // 트리클 충전 사용 유무

                                if (isTrickle) {
                                    // Example: target 80, plugged in by USB and charging at level
                                    // 80. nIsAlarm is set and, unless isc shows a snackbar is
                                    // already up, this activity starts with "TRICKLE_FULL" and
                                    // ratio 80. A target of 100 never matches here.
                                    if (chargeStatus != BatteryManager.BATTERY_STATUS_FULL && (batteryLevel <= 99)) {
                                        if ((plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_DOCK || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                                                && chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && batteryLevel == nBatteryLevel && nBatteryLevel < 100) {

                                            setAlarmFlag();

                                            try {
                                                SharedPreferences pm = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
                                                boolean isCheck = pm.getBoolean("isc", false);

                                                if (!isCheck) {
                                                    Intent i = new Intent(PinkMainActivity.this, PinkMainActivity.class);
                                                    i.putExtra("ratio", batteryLevel);
                                                    i.putExtra("action", "TRICKLE_FULL");

                                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(i);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    } else {
                                        // Once the battery is full or at 100 percent in
                                        // fast-charging mode, the first such moment is written to
                                        // fullStartDt through PrefSaveTask and ist is set. Later
                                        // broadcasts see a non-empty fullStartDt and write
                                        // nothing. If this throws, the plain full alert is sent
                                        // instead.
                                        try {
                                            String pData = preferences.getString("fullStartDt", "");

                                            // 완충 시작 시각 저장
                                            if ("".equals(pData)) {
                                                PrefSaveTask pt = new PrefSaveTask(PinkMainActivity.this, "fullStartDt");
                                                pt.execute(new String[]{DateFormatter.now("yyyy-MM-dd HH:mm:ss")});

                                                SharedPreferences.Editor ed = preferences.edit();
                                                ed.putBoolean("ist", true);
                                                ed.apply();

                                            }
                                        } catch (Exception e) {
                                            setAlarmFlag();
                                            relaunchAfterFull();
                                        }
                                    }
                                } else {

                                    // Without fast charging, the checks run in order: above 99
                                    // percent, then a FULL status, then reaching a target below
                                    // 100 while plugged in and charging. Each of these sets
                                    // nIsAlarm and sends "fulled".
                                    if ((batteryLevel > 99)) {

                                        setAlarmFlag();
                                        relaunchAfterFull();
                                    } else if (chargeStatus == BatteryManager.BATTERY_STATUS_FULL) {

                                        setAlarmFlag();
                                        relaunchAfterFull();
                                    } else if ((plugType == BatteryManager.BATTERY_PLUGGED_AC || plugType == BatteryManager.BATTERY_PLUGGED_USB || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS || plugType == BatteryManager.BATTERY_PLUGGED_DOCK)
                                            && chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && batteryLevel == nBatteryLevel) { // 설정한 충전률에 도달한 경우

                                        if (nBatteryLevel < 100) {

                                            setAlarmFlag();
                                            relaunchAfterFull();
                                        }
                                    } else if (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING && (batteryLevel > nBatteryLevel || batteryLevel < nBatteryLevel)){

                                        // While charging at any level other than the target and
                                        // below 100, nIsAlarm is written as "0". Example: with
                                        // target 80, level 79 keeps the flag clear, so reaching 80
                                        // alerts.
                                        if (batteryLevel < 100) {
                                            PrefSaveTask pt = new PrefSaveTask(PinkMainActivity.this, "nIsAlarm");
                                            pt.execute(new String[]{"0"});
                                        }
                                    }
                                }
                            } else if (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) { // 알람 후 충전률이 달라진 경우
                                // After an alert, a charging level that moves off the target and
                                // stays below 100 clears nIsAlarm. Example: alerted at 80, a move
                                // to 81 clears the flag, so a later return to 80 alerts again.
                                if ((batteryLevel > nBatteryLevel || batteryLevel < nBatteryLevel) && batteryLevel < 100) {
                                    PrefSaveTask pt = new PrefSaveTask(PinkMainActivity.this, "nIsAlarm");
                                    pt.execute(new String[]{"0"});
                                }
                            }
                        } else if ((chargeStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING
                                || chargeStatus == BatteryManager.BATTERY_STATUS_DISCHARGING)) {
                            // With no plug reported and a not-charging or discharging status, a
                            // fired alert is cleared so the next charge can alert again.
                            if (isAlarm) {
                                PrefSaveTask pt = new PrefSaveTask(PinkMainActivity.this, "nIsAlarm");
                                pt.execute(new String[]{"0"});
                            }
                        }
                    }

                    // Fast-charging stages. Up to 90 percent, FastChargingController is switched
                    // "ON" and the first stage fades; above 90 it is switched "OFF" and the middle
                    // stage fades. Each switch is sent only when IsFastChargingTaskStart says the
                    // task is in the other state.
                    if(fastChargingOn) {
                        healthChargeLayout.setVisibility(View.VISIBLE); // 원형 차트 보여줌

                        // 충전률이 90% 이하일 경우
                        if (chargeRatio <= 90) {
                            boolean isFMTask = prefs.getBoolean("IsFastChargingTaskStart", false);

                            if (!isFMTask)
                                new FastChargingController(PinkMainActivity.this, "ON");

                            barLayoutFull.setBackgroundResource(R.drawable.health_charge_progress);
                            Animation fade = AnimationUtils.loadAnimation(PinkMainActivity.this, R.anim.bar_fade_smooth);
                            barLayoutFull.setAnimation(fade);

                            barLayoutMiddle.setBackgroundResource(R.drawable.health_charge_default);
                            barLayoutTop.setBackgroundResource(R.drawable.health_charge_default);
                        } else if (chargeRatio > 90) {
                            // 90% 초과일 경우
                            boolean isFMTask = prefs.getBoolean("IsFastChargingTaskStart", false);

                            if (isFMTask)
                                new FastChargingController(PinkMainActivity.this, "OFF");

                            barLayoutFull.setBackgroundResource(R.drawable.health_charge_default);
                            barLayoutFull.clearAnimation();
                            barLayoutMiddle.setBackgroundResource(R.drawable.health_charge_progress);
                            Animation fade = AnimationUtils.loadAnimation(PinkMainActivity.this, R.anim.bar_fade_smooth);
                            barLayoutMiddle.setAnimation(fade);
                            barLayoutTop.setBackgroundResource(R.drawable.health_charge_default);
                        }

                        // 충전률이 100% 이거나 완전 상태인 경우
                        if (chargeRatio > 99 || chargeStatus == BatteryManager.BATTERY_STATUS_FULL) {
                            // At 100 percent or a FULL status, the top stage replaces the other
                            // two. Then the time since fullStartDt is worked out and the
                            // full-charge notice is shown.
                            barLayoutFull.setBackgroundResource(R.drawable.health_charge_default);
                            barLayoutMiddle.setBackgroundResource(R.drawable.health_charge_default);

                            barLayoutMiddle.clearAnimation();

                            barLayoutTop.setBackgroundResource(R.drawable.health_charge_progress);
                            Animation fade = AnimationUtils.loadAnimation(PinkMainActivity.this, R.anim.bar_fade_smooth);
                            barLayoutTop.setAnimation(fade);

                            try {
                                SharedPreferences sharedPreferences = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
                                String pData = sharedPreferences.getString("fullStartDt", "");

                                long diffMinutes;
                                if (!"".equals(pData)) {
                                    SimpleDateFormat pt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date1 = pt.parse(pData);
                                    Date date2 = pt.parse(DateFormatter.now("yyyy-MM-dd HH:mm:ss"));

                                    // Both times are parsed with the same pattern. For example,
                                    // 10:00:00 to 10:25:30 gives 1530 s and 25 whole minutes. An
                                    // empty fullStartDt skips this step.
                                    long diffSec = (date2.getTime() - date1.getTime()) / 1000;
                                    diffMinutes = diffSec / 60;

                                    int trickleTimes = sharedPreferences.getInt("nTrickleTimes", 5);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (!PinkMainActivity.this.isFinishing()) {
                                    // The notice is built once per instance and cannot be
                                    // cancelled by touch or back. A MainDismissDialogTask is
                                    // scheduled 10 s later on a new hideTimer.
                                    if (fullChargeDialog == null) {
                                        fullChargeDialog = new Dialog(PinkMainActivity.this);
                                        fullChargeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        fullChargeDialog.setContentView(R.layout.dialog_round_type_view);
                                        if (fullChargeDialog.getWindow() != null)
                                            fullChargeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                        fullChargeDialog.setCanceledOnTouchOutside(false);
                                        fullChargeDialog.setCancelable(false);

                                        // Three strings joined by blank lines form the notice
                                        // text.
                                        String content = getResources().getString(R.string.cont_7) + "\n\n" + getResources().getString(R.string.cont_8) + "\n\n" + getResources().getString(R.string.cont_5);
                                        TextView title = (TextView) fullChargeDialog.findViewById(R.id.txtContent2);
                                        title.setText(content);

                                        if (!PinkMainActivity.this.isFinishing()) {
                                            if (fullChargeDialog != null && !fullChargeDialog.isShowing()) {
                                                fullChargeDialog.show();
                                            }
                                        }

                                        hideTimer = new Timer();
                                        hideTimer.schedule(new MainDismissDialogTask(PinkMainActivity.this), 10000);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    // 충전기를 뽑았을 때

                    stopAllAlerts();
                    // stopAllAlerts just above has already stopped and nulled the players, so
                    // these repeated stops find them null.
                    stopAlarmPlayer();
                    stopRingPlayer();

                    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    if (km.isDeviceLocked()) {
                        km.isKeyguardLocked();
                    }

                    // 대기유무값을 '0' 처리
                    PrefSaveTask pt = new PrefSaveTask(context, "bfcm");
                    // bfcm is written as "0" through PrefSaveTask with the broadcast's context,
                    // and resetState below also clears it directly.
                    pt.execute(new String[]{"0"});

                    // resetState turns fast-charging mode off and shows a 3 s notice, and then the
                    // full-charge notice is closed.
                    resetState();
                    dismissCautionDialog();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopAlarmPlayer();
                            stopRingPlayer();
                        }
                    }, 1500); // 1.5초 후 다시 중지

                    // Alert modes 0 (sound) and 2 (both) show the stopped-motion image in the
                    // snackbar, if one has been built.
                    if(prefs.getInt("nAlertMode", 0) == 0 || prefs.getInt("nAlertMode", 0) == 2)
                        showMotionStop(PinkMainActivity.this);
                }
            }
        }
    }

    /**
     * Turns fast-charging mode off in the UI and in "PNK_PREF" (bfcm, fullStartDt, ist). It
     * switches FastChargingController "OFF" when its task flag is set, cancels all notifications
     * on API 29 and up, and then shows a 3 s notice. resetFastCharging does the same without the
     * notice.
     */
    public final void resetState() {
        SharedPreferences sharePref;

        barLayoutFull.setBackgroundResource(R.drawable.health_charge_default);
        barLayoutMiddle.setBackgroundResource(R.drawable.health_charge_default);
        barLayoutTop.setBackgroundResource(R.drawable.health_charge_default);

        fastChargingOn = false;
        sharePref = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharePref.edit();

        ed.putBoolean("bfcm", false);
        ed.putString("fullStartDt", "");
        ed.putBoolean("ist", false);
        ed.apply();

        barLayoutFull.clearAnimation();
        barLayoutFull.clearAnimation();
        barLayoutMiddle.clearAnimation();

        ImageView start_btn = (ImageView) findViewById(R.id.start_btn);
        if (start_btn != null)
            start_btn.setBackground(getResources().getDrawable(R.drawable.baseline_offline_bolt_white_48));

        boolean isFMTask = sharePref.getBoolean("IsFastChargingTaskStart", false);
        if (isFMTask)
            new FastChargingController(PinkMainActivity.this, "OFF");

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // 알림창 삭제
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

        showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.cont_29), 3000);
    }

    /**
     * Same reset as resetState but without a notice. It runs at startup when the mode is off, and
     * when the user stops the mode, where onBtnFastChargingClicked shows its own notice.
     */
    public final void resetFastCharging() {
        SharedPreferences sharePref;

        barLayoutFull.setBackgroundResource(R.drawable.health_charge_default);
        barLayoutMiddle.setBackgroundResource(R.drawable.health_charge_default);
        barLayoutTop.setBackgroundResource(R.drawable.health_charge_default);

        fastChargingOn = false;
        sharePref = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharePref.edit();

        ed.putBoolean("bfcm", false);
        ed.putString("fullStartDt", "");
        ed.putBoolean("ist", false);
        ed.apply();

        barLayoutFull.clearAnimation();
        barLayoutFull.clearAnimation();
        barLayoutMiddle.clearAnimation();

        ImageView start_btn = (ImageView) findViewById(R.id.start_btn);
        if (start_btn != null)
            start_btn.setBackground(getResources().getDrawable(R.drawable.baseline_offline_bolt_white_48));

        boolean isFMTask = sharePref.getBoolean("IsFastChargingTaskStart", false);
        if (isFMTask)
            new FastChargingController(PinkMainActivity.this, "OFF");

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // 알림창 삭제
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    public final void updateMusicLabel() {
        musicText.setText(getResources().getString(R.string.content_txt_50));

        SharedPreferences prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);

        try {
            String musicPath = "content://media" + prefs.getString("alarmSongPath", "");
            Uri songUri = Uri.parse(musicPath);

            if (FileUtils.hasRows(getApplicationContext(), songUri)) {
                String musicTitle = prefs.getString("asn", "");
                musicText.setText(musicTitle);
            }
        } catch (Exception e) {}

        motionImage.setBackgroundResource(R.drawable.music_motion_list);
        AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
        frameAnimation.start();
    }

    /**
     * Builds the charge-complete snackbar and starts the alert. silentMode is decided first,
     * because the volume change, the vibration and playAlarm all read it. isc is set after
     * dismissSnackbar has cleared it, and stays set while the snackbar is up.
     */
    public final void showChargeSnackbar() {
        decideSilentMode();

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // 알림창 삭제
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancelAll();
        }

        dismissSnackbar();
        SharedPreferences.Editor ed = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
        ed.putBoolean("isc", true); // 완충 스낵바 보여줄 경우만 true 처리
        ed.commit();

        View customView;

        // LENGTH_INDEFINITE keeps the snackbar up until dismissSnackbar runs, from a tap on the
        // bottom row or from elsewhere.
        chargeSnackbar = Snackbar.make(snackbarAnchor, "", Snackbar.LENGTH_INDEFINITE); // 스낵바 초기화

        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) chargeSnackbar.getView();
        // Padding is removed, and the custom view is inserted at index 0 at the end, so it sits
        // ahead of the snackbar's own empty text.
        snackBarLayout.setPadding(0, 0, 0, 0);

        customView = getLayoutInflater().inflate(R.layout.custom_snackbar, null);

        LinearLayout bottomLayout = customView.findViewById(R.id.linearLayout4);

        motionImage = customView.findViewById(R.id.motion_img_view);
        musicText = customView.findViewById(R.id.musicTxt);
        snackAdContainer = customView.findViewById(R.id.ad_view_container_snack_bar);

        MobileAds.initialize(getApplicationContext(),  new NoOpAdInitListenerAlt());
        // The ad is created inside post so the container has been laid out and getAdSize can read
        // its width. An earlier snackbar ad is destroyed first so only one stays live. An
        // OutOfMemoryError leaves the row empty.
        snackAdContainer.post(new Runnable() {
            @Override
            public void run() {
                // Create a new ad view.
                try {
                    if (snackAdView != null)
                        snackAdView.destroy();
                    snackAdView = new AdView(getApplicationContext());
                    snackAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                    snackAdContainer.removeAllViews();
                    snackAdContainer.addView(snackAdView);
                    AdSize adSize = getAdSize(snackAdContainer);
                    snackAdView.setAdSize(adSize);

                    // Start loading the ad in the background.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    snackAdView.loadAd(adRequest);
                }
                catch (OutOfMemoryError e) {
                }
            }
        });

        TextView timeText = (TextView) customView.findViewById(R.id.complete_time);

        try {
            // 12-hour time in the default locale; for example, 14:05 shows as 02:05 PM. A
            // formatting failure leaves the text empty.
            SimpleDateFormat format2 = new SimpleDateFormat("hh:mm a");
            timeText.setText(format2.format(new Date()));
        }
        catch (Exception e) { timeText.setText(""); }


        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSnackbar();
            }
        });

        SharedPreferences prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);

        // Outside quiet hours, the current volume of the chosen stream is saved to savedVolume and
        // replaced by nVolume (default 5). The ring stream is used when isRingTone is set, and the
        // music stream otherwise. restoreVolume reads isRingTone again to pick the stream it
        // writes back. Any exception goes to muteRingerIfNeeded.
        if (!silentMode) {
            try {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

                SharedPreferences preferences = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
                int nVolume = preferences.getInt("nVolume", 5);
                int streamType;

                // 수신벨소리 일 경우
                if (preferences.getBoolean("isRingTone", false)) {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    streamType = AudioManager.STREAM_RING;

                } else {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    streamType = AudioManager.STREAM_MUSIC;
                }

                audioManager.setStreamVolume(streamType, nVolume, AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
                muteRingerIfNeeded();
            }
        }

        // On API 28 and below, nNotificationMode also posts the completion notification alongside
        // the snackbar.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            SharedPreferences sharedPreferences = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
            boolean bNotificationMode = sharedPreferences.getBoolean("nNotificationMode", false);

            if (bNotificationMode) {
                if (!isFinishing())
                    NotificationHelper.showChargeComplete(getApplicationContext());
            }
        }

        // nAlertMode 0 plays sound, 1 vibrates, and any other value does both. With nPickupMode,
        // the sound modes also register the gyroscope so lifting the phone stops the alert.
        int nAlertMode = prefs.getInt("nAlertMode", 0);
        boolean nIsPickupMode = prefs.getBoolean("nPickupMode", false);

        // 음성 알림 선택
        if(nAlertMode == 0) { // 음성 알림

            // 픽업모드 처리
            if(nIsPickupMode) registerSensor();
            playAlarm();
        }
        else if(nAlertMode == 1) { // 진동 알림
            if(!silentMode) {
                int nVibrateVal = prefs.getInt("nVibrateVal", 0);

                // nVibrateVal picks the vibration. Values 0, 1, 2 and 4 repeat a pattern from
                // index 0 until cancelled, 3 vibrates once for 7 s, and any other value does not
                // vibrate.
                if (nVibrateVal == 0) {
                    vibrator.vibrate(DateFormatter.PATTERN_SHORT, 0);
                } else if (nVibrateVal == 1) {
                    vibrator.vibrate(DateFormatter.PATTERN_DOUBLE, 0);
                } else if (nVibrateVal == 2) {
                    vibrator.vibrate(DateFormatter.patternTriple(), 0);
                } else if (nVibrateVal == 3) {
                    vibrator.vibrate(7000);
                } else if (nVibrateVal == 4) {
                    vibrator.vibrate(DateFormatter.patternLong(), 0);
                }
            }

            // Vibration-only mode shows a fixed icon and label, since no sound plays.
            motionImage.setBackgroundResource(R.drawable.baseline_vibration_white_24);
            musicText.setText(getResources().getString(R.string.content_txt_59));
        }
        else { // 둘 다 알림
            // 픽업모드 처리
            if(nIsPickupMode) registerSensor();

            playAlarm();

            if(!silentMode) {
                int nVibrateVal = prefs.getInt("nVibrateVal", 0);

                if (nVibrateVal == 0) {
                    vibrator.vibrate(DateFormatter.PATTERN_SHORT, 0);
                } else if (nVibrateVal == 1) {
                    vibrator.vibrate(DateFormatter.PATTERN_DOUBLE, 0);
                } else if (nVibrateVal == 2) {
                    vibrator.vibrate(DateFormatter.patternTriple(), 0);
                } else if (nVibrateVal == 3) {
                    vibrator.vibrate(7000);
                } else if (nVibrateVal == 4) {
                    vibrator.vibrate(DateFormatter.patternLong(), 0);
                }
            }
        }

        snackBarLayout.addView(customView, 0);
        chargeSnackbar.show();
    }

    /**
     * Decides silentMode from the schedule and then Do Not Disturb. Both snackbars call it first.
     */
    public final void decideSilentMode() {
        SharedPreferences prefs = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        boolean bSilentMode = prefs.getBoolean("nSilentMode", false);

        if (bSilentMode) {
            Calendar calendar = Calendar.getInstance();
            // Times are minutes since midnight, so 23:00 is 1380 and 08:00 is 480. A stored time
            // without a colon, or with non-digits, makes parseInt throw, and this method does not
            // catch it.
            int nNowTime = calendar.get(Calendar.HOUR_OF_DAY) * 60;
            nNowTime += calendar.get(Calendar.MINUTE);

            String sStartTime = prefs.getString("nStartTime", "23:00");
            String sEndTime = prefs.getString("nEndTime", "08:00");

            String startParts[] = sStartTime.split(":");
            int nStartTime = Integer.parseInt(startParts[0]) * 60;
            nStartTime += Integer.parseInt(startParts[1]);

            String endParts[] = sEndTime.split(":");
            int nEndTime = Integer.parseInt(endParts[0]) * 60;
            nEndTime += Integer.parseInt(endParts[1]);


            // 시작시간이 종료시간보다 클 때,
            // ex: 23시 ~ 08시
            if (nStartTime > nEndTime) {
                // 저녁 23시 ~ 하루 끝
                if ((nStartTime <= nNowTime && nNowTime <= 1440) || nNowTime <= nEndTime) {
                    // The window wraps past midnight when the start is later than the end.
                    // Example: for 23:00 to 08:00, 02:30 (150) is at most 480, so it is silent;
                    // 12:00 (720) is neither, so it is not.
                    silentMode = true;
                } else {
                    silentMode = false;
                }
            }
            // 시작시간이 종료시간보다 작을 때,
            // ex: 06시 ~ 11시
            else if (nStartTime < nEndTime) {
                // Same-day window, inclusive at both ends. Example: for 06:00 to 11:00, 11:00
                // (660) still counts as silent.
                if (nStartTime <= nNowTime && nNowTime <= nEndTime) {
                    silentMode = true;
                } else {
                    silentMode = false;
                }
            } else {
                // Equal start and end times mean there is no quiet window.
                silentMode = false;
            }
        } else {
            silentMode = false;
        }

        int dndMode;
        try {
            dndMode = Settings.Global.getInt(getContentResolver(), "zen_mode"); // 0: OFF, 1: 중요 알림만, 2: 완전 무음, 3: 알람만
            switch (dndMode) {
                case 0:
                    Log.e("TAG", "DnD : OFF");
                    break;
                case 1:
                    Log.e("TAG", "DnD : ON - Priority Only");
                    break;
                case 2:
                    Log.e("TAG", "DnD : ON - Total Silence");
                    break;
                case 3:
                    Log.e("TAG", "DnD : ON - Alarms Only");
                    break;
                default:
                    Log.e("TAG", String.format(Locale.getDefault(), "DnD : Some other value in the future? Or obscure mfctr implementation? [%d]", dndMode));
                    break;
            }
        } catch (Settings.SettingNotFoundException e) {
            dndMode = 0;
        }

        // Any Do Not Disturb level above 0 forces silence even outside the schedule. A missing
        // setting counts as off.
        if(dndMode > 0) {
            silentMode = true;
        }
    }

    /**
     * Plays the power-off sound once. That is the bundled sound when pfrt is empty, otherwise the
     * chosen ringtone on the ring stream, and the ringtone plays only when the ring volume is
     * above 0. Any alarm still playing is stopped first; in quiet hours or Do Not Disturb nothing
     * plays.
     */
    public final void showPowerOffSnackbar() {
        decideSilentMode();

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // 알림창 삭제
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancelAll();
        }

        dismissSnackbar();

        View customView;
        // Same snackbar pattern as the completion snackbar, but with the power-off layout, two
        // close targets and no isc flag. It therefore never holds back a completion relaunch.
        chargeSnackbar = Snackbar.make(snackbarAnchor, "", Snackbar.LENGTH_INDEFINITE);

        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) chargeSnackbar.getView();
        snackBarLayout.setPadding(0, 0, 0, 0);
        customView = getLayoutInflater().inflate(R.layout.activity_pink_power_off, null);

        LinearLayout bottomLayout = customView.findViewById(R.id.bottomLayout);

        motionImage = customView.findViewById(R.id.imgMotionPo);
        musicText = customView.findViewById(R.id.txtContentPo);

        View btnClosePo = customView.findViewById(R.id.btnClosePo);
        btnClosePo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSnackbar();
            }
        });

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSnackbar();
            }
        });

        // Stops a completion sound that is still playing before the power-off sound starts. A
        // ringtone still on ringPlayer is stopped only on the ringtone branch below.
        stopAlarmPlayer();

        if (!silentMode) {

            TextView textView = musicText;
            String musicTitle = "";

            try {
                // The title comes from the ringtone stored in pfrt. A failed lookup leaves the
                // label empty.
                SharedPreferences prefs = this.getSharedPreferences("PNK_PREF", MODE_PRIVATE);

                String sMusic = prefs.getString("pfrt", "");

                Uri soundUri  = Uri.parse(sMusic);
                RingtoneManager ringtoneManager = new RingtoneManager(this);
                Ringtone ringtone = ringtoneManager.getRingtone(this, soundUri);

                musicTitle = ringtone.getTitle(this);
            }
            catch (Exception e) {}

            textView.setText(musicTitle);
            motionImage.setBackgroundResource(R.drawable.music_motion_list);
            AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
            frameAnimation.start();

            // prefs here is the field opened in onCreate, because the local of the same name above
            // exists only inside the try block.
            if(DateFormatter.isEmpty(prefs.getString("pfrt", ""))) {
                // The bundled sound plays once. Its completion goes to
                // PinkCompletionReleaseListener and its errors to NoOpErrorListener.
                alarmPlayer = MediaPlayer.create(this, R.raw.frog_hongnanpa);

                if (alarmPlayer != null)
                    alarmPlayer.start();

                if (alarmPlayer != null) {
                    alarmPlayer.setOnCompletionListener(new PinkCompletionReleaseListener(this));
                    alarmPlayer.setOnErrorListener(new NoOpErrorListener());
                }
            } else {
                try {
                    stopRingPlayer();

                    Uri ringtoneUri = Uri.parse(prefs.getString("pfrt", ""));
                    // The player gets its data source even when the ring volume is 0, but is then
                    // neither prepared nor started.
                    ringPlayer = new MediaPlayer();

                    ringPlayer.setDataSource(PinkMainActivity.this, ringtoneUri);
                    AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

                    // Verificar si el volumen es 0
                    if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {

                        ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        ringPlayer.setLooping(false);
                        ringPlayer.prepare();
                        ringPlayer.start();
                    }

                    ringPlayer.setOnCompletionListener(new MainCompletionListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        snackBarLayout.addView(customView, 0);
        chargeSnackbar.show();
    }

    // 배터리 상세 정보
    public void btnAppDtlSetting(View view) {

        vibrate();

        final Dialog dialog = new Dialog(PinkMainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_battery_deatils);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tempCel = dialog.findViewById(R.id.battery_temper);
        TextView tempFar = dialog.findViewById(R.id.battery_temper2);
        TextView batVoltage = dialog.findViewById(R.id.battery_volt);
        TextView batHealth = dialog.findViewById(R.id.battery_status);
        TextView batTechno = dialog.findViewById(R.id.battery_type);
        TextView batcapacity = dialog.findViewById(R.id.battery_capacity);

        // Example: 312 tenths give 31.2 °C, and 31.2 × 1.8 + 32 = 88.16, which is shown as 88.2
        // °F. Before any broadcast, the -1 default shows as -0.1 °C.
        double tempCelsius = temperatureTenths / 10;
        double tempFahrenheit = tempCelsius * 1.8 + 32.0;

        tempFahrenheit = Math.round(tempFahrenheit * 10.0) / 10.0; // 소수 첫째 자리까지 변환

        tempCel.setText(String.valueOf(tempCelsius) + "\u2103");
        tempFar.setText(String.valueOf(tempFahrenheit) + "\u2109");
        // Voltage is rounded to one decimal; for example, 4.213 shows as 4.2V.
        batVoltage.setText(String.valueOf(Math.round(voltage * 10.0) / 10.0) + "V"); // 소수 첫째 자리까지 변환

        double batteryCapacity = 0;
        Object powerProfile;
        // Capacity is read by reflection from the PowerProfile class and its
        // getAveragePower("battery.capacity"). Any failure leaves 0, and the dialog then shows
        // "0.0 mAh".
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            powerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            powerProfile = null;
            e.printStackTrace();
        }

        try {
            batteryCapacity = (Double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        batcapacity.setText(String.valueOf(batteryCapacity) + " mAh");
        // Overheat, dead, over-voltage and unspecified failure are shown in red. The -1 default
        // before any broadcast falls to default and keeps the layout's own text.
        switch (batteryHealth) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                batHealth.setText(getResources().getString(R.string.content_txt_8));
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                batHealth.setText(getResources().getString(R.string.content_txt_9));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                batHealth.setText(getResources().getString(R.string.content_txt_10));
                batHealth.setTextColor(Color.RED);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                batHealth.setText(getResources().getString(R.string.content_txt_11));
                batHealth.setTextColor(Color.RED);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                batHealth.setText(getResources().getString(R.string.content_txt_12));
                batHealth.setTextColor(Color.RED);
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                batHealth.setText(getResources().getString(R.string.content_txt_13));
                batHealth.setTextColor(Color.RED);
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                batHealth.setText(getResources().getString(R.string.content_txt_14));
                break;
            default:
                break;
        }

        batTechno.setText(batteryTechnology);

        Button appConfirm = dialog.findViewById(R.id.btn_close);
        appConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        if (!isFinishing())
            dialog.show();
    }

    /**
     * Opens the system battery usage screen only when some activity resolves
     * ACTION_POWER_USAGE_SUMMARY; otherwise the tap does nothing. onBtnBatteryClicked does the
     * same with a vibration first.
     */
    public void onBatteryGaugeClicked(View view) {

        Intent batteryIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        PackageManager packageManager = getPackageManager();

        if (packageManager.resolveActivity(batteryIntent, 0) != null) {
            startActivity(batteryIntent);
        }
    }

    public void onBtn1Clicked(View view) {
        showExitDialog();
    }


    public void onBtnBatteryClicked(View view) {

        vibrate();

        Intent batteryIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        PackageManager packageManager = getPackageManager();

        if (packageManager.resolveActivity(batteryIntent, 0) != null) {
            startActivity(batteryIntent);
        }
    }

    public void onBtnBatterySettingClicked(View view) {
            Intent batteryIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            PackageManager packageManager = getPackageManager();

            if (packageManager.resolveActivity(batteryIntent, 0) != null) {
                startActivity(batteryIntent);
            }
    }

    // 고속충전
    public final void startFastCharging() {
        // Re-registering makes the sticky battery broadcast arrive again at once, so the stages
        // are drawn for the current level without waiting for a change.
        registerBatteryReceiver();

        SharedPreferences shr = getSharedPreferences("PNK_PREF", MODE_PRIVATE);

        SharedPreferences.Editor ed = shr.edit();
        ed.putBoolean("bfcm", true);
        ed.apply();

        fastChargingOn = true;

        ImageView start_btn = (ImageView) findViewById(R.id.start_btn);
        if (start_btn != null)
            start_btn.setBackground(getResources().getDrawable(R.drawable.baseline_stop_white_48));

        healthChargeLayout.setVisibility(View.VISIBLE); // 원형 차트 보여줌
    }

    /**
     * Toggles fast-charging mode. When bfcm or fastChargingOn is set, the mode stops with a 7 s
     * notice. Otherwise it starts only with a charger seen by the receiver, a level of 99 or less,
     * and WRITE_SETTINGS granted. A missing grant opens a question dialog whose buttons go to
     * MainCancelClickListener and MainWriteSettingsClickListener.
     */
    public void onBtnFastChargingClicked(View view) {

        vibrate();

        SharedPreferences shr = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
        boolean isFastCharge = shr.getBoolean("bfcm", false);

        if ((isFastCharge) || (fastChargingOn)) { // 고속충전 중지
            showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.content_txt_38), 7000);
            resetFastCharging();
        } else {

            // chargeTypeLabel is empty until the first battery broadcast, and that also counts as
            // no charger.
            if(chargeTypeLabel.equals("Battery") || chargeTypeLabel.equals("")) { // 충전기 미연결
                showGuideDialog(getResources().getString(R.string.content_txt_40), getResources().getString(R.string.content_txt_41), 3000);
            } else {

                if(chargeRatio > 99) {
                    showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.info_contents_txt_5), 3000);
                } else {
                    if(Settings.System.canWrite(PinkMainActivity.this)) { // 시스템 설정 쓰기 권한 확인
                        startFastCharging();
                    } else {

                        String msg = getResources().getString(R.string.content_txt_42);

                        try {
                            if (!isFinishing()) {
                                final Dialog dialog = new Dialog(PinkMainActivity.this);

                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_question);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                TextView contentTextView = (TextView) dialog.findViewById(R.id.txtContent);
                                contentTextView.setText(msg);

                                Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
                                buttonCancel.setOnClickListener(new MainCancelClickListener(this, dialog));

                                Button buttonConfirm = (Button) dialog.findViewById(R.id.buttonConfirm);
                                buttonConfirm.setOnClickListener(new MainWriteSettingsClickListener(this, dialog));

                                if (!isFinishing() && !dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }


    /**
     * 음악 선택 전 권한 확인
     * */
    public void onBtnSetMp3clickked(View v) {

        vibrate();

        // Permission checks by version. API 33 and up need READ_MEDIA_AUDIO, API 29 to 32 need
        // READ_EXTERNAL_STORAGE, and lower versions need both read and write storage. With the
        // needed grants, loadInterstitialAd runs; otherwise a rationale dialog explains the
        // permission first.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(PinkMainActivity.this, Manifest.permission.READ_MEDIA_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    showMediaPermissionRationale();
                } else {
                    loadInterstitialAd();
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                    if (ContextCompat.checkSelfPermission(PinkMainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        showStorageRationale();
                    } else {
                        loadInterstitialAd();
                    }

                } else {

                    if (ContextCompat.checkSelfPermission(PinkMainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(PinkMainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        showStorageRationale();
                    } else {

                        loadInterstitialAd();
                    }
                }
            }
        } catch (ActivityNotFoundException activityNotFoundException) {
            loadInterstitialAd();
        }
    }

    public void onBtnSettingClicked(View view) {

        vibrate();

        // The settings screen replaces this one: finish runs before the slide transition is set.
        Intent intent = new Intent(PinkMainActivity.this,SettingActivity.class);
        startActivity(intent);
        finish();

        overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_from_left);
    }

    /**
     * Without notification policy access, the user is sent to grant it and the ringer is left
     * alone. With access, the ringer is set to silent. This runs when a volume change throws.
     */
    public final void muteRingerIfNeeded() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted())
            {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent); // 시스템 설정에서 허용 요청
            }
            else if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted())
            {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

                if (audioManager != null) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT); // 무음 모드 설정
                }
            }
        } catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Sends "fulled" with the current level unless isc shows a completion snackbar is already up.
     * CLEAR_TOP together with SINGLE_TOP lets an existing instance take the intent in onNewIntent.
     */
    public final void relaunchAfterFull()
    {
        int resetTime = AppConfig.DEFAULT_MODE;

        try {
            SharedPreferences pm = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
            boolean isCheck = pm.getBoolean("isc", false);

            if (!isCheck) {
                Intent i = new Intent(PinkMainActivity.this, PinkMainActivity.class);
                i.putExtra("ratio", batteryLevel);
                i.putExtra("action", "fulled");

                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } catch (Exception e) { }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            if (getMenuInflater() != null)
                getMenuInflater().inflate(R.menu.action_menu, menu);
        } catch (NullPointerException ignored) {
            getMenuInflater().inflate(R.menu.action_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Menu item one opens settings in place of this screen, and item two opens the in-app menu
        // dialog.
        switch (item.getItemId()) {
            case R.id.menu01: {
                Intent settingIntent = new Intent(PinkMainActivity.this, SettingActivity.class);
                startActivity(settingIntent);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_from_left);
                break;
            }

            case R.id.menu02: {
                showMenuDialog();
                break;
            }

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onMenuClicked(View v) {

        vibrate();

        showMenuDialog();
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes: 1008 is storage read (API 29 and up) and 1036 is READ_MEDIA_AUDIO, both
        // from the rationale dialogs; 1004 is read and write storage on older versions; 1010 is
        // notifications; 1024 is fast charging. A grant continues to loadInterstitialAd,
        // requestConsentAndAds or startFastCharging. A denial of 1036 or 1004 goes back through
        // requestStoragePermission, while 1008 shows a 7 s notice.
        switch (requestCode) {
            case -1:
                break;

            case 1008: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadInterstitialAd();
                } else {
                    showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.info_auth_text), 7000);
                }
            } break;

            case 1010: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestConsentAndAds();
                } else {
                    // Both denial cases end in showNotificationPermissionDialog, and the case with
                    // a rationale due also shows a toast first. A grant found here continues to
                    // consent.
                    boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                    int hasNotificationPermission = ContextCompat.checkSelfPermission(PinkMainActivity.this, Manifest.permission.POST_NOTIFICATIONS);

                    if (hasNotificationPermission == PackageManager.PERMISSION_DENIED && shouldShowRequestPermissionRationale) {
                        Toast.makeText(this, getResources().getString(R.string.info_2), Toast.LENGTH_LONG).show();
                        showNotificationPermissionDialog();
                    } else if (hasNotificationPermission == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale) {
                        showNotificationPermissionDialog();
                    } else if(hasNotificationPermission == PackageManager.PERMISSION_GRANTED) {
                        requestConsentAndAds();
                    }
                }
            } break;

            case 1024: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startFastCharging();
                else
                    Toast.makeText(this, R.string.info_auth_text, Toast.LENGTH_LONG).show();
            } break;

            case 1036: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                    loadInterstitialAd();
                else
                    requestStoragePermission();
            } break;

            case 1004: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    loadInterstitialAd();
                else
                    requestStoragePermission();
            } break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Checks the storage permission again after a denial. On API 33 and up, any denial opens the
     * app-settings question. On older versions, a denial with a rationale due shows a 7 s notice,
     * and one without opens the app-settings question. Below API 29 only the write permission is
     * checked. Only a grant reaches loadInterstitialAd.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestStoragePermission() {
        int hasWritePermission = 0;
        boolean shouldShowRequestPermissionRationale = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // android 13
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO);
            hasWritePermission = ContextCompat.checkSelfPermission(PinkMainActivity.this,
                    Manifest.permission.READ_MEDIA_AUDIO);

            if (hasWritePermission == PackageManager.PERMISSION_DENIED && shouldShowRequestPermissionRationale) {
                showMediaPermissionDialog();
                return;
            }

            if (hasWritePermission == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale) {
                showMediaPermissionDialog();
                return;
            }

            if (hasWritePermission != PackageManager.PERMISSION_GRANTED)
                return;
        } else {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                hasWritePermission = ContextCompat.checkSelfPermission(PinkMainActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                if (hasWritePermission == PackageManager.PERMISSION_DENIED && shouldShowRequestPermissionRationale) {
                    showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.info_auth_text), 7000);
                    return;
                }

                if (hasWritePermission == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale) {
                    showAppSettingsDialog();
                    return;
                }

                if (hasWritePermission != PackageManager.PERMISSION_GRANTED)
                    return;
            } else {
                shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                hasWritePermission = ContextCompat.checkSelfPermission(PinkMainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (hasWritePermission == PackageManager.PERMISSION_DENIED && shouldShowRequestPermissionRationale) {
                    showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.info_auth_text), 7000);
                    return;
                }

                if (hasWritePermission == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale) {
                    showAppSettingsDialog();
                    return;
                }

                if (hasWritePermission != PackageManager.PERMISSION_GRANTED)
                    return;
            }
        }

        loadInterstitialAd();
    }


    /**
     * Explains the audio permission in a notice that cannot be cancelled. Its confirm button
     * closes it and, on API 33 and up, requests READ_MEDIA_AUDIO with code 1036 if it is still
     * missing.
     */
    public final void showMediaPermissionRationale() {
        try {
            if (!isFinishing()) {
                Dialog dialog = new Dialog(PinkMainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_notice_view);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                dialog.setCancelable(false);

                Button bunConfirm = (Button) dialog.findViewById(R.id.bunConfirm);
                TextView contentTextView = (TextView) dialog.findViewById(R.id.contentTextView);
                TextView contentTextView2 = (TextView) dialog.findViewById(R.id.contentTextView2);
                TextView contentTextView4 = (TextView) dialog.findViewById(R.id.contentTextView4);
                TextView contentTextView5 = (TextView) dialog.findViewById(R.id.contentTextView5);
                TextView contentTextView6 = (TextView) dialog.findViewById(R.id.contentTextView6);

                contentTextView.setVisibility(View.GONE);
                contentTextView2.setText(getResources().getString(R.string.c_16));
                contentTextView4.setText(getResources().getString(R.string.info_7));
                contentTextView5.setVisibility(View.GONE);
                contentTextView6.setVisibility(View.INVISIBLE);

                bunConfirm.setOnClickListener(v -> {
                    if (v.getId() == R.id.bunConfirm) {
                        if (!isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (ContextCompat.checkSelfPermission(PinkMainActivity.this,
                                        Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(PinkMainActivity.this,
                                            new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                                            1036);
                                }
                            }
                        }
                    }
                });

                if (!isFinishing()) {
                    if (dialog != null && !dialog.isShowing())
                        dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Storage notice that keeps the layout's default text. Confirm requests READ_EXTERNAL_STORAGE
     * with code 1008 on API 29 and up, or read and write storage with code 1004 below that, and
     * only when a needed grant is missing.
     */
    public final void showStorageRationale() {
        try {
            if (!isFinishing()) {
                Dialog dialog = new Dialog(PinkMainActivity.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_notice_view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);

                Button bunConfirm = (Button) dialog.findViewById(R.id.bunConfirm);
                bunConfirm.setOnClickListener(v -> {
                    if (v.getId() == R.id.bunConfirm) {
                        if (!isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();

                            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                                if (ContextCompat.checkSelfPermission(PinkMainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(PinkMainActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            1008);
                                }
                            } else {

                                if (ContextCompat.checkSelfPermission(PinkMainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(PinkMainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                    ActivityCompat.requestPermissions(PinkMainActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            1004);
                                }
                            }
                        }
                    }
                });

                if (!isFinishing()) {
                    if (dialog != null && !dialog.isShowing())
                        dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Question dialog for a denied audio permission. Confirm opens this app's details page in
     * system settings in a new task, where the user can grant it by hand. Nothing here waits for
     * the user to come back.
     */
    public final void showMediaPermissionDialog() {
        try {
            if (!isFinishing()) {
                Dialog dialog = new Dialog(PinkMainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_question);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                TextView contentTextView = (TextView) dialog.findViewById(R.id.txtContent);
                contentTextView.setText(getResources().getString(R.string.c_16));

                Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
                buttonCancel.setOnClickListener(v -> {
                    if (v.getId() == R.id.buttonCancel) {
                        if (!isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

                Button buttonConfirm = (Button) dialog.findViewById(R.id.buttonConfirm);
                buttonConfirm.setOnClickListener(v -> {
                    if (v.getId() == R.id.buttonConfirm) {
                        if (!isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                });

                if (!isFinishing()) {
                    if (dialog != null && !dialog.isShowing())
                        dialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Question dialog for denied notifications. Confirm opens the app's notification settings with
     * request code 555. onActivityResult has no branch for 555, so coming back triggers nothing
     * here.
     */
    public final void showNotificationPermissionDialog() {
        try {
            if(!isFinishing()) {
                Dialog dialog = new Dialog(PinkMainActivity.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_question);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView contentTextView = (TextView) dialog.findViewById(R.id.txtContent);
                contentTextView.setText(getResources().getString(R.string.info_2));

                Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
                buttonCancel.setOnClickListener(v -> {
                    if (v.getId() == R.id.buttonCancel) {
                        if (!isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

                Button buttonConfirm = (Button) dialog.findViewById(R.id.buttonConfirm);
                buttonConfirm.setOnClickListener(v -> {
                    if (v.getId() == R.id.buttonConfirm) {
                        if (!isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        try {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            startActivityForResult(intent, 555);
                        } catch (Exception e){
                            // 권한 설정 화면 이동 실패
                        }
                    }
                });

                if(!isFinishing()) {
                    if (dialog != null && !dialog.isShowing())
                        dialog.show();
                }
            }
        } catch(Exception e){}
    }


    /**
     * Like showMediaPermissionDialog, but for storage and with CATEGORY_DEFAULT added to the
     * settings intent.
     */
    public final void showAppSettingsDialog() {
        try {
            if(!isFinishing()) {
                Dialog dialog = new Dialog(PinkMainActivity.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_question);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView contentTextView = (TextView) dialog.findViewById(R.id.txtContent);
                contentTextView.setText(getResources().getString(R.string.info_auth_text));

                Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
                buttonCancel.setOnClickListener(v -> {
                    if (v.getId() == R.id.buttonCancel) {
                        if (!isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

                Button buttonConfirm = (Button) dialog.findViewById(R.id.buttonConfirm);
                buttonConfirm.setOnClickListener(v -> {
                    if (v.getId() == R.id.buttonConfirm) {
                        if (!isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                });

                if(!isFinishing()) {
                    if (dialog != null && !dialog.isShowing())
                        dialog.show();
                }
            }
        } catch(Exception e){}
    }

    /**
     * Request 1004 with data saves the returned "path" extra as the music path and confirms with a
     * dialog. Request 777 with RESULT_OK shows the picked ringtone URI in a toast.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1004 && data != null) {
            String dir = data.getStringExtra("path");
            FileUtils.saveMusicPath(dir);

            if (!isFinishing()) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(PinkMainActivity.this);
                dlg.setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.info_info_text)
                        .setMessage(R.string.info_song_complete_text)
                        .setPositiveButton(R.string.info_ok_text, null);
                dlg.create().show();
            }
        }

        if (resultCode == RESULT_OK && requestCode == 777) {

            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (uri != null) {
                Toast.makeText(this, "ringtone=" + uri.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the text of the stored music path file in a short toast. A read failure leaves
     * contents null.
     */
    public void onBtn3clickked(View view) {
        String contents = null;

        try {
            File file = new File(FileUtils.appDir + "altelix_music_path.txt");
            contents = FileUtils.readText(file);
        } catch (Exception e) {}

        Toast.makeText(getBaseContext(), contents, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back opens the exit dialog instead of closing the screen, and only its exit row calls
     * finish.
     */
    @Override
    public final void onBackPressed() {
        showExitDialog();
    }

    /**
     * Opens the battery status screen with the ratio (0 if absent) and sType from the launch
     * intent. The notification id is passed on only for API 29 and up.
     */
    public final void openStatusActivity(Intent startIntent, String action) {
        try {
            int nRatio = startIntent.getIntExtra("ratio", 0);
            String sType = startIntent.getStringExtra("sType");

            Intent intent = new Intent(PinkMainActivity.this, BatteryPinkStatusActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("action", action);
            intent.putExtra("ratio", nRatio);
            intent.putExtra("sType", sType);

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) // 알림창 삭제
                intent.putExtra("NOTIFICATION_ID", startIntent.getIntExtra("NOTIFICATION_ID", 0));

            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * When nBatteryStatusCautionAlert is above 0, the alert screen opens with the "batteryhs"
     * value as sHealth. Otherwise a notification is posted, but only below API 26, so newer
     * versions get nothing from this branch.
     */
    public final void handleDangerAlert(Intent startIntent) {
        try {
            if (getSharedPreferences("PNK_PREF", MODE_PRIVATE).getInt("nBatteryStatusCautionAlert", 0) > 0) { // 부드러운 경고창 모드
                int batteryStatus = startIntent.getIntExtra("batteryhs", 0);
                Intent intent = new Intent(PinkMainActivity.this, BatteryPinkStatusAlertActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("sHealth", batteryStatus);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) // 알림창 삭제
                    intent.putExtra("NOTIFICATION_ID", startIntent.getIntExtra("NOTIFICATION_ID", 0));

                startActivity(intent);
            } else { // 즉각 알리미 모드
                int batteryStatus = startIntent.getIntExtra("batteryhs", 0);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    NotificationHelper.showDangerAlert(this, batteryStatus);
            }
        } catch (Exception e) {}
    }

    /**
     * Menu dialog with five entries plus close. Each entry does its action and then closes the
     * dialog. The feedback entry is the exception when no sharing app is found: it returns early
     * and leaves the dialog open.
     */
    public final void showMenuDialog() {

        Dialog msgDialog = new Dialog(PinkMainActivity.this);
        msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgDialog.setContentView(R.layout.activity_pink_menu);
        msgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        msgDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;

        TextView historyTxt = (TextView) msgDialog.findViewById(R.id.historyTxt);

        historyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyTxt.setBackgroundResource(R.drawable.menu_list_selector);

                Intent logIntent = new Intent(PinkMainActivity.this,ChargePinkLogActivity.class);
                startActivity(logIntent);

                if (!isFinishing()) {
                    if (msgDialog != null && msgDialog.isShowing())
                       msgDialog.dismiss();
                }
            }
        });

        TextView rateTxt = (TextView) msgDialog.findViewById(R.id.rateTxt);
        rateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateTxt.setBackgroundResource(R.drawable.menu_list_selector);

                // The market scheme is tried first, then the web store page, and a toast is shown
                // if neither opens.
                final String marketUrl = "market://details?id=" + getPackageName();

                Uri marketUri = Uri.parse(marketUrl);
                Intent marketIntent;
                marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    catch (ActivityNotFoundException ignored) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.cont_24), Toast.LENGTH_SHORT).show();
                    }
                }

                if (!isFinishing()) {
                    if (msgDialog != null && msgDialog.isShowing())
                        msgDialog.dismiss();
                }
            }
        });

        TextView feedbackTxt = (TextView) msgDialog.findViewById(R.id.feedbackTxt);
        feedbackTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackTxt.setBackgroundResource(R.drawable.menu_list_selector);

                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setData(Uri.parse("mailto:"));
                    shareIntent.setType("text/plain");
                    // Lists the apps that handle ACTION_SEND. Each one gets its own explicit
                    // intent carrying the support address and a subject built from device maker,
                    // model, OS release, app version and locale.
                    List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    Context appContext = getApplicationContext();
                    String versionName;
                    try {
                        versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        // A version lookup failure is rethrown and then swallowed by the outer
                        // catch, so the tap only closes the dialog.
                        throw new RuntimeException("Could not get package name: " + e);
                    }

                    String localeCode = "en";
                    try {
                        if (Locale.getDefault() != null)
                            localeCode = Locale.getDefault().toString();
                    } catch (Exception e) {}

                    // The subject takes the shape "[maker | model | OS:release]", then the app
                    // title, then "[v.version|locale]".
                    String subject = "[" +
                            Build.MANUFACTURER +
                            " | " +
                            Build.MODEL +
                            " | OS:" +
                            Build.VERSION.RELEASE +
                            "]" +
                            "Battery charge sound alert-peach[v." +
                            versionName +
                            "|" +
                            localeCode +
                            "]"; // 이메일 제목


                    String footerEmail = "support@mail.example";
                    String[] recipients = {footerEmail};

                    List<Intent> targetShareIntents = new ArrayList<>();

                    for (ResolveInfo resInfo : resInfos) {
                        String packageName = resInfo.activityInfo.packageName;
                        Intent intent = new Intent(Intent.ACTION_SEND);

                        intent.setType("*/*");

                        ComponentName cn = new ComponentName(packageName, resInfo.activityInfo.name);
                        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.setComponent(cn);
                        intent.setPackage(packageName);

                        targetShareIntents.add(intent);
                    }

                    if(targetShareIntents.isEmpty()) { return; }
                    // The first intent is wrapped in the chooser, and the rest are offered as
                    // initial intents, so each app found appears once.
                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getResources().getString(R.string.content_txt_96));

                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[targetShareIntents.size()]));
                    startActivity(chooserIntent);
                }
                catch (Exception e) {}

                if (!isFinishing()) {
                    if (msgDialog != null && msgDialog.isShowing())
                        msgDialog.dismiss();
                }
            }
        });

        TextView shareApp = (TextView) msgDialog.findViewById(R.id.shareAppTxt);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp.setBackgroundResource(R.drawable.menu_list_selector);

                //자신의 앱 패키지명
                String marketUri = "https://play.google.com/store/apps/details?id=altelix.app.battery.charge.notification";

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/html");

                String shareBody = "'" + getResources().getString(R.string.app_name) + "' - " +
                        marketUri;

                shareIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.btn_share_text)));

                if (!isFinishing()) {
                    if (msgDialog != null && msgDialog.isShowing())
                        msgDialog.dismiss();
                }
            }
        });

        TextView fixnotWorking = (TextView) msgDialog.findViewById(R.id.fixnotWorking);
        fixnotWorking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fixnotWorking.setBackgroundResource(R.drawable.menu_list_selector);

                // Below API 26 the help page opens in a browser. From API 26 on it opens in
                // PinkWebActivity with ACTION set to "HELP".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://help.example/187")));
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.cont_24), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(PinkMainActivity.this, PinkWebActivity.class);
                    intent.putExtra("ACTION", "HELP");
                    startActivity(intent);
                }

                if (!isFinishing()) {
                    if (msgDialog != null && msgDialog.isShowing())
                        msgDialog.dismiss();
                }
            }
        });

        Button btnClose = msgDialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                if (view.getId() == R.id.btnClose) {

                    if (!isFinishing()) {
                        if (msgDialog != null && msgDialog.isShowing())
                            msgDialog.dismiss();
                    }
                }
            }
        });

        if (!isFinishing())
            if (!msgDialog.isShowing()) {
                msgDialog.show();
            }
    }

    /**
     * Shows a titled notice and closes it after millisecond ms from a timer task. resetState, the
     * fast-charging toggle and the permission paths use it for 3 s and 7 s notices.
     */
    public final void showGuideDialog(String title, String message, int millisecond) {
        try {
            if(!isFinishing()) {
                final Dialog dialog = new Dialog(PinkMainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_guide);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView messageText = (TextView) dialog.findViewById(R.id.txt_content);

                TextView titleText = (TextView) dialog.findViewById(R.id.txtTitle);
                titleText.setText(title); // 주제를 설정합니다.
                messageText.setText(message);

                if (!isFinishing()) {
                    if (dialog != null && !dialog.isShowing())
                        dialog.show(); // Dialog 창을 띄웁니다.
                }

                // 지정 시간 후 자동으로 닫기
                final Timer timer = hideTimer = new Timer();
                // The TimerTask runs on the timer's own thread after millisecond ms, then ends that
                // thread. Each call replaces hideTimer, and onDestroy cancels whichever timer is
                // stored last.
                hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        if (!isFinishing()) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        }
                        timer.cancel();
                    }
                }, millisecond);
            }
        } catch(Exception ignored) {}
    }

    /**
     * Fills ad_view_container with an adaptive banner. Each call makes a new AdView and stores it
     * in bannerAdView, which onPause, onResume and onDestroy act on.
     */
    public final void loadBannerAd() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), new NoOpAdInitListener());
        bannerContainer = findViewById(R.id.ad_view_container);
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                // Create a new ad view.
                bannerAdView = new AdView(getApplicationContext());
                bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerAdView);
                AdSize adSize = getAdSize(bannerContainer);
                bannerAdView.setAdSize(adSize);

                // Start loading the ad in the background.
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);
            }
        });
    }

    /**
     * Example: a container 1080 px wide at density 2.75 gives an ad width of 392 dp. A container
     * of width 0 falls back to the full screen width.
     */
    public final AdSize getAdSize(FrameLayout adContainer) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Opens the store web page for this package. If no app handles the link, a toast is shown.
     */
    public final void openPlayStore() {
        try {
            final String appPackageName = getPackageName();

            Intent iWeb = new Intent(Intent.ACTION_VIEW);
            iWeb.setData(Uri.parse(appPackageName != null ? "https://play.google.com/store/apps/details?id=" + appPackageName : "https://play.google.com/store/apps/details?id=altelix.app.battery.charge.notification"));

            startActivity(iWeb);

        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.cont_24), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts a 500 by 500 px spinner in the centre of relLayout1 and makes the window ignore touches
     * before the interstitial loads; MainInterstitialLoadCallback receives the result. This method
     * itself removes neither the spinner nor the touch flag.
     */
    public final void loadInterstitialAd() {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relLayout1);

        loadingProgress = new ProgressBar(PinkMainActivity.this, null, android.R.attr.progressBarStyleLarge);
        loadingProgress.setBackgroundResource(R.drawable.background_round);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(500, 500);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT); // 가운데로 위치설정함.

        mainLayout.addView(loadingProgress, layoutParams);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadingProgress.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(PinkMainActivity.this, getString(R.string.full_banner_ad_unit_id), adRequest,
                new MainInterstitialLoadCallback(this));
    }

    /**
     * Each call rebinds the three rows of the exit dialog built in onCreate, replacing earlier
     * listeners. Review sets irnd and opens the store page, cancel closes the dialog, and exit
     * closes it and finishes. The rows act only while the dialog is showing, except exit's finish,
     * which always runs.
     */
    public final void showExitDialog() {
        if(!isFinishing() && exitDialog != null && exitDialog.isShowing())
            exitDialog.dismiss();

        LinearLayout reviewLayout = exitDialog.findViewById(R.id.review_layout);
        reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (v.getId() == R.id.review_layout) {

                    if (!isFinishing() && exitDialog != null && exitDialog.isShowing()) {
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putBoolean("irnd", true);
                        ed.apply();

                        final String marketUrl = "market://details?id=" + getPackageName();

                        Uri marketUri = Uri.parse(marketUrl);
                        Intent marketIntent;
                        marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        try {
                            startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            } catch (Exception er) {
                                Toast.makeText(PinkMainActivity.this, getResources().getString(R.string.cont_24), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });

        LinearLayout cancelLayout = exitDialog.findViewById(R.id.linearLayout3);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (v.getId() == R.id.linearLayout3) {

                    if (!isFinishing() && exitDialog != null && exitDialog.isShowing())
                        exitDialog.dismiss();
                }
            }
        });

        LinearLayout exitLayout = exitDialog.findViewById(R.id.linearLayout4);
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (v.getId() == R.id.linearLayout4) {

                    if (!isFinishing() && exitDialog != null && exitDialog.isShowing())
                        exitDialog.dismiss();

                    finish();
                }
            }
        });

        if (!isFinishing()) {
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        }
    }

    /**
     * While charging, the segment keeps its background and fades. Otherwise its background is
     * removed, leaving it empty.
     */
    public final void showBarAnimation(Button pButton, boolean pCharging){
        if(pCharging){
            Animation fade = AnimationUtils.loadAnimation(this, R.anim.bar_fade);
            pButton.setAnimation(fade);
        } else {
            pButton.setBackground(null);
        }
    }

    /**
     * Fills all ten segments; callers then empty the ones above the current level.
     */
    public final void resetBarBackgrounds(){
        barButton10.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        barButton9.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        barButton8.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        barButton7.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        barButton6.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        barButton5.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        barButton4.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        barButton3.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        barButton2.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
        barButton1.setBackground(getResources().getDrawable(R.drawable.battery_line_sero_gauge_xml));
    }

    /**
     * Closing a snackbar always ends its alert too: stopAllAlerts stops sound and vibration,
     * restores the volume, clears isc and drops the gyroscope listener.
     */
    public final void dismissSnackbar() {
        if(chargeSnackbar!=null)
            chargeSnackbar.dismiss();

        stopAllAlerts();
    }

    /**
     * Hides the full-charge notice but keeps the field set, so the receiver does not build it
     * again in this instance.
     */
    public final void dismissCautionDialog() {
        if (!isFinishing()) {
            if (fullChargeDialog != null && fullChargeDialog.isShowing())
                fullChargeDialog.dismiss();
        }
    }

    /**
     * Plays the completion sound chosen in "PNK_PREF". isRingTone picks between a ringtone on the
     * ring stream and a song or the bundled sound, and nIsRepeat decides whether playback restarts
     * on completion. In quiet hours it only updates the icon, clears isc and returns. motionImage
     * and musicText must already point into the snackbar.
     */
    public final void playAlarm() {
        try {
            stopAlarmPlayer();

            String songPath = prefs.getString("alarmSongPath", "");

            if(!DateFormatter.isEmpty(songPath)) {
                alarmSongUri = Uri.parse("content://media" + songPath);
            }

            // 무음 모드일 경우
            if (silentMode) {
                boolean isRingTone = prefs.getBoolean("isRingTone", false);

                // 음원알림음일 경우
                if (!isRingTone) {
                    motionImage.setBackgroundResource(R.drawable.ic_notifications_off_white_24dp);

                } else { // 기기 수신 벨소리

                    motionImage.setBackgroundResource(R.drawable.ic_notifications_off_white_24dp);
                    String ringToneUri = prefs.getString("ringToneUri", "");

                    Uri ringtoneUri = Uri.parse(ringToneUri);
                    RingtoneManager ringtoneManager = new RingtoneManager(this);
                    ringtone = ringtoneManager.getRingtone(this, ringtoneUri);

                    musicText.setText(ringtone.getTitle(this));
                }

                // 최대 충전 완료 상태값 초기화
                clearCompleteFlag();
                return;
            }

            // 음원알림음일 경우
            if (!prefs.getBoolean("isRingTone", false)) {
                // The bundled sound is used when no song is stored or the stored URI no longer
                // resolves to rows.
                if (DateFormatter.isEmpty(songPath) || !FileUtils.hasRows(getApplicationContext(), alarmSongUri)) {
                    alarmPlayer = MediaPlayer.create(this, R.raw.frog_hongnanpa);
                }
                else
                {
                    alarmPlayer = new MediaPlayer();
                    alarmPlayer.setDataSource(this, alarmSongUri);
                    alarmPlayer.prepare();
                }

                if (alarmPlayer != null && !alarmPlayer.isPlaying())
                    alarmPlayer.start();

                alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The bundled sound restarts on every completion regardless of nIsRepeat,
                        // so it plays until the alert is stopped. A song stops after one play
                        // unless nIsRepeat is set. Stopping also drops the gyroscope, shows the
                        // stopped image and clears isc.
                        if(DateFormatter.isEmpty(songPath) || !FileUtils.hasRows(getApplicationContext(), alarmSongUri)) {

                            if(mp == null)
                                return;

                            mp.start();

                        } else {

                            if (!prefs.getBoolean("nIsRepeat", false)) { // 알림 반복 재생 모드 미선택인 경우

                                unregisterSensorFor(PinkMainActivity.this);

                                alarmPlayer.stop();
                                alarmPlayer.release();
                                alarmPlayer = null;

                                showMotionStop(PinkMainActivity.this);

                                // 최대 충전 완료 상태값 초기화
                                clearCompleteFlag();
                            } else {
                                if(mp == null) return;
                                mp.start();
                            }
                        }
                    }
                });

                alarmPlayer.setOnErrorListener(new NoOpMediaErrorListener());
                updateMusicLabel();

            } else { // 수신 벨소리

                // The ringtone plays once on the ring stream, and only when that stream's volume
                // is above 0; at volume 0 the title and animation are still shown. On completion,
                // nIsRepeat restarts it; otherwise it stops as on the song path.
                try {
                    stopRingPlayer();
                    String ringToneUri = prefs.getString("ringToneUri", "");

                    Uri ringtoneUri = Uri.parse(ringToneUri);
                    RingtoneManager ringtoneManager = new RingtoneManager(this);

                    ringtone = ringtoneManager.getRingtone(this, ringtoneUri);
                    ringPlayer = new MediaPlayer();

                    ringPlayer.setDataSource(PinkMainActivity.this, ringtoneUri);
                    AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

                    // Verificar si el volumen es 0
                    if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {

                        ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        ringPlayer.setLooping(false);
                        ringPlayer.prepare();
                        ringPlayer.start();
                    }

                    CharSequence rTitle = ringtone.getTitle(this);
                    ((LinearLayout) findViewById(R.id.musicLayout)).setVisibility(View.VISIBLE);
                    musicText.setText(rTitle);

                    motionImage.setBackgroundResource(R.drawable.music_motion_list);
                    AnimationDrawable frameAnimation = (AnimationDrawable) motionImage.getBackground();
                    frameAnimation.start();

                    ringPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (prefs.getBoolean("nIsRepeat", false)) { // 알림 반복 재생 모드 선택인 경우
                                if(mediaPlayer != null)
                                    mediaPlayer.start();
                            } else {
                                unregisterSensorFor(PinkMainActivity.this);
                                stopRingPlayer();
                                showMotionStop(PinkMainActivity.this);
                                // 최대 충전 완료 상태값 초기화
                                clearCompleteFlag();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {}
    }

    public final void stopAlarmPlayer() {
        if (alarmPlayer != null) {
            alarmPlayer.stop();
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    public final void stopRingPlayer() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * Registers a fresh GyroscopeListener at the normal rate, so each registration measures
     * rotation starting from zero.
     */
    public final void registerSensor() {
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            Sensor sensor = null;

            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }
            gyroListener = new GyroscopeListener();

            sensorManager.registerListener(gyroListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 기기를 들어 올리면(회전) 알람을 멈춘다
    public final class GyroscopeListener implements SensorEventListener {
        private static final float NS2S = 1.0f / 1000000000.0f; // 나노초 -> 초

        public double rotationAngle; // 각도 변수
        public double lastTimestamp; // 시간

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public final void onSensorChanged(SensorEvent event) {
            float angularSpeed_x = event.values[0];
            float angularSpeed_y = event.values[1];
            float angularSpeed_z = event.values[2];

            // Nanosecond timestamps become seconds, so 200,000,000 ns between events gives dT =
            // 0.2. On the first event lastTimestamp is 0, so dT equals the timestamp itself in
            // seconds. The check below subtracts that same value, gets 0, and the first event only
            // stores its time.
            final double dT = (event.timestamp - lastTimestamp) * NS2S; // 초 단위로 변환

            // 이벤트 타임스탬프 값을 다시 담기
            lastTimestamp = event.timestamp;

            // 이전 타임스탬프가 있는 경우만 처리
            if (dT - lastTimestamp * NS2S != 0) {
                // 각도를 변수에 담기.
                rotationAngle += angularSpeed_x * dT; // angularSpeed가 클 수록 각도가 큼.

                // angle에 담긴 rad 값을 degree값으로 변환해 angleInDegrees에 담기
                double angleInDegrees = 0.0D;
                // Rounded to one decimal through a US-format string so the decimal point parses
                // the same in every locale. Example: 0.5 rad/s for 0.2 s adds 0.1 rad, about 5.7
                // degrees, which passes the 3-degree limit.
                try {
                    angleInDegrees = Double.parseDouble(String.format(Locale.US, "%.1f", rotationAngle * (180 / Math.PI)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // More than 3 degrees of turn, either way, counts as picking the phone up. The
                // listener is unregistered first so no further events run this block.
                if (Math.abs(angleInDegrees) > 3) {

                    unregisterSensorFor(PinkMainActivity.this);

                    // A playing sound, bundled or ringtone, is stopped with the volume put back
                    // and the alert cleared. The vibration cancel below runs either way.
                    if (alarmPlayer != null || ringPlayer != null) {
                        restoreVolume();
                        stopAllAlerts();

                        if(prefs.getInt("nAlertMode", 0) == 0 || prefs.getInt("nAlertMode", 0) == 2)
                            showMotionStop(PinkMainActivity.this);
                    }

                    try {
                        if(vibrator.hasVibrator())
                            vibrator.cancel();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Static helper used by listeners that hold the activity. It does nothing when no sensor
     * manager was obtained.
     */
    public static void unregisterSensorFor(PinkMainActivity activity) {
        if(activity.sensorManager != null)
            activity.sensorManager.unregisterListener(activity.gyroListener);
    }

    /**
     * Starts MusicPinkActivity with parentview set to "MAIN".
     */
    public static void openMusicActivity(PinkMainActivity activity) {
        Intent intent = new Intent(activity, MusicPinkActivity.class);
        intent.putExtra("parentview", "MAIN");
        activity.startActivity(intent);
    }

    /**
     * Writes savedVolume back to the ring stream when isRingTone is set, and to the music stream
     * otherwise. It acts only after showChargeSnackbar has set audioManager; if isRingTone changed
     * in between, the value goes to the other stream. A failure goes to muteRingerIfNeeded.
     */
    public final void restoreVolume() {
        try {
            if (audioManager != null) {

                SharedPreferences shr = getSharedPreferences("PNK_PREF", MODE_PRIVATE);
                boolean isRingtone = shr.getBoolean("isRingTone", false);
                int streamType;
                int setVolume;

                if (isRingtone) {
                    streamType = AudioManager.STREAM_RING;
                    setVolume = savedVolume;
                } else {
                    streamType = AudioManager.STREAM_MUSIC;
                    setVolume = savedVolume;
                }

                audioManager.setStreamVolume(streamType, setVolume, AudioManager.FLAG_PLAY_SOUND);
            }
        }
        catch (Exception e) { muteRingerIfNeeded(); }
    }

    // 동작 멈추기 이미지 형태
    public static void showMotionStop(PinkMainActivity activity) {
        try {
            if (activity.motionImage != null)
                activity.motionImage.setBackgroundResource(R.drawable.music_motion_stop_list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores nIsAlarm as "1" through PrefSaveTask, so the receiver does not alert again at this
     * level.
     */
    public final void setAlarmFlag() {
        // 알람 실행 상태 저장
        PrefSaveTask pt = new PrefSaveTask(PinkMainActivity.this, "nIsAlarm");
        pt.execute(new String[]{"1"});
    }

    /**
     * Clears isc so relaunchAfterFull and the trickle path may start the completion screen again.
     */
    public final void clearCompleteFlag() {
        // 최대 충전 완료 상태값 초기화
        SharedPreferences.Editor ed = getSharedPreferences("PNK_PREF", MODE_PRIVATE).edit();
        ed.putBoolean("isc", false); // 완충 스낵바 보여줄 경우만 true 처리
        ed.commit();
    }

    /**
     * Looks for BatteryManageService by exact class name among the running services. Any exception
     * counts as not running.
     */
    public final boolean isServiceRunning() {
        boolean isRunning = false;

        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("altelix.app.battery.charge.notification.BatteryManageService".equals(service.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        } catch(Exception e){}

        return isRunning;
    }

    /**
     * Full alert stop, in this order: both players, isc, vibration, volume, gyroscope. Called from
     * dismissSnackbar, onDestroy, the gyroscope listener and the disconnect path.
     */
    public final void stopAllAlerts() {
        stopAlarmPlayer();
        stopRingPlayer();
        clearCompleteFlag();

        try {
            if(vibrator.hasVibrator())
                vibrator.cancel();
        } catch (Exception e) {}

        restoreVolume();

        if(sensorManager != null)
            sensorManager.unregisterListener(gyroListener);
    }

    /**
     * Requests a consent update and loads the banner once when ads may be requested. It starts
     * BatteryManageService if it is not running, and 60 s later schedules a wake-up broadcast to
     * ServiceAlarmReceiver. canRequestAds is read right after the update request, so it reflects
     * the consent already stored.
     */
    public final void requestConsentAndAds() {
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        paramsBuilder.setTagForUnderAgeOfConsent(false);
        ConsentRequestParameters params = paramsBuilder.build();

        consentInformation = UserMessagingPlatform.getConsentInformation(PinkMainActivity.this);
        consentInformation.requestConsentInfoUpdate(PinkMainActivity.this, params, new ConsentUpdateListener(PinkMainActivity.this),
                formError -> Log.w("Consent", formError.getErrorCode() + ": " + formError.getMessage()));

        if (consentInformation.canRequestAds() && !consentRequested.getAndSet(true)) {
            loadBannerAd(); // 광고 모드 시작
        }

        try {
            Intent intent = new Intent(PinkMainActivity.this, BatteryManageService.class);
            if(!isServiceRunning()) {
                // On API 26 and up the service is started as a foreground service; lower versions
                // use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        } catch (Exception e) {}

        try {
            int delay = 60 * 1000; // 특정시간동안 대기한다. (Milliseconds)
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(PinkMainActivity.this, ServiceAlarmReceiver.class);
                    PendingIntent sender;

                    // Request code 2010 with the same intent yields the same PendingIntent each
                    // time, so a later call replaces the earlier alarm instead of adding one. API
                    // 31 and up require an explicit mutability flag, hence FLAG_IMMUTABLE there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        sender = PendingIntent.getBroadcast(PinkMainActivity.this, 2010, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        sender = PendingIntent.getBroadcast(PinkMainActivity.this, 2010, intent, 0);
                    }

                    // 실행 시점 (30분 후)
                    long firstTime = System.currentTimeMillis();
                    // Example: a call at time t runs this runnable at t plus 60 s and schedules
                    // the broadcast for t plus 31 minutes.
                    firstTime += 30 * 60 * 1000;

                    if (alarmManager != null)
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime, sender);
                }
            }, delay);

        } catch (Exception e) {}
    }
}
