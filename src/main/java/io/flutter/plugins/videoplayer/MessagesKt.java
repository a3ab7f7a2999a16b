/*
 * Keeps one shared method codec, Flutter's standard codec instance, behind a static getter; the
 * private constructor stops the class from being instantiated.
 */
package io.flutter.plugins.videoplayer;

import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMethodCodec;

/**
 * Top-level values of the generated messages file.
 */
public final class MessagesKt {
    private static final MethodCodec MessagesPigeonMethodCodec = StandardMethodCodec.INSTANCE;

    private MessagesKt() {
    }

    public static MethodCodec getMessagesPigeonMethodCodec() {
        return MessagesPigeonMethodCodec;
    }
}
