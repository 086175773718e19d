/*
 * Maps a finger lift on the shown picture back to picture pixels through the inverse of the view's
 * image matrix, then scales it by remote size over picture size. Both sizes must be set before
 * touches are handled.
 */
package com.torsavel.mobile.component.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.torsavel.mobile.common.GlobalData;
import com.torsavel.mobile.common.RemoteValues;
import com.torsavel.mobile.ui.ClientApplication;

/**
 * Shows the receiver's screen as a picture. With touch control on, a tap is mapped from the
 * picture to the receiver's screen and sent as a click (command 7, as ServerScreenController does).
 */
public class TouchRemoteImageView extends ImageView {
    private int imageWidth, imageHeight, remoteWidth, remoteHeight;
    private boolean touchControl;

    public TouchRemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setRemoteScreenSize(int width, int height) {
        remoteWidth = width;
        remoteHeight = height;
    }

    public void enableTouchControl() {
        touchControl = true;
    }

    public void disableTouchControl() {
        touchControl = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until setImageSize gives a positive size, the scaling below would divide by zero, so
        // touches go to normal ImageView handling.
        if (!touchControl || imageWidth <= 0 || imageHeight <= 0) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Matrix inverse = new Matrix();
            // The inverse undoes the view's fit and scale, giving coordinates in the picture's own
            // pixels.
            getImageMatrix().invert(inverse);
            // Padding is removed first because the image matrix works in the content area.
            float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            inverse.mapPoints(point);
            // Example: picture 960 wide, remote 1920 wide, mapped x 100.5 gives 100.5 * 1920 / 960
            // = 201, truncated by the cast.
            ClientApplication.getInstance().udpService.sendServerScreenRemoteCmd2(GlobalData.CURRENT_SELECTED_IP, RemoteValues.REMOTE_VALUE_POINT_CLICK,
                    (int) (point[0] * remoteWidth / imageWidth), (int) (point[1] * remoteHeight / imageHeight));
        }
        // Consuming every event, ACTION_DOWN included, keeps the gesture coming to this view until
        // ACTION_UP.
        return true;
    }
}
