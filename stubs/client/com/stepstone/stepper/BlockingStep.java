// Stand-in for the blocking step of com.stepstone:stepper (not served by a registry): a page whose
// Next, Complete and Back go through the step, which calls its callback to let them happen.
package com.stepstone.stepper;

import page.PageFragment;

/**
 * Here it extends PageFragment, while the library's BlockingStep extends Step.
 */
public interface BlockingStep extends PageFragment {
    /** Complete pressed on the last step. */
    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    /** Next pressed. */
    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    /** Back pressed. */
    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
