package com.zentatia.oneconnect.Helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A full-screen image that can be pinched to zoom (1x to 4x) and dragged while zoomed. Each new
 * drawable (Glide's thumbnail, then the image) is fitted centred in the view at 1x. The image never
 * leaves the view: a side smaller than the view stays centred, a larger one cannot be dragged past
 * its edges.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private Matrix matrix;
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;

    private float saveScale = 1f;
    private float fitWidth, fitHeight;
    private int viewWidth, viewHeight;

    private final PointF last = new PointF();
    private boolean dragging;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set the XML src before this class's fields exist.
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitImage();
    }

    /** Scales the drawable to fit the view, centred, and resets the zoom to 1x. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        fitWidth = scale * drawableWidth;
        fitHeight = scale * drawableHeight;
        saveScale = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(current);
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A finger was added or lifted: the next move starts from where the first one is.
                last.set(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress()) {
                    float dx = fitWidth * saveScale <= viewWidth ? 0 : current.x - last.x;
                    float dy = fitHeight * saveScale <= viewHeight ? 0 : current.y - last.y;
                    matrix.postTranslate(dx, dy);
                    fixTranslation();
                }
                last.set(current);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (event.getEventTime() - event.getDownTime() < 200) {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        setImageMatrix(matrix);
        return true;
    }

    /** Keeps the image inside the view after a zoom or a drag. */
    private void fixTranslation() {
        matrix.getValues(values);
        float fixX = fixFor(values[Matrix.MTRANS_X], viewWidth, fitWidth * saveScale);
        float fixY = fixFor(values[Matrix.MTRANS_Y], viewHeight, fitHeight * saveScale);
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    private static float fixFor(float translation, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2 - translation;
        }
        float minTranslation = viewSize - contentSize;
        if (translation < minTranslation) {
            return minTranslation - translation;
        }
        if (translation > 0) {
            return -translation;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float previous = saveScale;
            saveScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * detector.getScaleFactor()));
            float factor = saveScale / previous;
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            fixTranslation();
            setImageMatrix(matrix);
            return true;
        }
    }
}
