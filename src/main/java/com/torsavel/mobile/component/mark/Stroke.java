/*
 * One freehand stroke with its paint and two paths: path holds only the newest segment for
 * incremental drawing, while cachedPath accumulates the whole stroke for replay. addPoint smooths
 * input to midpoints and returns the area the new segment covers, padded for stroke width.
 */
package com.torsavel.mobile.component.mark;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class Stroke {
    
	public int color = 0xffff0000;
	public float width = 2.0f;

	protected transient Paint paint ;
	protected transient Path path ;
	protected transient Path cachedPath;
	private Rect dirtyBounds = new Rect();
	protected transient float curX,curY;
	protected transient float prevX,prevY;
	protected boolean ended = false;
	/**
	 * Static scratch rectangle shared by all Stroke instances.
	 */
	private static RectF tmpRect = new RectF();
	
	
	public Stroke(int color,float width){
		this.color = color;
		this.width = width;
		initPaint();
	}
	
	/**
	 * Curves from the previous midpoint through the last raw point to the midpoint of the last and
	 * new points. Example: prev (0,0), cur (10,10) and new (20,30) give the end point (15,20),
	 * which becomes prev, while cur becomes (20,30).
	 */
	public Rect addPoint(float x, float y) {
		float nx = (curX + x) / 2;
		float ny = (curY + y) / 2;

		if (path == null)
			path = new Path();

		path.reset();
		path.moveTo(prevX, prevY);
		path.cubicTo(prevX, prevY, curX, curY, nx, ny);

		cachedPath.moveTo(prevX, prevY);
		cachedPath.cubicTo(prevX, prevY, curX, curY, nx, ny);
		
		curX = x;
		curY = y;
		prevX = nx;
		prevY = ny;
		
		// Padding each side by width plus one covers half the stroke width and the rounding of the
		// int casts; a width of 2 pads by 3.
		int extra = (int)(width + 1);
		
		path.computeBounds(tmpRect, false);
		dirtyBounds.set((int)(tmpRect.left - extra), (int)(tmpRect.top - extra), (int)(tmpRect.right + extra), (int)(tmpRect.bottom + extra));
		return new Rect(dirtyBounds);
	}
	
	public Rect getBounds() {
		
		cachedPath.computeBounds(tmpRect, false);
		int extra = (int)(width + 1);
		dirtyBounds.set((int)(tmpRect.left - extra), (int)(tmpRect.top - extra), (int)(tmpRect.right + extra), (int)(tmpRect.bottom + extra));
		return new Rect(dirtyBounds);
	}

	
	protected void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

}
