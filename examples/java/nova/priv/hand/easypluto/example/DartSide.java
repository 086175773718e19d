package nova.priv.hand.easypluto.example;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

/**
 * Plays Flutter's Dart side against the engine stand-in: sends method calls and basic-channel
 * messages to the plugins, waits for their answers while the main looper runs, and keeps every
 * message the plugins send to Dart.
 */
public class DartSide {
    public static final long TIMEOUT_MS = 20000;

    /** A plugin's answer: kind is success, error, notImplemented or noHandler. */
    public static final class Answer {
        public final String kind;
        public final Object value;

        Answer(String kind, Object value) {
            this.kind = kind;
            this.value = value;
        }

        @Override
        public String toString() {
            return value == null ? kind : kind + " " + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
        }
    }

    /** A message a plugin sent to Dart. */
    public static final class Message {
        public final String channel;
        public final Object value;

        Message(String channel, Object value) {
            this.channel = channel;
            this.value = value;
        }

        @Override
        public String toString() {
            return channel + " <- " + value;
        }
    }

    private final DartExecutor dartExecutor;
    private final List<Message> received = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public DartSide(DartExecutor dartExecutor) {
        this.dartExecutor = dartExecutor;
        dartExecutor.setDartListener((channel, message, reply) -> {
            Object value;
            try {
                MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
                value = call.method + " " + call.arguments;
            } catch (RuntimeException notACall) {
                message.rewind();
                value = StandardMessageCodec.INSTANCE.decodeMessage(message);
            }
            synchronized (received) {
                received.add(new Message(channel, value));
            }
            if (reply != null) {
                reply.reply(null);
            }
        });
    }

    /** Calls method on a MethodChannel and waits for its answer. */
    public Answer call(String channel, String method, Object arguments) {
        Answer[] answer = begin(channel, method, arguments);
        if (answer == null) {
            return new Answer("noHandler", channel);
        }
        waitFor(() -> answer[0] != null, TIMEOUT_MS);
        return answer[0] == null ? new Answer("timeout", method) : answer[0];
    }

    /**
     * Calls method on a MethodChannel without waiting: its answer lands in the returned one-slot
     * array when it comes; null when nobody listens on the channel.
     */
    public Answer[] begin(String channel, String method, Object arguments) {
        final Answer[] answer = new Answer[1];
        ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        boolean handled = dartExecutor.handleMessageFromDart(channel, message,
                reply -> StandardMethodCodec.INSTANCE.decodeEnvelope(reply, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer[0] = new Answer("success", result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answer[0] = new Answer("error", errorCode + ": " + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        answer[0] = new Answer("notImplemented", null);
                    }
                }));
        return handled ? answer : null;
    }

    /** Calls method on a MethodChannel without waiting for an answer (for methods that give none). */
    public void invoke(String channel, String method, Object arguments) {
        dartExecutor.handleMessageFromDart(channel,
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)), reply -> { });
        idle();
    }

    /** Sends a message on a BasicMessageChannel (StandardMessageCodec); false when nobody listens there. */
    public boolean send(String channel, Object message) {
        boolean handled = dartExecutor.handleMessageFromDart(channel,
                StandardMessageCodec.INSTANCE.encodeMessage(message), reply -> { });
        idle();
        return handled;
    }

    /** The messages the plugins have sent so far. */
    public List<Message> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The values sent on one channel so far. */
    public List<Object> received(String channel) {
        List<Object> values = new ArrayList<>();
        for (Message message : received()) {
            if (message.channel.equals(channel)) {
                values.add(message.value);
            }
        }
        return values;
    }

    /**
     * Plays the Android host for services (Robolectric only records startService and stopService):
     * creates each service the app asked to start, once, and hands it each start; destroys each one
     * it stopped.
     */
    public void startServices() throws ClassNotFoundException {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, ++startId);
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /** Destroys the services it started, as the system does when the app's process ends. */
    public void destroyServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /** Runs the main looper, letting worker threads post to it, until done or the time is up. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JSON text as Maps, Lists, Strings, Integers, Longs, Doubles and Booleans. */
    public static Object parseJson(String json) throws JSONException {
        return json == null || json.trim().isEmpty() ? null : fromJson(new JSONTokener(json).nextValue());
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
