/*
 * Draws a column of 27 labels, A to Z then "#", in equal vertical slots and turns touches into a
 * selected slot. That one index drives both the red highlight in onDraw and the listener
 * callbacks. A press or drag reports a letter only when the slot changes. Any other action clears
 * the selection and hides the popup.
 */
package com.lornera.duilu.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index bar beside the contacts list: A to Z and #, one above the other. Touching or
 * dragging over it reports the letter under the finger; lifting the finger ends it.
 */
public class AssortView extends View {

    public interface OnAssortListener {
        void showLetterPopup(String letter);

        void hideLetterPopup();
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnAssortListener onAssortListener;
    /**
     * -1 means no slot is selected. Because every clamped touch index is 0 to 26, the first
     * ACTION_DOWN always differs from it and always reports a letter.
     */
    private int selectedIndex = -1;

    public AssortView(Context context) {
        this(context, null);
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled density also follows the user's font size setting, so the labels grow with it.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnAssortListener(OnAssortListener onAssortListener) {
        this.onAssortListener = onAssortListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a height of 540 gives slots of 20 px each, so "D" (i = 3) is centred at y = 70.
        float slot = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selectedIndex ? Color.parseColor("#E8403C") : Color.parseColor("#666666"));
            // Ascent is negative, so subtracting half of ascent + descent moves the baseline down
            // until the glyph's middle sits on the slot's centre line.
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: with a height of 540, y = 95 gives 95 / 540 * 27 = 4.75, which truncates to 4,
        // so "E".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // While dragging, the finger can leave the view, so y can be negative or larger than the
        // height. That would give -1 or 27, which would be out of range for LETTERS.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moving within one slot does nothing, so the popup and the redraw fire once per
                // letter.
                if (index != selectedIndex) {
                    selectedIndex = index;
                    if (onAssortListener != null) {
                        onAssortListener.showLetterPopup(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true on ACTION_DOWN keeps the rest of the gesture's events coming to
                // this view.
                return true;
            // Covers ACTION_UP, ACTION_CANCEL and any other action.
            default:
                selectedIndex = -1;
                if (onAssortListener != null) {
                    onAssortListener.hideLetterPopup();
                }
                invalidate();
                return true;
        }
    }
}
