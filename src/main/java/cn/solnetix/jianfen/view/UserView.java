/*
 * Shows one User as avatar, star, sex badge, name, ID and phone, and lets taps edit that user in
 * place. createView looks up the views, passing this as listener for avatar, star and sex badge.
 * bindView fills them from data, swapping an empty User in for null, and onClick changes data and
 * calls bindView again so the display follows.
 */
package cn.solnetix.jianfen.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.model.User;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import zuo.biao.library.base.BaseModel;
import zuo.biao.library.base.BaseView;
import zuo.biao.library.ui.WebViewActivity;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.StringUtil;

public class UserView extends BaseView<User> implements OnClickListener {
	private static final String TAG = "UserView";

	public ImageView ivUserViewHead;
	public ImageView ivUserViewStar;
	public TextView tvUserViewSex;
	public TextView tvUserViewName;
	public TextView tvUserViewId;
	public TextView tvUserViewNumber;


	public UserView(Activity context, final ViewGroup parent) {
		super(context, R.layout.user_view, parent);
	}

	@Override
	public View createView() {
		ivUserViewHead = findView(R.id.ivUserViewHead, this);
		ivUserViewStar = findView(R.id.ivUserViewStar, this);
		tvUserViewSex = findView(R.id.tvUserViewSex, this);

		tvUserViewName = findView(R.id.tvUserViewName);
		tvUserViewId = findView(R.id.tvUserViewId);
		tvUserViewNumber = findView(R.id.tvUserViewNumber);

		return super.createView();
	}

	@Override
	public void bindView(User user) {
		// A null user is replaced by a new User before it goes to the base class; the lines below
		// read data, not the parameter.
		super.bindView(user == null ? new User() : user);

		// The avatar loads asynchronously; when the bitmap arrives, a corner radius of half its
		// width rounds a square image into a circle.
		Glide.with(context)
				.asBitmap()
				.load(data.getHead())
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						ivUserViewHead.setImageBitmap(CommonUtil.toRoundCorner(resource, resource.getWidth() / 2));
					}
				});
		ivUserViewStar.setImageResource(data.getStarred() ? R.drawable.star_light : R.drawable.star);

		// Sex code 1 selects the pink badge, label and text colour; every other value gets blue.
		tvUserViewSex.setBackgroundResource(data.getSex() == 1 ? R.drawable.circle_pink : R.drawable.circle_blue);
		tvUserViewSex.setText(data.getSex() == 1 ? "女" : "男");
		tvUserViewSex.setTextColor(getColor(data.getSex() == 1 ? R.color.pink : R.color.blue));

		tvUserViewName.setText(StringUtil.getTrimedString(data.getName()));
		tvUserViewId.setText("ID:"+data.getId());
		tvUserViewNumber.setText("Phone:"+StringUtil.getNoBlankString(data.getPhone()));
	}


	@Override
	public void onClick(View v) {
		// Taps do nothing unless BaseModel.isCorrect accepts data.
		if (! BaseModel.isCorrect(data)) {
			return;
		}

		switch (v.getId()) {
			case R.id.ivUserViewStar:
				data.setStarred(! data.getStarred());
				bindView(data);

				break;
			case R.id.ivUserViewHead:
				// Opens the web view screen with the user's name and head value.
				toActivity(WebViewActivity.createIntent(context, data.getName(), data.getHead()));
				break;
			case R.id.tvUserViewSex:
				// Toggles 1 and 0; any other value, such as 2, becomes 1.
				data.setSex((data.getSex() == 1) ? (0) : 1);
				bindView(data);
				break;
			// Other clicks just rebind from the current data.
			default:
				bindView(data);
				break;
		}
	}
 
}
