/*
 * Maps Flutter engines and plugin bindings to long keys for the legacy API. The key is a nonzero
 * engine id when one is available: read from FlutterEngine directly, or from the binding through a
 * getEngineId method found by reflection. Otherwise it falls back to a synthetic negative key per
 * messenger. Weak maps remember messenger and binding keys so each object keeps one key.
 * Registering an engine first places its real id under its Dart executor.
 */
package io.flutter.plugins.sharedpreferences;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

import unnamed.LazyValue;
import unnamed.SynchronizedLazyValue;

final class MessagesPigeonEngineKeys {

  public static final MessagesPigeonEngineKeys INSTANCE = new MessagesPigeonEngineKeys();
  public static final long NO_KEY = Long.MIN_VALUE;

  private MessagesPigeonEngineKeys() {
  }

  /**
   * Looked up lazily through the provider with kind 1, and null if the binding class does not
   * expose getEngineId.
   */
  private static final LazyValue lazyEngineIdMethod = new SynchronizedLazyValue(new EngineIdMethodProvider(1));

  static Method getEngineIdMethod() {
    try {
      return FlutterPlugin.FlutterPluginBinding.class.getMethod("getEngineId");
    } catch (Exception ignored) {
      return null;
    }
  }

  private Method cachedEngineIdMethod() {
    return (Method) lazyEngineIdMethod.getValue();
  }

  private long computeKey(FlutterPlugin.FlutterPluginBinding binding) {
    Method m = cachedEngineIdMethod();
    if (m != null) {
      try {
        Object value = m.invoke(binding);
        // Non-Long or zero results are ignored, and any reflection failure also falls back to the
        // messenger key.
        long engineId = value instanceof Long ? (Long) value : 0L;
        if (engineId != 0L) {
          return engineId;
        }
      } catch (Exception ignored) {
      }
    }
    return keyOfMessenger(binding.getBinaryMessenger());
  }

  private static final WeakHashMap<Object, Long> messengerKeys = new WeakHashMap<>();
  private static final WeakHashMap<FlutterPlugin.FlutterPluginBinding, Long> bindingKeys = new WeakHashMap<>();
  /**
   * Counts down from -1, so the first three unknown messengers get -1, -2 and -3.
   */
  private static long nextSyntheticKey = -1L;

  private synchronized long keyOfMessenger(Object messenger) {
    Long existing = messengerKeys.get(messenger);
    if (existing != null) {
      return existing;
    }
    long synthetic = nextSyntheticKey;
    nextSyntheticKey -= 1L;
    messengerKeys.put(messenger, synthetic);
    return synthetic;
  }

  public synchronized long keyOf(FlutterEngine engine) {
    long engineId = engine.getEngineId();
    if (engineId != 0L) {
      // Overwrites any synthetic key this executor already had with the real engine id.
      messengerKeys.put(engine.getDartExecutor(), engineId);
      return engineId;
    }
    return keyOfMessenger(engine.getDartExecutor());
  }

  public synchronized long keyOf(FlutterPlugin.FlutterPluginBinding binding) {
    // A binding seen before returns its stored key without computing it again.
    Long existing = bindingKeys.get(binding);
    if (existing != null) {
      return existing;
    }
    long key = computeKey(binding);
    bindingKeys.put(binding, key);
    return key;
  }
}
