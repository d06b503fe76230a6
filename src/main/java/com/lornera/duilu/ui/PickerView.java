/*
 * Draws a wheel from data, selected and offset. onDraw places text i at (i - selected) rows plus
 * offset from the centre. onTouchEvent adds drag distance to offset and moves selected whenever
 * offset passes half a row. Release zeroes offset and reports the text. setData and setSelected
 * reset offset.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: the selected one in the middle, its neighbours above and below, smaller and
 * paler. Dragging moves the wheel; on release it settles on the nearest text and reports it.
 */
public class PickerView extends View {

    public interface OnPickListener {
        void onPick(String text);
    }

    /**
     * setData stores the caller's list itself rather than a copy.
     */
    private List<String> data = new ArrayList<String>();
    private int selected;
    /**
     * Pixels the wheel is dragged away from resting on selected. Only at the ends of the list can
     * it grow past half a row.
     */
    private float offset;
    private float lastY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPickListener pickListener;
    private float textSize;
    private int selectedColor = 0xFFE8403C;
    private int normalColor = 0xFF999999;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 20 sp converted to pixels.
        textSize = 20 * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    /** Selects the given text, if the wheel holds it; no pick is reported. */
    public void setSelected(String text) {
        int index = data.indexOf(text);
        if (index >= 0) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public void setOnPickListener(OnPickListener listener) {
        this.pickListener = listener;
    }

    private float rowHeight() {
        // For example, a 40 px text size gives 72 px rows.
        return textSize * 1.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // With selected 2, i 3, 72 px rows and offset -10, text 3 lands 62 px below the
            // centre.
            float distance = (i - selected) * rowHeight() + offset;
            // Texts more than half the height plus one row away are off-screen and skipped.
            if (Math.abs(distance) > getHeight() / 2f + rowHeight()) {
                continue;
            }
            // Texts shrink and fade with their distance from the middle.
            float scale = Math.max(0.5f, 1 - Math.abs(distance) / (getHeight() + 1f));
            paint.setTextSize(textSize * scale);
            // While dragging, offset is non-zero, so every text, the selected one included, uses
            // the normal colour.
            paint.setColor(i == selected && offset == 0 ? selectedColor : normalColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
            // vertically on the row position.
            float baseline = centerY + distance - (fm.ascent + fm.descent) / 2;
            canvas.drawText(data.get(i), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no texts the view declines the gesture, so data.get(selected) is never reached on
        // an empty list.
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Moving by a whole row moves the selection: dragging down shows earlier texts.
                while (offset > rowHeight() / 2 && selected > 0) {
                    selected--;
                    offset -= rowHeight();
                }
                // With 72 px rows, offset -40 moves to the next text and leaves offset 32. At the
                // last text the loop stops and offset keeps growing until release.
                while (offset < -rowHeight() / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += rowHeight();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like release: the wheel snaps onto the selected text and the
                // listener gets it, even if it did not change.
                offset = 0;
                invalidate();
                if (pickListener != null) {
                    pickListener.onPick(data.get(selected));
                }
                break;
            default:
                break;
        }
        // Returning true keeps the move and up events coming to this view.
        return true;
    }
}
