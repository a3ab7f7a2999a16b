/*
 * Keeps the app in the foreground with a silent, low-importance ongoing notification that shows a
 * title and text sent by the activity. Each start command may replace the title or text, then
 * rebuilds the notification and calls startForeground again. Success sets the static isRunning
 * flag the activity reads; failure clears the flag and stops that start. The notification channel
 * is created in onCreate, before any command builds a notification. Timeouts stop the service, and
 * onDestroy clears the flag.
 */
package net.raltaria.tiktokdm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.NotificationBuilder;
import unnamed.NotificationStyle;
import unnamed.RuntimeChecks;
import unnamed.StringExtensions;

public final class MessageKeepAliveService extends Service {

    public static final String ACTION_START = "net.raltaria.tiktokdm.keepalive.START";
    public static final String ACTION_UPDATE = "net.raltaria.tiktokdm.keepalive.UPDATE";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";

    private static final String CHANNEL_ID = "cs_keep_alive";
    private static final int NOTIFICATION_ID = 41001;

    /**
     * Static and volatile so the activity can read it without a reference to the service instance.
     * Only onStartCommand and onDestroy change it.
     */
    public static volatile boolean isRunning = false;

    /**
     * Holds the last non-blank values. onCreate seeds them from string resources.
     */
    public String keepAliveTitle = "";
    public String keepAliveText = "";

    @Override
    public void onCreate() {
        super.onCreate();
        keepAliveTitle = getString(R.string.keep_alive_default_title);
        keepAliveText = getString(R.string.keep_alive_default_text);
        createChannelIfNeeded();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start, update and null-action intents may carry new text. Other actions skip the text
        // update but still refresh the foreground notification. A null intent keeps the current
        // text.
        if (RuntimeChecks.areEqual(intent != null ? intent.getAction() : null, ACTION_START)
                || RuntimeChecks.areEqual(intent != null ? intent.getAction() : null, ACTION_UPDATE)
                || (intent != null ? intent.getAction() : null) == null) {
            String nextTitle = intent != null ? trim(intent.getStringExtra(EXTRA_TITLE)) : "";
            String nextText = intent != null ? trim(intent.getStringExtra(EXTRA_TEXT)) : "";

            // Empty values leave the existing text in place, so an update can change just one of
            // the two fields.
            if (!nextTitle.isEmpty()) {
                keepAliveTitle = nextTitle;
            }
            if (!nextText.isEmpty()) {
                keepAliveText = nextText;
            }
        }

        try {
            Notification notification = buildNotification();
            // From API 29, the data-sync service type is declared in the startForeground call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            isRunning = true;
            // START_STICKY asks the system to recreate the service if it is killed; a recreated
            // service starts again from the defaults set in onCreate.
            return START_STICKY;
        } catch (Exception ignored) {
            isRunning = false;
            // stopSelf with this startId stops the service only if no newer start request has
            // arrived.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onTimeout(int startId) {
        // Both timeout callbacks end the service the same way: remove the notification, then stop
        // for that start id.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf(startId);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf(startId);
    }

    private void createChannelIfNeeded() {
        // Notification channels exist only from API 26, so earlier versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.keep_alive_channel_name),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription(getString(R.string.keep_alive_channel_description));
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(channel);
        }
    }

    @NonNull
    public Notification buildNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification brings back an existing activity instance instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The immutability flag is required from API 31. UPDATE_CURRENT refreshes an existing
        // PendingIntent that uses the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationBuilder builder = new NotificationBuilder(this, CHANNEL_ID);
        builder.notification.icon = R.drawable.ic_stat_notify;
        builder.color = getColor(R.color.notification_accent);
        builder.contentTitle = NotificationBuilder.limitLength(keepAliveTitle);
        builder.contentText = NotificationBuilder.limitLength(keepAliveText);
        NotificationStyle style = new NotificationStyle(0);
        style.bigText = NotificationBuilder.limitLength(keepAliveText);
        builder.setStyle(style);
        builder.contentIntent = pendingIntent;
        // Ongoing stops the user from swiping the notification away. Alert-once keeps repeated
        // rebuilds on updates from alerting again.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.silent = true;
        builder.priority = Notification.PRIORITY_LOW;
        builder.category = Notification.CATEGORY_SERVICE;
        // Show the foreground service notification immediately.
        builder.foregroundServiceBehavior = Notification.FOREGROUND_SERVICE_IMMEDIATE;
        return builder.build();
    }

    @NonNull
    private static String trim(@Nullable String input) {
        // Null becomes empty, so missing extras are treated like blank ones and keep the current
        // text.
        return input == null ? "" : StringExtensions.trim(input).toString();
    }
}
