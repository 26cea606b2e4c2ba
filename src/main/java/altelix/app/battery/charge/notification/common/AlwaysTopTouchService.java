/*
 * Keeps a draggable game-mode panel floating above other apps while the service lives. onCreate
 * inflates the panel, attaches the drag listener and two click areas, and adds the panel to the
 * WindowManager; onDestroy removes it only if that add succeeded. One click area just stops the
 * service. The other switches game mode off in PNK_PREF, stops the service, cancels the alarm held
 * under request code 2018, and starts BatteryManageService if the running-service list does not
 * show it. Dragging moves the window by rewriting mParams and calling updateViewLayout.
 */
package altelix.app.battery.charge.notification.common;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import altelix.app.battery.charge.notification.BatteryManageService;
import altelix.app.battery.charge.notification.R;

import java.util.Iterator;

public class AlwaysTopTouchService extends Service {
    public View mView;
    public WindowManager.LayoutParams mParams;
    public WindowManager mWindowManager;
    /**
     * The touch position and window origin are recorded at ACTION_DOWN; every move is measured
     * from these, not from the previous event.
     */
    public float mDownRawX;
    public float mDownRawY;
    public int mStartViewX;
    public int mStartViewY;
    public boolean mMoved = false;
    /**
     * Drags the overlay, but moves it only when either axis has shifted by 5 pixels or more from
     * the down point. For example, with a down at raw (100, 200) and the window at (10, 10), a
     * move to (103, 202) gives (3, 2), inside the dead zone, so nothing moves. A move to (130,
     * 260) places the window at (40, 70).
     */
    public View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mMoved = false;
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                    mStartViewX = mParams.x;
                    mStartViewY = mParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mMoved = true;
                    int moveDiffX = (int) (event.getRawX() - mDownRawX);
                    int moveDiffY = (int) (event.getRawY() - mDownRawY);
                    if (
                            (moveDiffX > -5 && moveDiffX < 5)
                                    &&
                                    (moveDiffY > -5 && moveDiffY < 5)) {
                        mMoved = false;
                    } else {
                        mParams.x = mStartViewX + moveDiffX;
                        mParams.y = mStartViewY + moveDiffY;
                        mWindowManager.updateViewLayout(mView, mParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning true claims the whole gesture, so later MOVE and UP events keep arriving
            // here.
            return true;
        }
    };

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is refused because onBind returns null; only started use works.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        try{
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(R.layout.dialog_game_mode, null);
            mView.setOnTouchListener(mViewTouchListener);
            LinearLayout closeLayout = mView.findViewById(R.id.linearLayout3);
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Stopping the service triggers onDestroy, which takes the panel off the
                    // screen.
                    stopService(new Intent(getApplicationContext(), AlwaysTopTouchService.class));
                }
            });
            LinearLayout gameModeOffLayout = mView.findViewById(R.id.linearLayout4);
            gameModeOffLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    SharedPreferences prefs = AlwaysTopTouchService.this.getSharedPreferences("PNK_PREF", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // apply writes to disk in the background, but readers of this
                    // SharedPreferences instance see the new value at once.
                    editor.putBoolean("nGameMode", false);
                    editor.apply();
                    stopService(new Intent(getApplicationContext(), AlwaysTopTouchService.class));

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    Intent repeatIntent = new Intent(getApplicationContext(), ServiceAlarmReceiver.class);
                    PendingIntent pendingIntent;
                    // The PendingIntent must match the one used when the alarm was set
                    // (ServiceAlarmReceiver, request code 2018), or cancel finds nothing to remove. API
                    // 31+ requires an explicit mutability flag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        int requestCode = 2018;
                        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, repeatIntent, flags);
                    }
                    else {
                        int requestCode = 2018;
                        int flags = 0;
                        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, repeatIntent, flags);
                    }

                    alarmManager.cancel(pendingIntent);

                    boolean serviceRunning = false;
                    try{
                        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        String backServiceName = "altelix.app.battery.charge.notification.BatteryManageService";
                        // Scans every running service for BatteryManageService by class name. In
                        // this do-while, continue re-tests the always-true condition, so the loop
                        // ends only at a match or when the iterator is exhausted.
                        Iterator<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE).iterator();
                        do
                        {
                            if( services.hasNext() )
                            {
                                ActivityManager.RunningServiceInfo serviceInfo = services.next();
                                ComponentName component = serviceInfo.service;
                                String className = component.getClassName();
                                if( !backServiceName.equals(className) ){ continue; }
                                serviceRunning = true;
                                break;
                            }
                            else{ break; }
                        }while( true );
                    }catch (Exception err)
                    {}
                    // If the lookup throws, serviceRunning stays false and the service is started
                    // anyway.
                    if( !serviceRunning ) {
                        Intent serviceIntent = new Intent(getApplicationContext(), BatteryManageService.class);
                        startService(serviceIntent);
                    }
                }
            });
            // The overlay needs the draw-over-other-apps permission; API 26+ allows apps only
            // TYPE_APPLICATION_OVERLAY, older versions TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key
            // input to the app underneath.
            this.mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // Top-left gravity makes mParams.x and mParams.y offsets from the screen's top-left
            // corner, which is what the drag arithmetic assumes.
            mParams.gravity = Gravity.TOP | Gravity.LEFT;
            this.mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            this.mWindowManager.addView(this.mView, this.mParams);
        }catch(Exception ex){
            // The view never reached the window, so onDestroy must not remove it.
            mView = null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // mView is null after a failed onCreate or an earlier removal, so removeView runs only for
        // a view that was added.
        if (this.mView != null) {
            this.mWindowManager.removeView(this.mView);
            this.mView = null;
        }
    }

    // System에 의해 이 Service가 시작될 때 호출
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-adds the panel.
        return Service.START_STICKY;
    }
}
