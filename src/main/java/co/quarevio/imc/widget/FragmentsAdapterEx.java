package co.quarevio.imc.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over LayoutFragment pages. Item ids come from each page's fragment id, so a page
 * keeps its id when it moves to another position, and a page that left the pages is removed.
 */
public abstract class FragmentsAdapterEx extends FragmentPagerAdapter {

    protected final Context mContext;

    public FragmentsAdapterEx(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    public abstract ArrayList<? extends LayoutFragment> getFragments();

    @Override
    public LayoutFragment getItem(int position) {
        return getFragments().get(position);
    }

    @Override
    public int getCount() {
        return getFragments().size();
    }

    public int getTotalCount() {
        return getCount();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getFragmentId().hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getItem(position).getPageTitle();
    }

    public int getIconResId(int position) {
        return getItem(position).getIconResId();
    }
}
