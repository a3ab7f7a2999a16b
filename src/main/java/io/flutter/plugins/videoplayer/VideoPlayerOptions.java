package io.flutter.plugins.videoplayer;

import unnamed.ConstructorMarker;

/**
 * Options for video streaming.
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public final class VideoPlayerOptions {

    public boolean mixWithOthers = false;
    
    /**
     * Set this to specify the maximum duration of the back buffer. This is the duration behind the
     * current playback position to retain media data in the buffer.
     */
    public Long backBufferDurationMs = null;

    // Bit 1 of defaultsMask resets mixWithOthers to false, and bit 2 resets backBufferDurationMs
    // to null. Other bits are ignored.
    public VideoPlayerOptions(boolean mixWithOthers, Long backBufferDurationMs, int defaultsMask, ConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? false : mixWithOthers, (defaultsMask & 2) != 0 ? null : backBufferDurationMs);
    }

    public VideoPlayerOptions(boolean mixWithOthers, Long backBufferDurationMs) {
        this.mixWithOthers = mixWithOthers;
        this.backBufferDurationMs = backBufferDurationMs;
    }

    public VideoPlayerOptions() {
    }
    
    // Field-by-field copy. The Long is shared, which is harmless because Long is immutable.
    public VideoPlayerOptions(VideoPlayerOptions other) {
        this(other.mixWithOthers, other.backBufferDurationMs);
    }
}
