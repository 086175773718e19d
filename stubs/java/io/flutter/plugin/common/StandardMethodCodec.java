// Stand-in for the Flutter engine's io.flutter.plugin.common.StandardMethodCodec: method calls and their
// answers over StandardMessageCodec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/** A call is the list [method, arguments]; an answer is [0, result] or [1, code, message, details]; none is null. */
public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    public ByteBuffer encodeMethodCall(MethodCall call) {
        return StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList(call.method, call.arguments));
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        List<?> call = (List<?>) StandardMessageCodec.INSTANCE.decodeMessage(message);
        return new MethodCall((String) call.get(0), call.get(1));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList(0, result));
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return StandardMessageCodec.INSTANCE.encodeMessage(Arrays.asList(1, errorCode, errorMessage, errorDetails));
    }

    /** Hands the answer to result: success, error, or notImplemented for a null envelope. */
    public void decodeEnvelope(ByteBuffer envelope, MethodChannel.Result result) {
        if (envelope == null) {
            result.notImplemented();
            return;
        }
        List<?> answer = (List<?>) StandardMessageCodec.INSTANCE.decodeMessage(envelope);
        if (Integer.valueOf(0).equals(answer.get(0))) {
            result.success(answer.get(1));
        } else {
            result.error((String) answer.get(1), (String) answer.get(2), answer.get(3));
        }
    }
}
