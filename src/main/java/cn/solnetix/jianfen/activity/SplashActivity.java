/*
 * Shows the launch screen for 300 ms, then opens either the privacy agreement screen or the main
 * tab screen and closes itself with a fade. The choice rests on the "strKeyFirstShowSplash" flag
 * in the "share_data" preferences, read as true when absent, so a fresh install lands on the
 * agreement. This class only reads that flag.
 */
package cn.solnetix.jianfen.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.StatusBarUtil;

public class SplashActivity extends Activity {

    private boolean bFirstShowSplash = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash); // xml设计主界面
        // 设置状态栏透明
        setStatusBarTranslucent(this);
        // 设置状态栏背景为白色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // 状态栏文字使用深色
        StatusBarUtil.toggleStatusBarTextColor(true, this);

        bFirstShowSplash = getSharedPreferences("share_data", Context.MODE_PRIVATE).getBoolean("strKeyFirstShowSplash",true);

        // Handler() with no argument binds to the looper of the calling thread, which is the main
        // thread in onCreate; the splash finishes right after starting the next screen, so back
        // does not return to it.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if(bFirstShowSplash){
                    startActivity(PrivacyAgreementActivity.createIntent(SplashActivity.this));
                }else{
                    startActivity(MainXMTabActivity.createIntent(SplashActivity.this));
                }
                SplashActivity.this.finish();
            }
        }, 300);
    }

    @Override
    public void finish() {
        super.finish();
        // The next screen enters with the fade animation while the splash holds, on every finish
        // call.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    public void setStatusBarTranslucent(Activity activity) {
        Window window = activity.getWindow();
        int res = 0;
        // Clearing and then adding the translucent-status flag leaves it set; together with the
        // fullscreen layout flags, content draws behind the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        res = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(res);

        window.setStatusBarColor(Color.TRANSPARENT); // 设置状态栏颜色为透明色
        window.setNavigationBarColor(Color.TRANSPARENT); //设置底部导航栏颜色为透明色
    }
}
