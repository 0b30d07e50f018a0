/*
 * Layout that hosts a UserView: after the base init, it builds a UserView for the activity with no
 * parent group and passes it to createView.
 */
package cn.solnetix.jianfen.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import cn.solnetix.jianfen.model.User;

public class UserViewLayout extends BaseViewLayout<User> {

	public UserViewLayout(Context context) {
		super(context);
	}

	public UserViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected void init(Activity context) {
		super.init(context);
		createView(new UserView(context, null));
	}

}
