package nova.priv.hand.easypluto.example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torsavel.mobile.receiverstub.ReceiverStandIn;
import com.torsavel.mobile.utils.SpUtils;

import nova.priv.hand.easypluto.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: plays the Dart side of the app. It starts the app (MyApplication, MainActivity and
 * every plugin), then runs the calls file named by -Dcalls, one line a step:
 * <pre>
 *   call CHANNEL METHOD [JSON arguments]     a MethodChannel call; its answer is printed
 *   send CHANNEL METHOD [JSON arguments]     a MethodChannel call whose answer is not awaited; an
 *                                            answer that comes later is printed when it comes
 *   message CHANNEL JSON                     a BasicMessageChannel message
 *   intent ACTIVITY_CLASS [JSON extras]      starts an activity from an intent
 *   wait MILLISECONDS                        lets the main looper and worker threads run, then
 *                                            moves the clock on as long for delayed tasks
 *   seed                                     the phone's media store, Wi-Fi and disk (DeviceSeed)
 *   receiver [NAME [PINCODE]]                starts the projection receiver stand-in on 127.0.0.1
 *                                            and points the SDK's discovery at it
 *   consent yes|no                           plays the user from then on: allows drawing over
 *                                            other apps, accepts (or refuses) the screen capture
 *                                            the app asks for and grants the microphone
 * </pre>
 * Blank lines and lines starting with # are skipped. Every message the plugins send to Dart is
 * printed as it arrives. After each step it plays the Android host: it starts the services and
 * opens the activities of this app that the app asked for (one on top takes a single-top intent),
 * and answers screen-capture requests as the user consented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SleepingSystemClock.class, ListedServicesActivityManager.class})
public class CallsExample {
    private int printed;
    private final List<ReceiverStandIn> receivers = new ArrayList<>();
    private final Map<String, DartSide.Answer[]> pending = new LinkedHashMap<>();
    private final Map<String, ActivityController<? extends Activity>> opened = new HashMap<>();
    private Boolean consent;

    @Test
    public void run() throws Exception {
        // A phone's uptime is past the projection SDK's 1500 ms windows between scans or connects.
        SleepingSystemClock.later();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
        System.out.println("started " + activity.getApplication().getClass().getName() + " and " + activity.getClass().getName());
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 4);
            System.out.println("> " + line);
            switch (parts[0]) {
                case "call":
                    System.out.println("  = " + dart.call(parts[1], parts[2], parts.length > 3 ? DartSide.parseJson(parts[3]) : null));
                    break;
                case "send":
                    DartSide.Answer[] answer = dart.begin(parts[1], parts[2], parts.length > 3 ? DartSide.parseJson(parts[3]) : null);
                    if (answer != null) {
                        pending.put(parts[2], answer);
                    }
                    break;
                case "seed":
                    DeviceSeed.seed(activity.getApplicationContext());
                    break;
                case "message":
                    String json = line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : null;
                    if (!dart.send(parts[1], DartSide.parseJson(json))) {
                        System.out.println("  = noHandler " + parts[1]);
                    }
                    break;
                case "intent":
                    System.out.println("  = " + startActivity(parts[1], line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : null));
                    break;
                case "wait":
                    long end = System.currentTimeMillis() + Long.parseLong(parts[1]);
                    DartSide.waitFor(() -> System.currentTimeMillis() > end, Long.MAX_VALUE);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
                    break;
                case "receiver":
                    receivers.add(new ReceiverStandIn(parts.length > 1 ? parts[1] : "Receiver", 1920, 1080,
                            parts.length > 2 ? parts[2] : null).start());
                    SpUtils.setParam(activity, "spkey_discovery_ip", "127.0.0.1");
                    System.out.println("  = receiver stand-in on 127.0.0.1, discovery pointed at it");
                    break;
                case "consent":
                    consent = parts[1].equals("yes");
                    ShadowSettings.setCanDrawOverlays(true);
                    break;
                default:
                    System.out.println("  = unknown step " + parts[0]);
            }
            DartSide.waitFor(() -> false, 200);
            answerCapture(activity);
            dart.startServices();
            openStartedActivities();
            printReceived(dart);
        }
        for (ReceiverStandIn receiver : receivers) {
            receiver.close();
        }
    }

    private void printReceived(DartSide dart) {
        List<DartSide.Message> received = dart.received();
        for (; printed < received.size(); printed++) {
            System.out.println("  <- " + received.get(printed));
        }
        for (Map.Entry<String, DartSide.Answer[]> answer : pending.entrySet()) {
            if (answer.getValue()[0] != null) {
                System.out.println("  = " + answer.getKey() + " answered " + answer.getValue()[0]);
            }
        }
        pending.values().removeIf(answer -> answer[0] != null);
    }

    /**
     * Answers the app's screen-capture request as the user consented: a yes carries the
     * projection's token, as the system's does, and grants the microphone asked for next.
     */
    private void answerCapture(MainActivity activity) {
        ComponentName capture = activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent();
        for (ShadowActivity.IntentForResult request; consent != null && (request = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (capture.equals(request.intent.getComponent())) {
                Bundle token = new Bundle();
                token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
                shadowOf(activity).receiveResult(request.intent, consent ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtras(token));
                ShadowActivity.PermissionsRequest microphone = shadowOf(activity).getLastRequestedPermission();
                if (consent && microphone != null) {
                    activity.onRequestPermissionsResult(microphone.requestCode, microphone.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
                }
            }
        }
    }

    /** Plays the host for activities: opens each activity of the app that the app started. */
    private void openStartedActivities() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                String name = intent.getComponent().getClassName();
                ActivityController<? extends Activity> top = opened.get(name);
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top != null && !top.get().isFinishing()) {
                    top.newIntent(intent);
                    System.out.println("  = handed " + name + " a new intent");
                } else {
                    opened.put(name, Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
                    System.out.println("  = opened " + name);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static String startActivity(String className, String extrasJson) throws Exception {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        Object parsed = DartSide.parseJson(extrasJson);
        if (parsed instanceof Map) {
            for (Map.Entry<String, Object> extra : ((Map<String, Object>) parsed).entrySet()) {
                if (extra.getValue() instanceof Integer) {
                    extras.putInt(extra.getKey(), (Integer) extra.getValue());
                } else {
                    extras.putString(extra.getKey(), String.valueOf(extra.getValue()));
                }
            }
        }
        intent.putExtras(extras);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(className).asSubclass(Activity.class), intent).setup();
        return "started " + className + (controller.get().isFinishing() ? ", finishing" : ", showing");
    }
}
