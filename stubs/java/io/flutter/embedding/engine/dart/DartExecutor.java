// Stand-in for the Flutter engine's io.flutter.embedding.engine.dart.DartExecutor: an in-process messenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Platform handlers register under their channel names; the Dart side hands its messages to
 * {@link #handleMessageFromDart}, and what the platform sends reaches the Dart side's listener.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartListener dartListener;

    /** What the platform sends towards Dart. */
    public interface DartListener {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    /** Delivers a message from Dart; false when no handler is registered on that channel. */
    public boolean handleMessageFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        if (message != null) {
            message.rewind();
        }
        // the engine hands Dart the reply's bytes up to its position, as the codec leaves it
        handler.onMessage(message, reply == null ? null : answer -> reply.reply(answer == null ? null : (ByteBuffer) answer.rewind()));
        return true;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        DartListener listener = dartListener;
        if (message != null) {
            message.rewind();
        }
        if (listener != null) {
            listener.onMessage(channel, message, callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
