/*
 * Draws three narrow filled bars along the bottom of the view with random heights, so it looks
 * like a level meter. A Runnable keeps the animation going by rescheduling itself every 150 ms and
 * calling invalidate each time, which makes onDraw pick fresh heights. The loop is posted by the
 * two-argument constructor and whenever the window becomes visible, and it is removed when the
 * window becomes gone. setColor sets the bar colour.
 */
package com.allafen.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.allafen.services.AppController;

import java.util.Random;

public class MusicVisualizer extends View {

    Random random = new Random();
    Paint paint;

    public MusicVisualizer(Context context) {
        super(context);
        paint = new Paint();
        new MusicVisualizer(context, null);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();

        removeCallbacks(animateView);
        post(animateView);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);

        // Three bars with random heights; a too small view height makes nextInt throw
        try {
            // Each bar top is the view height minus a random value from 20 up to int(height/1.5).
            // For a height of 90 px, nextInt(41) gives 0 to 40, so each bar is 20 to 60 px tall.
            // Any height under 30 px gives a bound of zero or less.
            canvas.drawRect(getDimensionInPixel(0),
                    getHeight() - (random.nextInt((int)(getHeight() / 1.5f)-19)+20),
                    getDimensionInPixel(7),
                    getHeight(), paint);

            canvas.drawRect(getDimensionInPixel(10),
                    getHeight() - (random.nextInt((int)(getHeight() / 1.5f)-19)+20),
                    getDimensionInPixel(17),
                    getHeight(), paint);

            canvas.drawRect(getDimensionInPixel(20),
                    getHeight() - (random.nextInt((int)(getHeight() / 1.5f)-19)+20),
                    getDimensionInPixel(27),
                    getHeight(), paint);
        }catch (IllegalArgumentException e){
            Log.d(AppController.TAG, "onDraw: "+e);
        }
    }

    /**
     * Changes the paint shared by all three bars and redraws at once, without waiting for the next
     * tick.
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private int getDimensionInPixel(int size){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // Removing the loop before posting it keeps a single loop pending after repeated
            // visibility changes, while INVISIBLE leaves the loop running.
            removeCallbacks(animateView);
            post(animateView);
        } else if (visibility == GONE) {
            removeCallbacks(animateView);
        }
    }

    private Runnable animateView = new Runnable() {
        @Override
        public void run() {
            postDelayed(this, 150);
            invalidate();
        }
    };
}
