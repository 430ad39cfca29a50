/*
 * Pairs a show and a hide AnimatorSet, both targeting one view and pivoted at a fractional point
 * of it. The hide set carries a start delay and a listener that makes the view INVISIBLE when it
 * finishes uncancelled. ViewAnimationWrapper drives both sets through the package-visible fields.
 * The builders pick the pivot and supply the default animator resources and a 1000 ms delay.
 */
package fastscroll;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import app.resources.R;

/**
 * AnimatorSet wrapper with all transitions pivoted in
 * a given point.
 */
public class PivotAnimator {

    protected final View view;
    private float pivotX, pivotY;
    protected AnimatorSet showAnimator, hideAnimator;

    /**
     * x and y are fractions of the view's measured size, so 0.5 puts the pivot at the center. The
     * delay is applied only to the hide animation.
     */
    protected PivotAnimator(View view, int hideAnim, int showAnim, float x, float y, int delay) {
        this.view = view;
        this.pivotX = x;
        this.pivotY = y;

        // Each animator resource must have a set as its root, or these casts throw
        // ClassCastException.
        showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), showAnim);
        showAnimator.setTarget(view);

        hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), hideAnim);
        hideAnimator.setStartDelay(delay);
        hideAnimator.setTarget(view);

        hideAnimator.addListener(new AnimatorListenerAdapter() {

            //the view is made invisible only when the animation ran to its end
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    view.setVisibility(View.INVISIBLE);
                }
                // Reset so the next run of this hideAnimator starts uncancelled; Android calls
                // onAnimationEnd after onAnimationCancel, so a cancelled run skips the hide and
                // clears the flag here.
                cancelled = false;
            }
        });

        updatePivot();
    }

    protected void updatePivot() {
        //update pivot
        view.setPivotX(pivotX * view.getMeasuredWidth());
        view.setPivotY(pivotY * view.getMeasuredHeight());
    }

    public static abstract class Builder {

        protected final View view;
        protected int showAnimatorId = R.animator.show;
        protected int hideAnimatorId = R.animator.hide;
        /**
         * Passed as the constructor's delay argument, so it becomes the hide set's start delay in
         * milliseconds.
         */
        protected int duration = 1000;
        protected float pivotX = 0.5f, pivotY = 0.5f;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setPivotX(float pivotX) {
            this.pivotX = pivotX;
            return this;
        }

        public Builder setPivotY(float pivotY) {
            this.pivotY = pivotY;
            return this;
        }

        public abstract PivotAnimator build();
    }

    public static class DefaultBuilder extends Builder {

        public DefaultBuilder(View view) {
            super(view);
        }

        @Override
        public PivotAnimator build() {
            return new PivotAnimator(view, hideAnimatorId, showAnimatorId, pivotX, pivotY, duration);
        }
    }
}
