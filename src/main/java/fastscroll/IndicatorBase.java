/*
 * Subclasses supply the track, the bubble view, its label and the show and hide animations. The
 * base only keeps the FastScroller they serve.
 */
package fastscroll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.futuremind.recyclerviewfastscroll.FastScroller;

/**
 * Base of a fast-scroll indicator: the scroller it belongs to hands it its context and orientation.
 */
public abstract class IndicatorBase {

    private FastScroller scroller;

    public void setScroller(FastScroller scroller) {
        this.scroller = scroller;
    }

    protected FastScroller getScroller() {
        return scroller;
    }

    /**
     * setScroller must be called first; until then scroller is null and this throws
     * NullPointerException.
     */
    protected Context getContext() {
        return scroller.getContext();
    }

    public abstract View createTrack(ViewGroup parent);

    public abstract View inflateBubble(ViewGroup parent);

    public abstract TextView getTextView();

    public abstract int computeOffset();

    protected abstract Showable createIndicatorAnimation();

    protected abstract Showable createHideAnimation();
}
