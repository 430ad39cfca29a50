/*
 * Supplies a four-page tab pager. createFragment and createTab each map positions 0 to 3, so
 * position n gets a page fragment from one switch and its titled TabSpec from the other, and
 * getCount reports the count.
 */
package adapters;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import app.complaint.ComplaintFormFragment;
import app.complaint.ComplaintFormFragment2;
import app.complaint.ComplaintRegisterFragment;
import app.complaint.OfficeLocatorFragment;
import page.PageFragment;
import pager.BaseFragmentPagerAdapter;
import tabs.TabSpec;

public class TabPagerAdapter extends BaseFragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, context);
    }

    @Override
    public PageFragment createFragment(int position) {
        switch (position) {
            case 0:
                return new OfficeLocatorFragment();
            case 1:
                return new ComplaintFormFragment();
            case 2:
                return new ComplaintFormFragment2();
            case 3:
                return new ComplaintRegisterFragment();
        }

        // Positions outside 0 to 3 return null.
        return (null);
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in createFragment and createTab; a higher count without
        // new cases would yield null pages and tabs.
        return 4;
    }

    @Override
    public TabSpec createTab(int position) {
        switch (position) {
            case 0:
                return new TabSpec.TabSpecBuilder(this.context)
                        .setTitle("Info")
                        .build();

            case 1:
                return new TabSpec.TabSpecBuilder(this.context)
                        .setTitle("Complainant Detail")
                        .build();

            case 2:
                return new TabSpec.TabSpecBuilder(this.context)
                        .setTitle("Complaint")
                        .build();
            case 3:
                return new TabSpec.TabSpecBuilder(this.context)
                        .setTitle("Affidavit")
                        .build();
        }

        // Positions outside 0 to 3 return null, as in createFragment.
        return (null);
    }
}
