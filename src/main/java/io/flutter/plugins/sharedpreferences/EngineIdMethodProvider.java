/*
 * Supplies the reflected engine-id accessor to one of the two key registries: kind 0 uses the
 * async registry's lookup, and any other kind uses the legacy registry's lookup.
 */
package io.flutter.plugins.sharedpreferences;

import unnamed.ValueSupplier;

public final class EngineIdMethodProvider implements ValueSupplier {
  // 0 selects the async keys, anything else the legacy keys.
  public final int kind;

  public EngineIdMethodProvider(int kind) {
    this.kind = kind;
  }

  @Override
  public Object get() {
    switch (kind) {
      case 0:
        return MessagesAsyncPigeonEngineKeys.getEngineIdMethod();
      default:
        return MessagesPigeonEngineKeys.getEngineIdMethod();
    }
  }
}
