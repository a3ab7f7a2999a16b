/*
 * run turns each semicolon-separated line into a method and an argument map, sends it through
 * call, and prints the reply plus what the call caused: a new foreground notification, any started
 * activities and new messages sent to Dart. deliverServiceIntents keeps the service controller
 * matched to the intents, so notification reads the live service.
 */
package net.raltaria.tiktokdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the app: launches MainActivity as Android does and plays the Dart side of the channel
 * "bullhorn/android_service", with the calls of -Dcalls="method key=value ...; method ...".
 * It also does the host's part: it delivers the activity's service intents to
 * MessageKeepAliveService and reports picture-in-picture mode changes to the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final String CHANNEL = "bullhorn/android_service";

    ActivityController<MainActivity> activityController;
    MainActivity activity;
    BinaryMessenger messenger;
    ServiceController<MessageKeepAliveService> service;
    /**
     * Start id for each delivered intent, counting up from 1 across the whole run.
     */
    private int startId;
    /**
     * How many of the messenger's received Dart messages are already printed, so each line prints
     * only new ones.
     */
    private int dartSeen;

    @Test
    public void run() {
        launch();
        for (String line : System.getProperty("calls", "").split(";")) {
            String[] words = line.trim().split("\\s+");
            // A blank or empty segment, such as the one an unset property gives, splits to a
            // single empty word and is skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            Map<String, Object> arguments = new LinkedHashMap<>();
            for (int i = 1; i < words.length; i++) {
                // Limit 2 keeps any later '=' in the value; a word with no '=' maps to an empty
                // string.
                String[] pair = words[i].split("=", 2);
                arguments.put(pair[0], parseValue(pair.length > 1 ? pair[1] : ""));
            }
            Notification before = notification();
            // A method with no arguments is sent with null, not with an empty map.
            Object reply = call(words[0], arguments.isEmpty() ? null : arguments);
            System.out.println(line.trim() + " -> " + reply);
            Notification after = notification();
            // Compared by identity: a different object means the service posted a new foreground
            // notification during this call.
            if (after != null && after != before) {
                System.out.println("  notification: " + after.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + after.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            for (Intent screen; (screen = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("  opened: " + screen.getAction() + " " + screen.getData());
            }
            for (; dartSeen < messenger.dartReceived.size(); dartSeen++) {
                MethodCall received = messenger.dartReceived.get(dartSeen);
                System.out.println("  dart received: " + received.method + "(" + received.arguments + ")");
            }
        }
        activityController.pause().stop().destroy();
    }

    void launch() {
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = activityController.get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Sends one call as the Dart side does and answers its reply, after the host's part. */
    Object call(String method, Object arguments) {
        Object[] reply = new Object[1];
        boolean wasInPip = activity.isInPictureInPictureMode();
        messenger.dartCall(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode + ": " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        // The activity only queues service starts and stops; they run here, before the reply is
        // returned.
        deliverServiceIntents();
        if (activity.isInPictureInPictureMode() != wasInPip) {
            // Reported only when the call flipped the mode, passing the new mode and the current
            // configuration.
            activity.onPictureInPictureModeChanged(!wasInPip, activity.getResources().getConfiguration());
        }
        return reply[0];
    }

    private void deliverServiceIntents() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
            if (service == null) {
                // The controller is built from the first intent and reused for later ones until
                // the service stops.
                service = Robolectric.buildService(MessageKeepAliveService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        boolean stopped = application.getNextStoppedService() != null;
        // Destroying on either kind of stop drops the controller, so notification returns null and
        // the next start builds a new service.
        if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
    }

    /** The service's current foreground notification, or null while it has none. */
    Notification notification() {
        return service == null ? null : shadowOf(service.get()).getLastForegroundNotification();
    }

    /**
     * Tries an integer first, then a double, else keeps the text: "16" gives 16, "1.5" gives 1.5,
     * "NaN" gives Double NaN and "abc" stays a string.
     */
    private static Object parseValue(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException notInteger) {
            try {
                return Double.valueOf(text);
            } catch (NumberFormatException notNumber) {
                return text;
            }
        }
    }
}
