// Stand-in for the Flutter engine's io.flutter.plugin.common.MessageCodec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Encodes and decodes the messages of a BasicMessageChannel. */
public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
