/*
 * Draws the SDK's views into ARGB bitmaps under Robolectric and checks single pixels. Paintview is
 * driven through handleTouch, and CircleProgressView through setProgress; both are read back with
 * drawn. PanelView instead draws on its redraw thread into the bitmap of a ScreenHolder, so the
 * tests wait on that holder's monitor, which unlockCanvasAndPost notifies after each post.
 * redrawThreads counts live redraw threads by class name, which lets a test check that the panel
 * holds one thread while it has a surface and none after surfaceDestroyed.
 */
package com.torsavel.mobile;

import static com.torsavel.mobile.MobileSdkTest.layout;
import static com.torsavel.mobile.MobileSdkTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torsavel.mobile.component.mark.PanelView;
import com.torsavel.mobile.component.mark.Paintview;
import com.torsavel.mobile.component.view.CircleProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** What the SDK's views draw, read back as pixels (Robolectric's native graphics). */
@RunWith(RobolectricTestRunner.class)
public class SdkDrawingTest {

    /**
     * Renders the view at its laid-out size. createBitmap throws on a zero width or height, so
     * callers lay the view out first.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void marksAreDrawnClearedRecordedAndReplayed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Paintview paint = new Paintview(activity);
        // The view needs a size before it takes touches or is drawn.
        layout(paint, 100, 100);
        // A horizontal stroke at y=50 from x=10 to x=90 passes through (50,50), which must come
        // out red.
        paint.handleTouch(10, 50, MotionEvent.ACTION_DOWN);
        paint.handleTouch(50, 50, MotionEvent.ACTION_MOVE);
        paint.handleTouch(90, 50, MotionEvent.ACTION_UP);
        assertEquals(Color.RED, drawn(paint).getPixel(50, 50));
        paint.clear();
        assertEquals(Color.TRANSPARENT, drawn(paint).getPixel(50, 50));

        // the panel's surface: a bitmap the redraw thread copies the strokes onto
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // surfaceChanged is the only surface call made here, so it alone must give the panel its
        // holder and start the drawing.
        ScreenHolder holder = new ScreenHolder(screen);
        PanelView panel = new PanelView(activity);
        panel.surfaceChanged(holder, 0, 100, 100);
        // All four events share the down time t, and their event times step by 10 ms, as in one
        // real gesture.
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 50, t, t));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 50, t, t + 10));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 70, 50, t, t + 20));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 50, t, t + 30));
        assertTrue(holder.shows(Color.RED, 50, 50));
        // The screen is wiped and then redrawn in full, so the red can only come back if the panel
        // kept its strokes rather than painting them once.
        screen.eraseColor(Color.TRANSPARENT);
        panel.panelManager.redraw(null, true);
        assertTrue(holder.shows(Color.RED, 50, 50));
    }

    /** The SurfaceHolder of a surface on screen, here a bitmap. */
    static class ScreenHolder implements android.view.SurfaceHolder {
        final Bitmap screen;
        ScreenHolder(Bitmap screen) { this.screen = screen; }
        /**
         * Polls up to 100 times with a 20 ms wait, about 2 s at most. notifyAll from
         * unlockCanvasAndPost ends a wait early. Holding the monitor is needed for wait to be
         * legal.
         */
        synchronized boolean shows(int color, int x, int y) throws InterruptedException {
            for (int i = 0; i < 100 && screen.getPixel(x, y) != color; i++) wait(20);
            return screen.getPixel(x, y) == color;
        }
        /**
         * Each lock hands out a canvas over the same bitmap, so everything the panel draws lands
         * in screen.
         */
        public Canvas lockCanvas() { return new Canvas(screen); }
        public Canvas lockCanvas(android.graphics.Rect dirty) { return new Canvas(screen); }
        /**
         * Wakes any shows call that is waiting for the next frame.
         */
        public synchronized void unlockCanvasAndPost(Canvas canvas) { notifyAll(); }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public android.graphics.Rect getSurfaceFrame() { return new android.graphics.Rect(0, 0, screen.getWidth(), screen.getHeight()); }
        public android.view.Surface getSurface() { return null; }
    }

    @Test
    public void circleProgressShowsProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleProgressView progress = new CircleProgressView(activity, null);
        layout(progress, 200, 200);
        progress.setProgress(30);
        Bitmap ring = drawn(progress);
        // On the 200x200 view with the centre at (100,100), the point 68 px right of and 68 px
        // above the centre must lie on the green part at 30, and the point at the bottom must show
        // the grey track.
        assertEquals(Color.GREEN, ring.getPixel(168, 32));
        assertEquals(Color.rgb(0xe9, 0xe9, 0xe9), ring.getPixel(100, 196));
    }

    @Test
    public void marksTakeAZeroSizeAndAProModeStrokeStartedBeforeTheReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A zero-width layout must not throw. The view is then discarded.
        layout(new Paintview(activity), 0, 100);

        // The preference is set before the second Paintview is built, so a view that reads it when
        // made runs in pro mode.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("device_feature_pro", true).commit();
        Paintview paint = new Paintview(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(paint, new FrameLayout.LayoutParams(100, 100));
        // Attaching to the activity's window and idling the main looper gives the view its 100x100
        // layout and runs any work it posts.
        activity.setContentView(frame);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        paint.handleTouch(10, 20, MotionEvent.ACTION_DOWN);
        paint.handleTouch(90, 20, MotionEvent.ACTION_UP);
        // One second of main-looper time passes after the first stroke, so timed work that follows
        // it runs before the second stroke starts.
        main.idleFor(Duration.ofMillis(1000));
        paint.handleTouch(10, 80, MotionEvent.ACTION_DOWN);
        paint.handleTouch(50, 80, MotionEvent.ACTION_MOVE);
        // 600 ms pass while the second stroke is still open. The move after that must keep its
        // first segment, so (20,80) stays red.
        main.idleFor(Duration.ofMillis(600));
        paint.handleTouch(90, 80, MotionEvent.ACTION_MOVE);
        assertEquals(Color.RED, drawn(paint).getPixel(20, 80));
    }

    /**
     * The thread class is found by the suffix of its name. The count includes threads left by
     * other tests, so callers compare it with a baseline.
     */
    private static int redrawThreads() {
        return (int) Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().endsWith("PanelManager$RedrawThread")).count();
    }

    @Test
    public void panelKeepsItsStrokesOnANewSizeAndItsThreadLastsAsLongAsItsSurface() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int before = redrawThreads();
        PanelView panel = new PanelView(activity);
        ScreenHolder holder = new ScreenHolder(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        panel.surfaceChanged(holder, 0, 100, 100);
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 50, t, t));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, t, t + 10));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 50, t, t + 20));
        assertTrue(holder.shows(Color.RED, 50, 50));

        // A rotated 120x80 surface replaces the first one. The stroke must reappear on it, and the
        // panel must still hold only one redraw thread.
        ScreenHolder turned = new ScreenHolder(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
        panel.surfaceChanged(turned, 0, 120, 80);
        assertTrue(turned.shows(Color.RED, 50, 50));
        assertEquals(before + 1, redrawThreads());

        panel.surfaceDestroyed(turned);
        // The thread ends on its own after surfaceDestroyed, so this polls for up to 2 s.
        for (int i = 0; i < 100 && redrawThreads() > before; i++) Thread.sleep(20);
        assertEquals(before, redrawThreads());
        // A surface given after the destroy must bring the strokes back, which shows they outlive
        // the thread.
        ScreenHolder again = new ScreenHolder(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        panel.surfaceChanged(again, 0, 100, 100);
        assertTrue(again.shows(Color.RED, 50, 50));
    }
}
