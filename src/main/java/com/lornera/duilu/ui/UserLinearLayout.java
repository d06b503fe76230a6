/*
 * A LinearLayout that also holds a Bundle for whoever owns it.
 */
package com.lornera.duilu.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UserLinearLayout extends LinearLayout {
    /**
     * Stored as given and returned unchanged; the layout itself never reads or fills it, and it
     * stays null until set.
     */
    private Bundle savedState;

    public UserLinearLayout(Context context) {
        super(context);
    }

    public UserLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }
}
