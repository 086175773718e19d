/*
 * SurfaceView that hosts a PanelManager: surface callbacks drive its life cycle, and every touch
 * is passed to it. surfaceChanged calls setup with the new size, which starts the redraw thread if
 * needed, and surfaceDestroyed stops that thread. A transparent pixel format lets views below show
 * through empty areas. An optional TouchCallback is told of each touch before the manager draws
 * it.
 */
package com.torsavel.mobile.component.mark;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.torsavel.mobile.utils.TFFLogUtil;

public class PanelView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

	String TAG = "PanelView";

	private SurfaceHolder holder = null;
	public PanelManager panelManager = null;
	/**
	 * Static and read only in init, so setAnnotation must be called before the view is built, and
	 * it affects every instance.
	 */
	private static boolean annotationMode;
	private TouchCallback touchCallback = null;
	
	public PanelView(Context context) {
		super(context);
		new Handler();
		init(context);
	}

	public PanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new Handler();
		init(context);
	}

	public PanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new Handler();
		init(context);
	}

	private void init(Context ctx) {
		holder = getHolder();
		holder.addCallback(this);
		
		// Outside annotation mode the surface is placed above the window and marked as a media
		// overlay.
		if(!annotationMode){
			setZOrderOnTop(true);
			setZOrderMediaOverlay(true);
		}
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		panelManager = new PanelManager(ctx);
		setOnTouchListener(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		panelManager.setup(holder, width, height);
		TFFLogUtil.e(TAG , "surfaceChanged --- width = "+width +" , height = "+height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		TFFLogUtil.e(TAG , "surfaceCreated --- ");
		getHolder().getSurface();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		TFFLogUtil.e(TAG , "surfaceDestroyed --- ");
		panelManager.release();
		
	}
	
	
	public static void setAnnotation(boolean annotation){
		annotationMode = annotation;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (null != touchCallback) {
			// Down and up map to their own callbacks; every other action, including pointer and
			// cancel events, goes to onTouchMove.
			if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
				touchCallback.onTouchDown();
			}else if(event.getActionMasked() == MotionEvent.ACTION_UP){
				touchCallback.onTouchUp();
			}else{
				touchCallback.onTouchMove(event);
			}
		}
		panelManager.dispatchTouch(event);
		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	public interface TouchCallback {
		public void onTouchDown();
		public void onTouchMove(MotionEvent event);
		public void onTouchUp();
	}
	
	/**
	 * Passing null turns the callbacks off; drawing continues either way.
	 */
	public void setPanelTouchStatusListener(TouchCallback touchCallback) {
		this.touchCallback = touchCallback;
	}
}
