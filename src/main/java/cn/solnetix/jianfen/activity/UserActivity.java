/*
 * Shows one test user in a UserView hosted in flUser and paints a white status bar with dark
 * icons. The user comes from TestUtil by the INTENT_ID extra. Leaving is by the back text or a
 * bottom drag.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.StatusBarUtil;
import cn.solnetix.jianfen.util.TestUtil;
import cn.solnetix.jianfen.view.UserView;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

/**
 * One test user's screen: the user of the given id in a UserView.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "UserActivity";

    public static final String INTENT_ID = "INTENT_ID";

    /**
     * The id is put as a long and read back with getLongExtra, so the two types must stay matched.
     */
    public static Intent createIntent(Context context, long userId) {
        return new Intent(context, UserActivity.class).putExtra(INTENT_ID, userId);
    }

    private TextView tvBack;
    private FrameLayout flUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity, this);

        initView();
        initData();
        initEvent();

        // Alpha 0 keeps the white unchanged; dark text keeps the status icons visible on it.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }

    @Override
    public void initView() {
        tvBack = findView(R.id.tvUserActivityBack);
        flUser = findView(R.id.flUserActivityUser);
    }

    @Override
    public void initData() {
        // The UserView's view is added to flUser before bindView fills it. Without the extra the
        // id is 0, and getUser(0) gives name "用户0", phone 13800000000, sex 0 and starred true,
        // since 0 % 3 == 0.
        UserView userView = new UserView(context, flUser);
        flUser.addView(userView.createView());
        userView.bindView(TestUtil.getUser(getIntent().getLongExtra(INTENT_ID, 0)));
    }

    @Override
    public void initEvent() {
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back text is handled here.
        switch (v.getId()) {
            case R.id.tvUserActivityBack:
                finish();
                break;
            default:
                break;
        }
    }
}
