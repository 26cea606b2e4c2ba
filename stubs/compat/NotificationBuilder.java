// Stand-in for androidx.core NotificationCompat.Builder: builds with android.app.Notification.Builder, on the channel on API 26+.
package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

public class NotificationBuilder {
    private final Context context;
    private final String channelId;
    private CharSequence title, text, ticker;
    private boolean autoCancel;
    private int defaults;
    private CustomStyle style;
    public final Notification notification = new Notification();
    public PendingIntent contentIntent;
    public RemoteViews contentView;
    public boolean showWhen = true;
    public int priority, number;
    public String category;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
    }

    public void setAutoCancel(boolean b) { autoCancel = b; }
    public void setContentText(CharSequence s) { text = s; }
    public void setContentTitle(CharSequence s) { title = s; }
    public void setTicker(CharSequence s) { ticker = s; }
    public void setDefaults(int d) { defaults = d; }
    public void setContentIntent(PendingIntent i) { contentIntent = i; }
    public void setStyle(CustomStyle s) { style = s; }

    public Notification build() {
        Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        b.setSmallIcon(notification.icon).setWhen(notification.when).setShowWhen(showWhen).setContentTitle(title)
                .setContentText(text).setTicker(ticker).setContentIntent(contentIntent).setAutoCancel(autoCancel)
                .setDefaults(defaults).setPriority(priority).setCategory(category).setNumber(number)
                .setContent(contentView != null ? contentView : notification.contentView);
        if (style != null && Build.VERSION.SDK_INT >= 24) b.setStyle(new Notification.DecoratedCustomViewStyle());
        return b.build();
    }
}
