/*
 * Wraps an AlertDialog whose content is a loading layout, a progress bar and a message label, all
 * resolved by resource name at runtime. The message can be set while showing it or at any later
 * point.
 */
package com.quavizo.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavizo.sdk.utils.ResourceUtils;

/**
 * 加载提示弹窗
 */
public class LoadingDialog extends AlertDialog {

    private Context context;
    private ProgressBar progressBar;

    private TextView messageView;

    public LoadingDialog(Context context) {
        // The theme is looked up by its resource name, so the resources that contain this style
        // must be present in the host app.
        super(context, ResourceUtils.getIdentifier(context, "style", "LoadDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(context, "layout", "zq_sdk_dialog_loading_layout"));
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(ResourceUtils.getIdentifier(context, "id", "bar"));
        // messageView stays null until onCreate has run, so setMessage called before the first
        // show changes nothing.
        messageView = findViewById(ResourceUtils.getIdentifier(context, "id", "message"));
    }

    /**
     * 显示弹窗
     *
     * @param message 指定相应的消息
     */
    public void showWithMessage(String message) {
        // show() runs first because on the first show it triggers onCreate, which binds
        // messageView; setting the text before that would be silently skipped.
        super.show();
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
