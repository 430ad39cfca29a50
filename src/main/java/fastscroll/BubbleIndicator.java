/*
 * Provides a fast-scroll indicator made of a track view and a text bubble whose sizes and insets
 * follow the scroller's orientation. inflateBubble and createTrack set the two fields that
 * computeOffset, getTextView and the show animation read, so both must run before those are used.
 * computeOffset places the bubble's far edge at the track's center. The show and hide transitions
 * pivot on the bubble's bottom-right corner, and no separate hide animation is created.
 */
package fastscroll;

import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.R;

/**
 * Simple bubble indicator
 */
public class BubbleIndicator extends IndicatorBase {

    protected View bubble;
    protected View track;

    @Override
    public int computeOffset() {
        //place the bubble so that it ends at the track's center
        float trackCenter;
        int bubbleSize;

        if (getScroller().isVertical()) {
            trackCenter = track.getHeight() / 2f;
            bubbleSize = bubble.getHeight();
        } else {
            trackCenter = track.getWidth() / 2f;
            bubbleSize = bubble.getWidth();
        }

        // Example: a vertical track 100 px tall and a bubble 40 px tall give 50 - 40 = 10; the
        // result is negative when the bubble is longer than half the track.
        return (int) (trackCenter-bubbleSize);
    }

    @Override
    protected Showable createIndicatorAnimation() {
        // Pivot (1, 1) is the bubble's bottom-right corner, scaled by its measured size each time
        // the animation starts.
        return new ViewAnimationWrapper(
                new PivotAnimator.DefaultBuilder(bubble)
                        .setPivotX(1f).setPivotY(1f).build());
    }

    @Override
    protected Showable createHideAnimation() {
        return null;
    }

    @Override
    public TextView getTextView() {
        // Requires inflateBubble to have run and the bubble layout's root to be a TextView,
        // otherwise this cast throws.
        return (TextView) bubble;
    }

    @Override
    public View inflateBubble(ViewGroup parent) {
        bubble = LayoutInflater.from(getContext()).inflate(R.layout.bubble, parent, false);
        return bubble;
    }

    @Override
    public View createTrack(ViewGroup parent) {
        track = new View(getContext());

        //adapt paddings to scrollbar orientation
        int paddingTopBottom = getScroller().isVertical() ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.track_padding);
        int paddingLeftRight = !getScroller().isVertical() ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.track_padding);

        InsetDrawable background = new InsetDrawable(ContextCompat.getDrawable(getContext(), R.drawable.track_background), paddingLeftRight, paddingTopBottom,
                paddingLeftRight, paddingTopBottom);
        androidx.core.view.ViewCompat.setBackground(track, background);

        //adapt sizes to scrollbar orientation
        int width = getContext().getResources().getDimensionPixelSize(getScroller().isVertical() ? R.dimen.track_thickness : R.dimen.track_length) ;
        int height = getContext().getResources().getDimensionPixelSize(getScroller().isVertical() ? R.dimen.track_length : R.dimen.track_thickness);

        // Thickness and length swap with orientation. When isVertical() is true the track is
        // thickness wide and length tall.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        track.setLayoutParams(params);

        return track;
    }


}
