// Stand-in for the Flutter embedding: an engine is its Dart executor and an id (0 means none).
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private static long lastEngineId = 0L;

    private final DartExecutor dartExecutor = new DartExecutor();
    private final long engineId;

    /** An engine as the host makes it, with an id of its own. */
    public FlutterEngine() {
        this(nextEngineId());
    }

    /** An engine with the given id; 0 makes one without an id. */
    public FlutterEngine(long engineId) {
        this.engineId = engineId;
    }

    private static synchronized long nextEngineId() {
        return ++lastEngineId;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public long getEngineId() {
        return engineId;
    }
}
