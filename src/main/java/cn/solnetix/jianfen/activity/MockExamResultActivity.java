/*
 * Shows the outcome of a mock exam: a pass or fail icon and title, the number of correct answers,
 * and the time taken as minutes and seconds, all read from the extras that createIntent puts on
 * the intent. onCreate reads those extras before initView, because initView builds the texts from
 * them. initEvent then wires three controls, and each one restarts the exam by opening
 * MockExamActivity and closing this screen. A bottom drag closes the screen without restarting.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.StatusBarUtil;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

public class MockExamResultActivity extends BaseActivity implements View.OnClickListener,OnBottomDragListener {
    private static final String TAG = "MockExamResultActivity";

    public static final String INTENT_RESULT = "INTENT_RESULT";
    public static final String INTENT_COUNT = "INTENT_COUNT";
    public static final String INTENT_TIME = "INTENT_TIME";

    /**
     * Uses the key constants above, which onCreate reads back.
     */
    public static Intent createIntent(Context context, boolean bResult,int iCount,int iTime) {
        return new Intent(context, MockExamResultActivity.class).putExtra(INTENT_RESULT, bResult).putExtra(INTENT_COUNT,iCount)
                .putExtra(INTENT_TIME,iTime);
    }


    //UI显示区(操作TextView,ImageView，Button等)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    private LinearLayout llSearch;
    private TextView tvBack;

    private TextView tvRes;
    private TextView tvContent;
    private ImageView ivMERRes;
    private ImageButton ivTopLeft;


    //系统类<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    private boolean bResult;
    private int iCount;
    private int iTime;

    //系统方法(初始化等)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mock_esam_result_activity, this);

        intent = getIntent();
        // Missing extras fall back to false and 0, so a screen opened without these extras shows a
        // fail with 0 answers and 0 minutes 0 seconds.
        bResult = intent.getBooleanExtra(INTENT_RESULT, false);
        iCount = intent.getIntExtra(INTENT_COUNT,0);
        iTime = intent.getIntExtra(INTENT_TIME,0);
        // Must run after the three fields are set, since initView formats tvContent from bResult,
        // iCount and iTime.
        initView();
        initData();
        initEvent();

        // Pairs a white status bar with the dark-text setting on the next line so the icons stay
        // visible.
        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        StatusBarUtil.toggleStatusBarTextColor(true,this);
    }

    @Override
    public void initView() {//必须调用
        llSearch = (LinearLayout) findViewById(R.id.llMERBottom1);
        tvBack = (TextView) findViewById(R.id.tvMERBottom2);

        tvRes = (TextView) findViewById(R.id.tvMERRes);
        tvContent = (TextView) findViewById(R.id.tvMERContent);
        ivMERRes = (ImageView) findViewById(R.id.ivMERRes);

        ivTopLeft = (ImageButton) findViewById(R.id.tvMERBottom21);

        // Built in code as a filled rounded rectangle; setCornerRadius takes pixels, so 16f is not
        // scaled by screen density.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(getResources().getColor(R.color.c2C66A8));
        drawable.setCornerRadius(16f);

        llSearch.setBackground(drawable);
        //下划线
        SpannableString spannableString = new SpannableString("返回");
        UnderlineSpan span = new UnderlineSpan();
        // The span covers the whole text, from index 0 to its length.
        spannableString.setSpan(span,0,spannableString.length(),0);
        tvBack.setText(spannableString);

        // iTime is split as seconds, so 135 gives 2 minutes and 15 seconds.
        int result1 = iTime / 60;
        int result2 = iTime % 60;

        // Only the icon, the title and the first line of the content differ between pass and fail;
        // the count and time part is built the same way.
        if (bResult){
            ivMERRes.setImageResource(R.drawable.mock_res_right);
            tvRes.setText("考试通过");
            tvContent.setText("考试成绩合格\n 答对" + iCount + "道题，用时" + result1 + "分" + result2 + "秒");
        } else{
            ivMERRes.setImageResource(R.drawable.mock_res_wrong);
            tvRes.setText("考试不通过");
            tvContent.setText("考试成绩不合格\n 答对" + iCount + "道题，用时" + result1 + "分" + result2 + "秒");
        }


    }

    @Override
    public void initData() {//必须调用


    }

    @Override
    public void initEvent() {//必须调用
        // All three clicks go through onClick, which sends each of them to retakeExam.
        llSearch.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        ivTopLeft.setOnClickListener(this);
    }

    //Event事件区(只要存在事件监听代码就是)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Both drag directions close the screen, because rightToLeft is not checked.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAboutMainTabActivity:
                finish();
                break;

            case R.id.llMERBottom1:
                retakeExam();
                break;

            case R.id.tvMERBottom2:
                retakeExam();
                break;
            case R.id.tvMERBottom21:
                retakeExam();
                break;
        }
    }
    /**
     * Opens a new exam, then finishes this result screen so pressing back from the new exam does
     * not return here.
     */
    private void retakeExam(){
        toActivity(MockExamActivity.createIntent(context));
        finish();
    }

}
