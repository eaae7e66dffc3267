/*
 * Turns one block of support text into list rows, one row per line. The constructor splits the
 * text once, and every other method reads that array, so the row count and row texts never change
 * after construction.
 */
package com.quavizo.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavizo.sdk.utils.DisplayUtils;

/**
 * The platform's support text, a row a line.
 */
public class KefuAdapter extends BaseAdapter {

    private final Context context;
    private final String[] lines;

    public KefuAdapter(Context context, String kefuInfo) {
        this.context = context;
        // Null or empty text gives zero rows. Without the check, "" would split into one blank
        // row. "a\nb" gives two rows, and a trailing newline adds no row because split drops
        // trailing empty strings.
        this.lines = kefuInfo == null || kefuInfo.isEmpty() ? new String[0] : kefuInfo.split("\n");
    }

    @Override
    public int getCount() {
        return lines.length;
    }

    @Override
    public Object getItem(int position) {
        return lines[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any TextView the list hands back is reused, and its text is always set again because it
        // may still show another line.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = DisplayUtils.dp2px(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.DKGRAY);
        textView.setText(lines[position]);
        return textView;
    }
}
