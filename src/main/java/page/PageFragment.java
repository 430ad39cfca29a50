/*
 * Implementations must also extend Fragment, because BaseFragmentPagerAdapter casts them to one.
 */
package page;

import steps.StepViewModel;

/**
 * A page of the stepper. verifyStep() checks the page and returns null when it may be left; onSelected() is called
 * when the page is shown.
 */
public interface PageFragment {
    StepViewModel verifyStep();

    void onSelected();
}
