// Stand-in for ZBLibrary's BaseHttpRecyclerFragment: the same paged ListView fragment, for adapters of BaseViews; it loads its first page itself.
package zuo.biao.library.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class BaseHttpRecyclerFragment<T, BV extends BaseView<T>, A extends ListAdapter>
        extends BaseHttpListFragment<T, ListView, A> {

    /** Subclasses start no refresh: the first page is loaded once the view exists. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srlBaseHttpList.autoRefresh();
    }
}
