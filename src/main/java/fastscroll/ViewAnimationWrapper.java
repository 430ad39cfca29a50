package fastscroll;

/**
 * Exposes a PivotAnimator through the Showable interface.
 */
public class ViewAnimationWrapper implements Showable {

    private final PivotAnimator animator;

    public ViewAnimationWrapper(PivotAnimator animator) {
        this.animator = animator;
    }
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
