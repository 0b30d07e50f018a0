/*
 * Supplies grid cells, creating each cell as a UserView built from the adapter's context and the
 * parent view group.
 */
package cn.solnetix.jianfen.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import cn.solnetix.jianfen.view.UserView;

import zuo.biao.library.base.BaseAdapter;

/**用户GridView适配器
 */
public class GridViewAdapter extends BaseAdapter {

    public GridViewAdapter(Activity context) {
        super(context);
    }

    @Override
    public UserView createView(int position, ViewGroup parent) {
        return new UserView(context, parent);
    }

}
