/*
 * Shows a picture through an image matrix. fitImage sets that matrix to the centred fit and resets
 * scale whenever the picture or view size changes. A pinch scales the matrix about the fingers.
 * While zoomed, onTouchEvent drags it. After each change fixTranslation pulls it back so no gap
 * shows at an edge. scale mirrors the zoom the matrix holds relative to the fit, and the drag and
 * parent-intercept decisions read it.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture and lets it be zoomed (pinch, 1x to 4x) and dragged while
 * zoomed. At 1x it leaves horizontal drags to its parent, so a pager can still turn pages.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted size, kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // The raw factor is clamped so the total stays in range. At scale 3.5 a
                        // factor of 1.5 becomes target 4, and the applied factor is 4 / 3.5, about
                        // 1.14.
                        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                        factor = target / scale;
                        scale = target;
                        // Scaling about the focus point keeps the spot between the fingers in
                        // place.
                        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        fixTranslation();
                        setImageMatrix(matrix);
                        return true;
                    }
                });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Centres the picture at the largest size that fits the view (zoom 1x). */
    private void fitImage() {
        Drawable d = getDrawable();
        // matrix can be null here because the ImageView constructor may call setImageDrawable
        // before this class's fields are initialised. A zero size or a drawable without intrinsic
        // size also cannot be fitted.
        if (d == null || matrix == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio makes the whole picture fit. A 2000x1000 picture in a 1080x1920 view
        // gets 0.54, is drawn 1080x540 and is moved down by (1920 - 540) / 2 = 690.
        float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2,
                (getHeight() - d.getIntrinsicHeight() * fit) / 2);
        // Any zoom is lost when the picture or size changes.
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a second finger starts a pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                // Decided once per gesture. At 1x the parent may take the touch, for example to
                // turn pages. When zoomed, this view keeps it for dragging.
                getParent().requestDisallowInterceptTouchEvent(scale > 1f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging pauses during a pinch so the translation does not fight the focus
                // scaling.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                // Updated even when not dragging, so the next move is measured from here.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to pointer 1 if pointer 0 lifted, otherwise
                // to pointer 0, so the next move doesn't jump by the distance between fingers.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(keep), event.getY(keep));
                break;
            default:
                break;
        }
        return true;
    }

    /** Keeps the zoomed picture covering the view (or centred where it is smaller). */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // The matrix's nine values give the current scale and translation.
        float[] v = new float[9];
        matrix.getValues(v);
        float w = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
        float h = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
        float dx = clampOffset(v[Matrix.MTRANS_X], w, getWidth());
        float dy = clampOffset(v[Matrix.MTRANS_Y], h, getHeight());
        matrix.postTranslate(dx, dy);
    }

    private static float clampOffset(float trans, float content, float view) {
        if (content <= view) {
            // Content narrower than the view is centred. Content 500 in a view of 1080 at trans
            // 100 moves by 190 to 290.
            return (view - content) / 2 - trans;
        }
        // A gap at the left or top edge is closed by moving back to 0.
        if (trans > 0) {
            return -trans;
        }
        // A gap at the right or bottom edge is closed. Content 2000 in a view of 1080 at trans
        // -1000 moves by 80 to -920.
        if (trans + content < view) {
            return view - trans - content;
        }
        return 0;
    }
}
