/*
 * Checks BubbleIndicator against a FastScroller built in code. The track's size follows the
 * scroller's orientation, and the bubble is the indicator's text view, placed relative to the
 * track. One animation object shows and hides the bubble. attach gives each test a fresh scroller,
 * indicator and unattached FrameLayout parent. Orientation is set on the scroller before a track
 * is made or an offset computed, because the indicator reads it at those points.
 */
package fastscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.futuremind.recyclerviewfastscroll.FastScroller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.resources.R;

@RunWith(RobolectricTestRunner.class)
public class BubbleIndicatorTest {
    private FastScroller scroller;
    private BubbleIndicator indicator;
    private FrameLayout parent;

    @Before
    public void attach() {
        scroller = new FastScroller(RuntimeEnvironment.getApplication());
        indicator = new BubbleIndicator();
        indicator.setScroller(scroller);
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void trackIsThicknessByLengthAndSwapsWhenHorizontal() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int thickness = resources.getDimensionPixelSize(R.dimen.track_thickness);
        int length = resources.getDimensionPixelSize(R.dimen.track_length);

        scroller.setOrientation(LinearLayout.VERTICAL);
        // The size is read from the layout params createTrack sets, since nothing is measured or
        // laid out by a parent here.
        ViewGroup.LayoutParams vertical = indicator.createTrack(parent).getLayoutParams();
        assertEquals(thickness, vertical.width);
        assertEquals(length, vertical.height);

        scroller.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams horizontal = indicator.createTrack(parent).getLayoutParams();
        assertEquals(length, horizontal.width);
        assertEquals(thickness, horizontal.height);
    }

    @Test
    public void bubbleIsItsTextViewAndEndsAtTheTracksCenter() {
        scroller.setOrientation(LinearLayout.VERTICAL);
        View bubble = indicator.inflateBubble(parent);
        assertSame(bubble, indicator.getTextView());
        View track = indicator.createTrack(parent);
        // The expected offsets equal the track's center minus the bubble's size along the scroll
        // axis. Vertically 101 / 2 = 50 as a whole number, and 50 - 40 = 10. Horizontally 50 / 2 =
        // 25, and 25 - 30 = -5. The odd length 101 checks that the half is taken as a whole
        // number.
        track.layout(0, 0, 12, 101);
        bubble.layout(0, 0, 30, 40);
        assertEquals(10, indicator.computeOffset());

        scroller.setOrientation(LinearLayout.HORIZONTAL);
        // Only the track is laid out again. The bubble keeps its 30 by 40 size, and now its width
        // is the one that counts.
        track.layout(0, 0, 50, 12);
        assertEquals(-5, indicator.computeOffset());
    }

    @Test
    public void showBringsTheBubbleInAndHideTakesItOut() {
        TextView bubble = (TextView) indicator.inflateBubble(parent);
        // Starting invisible lets the next check prove that show is what makes the bubble visible.
        bubble.setVisibility(View.INVISIBLE);
        Showable animation = indicator.createIndicatorAnimation();

        animation.show();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // The show runs to its end and the bubble stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The idle must outlast the show animation, so a scale of 1 means it ran to its end.
        assertEquals(1f, bubble.getScaleX(), 0.001f);
        assertEquals(View.VISIBLE, bubble.getVisibility());

        animation.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After the hide has run, the scale is 0 and the bubble is INVISIBLE rather than GONE.
        assertEquals(0f, bubble.getScaleX(), 0.001f);
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }
}
