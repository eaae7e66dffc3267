package com.quavizo.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog around a given content view, with the given size and gravity.
 */
public class DownloadDialog extends Dialog {

    public DownloadDialog(Context context, View contentView, int width, int height, int gravity) {
        super(context);
        // This must come before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window window = getWindow();
        // Sizes are pixels or the LayoutParams constants, applied after the content view is set.
        window.setLayout(width, height);
        window.setGravity(gravity);
    }
}
