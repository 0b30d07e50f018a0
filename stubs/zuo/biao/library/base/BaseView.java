// Stand-in for ZBLibrary's BaseView: inflates an item layout at once and binds one data item to it.
package zuo.biao.library.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

public abstract class BaseView<T> {

    protected Activity context;
    /** The bound item; set by bindView. */
    protected T data;
    /** Root of the inflated layout. */
    protected View convertView;

    /** Inflates layoutResId at once; parent may be null. */
    public BaseView(Activity context, int layoutResId, ViewGroup parent) {
        this.context = context;
        convertView = context.getLayoutInflater().inflate(layoutResId, parent, false);
    }

    /** @return the inflated root; subclasses look up their views first and return super.createView() */
    public View createView() {
        return convertView;
    }

    public void bindView(T data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) convertView.findViewById(id);
    }

    /** Finds the view and sets listener as its click listener. */
    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        v.setOnClickListener(listener);
        return v;
    }

    public int getColor(int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public void toActivity(Intent intent) {
        context.startActivity(intent);
    }
}
