/*
 * Renders strokes onto a SurfaceView through two offscreen bitmaps and a background thread. Touch
 * events go to a StrokeRecorder, which draws live segments straight onto the buffer bitmap and
 * queues dirty rectangles. redraw rebuilds the buffer from the cache bitmap plus every committed
 * stroke in strokes. RedrawThread takes rectangles from dirtyQueue, merges any backlog, and copies
 * the buffer to the surface within that area. setup must run before any drawing, because it
 * creates the bitmaps, the recorder and the full-view rectangle that requestRedraw queues.
 */
package com.torsavel.mobile.component.mark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PanelManager {

	String TAG = "PanelManager";

	/**
	 * Static, so this lock is shared by every PanelManager; it serialises buffer access between
	 * the touch path and the copy thread.
	 */
	private static Lock drawLock = new ReentrantLock();

	protected Rect dirtyRect ;

	private int bgColor = Color.TRANSPARENT;

	private SurfaceHolder surfaceHolder = null;

	private Canvas cacheCanvas = null, bufferCanvas = null;

	private Bitmap cacheBitmap, bufferBitmap;

	protected RedrawThread redrawThread;

	List<Stroke> strokes = Collections.synchronizedList(new ArrayList<Stroke>());
	float strokeWidth = 2f;

	/**
	 * Bounded at 60 entries; offer returns false and drops the rectangle when the queue is full,
	 * rather than blocking the caller.
	 */
	protected BlockingQueue<Rect> dirtyQueue = new ArrayBlockingQueue<Rect>(60);
	private StrokeRecorder inputHandler = new StrokeRecorder(this);

	private Paint bitmapPaint;


	public void requestRedraw() {
		// Queues the full-view rectangle from the last setup, so the whole surface is copied.
		dirtyQueue.offer(dirtyRect);
	}

	public Canvas getBufferCanvas() {
		drawLock.lock();
		Canvas result = bufferCanvas;
		drawLock.unlock();
		return result;
	}

	public boolean dispatchTouch(MotionEvent event) {
		inputHandler.handleEvent(event);
		return true;
	}

	public PanelManager(Context ctx) {
	}

	public void setup(SurfaceHolder holder, int width, int height) {
		dirtyRect = new Rect(0, 0, width, height);

		// The thread survives size changes and is replaced only if it has died or was released.
		if (redrawThread == null || !redrawThread.isAlive()) {
			redrawThread = new RedrawThread();
			redrawThread.start();
		}

		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		surfaceHolder = holder;
		bufferCanvas = new Canvas();
		bufferCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bufferCanvas.setBitmap(bufferBitmap);

		Canvas c = holder.lockCanvas();

		if (c != null) {
			c.setBitmap(bufferBitmap);
			holder.unlockCanvasAndPost(c);
		}

		// A fresh recorder drops any stroke in progress and any strokes not yet committed;
		// committed ones survive in strokes and are replayed below.
		inputHandler = new StrokeRecorder(this);
		inputHandler.penColor = 0xffff0000;
		inputHandler.penWidth = strokeWidth;

		cacheCanvas = new Canvas();
		// cacheBitmap stays blank here; redraw copies it in as the base layer under the replayed
		// strokes.
		cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		cacheCanvas.setBitmap(cacheBitmap);

		if (cacheCanvas != null) {

			bufferCanvas.drawColor(bgColor);

			// The committed strokes are replayed onto the new buffer.
			redraw(null, true);

		}

		Log.d(TAG, "init finish !");

	}

	/**
	 * A null dirtyRect means the whole buffer; otherwise drawing is clipped to it. For example,
	 * (10,10,10,50) is empty because left equals right, so nothing is redrawn, but a surface copy
	 * is still queued when requestDraw is set.
	 */
	public void redraw(Rect dirtyRect, boolean requestDraw) {
		if (bufferBitmap == null || bufferBitmap.isRecycled()) {
			return;
		}
		if ((dirtyRect != null)) {
			if (dirtyRect.left >= dirtyRect.right
					|| dirtyRect.top >= dirtyRect.bottom) {
				if (requestDraw) {
					requestRedraw();
				}
				return;
			}
			bufferCanvas.save();
			bufferCanvas.clipRect(dirtyRect);

		}
		drawLock.lock();

		if ( dirtyRect != null ) {
			bufferCanvas.drawBitmap(cacheBitmap, dirtyRect, dirtyRect, null);
		} else {
			bufferCanvas.drawBitmap(cacheBitmap, 0, 0, null);
		}

		if (strokes == null) {
			strokes = new ArrayList<Stroke>();
		}
		// Building the copy calls the synchronized list's toArray, which yields a snapshot, so
		// strokes added during the loop don't affect the iteration.
		ArrayList<Stroke> tmp = new ArrayList<Stroke>(strokes);
		for (Stroke s : tmp) {
			bufferCanvas.drawPath(s.cachedPath, s.paint);
		}


		drawLock.unlock();

		if ( dirtyRect != null ) {
			bufferCanvas.restore();
		}
		if (requestDraw) {
			requestRedraw();
		}


	}


	/** Ends the redraw thread; the next setup starts a new one. */
	public void release() {
		if (redrawThread != null) {
			redrawThread.running = false;
			redrawThread.interrupt();
			redrawThread = null;
		}
	}

	private class RedrawThread extends Thread {
		/**
		 * Cleared by release; the interrupt ends a blocked take, which sets currentRect to null
		 * and breaks the loop.
		 */
		private boolean running = true;

		@Override
		public void run() {
			super.run();
			Rect currentRect = null;
			Rect dirtyArea = new Rect();

			while (running) {
				try {
					currentRect = dirtyQueue.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
					currentRect = null;
				}
				if (currentRect == null) {
					break;
				}
				dirtyArea.set(currentRect);

				// Merge all pending dirty areas into one redraw
				int dirtyCount = dirtyQueue.size();
				if (dirtyCount > 0) {
					for (int i = 0; i < dirtyCount; i++) {
						try {
							currentRect = dirtyQueue.take();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (currentRect != null) {
							dirtyArea.union(currentRect);

						}
					}
				}

				if (bufferBitmap == null || bufferBitmap.isRecycled()) {
					continue;
				}
				drawLock.lock();

				// Only the merged area of the surface is locked, so drawing the full buffer bitmap
				// is clipped to that area.
				Canvas surfaceCanvas = surfaceHolder.lockCanvas(dirtyArea);

				if (surfaceCanvas == null) {
					Log.d(TAG, "redrawDirtyArea --- canvas is null!!");

					// When the surface can't be locked, the full view is queued again for the next
					// pass.
					dirtyQueue.offer(dirtyRect);

				} else {
					// The SRC transfer mode replaces surface pixels, so transparent areas of the
					// buffer clear whatever was shown there.
					surfaceCanvas.drawBitmap(bufferBitmap, 0, 0, bitmapPaint);
					surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
				}
				drawLock.unlock();
			}
		}

	}

}
