/*
 * A static help screen: onCreate inflates frequently_questions_activity, runs the empty init hooks
 * and gives the status bar a white background with dark text. A bottom drag or a click on the
 * llAboutMainTabActivity view closes it.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.StatusBarUtil;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

public class FrequentlyQuestionsActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "FrequentlyQuestionsActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, FrequentlyQuestionsActivity.class);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // A bottom drag in either direction closes the screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAboutMainTabActivity:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frequently_questions_activity, this);

        initView();
        initData();
        initEvent();

        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        StatusBarUtil.toggleStatusBarTextColor(true,this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {

    }
    private void btnSearchAction(){
    }

}
