// Stand-in for ZBLibrary's BaseBottomTabActivity: bottom-tab screen that shows one cached fragment per tab.
package zuo.biao.library.base;

import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseBottomTabActivity extends BaseActivity {

    /** Position of the tab whose fragment is shown. */
    protected int currentPosition;

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    /** @return the id of the clickable view of each tab, index = position */
    protected abstract int[] getTabClickIds();

    /** @return row 0 the icon ids, row 1 the label ids, in the order of getTabClickIds */
    protected abstract int[][] getTabSelectIds();

    protected abstract Fragment getFragment(int position);

    /** Highlights the tab at position. */
    protected abstract void selectTab(int position);

    public abstract int getFragmentContainerResId();

    /** Does nothing: subclasses set currentPosition after calling it. */
    @Override
    public void initView() {
    }

    /** Shows the fragment of currentPosition. */
    @Override
    public void initData() {
        selectFragment(currentPosition);
    }

    /** A click on a tab highlights it and shows its fragment. */
    @Override
    public void initEvent() {
        int[] ids = getTabClickIds();
        for (int i = 0; i < ids.length; i++) {
            final int position = i;
            findView(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                    selectFragment(position);
                }
            });
        }
    }

    /** Shows the fragment of position in the container, hiding the others; each is made once. */
    public void selectFragment(int position) {
        Fragment fragment = fragments.get(position);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.valueAt(i) != fragment) {
                ft.hide(fragments.valueAt(i));
            }
        }
        if (fragment == null) {
            fragment = getFragment(position);
            fragments.put(position, fragment);
            ft.add(getFragmentContainerResId(), fragment);
        } else {
            ft.show(fragment);
        }
        ft.commit();
        currentPosition = position;
    }
}
