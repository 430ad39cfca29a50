// Stand-in for the fast scroller of com.futuremind:recyclerviewfastscroll (not served by a
// registry): the scroller view its indicators ask for their context and orientation.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.widget.LinearLayout;

public class FastScroller extends LinearLayout {

    public FastScroller(Context context) {
        super(context);
    }

    /** True when the scroller runs vertically. */
    public boolean isVertical() {
        return getOrientation() == VERTICAL;
    }
}
