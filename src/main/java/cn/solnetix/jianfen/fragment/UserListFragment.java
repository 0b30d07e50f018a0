/*
 * Lists users in a ListView on top of the base HTTP list fragment, which handles paging and
 * caching. This class supplies the parts the base fragment asks for: building and refreshing the
 * adapter, fetching and parsing a page, and keying cached users. Pages come from generated test
 * data after a one-second delay, and the range argument picks the cache group the results belong
 * to.
 */
package cn.solnetix.jianfen.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.activity.UserActivity;
import cn.solnetix.jianfen.adapter.UserAdapter;
import cn.solnetix.jianfen.model.User;
import cn.solnetix.jianfen.util.TestUtil;

import java.util.List;

import zuo.biao.library.base.BaseHttpListFragment;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.interfaces.CacheCallBack;
import zuo.biao.library.util.JSON;

/**用户列表fragment
 */
public class UserListFragment extends BaseHttpListFragment<User, ListView, UserAdapter>
		implements CacheCallBack<User> {

	public static final String ARGUMENT_RANGE = "ARGUMENT_RANGE";
	public static final int RANGE_ALL = 0;
	public static final int RANGE_RECOMMEND = RANGE_ALL + 1;

	/**
	 * The range goes into the arguments bundle, so it survives fragment recreation; onCreateView
	 * reads it back.
	 */
	public static UserListFragment createInstance(int range) {
		UserListFragment ulf = new UserListFragment();
		Bundle b = new Bundle();
		b.putInt(ARGUMENT_RANGE, range);
		ulf.setArguments(b);
		return ulf;
	}

	private int range = RANGE_ALL;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		//判断传值
		argument = getArguments();
		// Without arguments, range keeps RANGE_ALL.
		if (argument != null) {
			range = argument.getInt(ARGUMENT_RANGE, range);
		}

		initCache(this);
		initView();
		initData();
		// The range is read and the cache registered before the refresh below is requested, so the
		// first page loads under this instance's cache group.
		initEvent();

		//加载列表数据
		srlBaseHttpList.autoRefresh();

		view.setBackgroundColor(ContextCompat.getColor(context, R.color.black));

		return view;
	}


	@Override
	public void initView() {
		super.initView();
	}


	@SuppressWarnings("unchecked")
	@Override
	public void setList(List<User> list) {
		// The callback lets the base class create the adapter once and then refresh it with each
		// new list.
		setList(new AdapterCallBack<UserAdapter>() {

			@Override
			public UserAdapter createAdapter() {
				return new UserAdapter(context);
			}

			@Override
			public void refreshAdapter() {
				adapter.refresh(list);
			}
		});
	}

	//网络服务请求<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	@Override
	public void initData() {
		super.initData();

	}

	@Override
	public void getListAsync(final int page) {
		// The Handler binds to the calling thread's looper, so the fake response arrives on that
		// thread after 1000 ms. Pages 0 to 4 each get getCacheCount() generated users, and later
		// pages get a null body.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onHttpResponse(-page, page >= 5 ? null // 测试网络请求返回 null 的情况
						: JSON.toJSONString(TestUtil.getUserList(page, getCacheCount())), null);
			}
		}, 1000);
	}


	@Override
	public List<User> parseArray(String json) {
		return JSON.parseArray(json, User.class);
	}


	//数据缓存<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	@Override
	public Class<User> getCacheClass() {
		return User.class;
	}

	@Override
	public String getCacheGroup() {
		// Example: range 1 gives the group "range=1", which keeps each range's cached users apart.
		return "range=" + range;
	}

	@Override
	public String getCacheId(User t) {
		// A user with id 7 is cached under "7"; a null user gets no id.
		return t == null ? null : "" + t.getId();
	}

	@Override
	public int getCacheCount() {
		// Also the page size requested from TestUtil in getListAsync.
		return 10;
	}


	@Override
	public void initEvent() {
		super.initEvent();
	}

	//android回调方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with an id of 0 or below open nothing.
		if (id > 0) {
			toActivity(UserActivity.createIntent(context, id));
		}
	}

}
