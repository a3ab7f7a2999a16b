/*
 * Checks how the two engine-key objects turn an engine or its plugin binding into a long key: the
 * engine id when it is not 0, otherwise a negative synthetic key that the engine and its binding
 * share. The second test counts getEngineId reads to show that each keys object keeps the first
 * key it got for a binding.
 */
package io.flutter.plugins.sharedpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;

import org.junit.Test;

public class EngineKeysTest {
    @Test
    public void engineAndBindingShareTheEngineIdOrASyntheticKey() {
        FlutterEngine withId = new FlutterEngine();
        FlutterEngine withoutId = new FlutterEngine(0L);
        // A second engine without an id shows that synthetic keys differ between engines.
        FlutterEngine another = new FlutterEngine(0L);

        // The binding's key comes from getEngineId, found by reflection.
        assertEquals(withId.getEngineId(), MessagesPigeonEngineKeys.INSTANCE.keyOf(new FlutterPluginBinding(withId)));
        assertEquals(withId.getEngineId(), MessagesPigeonEngineKeys.INSTANCE.keyOf(withId));
        assertEquals(withId.getEngineId(), MessagesAsyncPigeonEngineKeys.INSTANCE.keyOf(withId));
        assertEquals(withId.getEngineId(), MessagesAsyncPigeonEngineKeys.INSTANCE.keyOf(new FlutterPluginBinding(withId)));

        // An id of 0 falls back to the messenger's synthetic key, in either order of calls.
        long synthetic = MessagesPigeonEngineKeys.INSTANCE.keyOf(new FlutterPluginBinding(withoutId));
        assertTrue(synthetic < 0);
        assertEquals(synthetic, MessagesPigeonEngineKeys.INSTANCE.keyOf(withoutId));
        long asyncSynthetic = MessagesAsyncPigeonEngineKeys.INSTANCE.keyOf(withoutId);
        assertTrue(asyncSynthetic < 0);
        assertEquals(asyncSynthetic, MessagesAsyncPigeonEngineKeys.INSTANCE.keyOf(new FlutterPluginBinding(withoutId)));

        assertNotEquals(synthetic, MessagesPigeonEngineKeys.INSTANCE.keyOf(another));
        assertNotEquals(asyncSynthetic, MessagesAsyncPigeonEngineKeys.INSTANCE.keyOf(new FlutterPluginBinding(another)));
    }

    @Test
    public void aBindingKeepsItsFirstKey() {
        FlutterPluginBinding binding = new FlutterPluginBinding(new FlutterEngine(0L)) {
            // Every getEngineId call returns the next number, so the keys that come back reveal
            // how often each keys object reads the id.
            private long nextId = 500L;

            @Override
            public long getEngineId() {
                return nextId++;
            }
        };
        assertEquals(500L, MessagesPigeonEngineKeys.INSTANCE.keyOf(binding));
        // Still 500: the first key is kept, not read again.
        assertEquals(500L, MessagesPigeonEngineKeys.INSTANCE.keyOf(binding));
        // The async object reads the id once for itself, getting 501, and keeps that too, so the
        // two objects cache separately.
        assertEquals(501L, MessagesAsyncPigeonEngineKeys.INSTANCE.keyOf(binding));
        assertEquals(501L, MessagesAsyncPigeonEngineKeys.INSTANCE.keyOf(binding));
    }
}
