/*
 * Runs a two-tab variant of the main screen: position 0 shows the exercise tab and position 1 the
 * user centre, each recolouring its tab label, icon and status bar. From onCreate to onDestroy it
 * is subscribed to EventBus: a login message tries quick login through QuickLoginManager and falls
 * back to the SMS LoginActivity, and "ChangeBottomTab1" returns to position 0. The manager is made
 * on the first login request, and its callbacks update bHaveQuickLogin, bUserLogin and a persisted
 * flag that steer later attempts.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.solnetix.jianfen.DEMO.DemoTabFragment;
import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.fragment.ExerciseFragment;
import cn.solnetix.jianfen.fragment.PhotoFragment;
import cn.solnetix.jianfen.fragment.UserCenterFragment;
import cn.solnetix.jianfen.manager.QuickLoginManager;
import cn.solnetix.jianfen.util.MessageEvent;
import cn.solnetix.jianfen.util.SPUtils;
import cn.solnetix.jianfen.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zuo.biao.library.base.BaseBottomTabActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

/**
 * 主页底部Tab界面
 */
public class MainXMTabActivity extends BaseBottomTabActivity implements OnBottomDragListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, MainXMTabActivity.class);
    }

    private static final String[] TAB_NAMES = {"拍照", "练习", "我的", "设置"};
    private static final int[] TOPBAR_COLOR_RESIDS = {R.color.aa, R.color.white, R.color.black};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_xm_tab_activity, this);

        // initView must come first, since the selectTab call inside it uses the views it looks up.
        initView();
        initData();
        initEvent();
        // Paired with the unregister in onDestroy. Without it onMessageEvent would receive
        // nothing.
        EventBus.getDefault().register(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }

    @Override
    protected void onDestroy() {
        // qlManger is only assigned in initQuickLogin, so it can still be null here. It is
        // released before the base class tears the activity down. The EventBus subscription,
        // made in onCreate, lasts until here, so events still arrive after the user comes back.
        if (qlManger != null) qlManger.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * True until a pre-phone failure. While true, loginApp tries quick login instead of going
     * straight to SMS.
     */
    protected boolean bHaveQuickLogin = true;
    /**
     * Marks a login the user started. onLoginFailed falls back to SMS only while this is set.
     */
    protected boolean bUserLogin = false;
    protected boolean useStatusBarColor = true;
    private QuickLoginManager qlManger;

    private TextView tvBottomTwo;
    private TextView tvBottomThree;
    private ImageView ivBottomTwo;
    private ImageView ivBottomThree;
    private LinearLayout llBtmBG;

    private DemoTabFragment demoTabFragment;

    @Override
    public void initView() {
        super.initView();

        exitAnim = R.anim.bottom_push_out;

        // These views must be found before selectTab, which resets and highlights them.
        tvBottomTwo = findView(R.id.tvBottomTabTab2);
        tvBottomThree = findView(R.id.tvBottomTabTab3);
        ivBottomTwo = findView(R.id.ivBottomTabTab2);
        ivBottomThree = findView(R.id.ivBottomTabTab3);
        llBtmBG = findView(R.id.llBottomTabBG);

        // Starts on position 0, which here is the exercise tab rather than the photo tab.
        currentPosition = 0;
        selectTab(currentPosition);

        demoTabFragment = DemoTabFragment.createInstance("杭州");
    }

    @Override
    protected int[] getTabClickIds() {
        // Only two tab buttons, in the order used by selectTab: Tab2 is position 0 and Tab3 is
        // position 1.
        return new int[]{R.id.llBottomTabTab2, R.id.llBottomTabTab3};
    }

    @Override
    protected int[][] getTabSelectIds() {
        // Images in the first row and texts in the second, both aligned with getTabClickIds.
        return new int[][]{{R.id.ivBottomTabTab2, R.id.ivBottomTabTab3}, {R.id.tvBottomTabTab2, R.id.tvBottomTabTab3}};
    }

    @Override
    protected Fragment getFragment(int position) {
        // Each call builds a new fragment. Positions other than 0 and 1 fall to default and get a
        // PhotoFragment.
        switch (position) {
            default:
                return PhotoFragment.createInstance();
            case 0:
                return ExerciseFragment.createInstance();
            case 1:
                return UserCenterFragment.createInstance();
        }
    }

    @Override
    protected void selectTab(int position) {

        // Resetting first leaves only the selected tab highlighted.
        resetImages();
        switch (position) {
            // Any position other than 0 or 1 keeps both tabs grey and the status bar unchanged.
            default:

                break;

            case 0:
                StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
                StatusBarUtil.toggleStatusBarTextColor(true, this);
                llBtmBG.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                tvBottomTwo.setTextColor(ContextCompat.getColor(context, R.color.c2C66A8));
                ivBottomTwo.setImageResource(R.drawable.bottom_ex_s);

                break;
            case 1:
                StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
                StatusBarUtil.toggleStatusBarTextColor(true, this);
                llBtmBG.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                tvBottomThree.setTextColor(ContextCompat.getColor(context, R.color.c2C66A8));
                ivBottomThree.setImageResource(R.drawable.bottom_my_s);

                break;
        }
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Forwards drags only when currentPosition is 2: right-to-left calls selectMan, the other
        // direction calls selectPlace.
        if (currentPosition == 2) {
            if (demoTabFragment != null) {
                if (rightToLeft) {
                    demoTabFragment.selectMan();
                } else {
                    demoTabFragment.selectPlace();
                }
            }
        }
    }

    private long firstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Example: a press at 5000 ms when firstTime is 0 shows the toast and stores 5000.
                // A second press at 6200 ms (gap 1200) exits, because 1200 is not over 2000.
                if (secondTime - firstTime > 2000) {                    //如果两次按键时间间隔大于2秒，则不退出
                    showShortToast("再按一次退出");
                    firstTime = secondTime;//更新firstTime
                } else {                                                    //两次按键小于2秒时，退出应用
                    moveTaskToBack(false);
                    System.exit(0);

                }
                // Returning true consumes the back key, so super.onKeyUp never sees it.
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Puts both tabs back to their unselected icons, grey text and a white bar background.
     */
    private void resetImages() {
        ivBottomTwo.setImageResource(R.drawable.bottom_ex_u);
        ivBottomThree.setImageResource(R.drawable.bottom_my_u);

        tvBottomTwo.setTextColor(ContextCompat.getColor(context, R.color.gray_3));
        tvBottomThree.setTextColor(ContextCompat.getColor(context, R.color.gray_3));

        llBtmBG.setBackgroundColor(ContextCompat.getColor(context, R.color.white));


    }

    // 初始化 创蓝
    private void initQuickLogin() {
        // The listeners are set before getPrePhone so that its result is always handled.
        qlManger = new QuickLoginManager(this);
        qlManger.setOnPrePhoneListener(new QuickLoginManager.OnPrePhoneListener() {
            @Override
            public void onPrePhoneSuccess() {
                qlManger.dismissLoadingDialog();
                bHaveQuickLogin = true;
                SPUtils.put(MainXMTabActivity.this, "strKeyCanOneKeyLogin", true);
                // Saves that one-key login is available, then starts quick login at once.
                qlManger.quickLogin();
            }

            @Override
            public void onPrePhoneFailed(String msg) {
                qlManger.dismissLoadingDialog();
                bHaveQuickLogin = false;
                // Saves the failure, and later loginApp calls go straight to SMS login.
                SPUtils.put(MainXMTabActivity.this, "strKeyCanOneKeyLogin", false);
            }
        });

        qlManger.setOnLoginResultListener(new QuickLoginManager.OnLoginResultListener() {
            @Override
            public void onLoginSuccess(String token) {
            }

            @Override
            public void onLoginFailed(String msg) {
                // Only a user-started login (bUserLogin) is rerouted to SMS, so a failure from
                // another path does nothing here.
                if (bUserLogin) {
                    switchToSmsLogin();
                }
            }
        });

        qlManger.setOnWechatLoginListener(() -> {});
        qlManger.setOnBackPressedListener(() -> {});
        qlManger.setOnSwitchPhoneListener(() -> switchToSmsLogin());


        // Starts the pre-fetch, and its result comes back through the pre-phone listener.
        qlManger.getPrePhone();
    }

    private void switchToSmsLogin() {
        // Cleared so that a later login failure does not open LoginActivity again.
        bUserLogin = false;
        Intent intent = LoginActivity.createIntent(context);
        toActivity(intent);
    }

    private void switchToWechatLogin() {
    }

    // 登录 App
    private void loginApp() {
        // bHaveQuickLogin starts as true, so qlManger is set up (initQuickLogin) on the first
        // request, before it is used.
        bUserLogin = true;
        if (qlManger == null) initQuickLogin();
        if (bHaveQuickLogin) {
            qlManger.quickLogin();
        } else {
            switchToSmsLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent mevent) {
        String str = mevent.strMsg;
        // Matches the message string exactly. Other strings do nothing here.
        if (str.equals("UserLoginEvent")) {
            loginApp();
        } else if (str.equals("UserLogoutEvent")) {
            showShortToast(mevent.strMsg);
        } else if (str.equals("ChangeBottomTab1")) {
            // Restyles the bar for position 0 and shows its fragment, the exercise tab in this
            // layout.
            selectTab(0);
            selectFragment(0);
        }
    }

    // 一键登录
    public void oneKeyLogin() {
        // Needs qlManger to have been created by an earlier loginApp call.
        showShortToast("登录后才能查看"+qlManger.toString());
        qlManger.quickLogin();
    }

    @Override
    public int getFragmentContainerResId() {
        return R.id.flMainTabFragmentContainer;
    }
}
