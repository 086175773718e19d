/*
 * Freehand drawing view that keeps finished strokes in an offscreen bitmap and shows the stroke in
 * progress as a Path drawn over it. Touch coordinates come in through handleTouch, not
 * onTouchEvent: down starts the path, move extends it with smoothed curves, and up commits it onto
 * the bitmap through canvas. onDraw paints the bitmap first and the live path second, so the two
 * must be rebuilt together, which onSizeChanged and resetBitmap do. The pro flag, read once from
 * preferences at construction, keeps a lifted stroke on screen and wipes the whole drawing 1.5
 * seconds later unless a new stroke begins first.
 */
package com.torsavel.mobile.component.mark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Paintview extends View {
	private int viewWidth = 1, viewHeight = 1;
	private float lastX = 0 , lastY = 0;
	private boolean eraser = false;
	private float penWidth = 4f ;
	private int penColor = Color.RED ;
	private Canvas canvas ;  
	private Bitmap bitmap;
	private Path path;
	private Paint paint ,bitmapPaint ; 
	private boolean proEnabled;
	private Runnable pendingReset;
	
	/**
	 * type is a MotionEvent action code; any code other than down, move and up returns true
	 * without redrawing.
	 */
	public boolean handleTouch(float x,float y,int type) {
		switch (type) {
		case MotionEvent.ACTION_DOWN: {
			// A new stroke puts off the pro mode reset until it is lifted.
			removeCallbacks(pendingReset);
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			if (dx > 0 || dy > 0) {
				// Each move curves to the midpoint of the last and new points, with the last point
				// as control, so with last (10,10) and new (20,30) it curves to (15,20); the raw
				// point itself is reached only by the next segment or by the final lineTo.
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			path.lineTo(x, y);
			// Commits the whole path onto the backing bitmap; only after this can the path be
			// reset without losing the stroke.
			canvas.drawPath(path, paint);
			if (!proEnabled) {
				invalidate();
			    // After the reset, onDraw shows only the bitmap, which already holds the stroke.
			    path.reset();
				lastX = 0;
			    lastY = 0;
			}
			// In pro mode the stroke stays visible and the drawing is cleared after a delay
			if (proEnabled) {
				System.currentTimeMillis();
				// The Runnable is kept in pendingReset so that the next ACTION_DOWN can cancel it.
				postDelayed(pendingReset = new Runnable() {

					@Override
					public void run() {
						resetBitmap();
					}
				}, 1500);
				return true;
			}
			break;
		}
		default:
			return true;
		}
		invalidate();
		return true;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = Math.max(w, 1) ;
		viewHeight = Math.max(h, 1) ;

		// The previous drawing is discarded on every size change; nothing is scaled across to the
		// new bitmap.
		if(bitmap != null &&!bitmap.isRecycled()){
			bitmap.recycle();
		}
		// Width and height must be positive, because Bitmap.createBitmap rejects zero: a zero size
		// keeps a 1x1 bitmap.
		bitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		path.reset();
		invalidate();
	}

	public Paintview(final Context context) {
		super(context);
		init(context);
	}

	public Paintview(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Paintview(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		paint = new Paint();
		bitmapPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(penColor);
		paint.setStrokeWidth(penWidth);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Read only here, so a later change to the preference affects only views built after it.
		proEnabled = pref.getBoolean("device_feature_pro", false);
		if (proEnabled) {
			paint.setColor(penColor);
		}
		if(bitmap != null &&!bitmap.isRecycled()){
			bitmap.recycle();
		}
		// Starts as a 1x1 bitmap, because the size fields stay 1 until onSizeChanged runs.
		bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888); 
		canvas = new Canvas(bitmap);  
		canvas.drawColor(Color.TRANSPARENT);  
    
		path = new Path();
	}
	/**
	 * Shared by clear and by the pro mode timer: replaces the bitmap and canvas, empties the live
	 * path, then invalidates.
	 */
	private void resetBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = Bitmap
				.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

		canvas = new Canvas(bitmap);
		path.reset();
		path.addCircle(0, 0, 0, Path.Direction.CCW);
		this.invalidate();
	}
	public void clear() {  
		resetBitmap();
    }  
	
	@Override
	public void onDraw(final Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);  
		canvas.drawPath(path, paint);  
	}

	public void setAlpha(final int alpha) {
		paint.setAlpha(alpha);
	}

	public void setColor(final int color) {  
		paint.setColor(color);  
	}

	public void setEraser(final boolean enabled) {
		eraser = enabled;
		if (eraser) {
			// CLEAR makes the committed stroke punch transparent pixels into the bitmap; the
			// eraser width is fixed at 30.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paint.setStrokeWidth(30);
		} else {
			paint.setXfermode(null);
			// Turning the eraser off restores penWidth, so a width set through setLine, which
			// leaves penWidth unchanged, is lost.
			paint.setStrokeWidth(penWidth);
		}
	}

	public void setLine(final int line) {
		paint.setStrokeWidth(line);
	}

	public void setPenColor(final int color) {
		penColor = color;
		paint.setColor(penColor);
	}

	public void setPenWidth(final float width) {
		penWidth = width;
		paint.setStrokeWidth(penWidth);
	}
}
