/*
 * Lists User records in a ListView, each shown through a UserView, and reports each row's item id
 * as the id of the User at that position.
 */
package cn.solnetix.jianfen.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import cn.solnetix.jianfen.model.User;
import cn.solnetix.jianfen.view.UserView;

import zuo.biao.library.base.BaseAdapter;

/**用户ListView适配器
 */
public class UserAdapter extends BaseAdapter<User, UserView> {

    public UserAdapter(Activity context) {
        super(context);
    }

    @Override
    public UserView createView(int position, ViewGroup parent) {
        return new UserView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        // Ties the row id to the user's own id rather than the position.
        return getItem(position).getId();
    }
}
