package fr.ralvilia.imageprocessing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/**
 * Custom ImageView allowing to zoom on an image with two fingers or double tap
 * Also allows to move the zoomed image by dragging
 */


public class ZoomView extends AppCompatImageView {
    // Zooming constants
    private static final float SCALE_MAX = 5.0f; // max zoom
    private static final float SCALE_MIN = 1.0f; // min zoom

    // Last touch point, used for dragging
    private PointF lastPoint = new PointF();

    // Enum with all the different state the user can perform with his fingers
    private enum State_event { NO_EVENT, MOVING, ZOOMING, ANIMATE_ZOOM };

    private Matrix current_matrix, previous_matrix; // Used for translation and scaling
    private State_event state;
    private int cWidth, cHeight;    // Current Width & Height of the View element
    private float scale;            // Will be equal to 1 if no zooming (i.e. image's original size)

    // Size of the image once fitted in the view, before any zoom is applied
    private float matchViewWidth, matchViewHeight;
    private float prevMatchViewWidth, prevMatchViewHeight;

    // Width and height of the view before applying some zoom
    private int prevViewWidth, prevViewHeight;

    // Gesture detectors
    private ScaleGestureDetector SDG;
    private GestureDetector GD;

    private float[] m; // Matrix elements
    private ImageView.ScaleType mScaleType; // Keep track of the scale type for this view (FIT_CENTER in our case)

    public ZoomView(Context context) {
        super(context);

        initZoomView(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initZoomView(context);
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initZoomView(context);
    }

    private void initZoomView(Context context) {
        /* If setClickable is not set, 'onDoubleTap' & 'onDoubleTapEvent' listeners from GestureDetector will
         * never be called because GestureDetector returns false to 'onTouch' events */
        super.setClickable(true);

        // User Gesture Listeners
        SDG = new ScaleGestureDetector(context, new ScaleListener());
        GD = new GestureDetector(context, new GestureListener());

        current_matrix = new Matrix();
        previous_matrix = new Matrix();
        m = new float[9];
        scale = SCALE_MIN;

        // mScaleType is only assigned here, so adaptImageToView always takes the FIT_CENTER
        // branch.
        if(mScaleType == null) {
            mScaleType = ImageView.ScaleType.FIT_CENTER;
        }

        // Apply transformations if needed
        setImageMatrix(current_matrix);
        setScaleType(ImageView.ScaleType.MATRIX);

        state = State_event.NO_EVENT;

        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SDG.onTouchEvent(event);
                // Detectors run before the switch. For a double tap, onDoubleTap sees NO_EVENT
                // left by the first tap's ACTION_UP and sets ANIMATE_ZOOM, so the switch below is
                // skipped.
                GD.onTouchEvent(event);

                PointF currentPoint = new PointF(event.getX(), event.getY());

                // While ZOOMING or ANIMATE_ZOOM, single-finger dragging is ignored.
                if (state == State_event.NO_EVENT || state == State_event.MOVING) {
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN: // Start moving
                            lastPoint.set(currentPoint);

                            state = State_event.MOVING;

                            break;

                        case MotionEvent.ACTION_MOVE: // Moving, but we make sure it's inside the bounds
                            if (state == State_event.MOVING) {
                                float deltaX = currentPoint.x - lastPoint.x;
                                float deltaY = currentPoint.y - lastPoint.y;

                                float fixTransX = getFixDragTrans(deltaX, cWidth, getImageWidth());
                                float fixTransY = getFixDragTrans(deltaY, cHeight, getImageHeight());

                                current_matrix.postTranslate(fixTransX, fixTransY);

                                // Clamps after the drag so no empty space opens beside an image
                                // larger than the view.
                                setTranslateValueOnMatrix();

                                lastPoint.set(currentPoint);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            state = State_event.NO_EVENT;
                            break;
                    }
                }

                setImageMatrix(current_matrix);
                // Returning true keeps the rest of the gesture coming to this listener.
                return true; // Indicate that the event has been handled
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        super.setImageBitmap(bmp);

        // A new bitmap always starts unzoomed and fitted to the view.
        resetZoom();
    }

    public void resetZoom() {
        scale = SCALE_MIN;

        adaptImageToView();
    }

    public boolean isZooming(){
        return scale != SCALE_MIN;
    }

    private void setTranslateValueOnMatrix() {
        current_matrix.getValues(m);

        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];
        float fixTransX = getTranslateValueForMatrix(transX, cWidth, getImageWidth());
        float fixTransY = getTranslateValueForMatrix(transY, cHeight, getImageHeight());

        if (fixTransX != 0 || fixTransY != 0)
            current_matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * @param translateValue
     * @param zViewSize
     * @param contentSize
     * @return This method is used to allow the user to move around the image without
     * ever having a black unused space
     */
    private float getTranslateValueForMatrix(float translateValue, float zViewSize, float contentSize) {
        float minTranslate, maxTranslate;

        if (contentSize <= zViewSize) {
            minTranslate = 0;
            maxTranslate = zViewSize - contentSize;
        } else {
            minTranslate = zViewSize - contentSize;
            maxTranslate = 0;
        }

        // Returns the shift that brings the translation back into [minTranslate, maxTranslate], or
        // 0 if already inside. E.g. view 1000, content 2000: range is [-1000, 0], so a translation
        // of -1200 gives +200.
        if (translateValue < minTranslate){
            return -translateValue + minTranslate;
        } else if (translateValue > maxTranslate) {
            return -translateValue + maxTranslate;
        }
        return 0;
    }

    private float getFixDragTrans(float delta, float zViewSize, float contentSize) {
        // Drags are ignored along an axis where the image already fits in the view, so a fitted
        // image cannot be moved off centre.
        return contentSize <= zViewSize ? 0 : delta;
    }

    // Return image width after the scaling (scale variable)
    private float getImageWidth() {
        return matchViewWidth * scale;
    }

    // Return image height after the scaling (scale variable)
    private float getImageHeight() {
        return matchViewHeight * scale;
    }

    private int setViewSize(int mode, int size, int imageSize) {
        int zViewSize;

        switch (mode) {
            case MeasureSpec.EXACTLY:
                zViewSize = size;
                break;

            case MeasureSpec.AT_MOST:
                zViewSize = Math.min(imageSize, size);
                break;

            case MeasureSpec.UNSPECIFIED:
                zViewSize = imageSize;
                break;

            // Unknown measure modes give a size of 0.
            default:
                zViewSize = 0;
        }
        return zViewSize;
    }

    /**
     * Determine view's size
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable image = getDrawable();

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With no image yet, its size counts as 0.
        this.cWidth = setViewSize(widthMode, widthSize, image == null ? 0 : image.getIntrinsicWidth());
        this.cHeight = setViewSize(heightMode, heightSize, image == null ? 0 : image.getIntrinsicHeight());

        setMeasuredDimension(cWidth, cHeight);
        // Refits the image every time the view is measured, since cWidth and cHeight may have
        // changed.
        adaptImageToView();
    }

    private void adaptImageToView() {
        Drawable image = getDrawable();
        // The matrices are created in initZoomView, and calls arriving before that return here, as
        // do calls with no image to fit.
        if(current_matrix == null || previous_matrix == null || image == null)
            return;

        int drawableWidth = image.getIntrinsicWidth();
        int drawableHeight = image.getIntrinsicHeight();

        float scaleX = (float) cWidth / drawableWidth;
        float scaleY = (float) cHeight / drawableHeight;
        // Center the image
        float redundantYSpace;
        float redundantXSpace;

        switch (mScaleType) {
            case CENTER:
                scaleX = scaleY = 1;
                break;

            case CENTER_CROP:
                scaleX = scaleY = Math.max(scaleX, scaleY);
                break;

            // min with 1 prevents enlarging, and then falls through to FIT_CENTER, which leaves
            // that value unchanged.
            case CENTER_INSIDE:
                scaleX = scaleY = Math.min(1, Math.min(scaleX, scaleY));
                // falls through

            case FIT_CENTER:
                scaleX = scaleY = Math.min(scaleX, scaleY);
                break;

            default:
                break;
        }

        // With FIT_CENTER, a 2000x1000 drawable in a 1080x1920 view gets scale 0.54, giving
        // 1080x540 and 1380 spare vertical pixels, so the Y offset is 690.
        redundantXSpace = cWidth - (scaleX * drawableWidth);
        redundantYSpace = cHeight - (scaleY * drawableHeight);
        matchViewWidth = cWidth - redundantXSpace;
        matchViewHeight = cHeight - redundantYSpace;

        // When zoomed, the current scale is kept across a size change and only the translations
        // are recomputed.
        if (isZooming()) {
            // The matrix shown until this new fit.
            previous_matrix.set(current_matrix);
            previous_matrix.getValues(m);

            //Scale the image
            //Get proportionality between our new sizes of the image and our current sizes
            m[Matrix.MSCALE_X] = (matchViewWidth / drawableWidth) * scale;
            m[Matrix.MSCALE_Y] = (matchViewHeight / drawableHeight) * scale;

            //Get actual width of the image with the new proportionality
            float prevActualWidth = (prevMatchViewWidth * scale);
            updateMatrixAfterZoom(Matrix.MTRANS_X, m[Matrix.MTRANS_X], prevActualWidth, getImageWidth(), prevViewWidth, cWidth, drawableWidth);

            float prevActualHeight = (prevMatchViewHeight * scale);
            updateMatrixAfterZoom(Matrix.MTRANS_Y, m[Matrix.MTRANS_Y], prevActualHeight, getImageHeight(), prevViewHeight, cHeight, drawableHeight);

            current_matrix.setValues(m);
        } else {
            // Set the image to the screen (scaled to fit)
            /* Here, we create a matrix, the matrix lets us scale and translate our
               image as we like for the start up size */
            current_matrix.setScale(scaleX, scaleY);
            /* The image is centered in the View so I divide by 2 */
            current_matrix.postTranslate(redundantXSpace / 2, redundantYSpace / 2);
            scale = SCALE_MIN;
        }
        setImageMatrix(current_matrix);
        // The sizes of this fit, which the next one starts from.
        prevMatchViewWidth = matchViewWidth;
        prevMatchViewHeight = matchViewHeight;
        prevViewWidth = cWidth;
        prevViewHeight = cHeight;
    }

    // Work on the 'm' array. We calculate the actual size of the new image on the screen
    // and then calculated the new values according to the screen size
    private void updateMatrixAfterZoom(int trans, float transValue, float prevImageSize, float imageSize, int prevViewSize, int viewSize, int drawableSize) {
        // When the zoomed image is narrower than the view it is centred. Otherwise the view-centre
        // point keeps the same relative position in the image, e.g. offset 500 into a 2000-wide
        // image gives ratio 0.25, so in a 4000-wide image it sits at 1000.
        if (imageSize < viewSize) {
            m[trans] = (viewSize - (drawableSize * m[Matrix.MSCALE_X])) * 0.5f;
        } else if (transValue > 0) {
            m[trans] = -((imageSize - viewSize) * 0.5f);
        } else {
            float offset = Math.abs(transValue) + (0.5f * prevViewSize);
            float ratio = offset / prevImageSize;
            m[trans] = -((ratio * imageSize) - ((viewSize * 0.5f)));
        }
    }

    private void scaleImage(double deltaScale, float focusX, float focusY) {
        float lowerScale, upperScale;

        lowerScale = SCALE_MIN;
        upperScale = SCALE_MAX;

        float origScale = scale;

        scale *= deltaScale;

        // On clamping, deltaScale is recomputed so the matrix reaches exactly the limit. E.g.
        // scale 4 times 2 is clamped to 5, so the matrix scales by 1.25. Writing SCALE_MIN exactly
        // also keeps the equality test in isZooming reliable.
        if (scale > upperScale) {
            scale = upperScale;
            deltaScale = upperScale / origScale;
        } else if (scale < lowerScale) {
            scale = lowerScale;
            deltaScale = lowerScale / origScale;
        }

        current_matrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
        setTranslateValueOnMatrix();

        current_matrix.getValues(m);

        // If width OR height < defined width OR height, display it in the center of the screen
        if(getImageWidth() < cWidth) {
            m[Matrix.MTRANS_X] = (cWidth - getImageWidth()) / 2;
        }

        if(getImageHeight() < cHeight) {
            m[Matrix.MTRANS_Y] = (cHeight - getImageHeight()) / 2;
        }

        current_matrix.setValues(m);
    }

    /**
     * @param currentPt
     * @return This method returns the current location of the given point in the image 'coordinate space'
     */
    private PointF focusZoomOn(PointF currentPt) {
        current_matrix.getValues(m);
        float origW = getDrawable().getIntrinsicWidth();
        float origH = getDrawable().getIntrinsicHeight();

        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        // Calculate the location of the focused point
        float finalX = ((currentPt.x - transX) * origW) / getImageWidth();
        float finalY = ((currentPt.y - transY) * origH) / getImageHeight();
        return new PointF(finalX, finalY);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            state = State_event.ZOOMING;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // State returns to NO_EVENT, so a finger left down after a pinch does not drag until a
            // new ACTION_DOWN.
            state = State_event.NO_EVENT;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean consumed = false;
            PointF currentPt = new PointF(e.getX(), e.getY());

            // Double taps during a pinch or a running animation are not consumed.
            if (state == State_event.NO_EVENT) {
                // Double tap toggles between no zoom and maximum zoom. Any other scale also
                // animates to SCALE_MIN.
                float targetZoom = (scale == SCALE_MIN) ? SCALE_MAX : SCALE_MIN;
                DoubleTapZoom doubleTap = new DoubleTapZoom(targetZoom, currentPt);
                postOnAnimation(doubleTap);
                consumed = true;
            }
            return consumed;
        }
    }

    // Class handling scaling/zooming
    private class DoubleTapZoom implements Runnable {
        private static final float ZOOM_TIME = 400.0F;

        private long startTime;
        private float startZoom, targetZoom;
        private float x, y;
        private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        DoubleTapZoom(float z, PointF point) {
            // Setting ANIMATE_ZOOM stops dragging and further double taps until the last frame
            // resets the state.
            state = State_event.ANIMATE_ZOOM;

            startTime = System.currentTimeMillis();
            this.startZoom = scale;
            this.targetZoom = z;

            // x and y hold the tapped point in drawable coordinates.
            PointF unPosition = focusZoomOn(point);

            this.x = unPosition.x;
            this.y = unPosition.y;
        }

        @Override
        public void run() {
            float t = getInterpolation();

            double deltaScale = calculateScale(t);

            // The pivot is where the current matrix shows the tapped drawable point.
            float[] focus = {x, y};
            current_matrix.mapPoints(focus);
            scaleImage(deltaScale, focus[0], focus[1]);
            setImageMatrix(current_matrix);

            // Frames keep being posted until the interpolated time reaches 1, so the final frame
            // lands on targetZoom.
            if (t < 1f) {
                postOnAnimation(this);
            } else {
                state = State_event.NO_EVENT;
            }
        }

        private float getInterpolation() {
            long currTime = System.currentTimeMillis();
            float elapsed = (currTime - startTime) / ZOOM_TIME;

            // Clamped so a late frame never overshoots the 400 ms animation.
            elapsed = Math.min(1f, elapsed);

            return interpolator.getInterpolation(elapsed);
        }

        /**
         * Interpolate between where we've started and where we're going
         */
        private double calculateScale(float t) {
            double zoom = startZoom + t * (targetZoom - startZoom);

            // scaleImage multiplies the current scale, so this returns the ratio from the current
            // scale to the interpolated one. E.g. start 1, target 5, t 0.5 gives zoom 3; if scale
            // is already 2, the result is 1.5.
            return zoom / scale;
        }
    }
}
