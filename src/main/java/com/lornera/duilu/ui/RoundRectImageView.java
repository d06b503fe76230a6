/*
 * Clips all of the ImageView's own drawing to a rounded rectangle as large as the view, with the
 * corner radius taken from the mradius attribute.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lornera.duilu.R;

/**
 * 圆角矩形显示图片的ImageView：绘制时按圆角裁剪
 */
public class RoundRectImageView extends ImageView {

    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
        // Without the attribute the radius is 10dp in pixels, for example 20 px at density 2.
        radius = typedArray.getDimension(R.styleable.RoundRectImageView_mradius,
                10 * context.getResources().getDisplayMetrics().density);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt from the current size on each draw, so a resized view clips correctly.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving and restoring keeps the clip from reaching whatever the canvas draws after this
        // view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
