/*
 * Each test launches the app afresh through AppStart, after resetting the static running flag and
 * the captured picture-in-picture params. It then checks one channel method's replies and effects:
 * the keep-alive service and its notification, picture-in-picture entry and ratio, the battery and
 * notification settings screens, and the answer once the engine is gone.
 */
package net.raltaria.tiktokdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Rational;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1-8: the channel "bullhorn/android_service", driven as AppStart drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowPipActivity.class)
public class MainActivityTest {
    /** Keeps the params of the last picture-in-picture entry, which Robolectric drops. */
    @Implements(Activity.class)
    public static class ShadowPipActivity extends ShadowActivity {
        /**
         * Static so that the activity shadow and the test share it; launch resets it to null
         * before each test.
         */
        static PictureInPictureParams lastParams;

        @Implementation
        protected boolean enterPictureInPictureMode(PictureInPictureParams params) {
            lastParams = params;
            return super.enterPictureInPictureMode(params);
        }
    }

    private AppStart app;

    @Before
    public void launch() {
        // The flag is static and outlives a test's service, so each test starts with it false.
        MessageKeepAliveService.isRunning = false;
        ShadowPipActivity.lastParams = null;
        app = new AppStart();
        app.launch();
    }

    /**
     * Builds a map from alternating keys and values; an odd count throws on the missing value.
     */
    private static Map<String, Object> arguments(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private String shown(String extra) {
        Notification notification = app.notification();
        return notification.extras.getCharSequence(extra).toString();
    }

    @Test
    public void startKeepAliveTrimsValuesAndDefaultsBlankOnes() {
        // The title "  Hi " trims to "Hi"; the all-blank text takes the default string resource.
        assertEquals(true, app.call("startKeepAlive", arguments("title", "  Hi ", "text", "   ")));
        assertEquals("Hi", shown(Notification.EXTRA_TITLE));
        assertEquals(app.activity.getString(R.string.keep_alive_default_text), shown(Notification.EXTRA_TEXT));
    }

    @Test
    public void updateKeepAliveOnlyWhileRunning() {
        // Without a running service the update is refused and no service is created.
        assertEquals(false, app.call("updateKeepAlive", arguments("text", "Later")));
        assertNull(app.service);

        app.call("startKeepAlive", arguments("title", "Hi", "text", "There"));
        assertEquals(true, app.call("updateKeepAlive", arguments("text", "Later")));
        assertEquals("Later", shown(Notification.EXTRA_TEXT));
    }

    @Test
    public void stopKeepAliveClearsRunning() {
        assertEquals(false, app.call("isKeepAliveRunning", null));
        app.call("startKeepAlive", null);
        assertEquals(true, app.call("isKeepAliveRunning", null));
        assertEquals(true, app.call("stopKeepAlive", null));
        // Stopping destroys the service, so the next check reports it as not running.
        assertNull(app.service);
        assertEquals(false, app.call("isKeepAliveRunning", null));
    }

    @Test
    public void enterPipReportsTheModeChangeAndIsIdempotent() {
        assertEquals(false, app.call("isInPip", null));
        // 16/9, about 1.7778, arrives as exactly 1778/1000.
        assertEquals(true, app.call("enterPip", arguments("width", 16, "height", 9)));
        assertEquals(thousandths(1778), ShadowPipActivity.lastParams.getAspectRatio());
        assertEquals(true, app.call("isInPip", null));
        // The mode change reaches Dart as pipChanged with argument true, the first message Dart
        // receives.
        MethodCall received = app.messenger.dartReceived.get(0);
        assertEquals("pipChanged", received.method);
        assertEquals(true, received.arguments);

        ShadowPipActivity.lastParams = null;
        // Already in picture-in-picture, a second enterPip still answers true but does not enter
        // again, so no params are captured.
        assertEquals(true, app.call("enterPip", null));
        assertNull(ShadowPipActivity.lastParams);
    }

    private static Rational thousandths(int numerator) {
        return new Rational(numerator, 1000);
    }

    private Rational ratio(Object arguments) {
        // Relaunches so each ratio comes from a fresh activity that is not yet in
        // picture-in-picture.
        launch();
        app.call("enterPip", arguments);
        return ShadowPipActivity.lastParams.getAspectRatio();
    }

    @Test
    public void pipRatioIsClampedAndFallsBackToPortrait() {
        // 1/100 clamps up to 419 thousandths, just above 1/2.39, and 100/1 clamps down to 2390,
        // that is 2.39; a double width is read like an integer.
        assertEquals(thousandths(419), ratio(arguments("width", 1, "height", 100)));
        assertEquals(thousandths(2390), ratio(arguments("width", 100.0, "height", 1)));
        // No arguments give 9:16, that is 0.5625, seen as 563 thousandths.
        assertEquals(thousandths(563), ratio(null));
        // A size that is not a number takes its own default, 9 wide or 16 high.
        assertEquals(thousandths(1000), ratio(arguments("width", "16", "height", 9)));
        // Unlike a non-number, a zero, NaN or negative size falls back to the whole 9:16 ratio
        // rather than to that side's default.
        assertEquals(thousandths(563), ratio(arguments("width", 0, "height", 9)));
        assertEquals(thousandths(563), ratio(arguments("width", Double.NaN, "height", 9)));
        assertEquals(thousandths(563), ratio(arguments("width", 16, "height", -9)));
    }

    @Test
    public void batterySettingsAskForTheExemptionOnlyWhenNotExempt() {
        // Not yet exempt, so the app asks for the exemption with its own package URI as data.
        assertEquals(false, app.call("isIgnoringBatteryOptimizations", null));
        assertEquals(true, app.call("openBatterySettings", null));
        Intent request = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:net.raltaria.tiktokdm", request.getDataString());

        PowerManager powerManager = (PowerManager) app.activity.getSystemService(Context.POWER_SERVICE);
        // Once exempt, the same call opens the general battery optimization list instead.
        shadowOf(powerManager).setIgnoringBatteryOptimizations("net.raltaria.tiktokdm", true);
        assertEquals(true, app.call("isIgnoringBatteryOptimizations", null));
        assertEquals(true, app.call("openBatterySettings", null));
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(app.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationSettingsOpenForThisApp() {
        assertEquals(true, app.call("openNotificationSettings", null));
        Intent screen = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, screen.getAction());
        assertEquals("net.raltaria.tiktokdm", screen.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void unknownMethodsAndACleanedUpEngineAnswerNotImplemented() {
        // An unknown method name answers notImplemented.
        assertEquals("notImplemented", app.call("vibrate", null));

        app.activityController.pause().stop().destroy();
        // Destroying the activity clears its channel field; a call after that still gets
        // notImplemented.
        assertNull(app.activity.channel);
        assertEquals("notImplemented", app.call("isKeepAliveRunning", null));
    }
}
