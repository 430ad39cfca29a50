// Stand-in for com.stepstone:stepper's StepperLayout (not served by a registry): shows the adapter's
// pages one at a time under their tab titles, with Back and Next (Complete on the last page).
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import pager.BaseFragmentPagerAdapter;

public class StepperLayout extends LinearLayout {

    public interface StepperListener {
        /** Complete's step let the form finish. */
        void onCompleted(View completeButton);

        /** Back was pressed on the first step. */
        void onReturn();

        /** The step at this position is now shown. */
        void onStepSelected(int step);
    }

    /** Given to a step on Complete: complete() finishes the form. */
    public class OnCompleteClickedCallback {
        public void complete() {
            listener.onCompleted(nextButton);
        }
    }

    /** Given to a step on Next: goToNextStep() moves on to the next step. */
    public class OnNextClickedCallback {
        public void goToNextStep() {
            select(current + 1);
        }
    }

    /** Given to a step on Back: goToPrevStep() moves back, or leaves from the first step. */
    public class OnBackClickedCallback {
        public void goToPrevStep() {
            if (current == 0) {
                listener.onReturn();
            } else {
                select(current - 1);
            }
        }
    }

    private final TextView titleView;
    private final ViewPager pager;
    private final Button backButton;
    private final Button nextButton;
    private BaseFragmentPagerAdapter adapter;
    private StepperListener listener;
    private int current;

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setPadding(24, 24, 24, 24);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager = new ViewPager(context) {
            // Steps change only through the buttons, never by swiping.
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        backButton = new Button(context);
        backButton.setText("Back");
        nextButton = new Button(context);
        buttons.addView(backButton);
        buttons.addView(nextButton);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BlockingStep step = currentStep();
                if (step != null) {
                    step.onBackClicked(new OnBackClickedCallback());
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and Complete go straight to the step's callback here. The library first
                // calls verifyStep and shows the step's error instead when it fails.
                BlockingStep step = currentStep();
                if (step == null) {
                    return;
                }
                if (current == adapter.getCount() - 1) {
                    step.onCompleteClicked(new OnCompleteClickedCallback());
                } else {
                    step.onNextClicked(new OnNextClickedCallback());
                }
            }
        });
    }

    /**
     * Takes a BaseFragmentPagerAdapter here, while the library's setAdapter takes a StepAdapter.
     */
    public void setAdapter(BaseFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        select(0);
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        current = position;
        pager.setCurrentItem(position, false);
        titleView.setText(adapter.createTab(position).getTitle());
        nextButton.setText(position == adapter.getCount() - 1 ? "Complete" : "Next");
        BlockingStep step = currentStep();
        if (step != null) {
            step.onSelected();
        }
        if (listener != null) {
            listener.onStepSelected(position);
        }
    }

    /** The shown step's fragment, once the pager has made it. */
    private BlockingStep currentStep() {
        return (BlockingStep) ((FragmentActivity) getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + current);
    }
}
