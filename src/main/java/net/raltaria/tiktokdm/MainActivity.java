/*
 * Connects Dart calls on one method channel to Android features. These are: starting, updating,
 * stopping and querying a foreground keep-alive service; entering and reporting
 * picture-in-picture; and opening the battery-optimization and notification settings screens. The
 * channel is created when the engine is configured and released before the engine is cleaned up.
 * While it exists, picture-in-picture changes are pushed back to Dart as "pipChanged". Each
 * handled call replies with a boolean. The action calls catch their failures and answer false
 * instead of raising an error.
 */
package net.raltaria.tiktokdm;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Rational;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import unnamed.MathExtensions;
import unnamed.StringExtensions;

public final class MainActivity extends FlutterActivity {

    /**
     * Null before configureFlutterEngine and after cleanUpFlutterEngine, which is why the other
     * callbacks check it.
     */
    public MethodChannel channel;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "bullhorn/android_service");
        // The handler is static, so the activity is passed to it explicitly.
        channel.setMethodCallHandler((call, result) -> handleMethodCall(this, call, result));
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (channel != null) {
            channel.invokeMethod("pipChanged", isInPictureInPictureMode);
        }
    }

    @Override
    public void cleanUpFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        if (channel != null) {
            // Detaching the handler first stops Dart calls from reaching this activity while its
            // engine is being cleaned up.
            channel.setMethodCallHandler(null);
        }
        channel = null;
        super.cleanUpFlutterEngine(flutterEngine);
    }

    public static void handleMethodCall(@NonNull MainActivity activity, @NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // A null method name is answered with notImplemented here, because a switch on a null
        // String would throw.
        if (call.method == null) {
            result.notImplemented();
            return;
        }
        switch (call.method) {
            case "startKeepAlive": {
                boolean ok = false;
                try {
                    // Any failure while building the intent or starting the service is swallowed
                    // and reported as false.
                    Intent intent = activity.buildServiceIntent(call);
                    intent.setAction(MessageKeepAliveService.ACTION_START);
                    activity.startForegroundService(intent);
                    ok = true;
                } catch (Exception ignored) {
                }
                result.success(ok);
                return;
            }
            case "stopKeepAlive": {
                boolean ok = false;
                try {
                    activity.stopService(new Intent(activity, MessageKeepAliveService.class));
                    ok = true;
                } catch (Exception ignored) {
                }
                result.success(ok);
                return;
            }
            case "updateKeepAlive": {
                boolean ok = false;
                // The update is sent only while the service reports itself running; otherwise the
                // reply is false and no service is started.
                if (MessageKeepAliveService.isRunning) {
                    try {
                        Intent intent = activity.buildServiceIntent(call);
                        intent.setAction(MessageKeepAliveService.ACTION_UPDATE);
                        activity.startForegroundService(intent);
                        ok = true;
                    } catch (Exception ignored) {
                    }
                }
                result.success(ok);
                return;
            }
            case "isKeepAliveRunning": {
                result.success(MessageKeepAliveService.isRunning);
                return;
            }
            case "isInPip": {
                result.success(activity.isInPictureInPictureMode());
                return;
            }
            case "enterPip": {
                boolean ok = false;
                // Already being in picture-in-picture counts as success, and the window shape is
                // left unchanged.
                if (activity.isInPictureInPictureMode()) {
                    ok = true;
                } else {
                    Number width = null;
                    Number height = null;
                    Object arguments = call.arguments;
                    // Arguments that are not a map are ignored, and so are width or height entries
                    // that are not numbers; either case falls back to the 9:16 default.
                    Map<?, ?> map = (arguments instanceof Map<?, ?>) ? (Map<?, ?>) arguments : null;
                    if (map != null) {
                        Object rawWidth = map.get("width");
                        width = (rawWidth instanceof Number) ? (Number) rawWidth : null;
                    }
                    if (map != null) {
                        Object rawHeight = map.get("height");
                        height = (rawHeight instanceof Number) ? (Number) rawHeight : null;
                    }

                    // Defaults to a 9:16 portrait shape when not provided.
                    float w = width != null ? width.floatValue() : 9f;
                    float h = height != null ? height.floatValue() : 16f;
                    float ratio;
                    // Zero, negative, NaN or infinite sizes fall back to 9:16 instead of being
                    // clamped.
                    if (!Float.isFinite(w) || !Float.isFinite(h) || w <= 0f || h <= 0f) {
                        ratio = 9f / 16f;
                    } else {
                        ratio = w / h;
                        // PiP aspect ratio limits, 100:239 to 239:100. The minimum is rounded up to
                        // the thousandths below (0.4184 to 0.419) so the encoded ratio stays in range.
                        float minRatio = 419f / 1000f;
                        float maxRatio = 239f / 100f;
                        // For example, 1:4 gives 0.25, which is raised to 0.419, and 3:1 gives
                        // 3.0, which is lowered to 2.39.
                        if (ratio < minRatio) ratio = minRatio;
                        if (ratio > maxRatio) ratio = maxRatio;
                    }

                    // The ratio is encoded in thousandths: 16:9 gives about 1.7778, which becomes
                    // 1778/1000. Math.max keeps the numerator at least 1.
                    int numerator = Math.max(1, MathExtensions.roundToInt(ratio * 1000f));
                    PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
                    builder.setAspectRatio(new Rational(numerator, 1000));
                    // Seamless resizing is requested only from API 31, where the builder supports
                    // it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        builder.setSeamlessResizeEnabled(true);
                    }
                    try {
                        // The reply carries whether the system actually entered
                        // picture-in-picture; an exception leaves it false.
                        ok = activity.enterPictureInPictureMode(builder.build());
                    } catch (Exception ignored) {
                    }
                }
                result.success(ok);
                return;
            }
            case "isIgnoringBatteryOptimizations": {
                // Unlike the action calls, this query has no try, so a failure here is not turned
                // into false.
                PowerManager pm = (PowerManager) activity.getSystemService(POWER_SERVICE);
                result.success(pm.isIgnoringBatteryOptimizations(activity.getPackageName()));
                return;
            }
            case "openBatterySettings": {
                PowerManager pm = (PowerManager) activity.getSystemService(POWER_SERVICE);
                boolean ok = false;
                // When the app is already exempt, the per-app request is skipped and the general
                // optimization list is opened instead.
                if (!pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    try {
                        activity.startActivity(
                                new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                                        .setData(Uri.parse("package:" + activity.getPackageName()))
                        );
                        ok = true;
                    } catch (Exception ignored) {
                    }
                }

                // Also used as the fallback when the per-app request screen cannot be launched.
                if (!ok) {
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                        ok = true;
                    } catch (Exception ignored) {
                    }
                }
                result.success(ok);
                return;
            }
            case "openNotificationSettings": {
                boolean ok = false;
                try {
                    activity.startActivity(
                            new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                    );
                    ok = true;
                } catch (Exception ignored) {
                }

                // Falls back to the app's details page when the notification settings screen fails
                // to open.
                if (!ok) {
                    try {
                        activity.startActivity(
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()))
                        );
                        ok = true;
                    } catch (Exception ignored) {
                    }
                }
                result.success(ok);
                return;
            }
            default:
                result.notImplemented();
        }
    }

    @NonNull
    public Intent buildServiceIntent(@NonNull MethodCall call) {
        // A missing or blank title or text is replaced by the app's default string resource.
        String title = getStringArgument(call, "title", getString(R.string.keep_alive_default_title));
        String text = getStringArgument(call, "text", getString(R.string.keep_alive_default_text));

        Intent intent = new Intent(this, MessageKeepAliveService.class);
        intent.putExtra(MessageKeepAliveService.EXTRA_TITLE, title);
        intent.putExtra(MessageKeepAliveService.EXTRA_TEXT, text);
        return intent;
    }

    @NonNull
    public static String getStringArgument(@NonNull MethodCall call, @NonNull String key, @NonNull String fallback) {
        Object args = call.arguments;
        Map<?, ?> map = (args instanceof Map<?, ?>) ? (Map<?, ?>) args : null;
        Object value = map != null ? map.get(key) : null;
        // Any non-null value is converted with toString and trimmed, so a numeric argument 5
        // becomes "5". A whitespace-only value becomes empty and yields the fallback.
        String resolved = value != null ? StringExtensions.trim(value.toString()).toString() : "";
        if (resolved.isEmpty()) {
            return fallback;
        }
        return resolved;
    }
}
