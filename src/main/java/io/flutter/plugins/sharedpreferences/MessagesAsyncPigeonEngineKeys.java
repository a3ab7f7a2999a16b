/*
 * Maps Flutter engines and plugin bindings to stable long keys for the async API. A key is the
 * engine id when it is nonzero, read directly from FlutterEngine or reflectively from the binding.
 * Otherwise each messenger gets a negative synthetic key. Weak maps cache keys per messenger and
 * per binding, so repeated calls return the same value. keyOf(FlutterEngine) also stores a real id
 * under the engine's Dart executor, so later lookups for that executor get the real id instead of
 * a synthetic one.
 */
package io.flutter.plugins.sharedpreferences;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

import unnamed.LazyValue;
import unnamed.SynchronizedLazyValue;

final class MessagesAsyncPigeonEngineKeys {

  public static final MessagesAsyncPigeonEngineKeys INSTANCE = new MessagesAsyncPigeonEngineKeys();
  public static final long NO_KEY = Long.MIN_VALUE;

  private MessagesAsyncPigeonEngineKeys() {
  }

  /**
   * Resolved once, on first use, through the provider with kind 0. It is null when the binding
   * class has no getEngineId method.
   */
  private static final LazyValue lazyEngineIdMethod = new SynchronizedLazyValue(new EngineIdMethodProvider(0));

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
        // A result that is not a Long, or that is 0, counts as having no id and falls through to
        // the messenger key.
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
   * Shared by every caller. Each new messenger takes the current value and lowers it, so keys run
   * -1, -2, -3 and so on.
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
      // Storing the real id here means keyOfMessenger returns it for this executor instead of
      // minting a synthetic key.
      messengerKeys.put(engine.getDartExecutor(), engineId);
      return engineId;
    }
    return keyOfMessenger(engine.getDartExecutor());
  }

  public synchronized long keyOf(FlutterPlugin.FlutterPluginBinding binding) {
    // The first result is cached per binding, so later calls skip the reflection and the messenger
    // lookup.
    Long existing = bindingKeys.get(binding);
    if (existing != null) {
      return existing;
    }
    long key = computeKey(binding);
    bindingKeys.put(binding, key);
    return key;
  }
}
