// Stand-in for ZBLibrary's BaseAdapter: ListView adapter whose rows are BaseViews made by createView.
package zuo.biao.library.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, BV extends BaseView<T>> extends android.widget.BaseAdapter {

    protected Activity context;
    protected List<T> list = new ArrayList<>();

    public BaseAdapter(Activity context) {
        this.context = context;
    }

    public abstract BV createView(int position, ViewGroup parent);

    /** Replaces the items with a copy of list (none for null) and redraws. */
    public void refresh(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BV bv = convertView == null ? null : (BV) convertView.getTag();
        if (bv == null) {
            bv = createView(position, parent);
            convertView = bv.createView();
            convertView.setTag(bv);
        }
        bv.bindView(getItem(position));
        return convertView;
    }
}
