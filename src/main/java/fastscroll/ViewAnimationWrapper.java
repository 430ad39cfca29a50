/*
 * Drives a PivotAnimator's two sets as a Showable, cancelling one before starting the other.
 */
package fastscroll;

import android.view.View;

public class ViewAnimationWrapper implements Showable {

    private final PivotAnimator animator;

    public ViewAnimationWrapper(PivotAnimator animator) {
        this.animator = animator;
    }
    @Override
    public void show() {
        // Cancelling first stops a pending delayed hide from making the view INVISIBLE after this
        // show.
        animator.hideAnimator.cancel();
        animator.view.setVisibility(View.VISIBLE);
        animator.updatePivot();
        animator.showAnimator.start();
    }

    @Override
    public void hide() {
        animator.showAnimator.cancel();
        animator.updatePivot();
        animator.hideAnimator.start();
    }
}
