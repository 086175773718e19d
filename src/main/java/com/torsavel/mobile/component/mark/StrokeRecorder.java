/*
 * Turns MotionEvents into Stroke objects and feeds them to a PanelManager. Down creates a stroke
 * and records it as pending. Each move adds a smoothed point, draws the new segment onto the
 * manager's buffer canvas and queues its dirty area. Up finishes with a straight segment, moves
 * every pending stroke into the manager's committed list and asks for a redraw of their joint
 * bounds. strokeIndex never changes in this class, so slot 0 of the per-stroke arrays holds the
 * only active stroke.
 */
package com.torsavel.mobile.component.mark;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.torsavel.mobile.utils.TFFLogUtil;

import java.util.ArrayList;

public class StrokeRecorder {

	private static final Object LOCK = new Object();

	protected int penColor = 0xffff0000;
	protected float penWidth = 2;

	protected Stroke[] strokes;

	private PanelManager manager;

	protected float lastX, lastY;
	protected boolean drawing = false;

	protected ArrayList<Stroke> pendingStrokes;

	private boolean[] moved = new boolean[20];

	protected int strokeIndex = 0;

	private float prevX[] = new float[20];
	private float prevY[] = new float[20];

	public boolean handleEvent(MotionEvent event) {
		// Get the pointer index
		int pointerIndex = event.getActionIndex();

		// Get the pointer's current position
		int x = (int) event.getX(pointerIndex);
		// Both coordinates are truncated to whole pixels by the int casts, so sub-pixel motion
		// counts as zero distance.
		int y = (int) event.getY(pointerIndex);
		event.getPressure(pointerIndex);

		switch (event.getActionMasked()) {

		case MotionEvent.ACTION_DOWN: {
			drawing = true;
			startStroke(x, y);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (!drawing) {
				return true;
			}
			float fx = x;
			float fy = y;
			// A move with no earlier down on this recorder starts a stroke at the current point
			// instead of extending one.
			if (null == strokes || null == strokes[0]) {
				startStroke(fx, fy);
				return true;
			}
			int dirtyAreaIndex = strokeIndex;

			float lx = prevX[strokeIndex];
			float ly = prevY[strokeIndex];
			prevX[strokeIndex] = fx;
			prevY[strokeIndex] = fy;

			float mx = fx - lx;
			float my = fy - ly;

			float dis = (float) Math.sqrt(mx * mx + my * my);
			// After the first movement, steps shorter than 0.4 pixels are dropped: a distance of
			// 0.3 gives |0.3 - 2| = 1.7 > 1.6 and returns, while a distance of 1 gives 1.0 and is
			// drawn.
			if (moved[dirtyAreaIndex] && dis - 2 < 0) {
				if (Math.abs(dis - 2) > Math.abs(2 * 0.8)) {
					// filter micro movement
					return true;
				}
			}
			moved[dirtyAreaIndex] = true;

			Rect dirtyArea = strokes[dirtyAreaIndex].addPoint(fx, fy);

			Stroke movedStroke = strokes[dirtyAreaIndex];
			Canvas moveCanvas = manager.getBufferCanvas();
			if (moveCanvas == null) {
				TFFLogUtil.e("drawCurrentPath", "pCanvas  is  null !!!");
			} else if (movedStroke.path != null) {
				// The segment appears in the buffer at once, but the surface shows it only after
				// the redraw thread handles the queued area.
				moveCanvas.drawPath(movedStroke.path, movedStroke.paint);
			}

			manager.dirtyQueue.offer(dirtyArea);
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (!drawing) {
				return true;
			}
			float fx = x;
			float fy = y;
			lastX = fx;
			lastY = fy;

			// An up for a stroke that has already ended, or for an empty slot, only clears
			// drawing.
			if (null == strokes[strokeIndex] || strokes[strokeIndex].ended) {
				drawing = false;
				return true;
			}

			if (moved[strokeIndex]) {
				moved[strokeIndex] = false;

			}

			// If the lift point equals the last raw point, nudging x by 0.1 keeps the final
			// segment from having zero length.
			if (strokes[strokeIndex].curX == fx && strokes[strokeIndex].curY == fy) {
				fx += 0.1f;
			}

			Stroke currentStroke = strokes[strokeIndex];
			currentStroke.path.reset();
			currentStroke.path.moveTo(currentStroke.prevX, currentStroke.prevY);
			currentStroke.path.lineTo(fx, fy);

			currentStroke.cachedPath.moveTo(currentStroke.prevX, currentStroke.prevY);
			currentStroke.cachedPath.lineTo(fx, fy);

			Rect dirtyAreaRect = currentStroke.getBounds();

			Stroke endedStroke = strokes[strokeIndex];
			Canvas upCanvas = manager.getBufferCanvas();
			if (upCanvas == null) {
				TFFLogUtil.e("drawCurrentPath", "pCanvas  is  null !!!");
			} else if (endedStroke.path != null) {
				upCanvas.drawPath(endedStroke.path, endedStroke.paint);
			}

			strokes[strokeIndex].ended = true;

			Rect allRect = new Rect();
			synchronized (LOCK) {
				// With nothing pending, the whole buffer is rebuilt; otherwise the pending strokes
				// join manager.strokes, where redraw replays them, and only the union of their
				// bounds is redrawn.
				if (pendingStrokes.isEmpty()) {
					manager.redraw(null, true);
				} else {
					for (Stroke stroke : pendingStrokes) {
						allRect.union(stroke.getBounds());
					}
					for (Stroke stroke : pendingStrokes) {
						if (manager.strokes == null) {
							manager.strokes = new ArrayList<Stroke>();
						}
						manager.strokes.add(stroke);
					}
					pendingStrokes.clear();

					manager.redraw(allRect, true);
				}
			}

			drawing = false;
			break;
		}
		}

		return true;
	}


	protected void startStroke(float startX, float startY) {
		lastX = startX;
		lastY = startY;

		int currentStrokeIndex = strokeIndex;
		// Overwrites the slot; the stroke previously held there stays reachable through
		// pendingStrokes or manager.strokes.
		strokes[currentStrokeIndex] = new Stroke(penColor, penWidth);
		strokes[currentStrokeIndex].curX = startX;
		strokes[currentStrokeIndex].curY = startY;
		strokes[currentStrokeIndex].prevX = startX;
		strokes[currentStrokeIndex].prevY = startY;

		strokes[currentStrokeIndex].path = new Path();
		strokes[currentStrokeIndex].cachedPath = new Path();
		strokes[currentStrokeIndex].cachedPath.moveTo(startX, startY);

		synchronized (LOCK) {
			pendingStrokes.add(strokes[currentStrokeIndex]);
		}
		prevX[currentStrokeIndex] = startX;
		prevY[currentStrokeIndex] = startY;

		moved[currentStrokeIndex] = false;

	}

	public StrokeRecorder(PanelManager manager) {
		super();
		this.manager = manager;
		strokes = new Stroke[10];
		pendingStrokes = new ArrayList<Stroke>();
	}

}
