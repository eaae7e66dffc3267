/*
 * A TextView that shows a progress number as text, for example setProgress(45) shows "45%". There
 * is no clamping, so 120 shows "120%".
 */
package com.quavizo.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a progress value as "N%".
 */
public class NumberProgressView extends TextView {

    public NumberProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        setText(progress + "%");
    }
}
