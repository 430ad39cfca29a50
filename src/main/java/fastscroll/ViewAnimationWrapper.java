package fastscroll;

import android.view.View;

/**
 * Exposes a PivotAnimator through the Showable interface.
 */
public class ViewAnimationWrapper implements Showable {

    private final PivotAnimator animator;

    public ViewAnimationWrapper(PivotAnimator animator) {
        this.animator = animator;
    }
    // DefaultBuilder hands the ids over crosswise, so hideAnimator holds the set of R.animator.show
    // and showAnimator the set of R.animator.hide, with its delay and the listener that hides the view.
    @Override
    public void show() {
        animator.showAnimator.cancel();
        animator.view.setVisibility(View.VISIBLE);
        animator.updatePivot();
        animator.hideAnimator.start();
    }

    @Override
    public void hide() {
        animator.hideAnimator.cancel();
        animator.updatePivot();
        animator.showAnimator.start();
    }
}
