/*
 * Drives the nv_over_spec plugin through its method channel and its basic message channel from a
 * started app, and checks the library's answers. Each method-channel answer checked here is a map
 * with a code and data. init must succeed before other calls, and the init helper asserts that
 * answer. Transcoding runs over the message channel, where replies arrive later and DartSide
 * gathers them.
 */
package com.cydatra.nv_over_spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import nova.priv.hand.easypluto.MainActivity;
import nova.priv.hand.easypluto.example.DartSide;

@RunWith(RobolectricTestRunner.class)
public class OverSpecPluginTest {
    private static final String CHANNEL = "nv_over_spec";
    private DartSide dart;

    @Before
    public void startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
    }

    private Map<?, ?> call(String method, Object arguments) {
        // The answer's value is cast to a map whatever kind of answer it was, so this helper fits
        // only calls that answer with a map.
        return (Map<?, ?>) dart.call(CHANNEL, method, arguments).value;
    }

    private void init() {
        assertEquals(Map.of("code", 0, "data", "cbb init success"),
                call("nInitCBBCtrl", Map.of("metaData", "{}", "rootDir", "/tmp")));
    }

    @Test
    public void initLoadsTheLibraryAndCallsBeforeItAreRefused() {
        // Before init, calls answer code -9999 with a refusal text instead of reaching the
        // library.
        assertEquals(Map.of("code", -9999, "data", "cbb is not init!!!"), call("nGetMediaSpecCBBVersionExp", null));
        init();
        assertEquals(0, call("nGetMediaSpecCBBVersionExp", null).get("code"));
    }

    @Test
    public void oneShotCallsAnswerFromTheLibrary() throws Exception {
        init();
        File video = File.createTempFile("clip", ".mp4");
        video.deleteOnExit();
        // 42 zero bytes give the file a known size that the parse result must report.
        Files.write(video.toPath(), new byte[42]);
        Map<?, ?> parsed = call("nGetSpecMediaInfoParseExp", Map.of("filePath", video.getPath()));
        assertEquals(0, parsed.get("code"));
        assertTrue((String) parsed.get("data"), ((String) parsed.get("data")).contains("\"size\":42"));
        assertTrue(call("nOverSpecProgramRulingExp", Map.of("programInfo", "p1")).get("data").toString().contains("p1"));
        // An unknown name answers with a text that names the method.
        assertEquals("FlutterMethod nothing Not Implemented", dart.call(CHANNEL, "nothing", null).value);
    }

    @Test
    public void transcodingMessagesReportEachStepWithTheirRequestKey() {
        init();
        // A message whose method name the channel does not handle, sent under key k0.
        dart.send("nv_over_spec_basic_message_channel", Map.of("methodName", "other", "requestKey", "k0"));
        dart.send("nv_over_spec_basic_message_channel",
                Map.of("methodName", "nSpecMediaTranscodingExp", "requestKey", "k1", "requestData", "{\"src\":\"a.mp4\"}"));
        // Waits until a message with code 0 arrives. Comparing from Integer 0 lets a message
        // without a code count as not yet done instead of failing.
        assertTrue(DartSide.waitFor(() -> dart.received("nv_over_spec_basic_message_channel").stream()
                .anyMatch(m -> Integer.valueOf(0).equals(((Map<?, ?>) m).get("code"))), DartSide.TIMEOUT_MS));
        List<Object> sent = dart.received("nv_over_spec_basic_message_channel");
        assertTrue(sent.size() > 1);
        // Every message, the earlier steps included, carries k1, so the k0 message drew no reply.
        for (Object message : sent) {
            assertEquals("k1", ((Map<?, ?>) message).get("requestKey"));
        }
    }
}
