package com.quavizo.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.quavizo.sdk.utils.ResourceUtils;

/**
 * The drop target shown while the buoy is dragged. FloatWindowManager starts it on press; it
 * registers itself back, and a drop on its target asks whether to hide the buoy.
 */
public class FloatActivity extends Activity {

    private View target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "zq_sdk_layout_float_hide"));
        target = findViewById(ResourceUtils.getResourceId(this, "id", "tv_float_hide"));
        // Registering lets FloatWindowManager call setFloatButtonPosition and showDialog on this
        // instance while the drag lasts.
        FloatWindowManager.getInstance(this).setDismissActivity(this);
    }

    /**
     * Whether the screen point lies over the target; the target shows it as selected while it does.
     */
    public boolean setFloatButtonPosition(float x, float y) {
        // Screen coordinates are used, the same frame as the raw touch point passed in. Points on
        // the edges count as over the target.
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        boolean over = x >= location[0] && x <= location[0] + target.getWidth()
                && y >= location[1] && y <= location[1] + target.getHeight();
        // The selected state is what changes the target's look while the buoy is over it.
        target.setSelected(over);
        return over;
    }

    public void showDialog() {
        new AlertDialog.Builder(this)
                .setMessage("隐藏悬浮球？")
                .setCancelable(false)
                .setPositiveButton("隐藏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The buoy is removed before this activity finishes.
                        FloatWindowManager.getInstance(FloatActivity.this).destroyFloat();
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
