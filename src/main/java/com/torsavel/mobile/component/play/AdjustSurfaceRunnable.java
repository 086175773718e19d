/*
 * Fits the video into the controller's sub view while keeping the video's aspect ratio, then
 * centers the surface, texture and paint views at that size. It reads the static video size and
 * the sub view's current size, so it must run after layout has sized the sub view. The result is
 * written back into the controller's display and screen fields.
 */
package com.torsavel.mobile.component.play;

import android.widget.RelativeLayout;

import com.torsavel.mobile.utils.TFFLogUtil;

class AdjustSurfaceRunnable implements Runnable{

	/**
	 * Supplies the views and the last applied size; the runnable keeps no state of its own between
	 * runs.
	 */
	final ServerScreenController controller;
	@Override
	public void run() {
		int videoWidth = ServerScreenController.videoWidth;
		int videoHeight = ServerScreenController.videoHeight;

		int mSurfaceViewWidth = controller.subView.getWidth();
		int mSurfaceViewHeight = controller.subView.getHeight();

		int[] wh = new int[2];
		float sender_wh_ratio = videoWidth*1.0f/videoHeight;
		float receiver_wh_ratio = mSurfaceViewWidth*1.0f/mSurfaceViewHeight;
		TFFLogUtil.e(controller.logTag, "calculationImageViewWHSize+videoWidth="+ videoWidth
				+", videoHeight="+videoHeight
				+",mSurfaceViewWidth="+mSurfaceViewWidth
				+",mSurfaceViewHeight="+mSurfaceViewHeight
				+", sender_wh_ratio="+sender_wh_ratio+", receiver_wh_ratio="+receiver_wh_ratio);
		// A video wider than the view fills the width and shrinks the height: 1920x1080 (ratio
		// 1.78) in a 1000x1000 view gives 1000x562. A taller video fills the height instead.
		if(sender_wh_ratio > receiver_wh_ratio){
			wh[0] = mSurfaceViewWidth;
			wh[1] = (int) (mSurfaceViewWidth*1.0f/sender_wh_ratio);
		}else if(sender_wh_ratio < receiver_wh_ratio){
			wh[0] = (int) (mSurfaceViewHeight*sender_wh_ratio);
			wh[1] = mSurfaceViewHeight;
		}else{
			// Equal ratios use the view size unchanged.
			wh[0] = mSurfaceViewWidth;
			wh[1] = mSurfaceViewHeight;
		}

		// displayWidth and displayHeight hold the last applied width and height. The layout params are
		// replaced only when the size changes.
		if(controller.displayWidth != wh[0] || controller.displayHeight != wh[1]){
			controller.displayWidth = wh[0];
			controller.displayHeight = wh[1];
			controller.screenWidth = controller.displayWidth;
			controller.screenHeight = controller.displayHeight;

			RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(controller.displayWidth,controller.displayHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			TFFLogUtil.e(controller.logTag, "adjustSurface : displayW="+controller.displayWidth+", displayH="+controller.displayHeight);
			System.out.println(controller.logTag+ "adjustSurface : displayW="+controller.displayWidth+", displayH="+controller.displayHeight);
			controller.surfaceView.setLayoutParams(params);
			controller.textureView.setLayoutParams(params);
			controller.paintView.setLayoutParams(params);
		}
	}

	AdjustSurfaceRunnable(ServerScreenController serverScreenController) {
		this.controller=serverScreenController;
	}
}
