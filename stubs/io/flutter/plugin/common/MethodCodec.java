// Stand-in for the Flutter embedding: values cross this stand-in's channels as they are, so a
// codec is only a type.
package io.flutter.plugin.common;

public interface MethodCodec {
}
