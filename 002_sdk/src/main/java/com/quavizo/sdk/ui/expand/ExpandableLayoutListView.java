package com.quavizo.sdk.ui.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the H5 page's question panel.
 */
public class ExpandableLayoutListView extends ListView {

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public ExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
