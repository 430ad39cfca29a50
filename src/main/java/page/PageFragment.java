package page;

import steps.StepViewModel;

/**
 * A page of the stepper. a() checks the page and returns null when it may be left; d() is called
 * when the page is shown.
 */
public interface PageFragment {
    StepViewModel a();

    void d();
}
