/*
 * Starts the keep-alive service directly through onStartCommand with start, update and empty
 * intents, then reads the last foreground notification from its shadow. The tests cover the
 * notification's text, channel, flags and look, keeping old text on blank updates, a refused
 * foreground start, and the foreground timeout.
 */
package net.raltaria.tiktokdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class MessageKeepAliveServiceTest {
    private ServiceController<MessageKeepAliveService> controller;

    @Before
    public void createService() {
        // Reset because the flag is static and one test sets it; each test then builds and creates
        // a new service.
        MessageKeepAliveService.isRunning = false;
        controller = Robolectric.buildService(MessageKeepAliveService.class).create();
    }

    /**
     * Both extras are always put, even when a test wants them blank.
     */
    private static Intent intent(String action, String title, String text) {
        return new Intent(RuntimeEnvironment.getApplication(), MessageKeepAliveService.class)
                .setAction(action)
                .putExtra(MessageKeepAliveService.EXTRA_TITLE, title)
                .putExtra(MessageKeepAliveService.EXTRA_TEXT, text);
    }

    /**
     * Every accepted start must return START_STICKY; the helper returns the notification the
     * service last put in the foreground.
     */
    private Notification start(Intent intent, int startId) {
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(intent, 0, startId));
        return shadowOf(controller.get()).getLastForegroundNotification();
    }

    @Test
    public void startShowsTrimmedOngoingNotificationOnLowImportanceChannel() {
        // The text starts with a no-break space and ends with a newline; both are trimmed away.
        Notification notification = start(intent(MessageKeepAliveService.ACTION_START, "  Hi ", "\u00a0There\n"), 1);

        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("There", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The big-text style carries the same trimmed text for the expanded view.
        assertEquals("There", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("cs_keep_alive", notification.getChannelId());
        NotificationManager manager = controller.get().getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("cs_keep_alive").getImportance());
        // The ongoing and alert-once flags are set, and alerts go only to a group summary, so the
        // notification stays silent.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        assertEquals(Notification.GROUP_ALERT_SUMMARY, notification.getGroupAlertBehavior());
        assertEquals(controller.get().getColor(R.color.notification_accent), notification.color);
        assertEquals(R.drawable.ic_stat_notify, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service runs in the foreground as data sync, and the static flag shows it running
        // until destroy clears it.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, controller.get().getForegroundServiceType());
        assertTrue(MessageKeepAliveService.isRunning);

        controller.destroy();
        assertFalse(MessageKeepAliveService.isRunning);
    }

    @Test
    public void updateWithEmptyValuesKeepsTheOldOnes() {
        start(intent(MessageKeepAliveService.ACTION_START, "Hi", "There"), 1);
        // The blank text " " keeps "There", while the new title replaces the old one.
        Notification updated = start(intent(MessageKeepAliveService.ACTION_UPDATE, "Later", " "), 2);
        assertEquals("Later", updated.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("There", updated.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A restart with no intent keeps both.
        Notification restarted = start(null, 3);
        assertEquals("Later", restarted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void refusedForegroundStartClearsTheFlagAndStopsThatStart() {
        // Set to true beforehand, so the assertion shows that the failed start clears it.
        MessageKeepAliveService.isRunning = true;
        shadowOf(controller.get()).setThrowInStartForeground(new IllegalStateException("not allowed"));
        int result = controller.get().onStartCommand(intent(MessageKeepAliveService.ACTION_START, "Hi", "There"), 0, 7);

        // A refused start asks not to be restarted and stops itself with its own start id 7, so
        // only that start is ended.
        assertEquals(Service.START_NOT_STICKY, result);
        assertFalse(MessageKeepAliveService.isRunning);
        assertEquals(7, shadowOf(controller.get()).getStopSelfId());
    }

    @Test
    public void foregroundTimeoutStopsTheService() {
        start(intent(MessageKeepAliveService.ACTION_START, "Hi", "There"), 1);
        // The system's foreground timeout callback, here for the data sync type.
        controller.get().onTimeout(1, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);

        ShadowService shadow = shadowOf(controller.get());
        // The service leaves the foreground, removes its notification and stops itself.
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.getNotificationShouldRemoved());
        assertTrue(shadow.isStoppedBySelf());
    }
}
