// Stand-in for ZBLibrary's BaseHttpListFragment: a ListView fragment that loads pages through getListAsync and shows them.
package zuo.biao.library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.CacheCallBack;
import zuo.biao.library.interfaces.OnHttpResponseListener;

public abstract class BaseHttpListFragment<T, LV extends AbsListView, A extends ListAdapter> extends BaseFragment
        implements OnHttpResponseListener, AdapterView.OnItemClickListener {

    /** Starts loading the list from its first page. */
    public class Refresher {
        public void autoRefresh() {
            loadPage(0);
        }
    }

    protected Refresher srlBaseHttpList;
    protected LV lvBaseList;
    protected A adapter;

    private final List<T> list = new ArrayList<>();
    private int page;
    private boolean loading;
    private boolean noMore;

    /** Builds the list view itself; the subclass then calls initView, initData and initEvent. */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        lvBaseList = (LV) new ListView(context);
        view = lvBaseList;
        srlBaseHttpList = new Refresher();
        return view;
    }

    /** Nothing is cached here. */
    public void initCache(CacheCallBack<T> cacheCallBack) {
    }

    /** Shows list, e.g. through setList(AdapterCallBack). */
    public abstract void setList(List<T> list);

    /** Loads page and answers with onHttpResponse(-page, json, e). */
    public abstract void getListAsync(int page);

    public abstract List<T> parseArray(String json);

    /** Creates the adapter on first use, then refreshes it. */
    public void setList(AdapterCallBack<A> callBack) {
        if (adapter == null) {
            adapter = callBack.createAdapter();
            lvBaseList.setAdapter(adapter);
        }
        callBack.refreshAdapter();
    }

    /** Item clicks go to onItemClick; reaching the last item loads the next page. */
    @Override
    public void initEvent() {
        lvBaseList.setOnItemClickListener(this);
        lvBaseList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !noMore) {
                    loadPage(page + 1);
                }
            }
        });
    }

    private void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        getListAsync(page);
    }

    /** requestCode is -page; a null or empty page means there is no more data. */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        loading = false;
        int page = -requestCode;
        List<T> newList = resultJson == null ? null : parseArray(resultJson);
        if (page == 0) {
            list.clear();
        }
        noMore = newList == null || newList.isEmpty();
        if (!noMore) {
            list.addAll(newList);
            this.page = page;
        }
        if (page == 0 || !noMore) {
            setList(new ArrayList<>(list));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
