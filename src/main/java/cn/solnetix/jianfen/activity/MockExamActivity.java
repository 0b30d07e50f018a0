/*
 * Shows the mock-exam entry screen, where a single rounded button starts the exam. Tapping it
 * opens MockExamQuestionsActivity and finishes this screen, so going back from the exam skips it.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.StatusBarUtil;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

/**
 * Handles its own clicks and closes on a bottom drag.
 */
public class MockExamActivity extends BaseActivity implements View.OnClickListener,OnBottomDragListener {
    private static final String TAG = "MockExamActivity";

    private LinearLayout llSearch;


    public static Intent createIntent(Context context) {
        return new Intent(context, MockExamActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mock_exam_activity, this);
        initView();
        initData();
        initEvent();
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.toggleStatusBarTextColor(true,MockExamActivity.this);//(false为白,true为黑)
    }


    @Override
    public void initView() {
        llSearch = findViewById(R.id.llTSBottom1);

        // 将背景的效果创建在代码中
       GradientDrawable selectedShape = new GradientDrawable();
       selectedShape.setShape(GradientDrawable.RECTANGLE);
       selectedShape.setColor(getResources().getColor(R.color.c2C66A8));
       selectedShape.setCornerRadius(16); // 设置背景的圆角半径（单位：像素）
        llSearch.setBackground(selectedShape);

    }


    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // Only the start button is registered, so onClick's other case is never triggered from
        // this screen.
        llSearch.setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAboutMainTabActivity:
                finish();
                break;
            case R.id.llTSBottom1:
                startExam();
                break;
            default:
                break;
        }
    }

    /**
     * finish runs after toActivity, which takes this screen off the back stack once the exam
     * screen opens.
     */
    private void startExam() {
        Intent intent = MockExamQuestionsActivity.createIntent(context);
        toActivity(intent);
        finish();
    }

}
