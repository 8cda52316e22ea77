package com.bu.unitedteamfree.data;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The line drawn between the rows of the tabs' lists.
 */
public class DividerItem extends DividerItemDecoration {
    public DividerItem(Context context, int orientation) {
        super(context, orientation);
    }
}
