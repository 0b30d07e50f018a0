/*
 * Shows a static policy screen taken entirely from its layout. onCreate inflates it and colours
 * the status bar, and the init hooks have no work to do. The activity finishes on a bottom drag,
 * or when onClick is handed the view with id llAboutMainTabActivity.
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

public class PolicyInterpretationActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "PolicyInterpretationActivity";
    /**
     * Builds the explicit Intent that opens this screen from the given context.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, PolicyInterpretationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_interpretation_activity,this);
        initView();
        initData();
        initEvent();
        // White status bar, set after the content view so the window already exists.
        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }

    /**
     * A bottom drag in either direction closes the screen, since rightToLeft is ignored.
     */
    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llAboutMainTabActivity) {
            finish();
        }

    }
    private void btnSearchAction() {
    }
    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }

}
