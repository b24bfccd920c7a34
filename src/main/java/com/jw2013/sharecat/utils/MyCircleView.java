/*
 * A view that paints a filled blue circle of radius 20, first centred at (100, 100). Every touch
 * event moves the centre to the touch point and requests a redraw. Because onTouchEvent returns
 * true, the view keeps receiving move events, so the circle follows the finger.
 */
package com.jw2013.sharecat.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyCircleView extends View {

    Paint mPaint;
    float radius = 20.0f;
    float centerX = 100;
    float centerY = 100;
    int color = Color.BLUE;

    public MyCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawCircle(centerX, centerY, radius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        centerX = event.getX();
        centerY = event.getY();
        postInvalidate();
        return true;
    }

}
