/*
 * Draws a progress ring with a centered value-plus-unit label and up to two optional hint lines,
 * all sized from the view's smaller side. Callers set progress with setProgress on the UI thread
 * or with setProgressNotInUiThread from other threads. Both store the value and schedule a redraw.
 * onDraw reads progress, maximum and hints afresh each time. The hint and maximum setters do not
 * trigger a redraw on their own.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    /**
     * Width of the progress ring.
     */
    private static final int mBarWidth = 8;
    /**
     * The progress that it's displayed by the circular ProgressBar.
     */
    private int mProgress = 0;
    private String mTxtHint1;
    private String mTxtHint2;

    /**
     * Progress equal to this value draws a full circle, since the sweep is mProgress / maxProgress
     * of 360 degrees.
     */
    private int maxProgress = 100; // the maximum progress value

    /**
     * Instantiates a new circular progress bar.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gets the maximum progress.
     */
    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Sets the maximum progress.
     */
    public void setMaxProgress(final int newMax) {
        // Takes effect on the next draw only.
        this.maxProgress = newMax;
    }

    /**
     * Unit appended to the progress text.
     */
    private String unit = "\u79D2";

    public String getmTxtHint1() {
        return mTxtHint1;
    }

    public void setmTxtHint1(String mTxtHint1) {
        this.mTxtHint1 = mTxtHint1;
    }

    public String getmTxtHint2() {
        return mTxtHint2;
    }

    public void setmTxtHint2(String mTxtHint2) {
        this.mTxtHint2 = mTxtHint2;
    }

    public void setProgress(final int newProgress) {

        this.mProgress = newProgress;

        // allow the view to clear its previous draw
        this.invalidate();
    }

    /**
     * Sets the progress that could be called in a background Thread.
     */
    public void setProgressNotInUiThread(final int newProgress) {

        this.mProgress = newProgress;

        // postInvalidate queues the redraw on the UI thread, whereas invalidate requires the
        // caller to already be on it.
        this.postInvalidate();
    }

    private int textColor = Color.WHITE;
    private int hint1Color = Color.rgb(0x99,0x99,0x99);
    private int hint2Color = Color.rgb(0x99,0x99,0x99);
    private int ringBackgroundColor = Color.rgb(0xe9,0xe9,0xe9);
    private int progressColor = Color.GREEN;


    /**
     * Allocated once and reused on every draw.
     */
    private final RectF ringBounds = new RectF();
    private final Paint paint = new Paint();

    /**
     * Draw the view.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // default super
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // A non-square view is drawn in a square of its smaller side anchored at the top-left. For
        // example, a 300x200 view draws in the left 200x200.
        if( width != height){
            // 不是为了 缩放 大小关系居中
            width = Math.min(width,height);
            height = width;

        }

        paint.setAntiAlias(true);
        paint.setColor(ringBackgroundColor);

        canvas.drawColor(Color.TRANSPARENT);

        // draw the background ring
        paint.setStrokeWidth(mBarWidth);
        paint.setStyle(Paint.Style.STROKE);

        ringBounds.left = mBarWidth / 2f;
        ringBounds.top = mBarWidth / 2f;
        // mBarWidth / 2 is integer division here, which gives 4 for a width of 8 and matches the
        // 4f inset on the other sides.
        ringBounds.right = width - (mBarWidth / 2);
        ringBounds.bottom = height - (mBarWidth / 2);

        // Starts at -90 degrees, the top, and sweeps clockwise. The full circle forms the track
        // under the progress arc.
        canvas.drawArc(ringBounds, -90, 360, false, paint);
        // draw the progress arc
        paint.setColor(progressColor);
        // For example, progress 25 of 100 sweeps 90 degrees, from twelve to three o'clock.
        canvas.drawArc(ringBounds, -90, ((float) mProgress / maxProgress) * 360, false, paint);
        // text
        paint.setStrokeWidth(2);
        String txt = mProgress+unit;
        // The label is a quarter of the side high. Its baseline sits half the text size below
        // center, which roughly centers it vertically.
        int textSize = height/4;
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        int textLength= (int) paint.measureText(txt, 0, txt.length());
        paint.setStyle(Paint.Style.FILL);
        // x centers the label by its measured width. For example, a side of 200 and a label 60
        // wide give x = 70.
        canvas.drawText(txt, (width/2) - (textLength/2), (height/2) + ( textSize / 2), paint);

        if(!TextUtils.isEmpty(mTxtHint1)) {
            paint.setStrokeWidth(2);
            txt = mTxtHint1;
            textSize = height / 8;
            paint.setTextSize(textSize);
            paint.setColor(hint1Color);
            textLength = (int) paint.measureText(txt, 0, txt.length());
            paint.setStyle(Paint.Style.FILL);
            // Hints use an eighth of the side. The first sits about a quarter down and the second
            // about three quarters down, above and below the label.
            canvas.drawText(txt, (width / 2) - (textLength / 2), (height / 4) + (textSize / 2), paint);
        }

        if(!TextUtils.isEmpty(mTxtHint2)) {
            paint.setStrokeWidth(2);
            txt = mTxtHint2;
            textSize = height / 8;
            paint.setTextSize(textSize);
            paint.setColor(hint2Color);
            textLength = (int) paint.measureText(txt, 0, txt.length());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(txt, (width / 2) - (textLength / 2), (height * 3 / 4) + (textSize / 2), paint);

        }
    }


}
