/*
 * Posts a notification that opens an intent supplied by the caller when tapped: on Android O and
 * later it goes through a notification channel, and on older versions through the plain builder.
 * sendNotification is the entry point, and it stores the PendingIntent in contentIntent, which
 * both builders read, so it has to be set before either builder runs. The manager and the last
 * built notification are static, so every instance shares them.
 */
package learn.com.gaosi.studentapp.main.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import learn.com.gaosi.R;

public class NotificationUtils extends ContextWrapper {
    public static final String CHANNEL_ID = "channel_1";
    public static final String CHANNEL_NAME = "channel_name_1";



    /**
     * Set only by sendNotification; a builder called before any send gets null here.
     */
    private PendingIntent contentIntent;
    /**
     * Fetched once, from the first instance that needs it, and reused by every later instance.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Last notification posted by any instance; getNotification returns it, or null before the
     * first send.
     */
    private static Notification notification;

    public NotificationUtils(Context base) {
        super(base);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // Creating a channel whose id already exists makes no new channel, so calling this on
        // every send does not pile up channels.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = getManager();
        manager.createNotificationChannel(channel);

    }

    private NotificationManager getManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content) {
        // From O on, the channel's IMPORTANCE_HIGH, not setPriority, decides how prominently the
        // notification is shown.
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setTicker("通知来啦")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.message_light);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public Notification.Builder getNotification_25(String title, String content) {
        return new Notification.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setTicker("通知来啦")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.message_light);
    }

    /**
     * 发送通知
     *
     * @param title
     * @param content
     * @param context
     */

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void sendNotification(String title, String content, Context context, int id, Intent intent) {
        // Tapping the posted notification opens the caller's intent and removes the notification.
        contentIntent = PendingIntent.getActivity(context, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The id only serves as the PendingIntent request code, and FLAG_UPDATE_CURRENT replaces
        // the extras of an existing PendingIntent that has the same code and intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            notification = getChannelNotification(title, content).build();
            // The notify id is always 1, so each new notification replaces the one shown before
            // it.
            getManager().notify(1, notification);
        } else {
            notification = getNotification_25(title, content).build();
            getManager().notify(1, notification);
        }
    }

    public Notification getNotification() {
        return notification;
    }
}
