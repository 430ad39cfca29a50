// Stand-in for the blocking step of com.stepstone:stepper (not served by a registry): a page whose
// Next, Complete and Back go through the step, which calls the callback's a() to let them happen.
package com.stepstone.stepper;

import page.PageFragment;

public interface a_2 extends PageFragment {
    /** Complete pressed on the last step. */
    void e(StepperLayout.g_2 callback);

    /** Next pressed. */
    void f(StepperLayout.i_2 callback);

    /** Back pressed. */
    void j(StepperLayout.e_2 callback);
}
