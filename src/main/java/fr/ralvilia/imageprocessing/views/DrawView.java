/*
 * Records finger strokes as smoothed paths, each with the color picked when it began, and redraws
 * all of them after every touch event. applyDraw takes a snapshot of the view's drawing cache and
 * maps it back through the inverse of the image matrix onto the bitmap's pixels. setImageBitmap
 * switches on the drawing cache that applyDraw reads and then switches off, so it runs before each
 * applyDraw.
 */
package fr.ralvilia.imageprocessing.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawView extends View
{
    private Canvas canvas;
    /**
     * Every stroke since the last clear; path is the stroke in progress and is also the last
     * element.
     */
    private ArrayList<Trace> paths = new ArrayList<>();

    private Path path = new Path();
    /**
     * Its color is the one used for the next stroke and is recorded in each Trace at touch-down.
     */
    public Paint paint = new Paint();


    /**
     * Last touch point, used as the control point of the next curve segment.
     */
    private float x, y;


    public DrawView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setImageBitmap(Bitmap bmp)
    {
        // A blank bitmap the size of bmp, replaced by a mutable copy of bmp if it cannot be drawn
        // on.
        Bitmap overlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

        if(!overlay.isMutable())
            overlay = bmp.copy(bmp.getConfig(), true);

        this.canvas = new Canvas(overlay);
        // Lets applyDraw snapshot the rendered strokes.
        this.setDrawingCacheEnabled(true);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.save();
        // The color picked for the next stroke is put back once every trace is drawn.
        int pickedColor = paint.getColor();

        for(Trace p : paths)
        {
            // Each trace gets its own recorded color.
            paint.setColor(p.color);
            canvas.drawPath(p.path, paint);
        }

        paint.setColor(pickedColor);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        float x = e.getX();
        float y = e.getY();

        // getAction is not masked, so extra-finger events carry other values and match no case,
        // though they still trigger a redraw.
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downAction(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                moveAction(x, y);
                break;
            case MotionEvent.ACTION_UP:
                upAction();
                break;
        }

        // Returning true keeps the move and up events coming after a down event.
        invalidate();
        return true;
    }

    private void downAction(float x, float y)
    {
        // A fresh Path per stroke keeps earlier traces unchanged, and the color captured here is
        // unaffected by later color picks.
        this.path = new Path();
        paths.add(new Trace(this.path, paint.getColor()));
        this.path.moveTo(x, y);
        this.x = x;
        this.y = y;
    }

    private void moveAction(float x, float y)
    {
        // dx and dy are never negative, so with a tolerance of zero every move passes.
        final int DISTANCE_TOLERATED = 0;
        float dx = Math.abs(this.x - x);
        float dy = Math.abs(this.y - y);


        if (dx >= DISTANCE_TOLERATED || dy >= DISTANCE_TOLERATED)
        {
            // Curving through the previous point to the midpoint smooths the stroke: from (10,10)
            // to (20,30), the segment ends at (15,20).
            this.path.quadTo(this.x, this.y, (x + this.x) / 2, (y + this.y) / 2);
            this.x = x;
            this.y = y;


        }
    }


    private void upAction()
    {
        // The curve stops at a midpoint, so this closes the gap to the last touch point.
        this.path.lineTo(this.x, this.y);
    }

    public void clearDraw()
    {
        this.paths.clear();
        this.path.reset();
        this.invalidate();
    }

    /**
     * Returns the bitmap drawn on: bmp itself, or a mutable copy of it when bmp is immutable.
     * imageMatrix maps bmp onto this view, as the image view under it shows bmp.
     */
    public Bitmap applyDraw(Bitmap bmp, Matrix imageMatrix)
    {
        // Snapshot of the strokes as rendered; the inverse of imageMatrix brings it back onto the
        // image pixels that were under each stroke.
        Bitmap overlay = Bitmap.createBitmap(this.getDrawingCache());
        Matrix viewToImage = new Matrix();
        imageMatrix.invert(viewToImage);

        // A Canvas can only wrap a mutable bitmap.
        if(!bmp.isMutable())
            bmp = bmp.copy(bmp.getConfig(), true);

        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bmp, 0f, 0f, null);
        // If the image is shown at twice its size, a stroke at view point (100,100) lands near
        // pixel (50,50), before any translation.
        canvas.drawBitmap(overlay, viewToImage, paint);

        this.setDrawingCacheEnabled(false);
        return bmp;
    }


    // Internal class
    private class Trace
    {
        private Path path;
        public int color;

        Trace(Path p, int c)
        {
            this.path = p;
            this.color = c;
        }
    }


}
