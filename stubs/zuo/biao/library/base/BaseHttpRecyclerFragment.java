// Stand-in for ZBLibrary's BaseHttpRecyclerFragment: the same paged ListView fragment, for adapters of BaseViews.
package zuo.biao.library.base;

import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class BaseHttpRecyclerFragment<T, BV extends BaseView<T>, A extends ListAdapter>
        extends BaseHttpListFragment<T, ListView, A> {
}
