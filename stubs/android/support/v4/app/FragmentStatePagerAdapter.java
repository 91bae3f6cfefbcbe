// Stand-in for the support library's FragmentStatePagerAdapter (not served here): hands ViewPager its page fragments.
package android.support.v4.app;

import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Puts the page's fragment into the pager in place of the page shown before. */
    public void showItem(ViewGroup pager, int position) {
        fragmentManager.beginTransaction().replace(pager.getId(), getItem(position)).commitNowAllowingStateLoss();
    }
}
