/*
 * An image view that draws pen strokes over its picture, both from local touches and from remote
 * action strings. Every stroke in mPenList is redrawn in order by onDraw. Index 0 always holds an
 * empty pen created in init, which is why hasDrawing needs more than one entry. Strokes begun
 * through touchEvent are also tracked in mDrawingPenList, and each new BEGIN schedules the earlier
 * ones to vanish 1200 ms later. Strokes from touchEventDown/touchEventMove are not tracked and
 * stay until removed.
 */
package com.jw2013.sharecat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

public class DrawableImageView extends AppCompatImageView {

    private static final String TAG = "DrawableImageView";

    private float width;

    /**
     * Defaults to 0 until setBrushColor is called; each Pen copies the colour when it is created,
     * so a change affects only later strokes.
     */
    private int color;

    private List<Pen> mPenList;//保存触摸点的集合

    /**
     * A subset of mPenList: the remote strokes still waiting to be scheduled for removal.
     */
    private List<Pen> mDrawingPenList;//保存触摸点的集合

    private boolean mIsDrawingEnabled;

    private Activity mHostActivity;

    public DrawableImageView(Context context) {
        super(context);
        width = 15f;
        mPenList = new ArrayList<>();
        mDrawingPenList = new ArrayList<>();
        mIsDrawingEnabled = false;
        init(context);
    }

    public DrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = 15f;
        mPenList = new ArrayList<>();
        mDrawingPenList = new ArrayList<>();
        mIsDrawingEnabled = false;
        init(context);
    }

    public DrawableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
        width = 15f;
        mPenList = new ArrayList<>();
        mDrawingPenList = new ArrayList<>();
        mIsDrawingEnabled = false;
        init(context);
    }

    private void init(Context context) {
        // Adds the empty base pen at index 0, which reset() and hasDrawing() count on.
        mPenList.add(new Pen(color,width));
        setDrawingCacheEnabled(true);
        if (context instanceof Activity) {
            mHostActivity = (Activity) context;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Pen pen : mPenList ) {
            canvas.drawPath(pen.path,pen.paint);
        }
    }

    public void removePenIfNecessary() {
        // The loop runs once per tracked pen and always takes index 0, because removePen drops
        // that entry right away; e.g. two pens give two passes, each removing the current head.
        for (int count = mDrawingPenList.size(); count > 0; count--) {
            Pen pen = mDrawingPenList.get(0);
            removePen(pen);
        }
    }

    private void removePen(final Pen pen) {
        mDrawingPenList.remove(pen);

        // Only the on-screen copy is removed late, so a stroke stays visible for 1200 ms after the
        // next stroke begins.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mPenList.remove(pen);
                invalidate();
            }
        }, 1200);
    }

    public void touchEvent(float x ,float y, String action) {
        // BEGIN first schedules the previous remote strokes for removal, then starts a new tracked
        // pen at (x, y); MOVE extends the newest pen, and any other action only redraws.
        if (action.equals(WebSocketUtils.BEGIN)) {
            removePenIfNecessary();
            Pen tempPen = new Pen(color, width);
            mPenList.add(tempPen);
            mPenList.get(mPenList.size() - 1).path.moveTo(x, y);
            mDrawingPenList.add(tempPen);
        } else if (action.equals(WebSocketUtils.MOVE)) {
            if(mPenList.size() > 0) {
                // With the control point equal to the end point, each move adds what is
                // effectively a straight segment to (x, y).
                mPenList.get(mPenList.size() - 1).path.quadTo(x, y, x, y);
            }
        }
        invalidate();
    }

    @Override
    public Animation getAnimation() {
        return super.getAnimation();
    }

    public void touchEventDown(float x , float y) {
        mPenList.add(new Pen(color, width));
        mPenList.get(mPenList.size() - 1).path.moveTo(x, y);
        invalidate();
    }

    public void touchEventMove( float x ,float y) {
        if(mPenList.size() > 0) {
            mPenList.get(mPenList.size() - 1).path.quadTo(x, y, x, y);
            invalidate();
        }
    }

    public void removeLastPath() {
        if (hasDrawing()) {
            mPenList.remove(mPenList.size() - 1);
            invalidate();
        }
    }

    /**
     * Ignores null or empty lists; otherwise it keeps the given list itself, so later changes by
     * the caller show up in this view.
     */
    public void restoreState(List<Pen> penList) {
        if (penList != null && !penList.isEmpty()) {
            mPenList = penList;
            invalidate();
        }
    }

    public void reset(){
        // Removes the entry at index 1, the oldest stroke after the base pen, leaving index 0 in
        // place.
        if(mPenList.size() > 1) {
            mPenList.remove(mPenList.get(1));
            invalidate();
        }
    }

    public void setBrushColor(int color) {
        this.color = color;
    }

    public int getBrushColor() {
        return color;
    }

    public boolean hasDrawing() {
        return mPenList.size() > 1;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public List<Pen> getPenList() {
        // Returns a new list that holds the same Pen objects, so adding to or removing from it
        // leaves the view unchanged.
        return new ArrayList<>(mPenList);
    }

    /**
     * 隐藏状态栏.
     */
    private void hideStatusBar() {
        if (mHostActivity != null) {
            final int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
            mHostActivity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public void setDrawingIsEnabled(boolean isEnabled) {
        mIsDrawingEnabled = isEnabled;
    }

    public class Pen {
        Paint paint;
        Path path;

        Pen(int color ,float width) {
            path = new Path();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(width);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
    }
}
