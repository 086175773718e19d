/*
 * Robolectric start-up checks of the app. The main activity must come up under MyApplication with
 * a Flutter engine whose Dart side answers an unknown channel with noHandler. Every id of both
 * committed R classes must resolve to a resource of the same type and name. CustomWebViewActivity,
 * started with name and url extras, must show the title, load the url, go back in history before
 * closing, and close at once on an empty url.
 */
package nova.priv.hand.easypluto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import nova.priv.hand.easypluto.example.DartSide;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsEngineAndPlugins() {
        // setup() takes the activity through create, start and resume, so its Flutter engine
        // exists before getFlutterEngine is called.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof MyApplication);
        DartSide dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
        // No handler is registered for this channel, so DartSide is expected to report the kind
        // noHandler.
        assertEquals("noHandler", dart.call("no_such_channel", "anything", null).kind);
    }

    /** Every id of the committed R classes names the packaged resource of that type and name. */
    @Test
    public void packagedResourcesKeepTheCommittedIds() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        // Both the app's R and the nested package's R are walked, so ids merged in from the
        // library must match too.
        for (Class<?> rClass : new Class<?>[]{R.class, com.example.nv_screen_projection.R.class}) {
            for (Class<?> type : rClass.getDeclaredClasses()) {
                // styleable fields hold attribute index arrays and offsets, not resource ids, so
                // they cannot be passed to getResourceName.
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    // A style id resolves to pkg:style/Widget.X; cutting at the colon and
                    // replacing dots gives style/Widget_X, which must equal the R class and field
                    // name.
                    String name = resources.getResourceName(field.getInt(null));
                    // R names a style Widget.X as Widget_X
                    assertEquals(type.getSimpleName() + "/" + field.getName(), name.substring(name.indexOf(':') + 1).replace('.', '_'));
                    checked++;
                }
            }
        }
        // Keeps the test from passing when the walk finds no fields at all.
        assertTrue(checked > 0);
    }

    private static Intent webIntent(String name, String url) {
        Context context = RuntimeEnvironment.getApplication();
        return new Intent(context, CustomWebViewActivity.class).putExtra("name", name).putExtra("url", url);
    }

    @Test
    public void webPageShowsTitleLoadsUrlAndGoesBackBeforeClosing() {
        CustomWebViewActivity activity = Robolectric.buildActivity(CustomWebViewActivity.class,
                webIntent("Privacy", "https://example.org/privacy")).setup().get();
        assertEquals("Privacy", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("https://example.org/privacy", shadowWebView.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // With history present, a back press must step back in the page rather than finish the
        // activity.
        shadowWebView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUrlClosesThePageAtOnce() {
        CustomWebViewActivity activity = Robolectric.buildActivity(CustomWebViewActivity.class,
                webIntent("Empty", "")).setup().get();
        // An empty url is expected to finish the activity during setup, before anything loads.
        assertTrue(activity.isFinishing());
    }
}
