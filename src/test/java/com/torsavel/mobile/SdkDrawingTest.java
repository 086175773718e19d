package com.torsavel.mobile;

import static com.torsavel.mobile.MobileSdkTest.layout;
import static com.torsavel.mobile.MobileSdkTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torsavel.mobile.component.mark.PanelView;
import com.torsavel.mobile.component.mark.Paintview;
import com.torsavel.mobile.component.view.CircleProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the SDK's views draw, read back as pixels (Robolectric's native graphics). */
@RunWith(RobolectricTestRunner.class)
public class SdkDrawingTest {

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void marksAreDrawnClearedRecordedAndReplayed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Paintview paint = new Paintview(activity);
        layout(paint, 100, 100);
        paint.handleTouch(10, 50, MotionEvent.ACTION_DOWN);
        paint.handleTouch(50, 50, MotionEvent.ACTION_MOVE);
        paint.handleTouch(90, 50, MotionEvent.ACTION_UP);
        assertEquals(Color.RED, drawn(paint).getPixel(50, 50));
        paint.clear();
        assertEquals(Color.TRANSPARENT, drawn(paint).getPixel(50, 50));

        // the panel's surface: a bitmap the redraw thread copies the strokes onto
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        ScreenHolder holder = new ScreenHolder(screen);
        PanelView panel = new PanelView(activity);
        panel.surfaceChanged(holder, 0, 100, 100);
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 50, t, t));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 50, t, t + 10));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 70, 50, t, t + 20));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 50, t, t + 30));
        assertTrue(holder.shows(Color.RED, 50, 50));
        screen.eraseColor(Color.TRANSPARENT);
        panel.panelManager.redraw(null, true);
        assertTrue(holder.shows(Color.RED, 50, 50));
    }

    /** The SurfaceHolder of a surface on screen, here a bitmap. */
    static class ScreenHolder implements android.view.SurfaceHolder {
        final Bitmap screen;
        ScreenHolder(Bitmap screen) { this.screen = screen; }
        synchronized boolean shows(int color, int x, int y) throws InterruptedException {
            for (int i = 0; i < 100 && screen.getPixel(x, y) != color; i++) wait(20);
            return screen.getPixel(x, y) == color;
        }
        public Canvas lockCanvas() { return new Canvas(screen); }
        public Canvas lockCanvas(android.graphics.Rect dirty) { return new Canvas(screen); }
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
        assertEquals(Color.GREEN, ring.getPixel(168, 32));
        assertEquals(Color.rgb(0xe9, 0xe9, 0xe9), ring.getPixel(100, 196));
    }
}
