/*
 * Shows a finished exercise's questions one at a time in review mode, next to the stored correct
 * answer and explanation, marking the options the user chose as right or wrong. onCreate reads the
 * question JSON, the per-question answer array and the type name from the intent, builds the views
 * and shows question 0. Every navigation goes through showQuestion: horizontal drags on the
 * question area and the numbered grid in a bottom sheet. showQuestion updates
 * currentQuestionIndex, which the add-to-wrong-book request reads. userAnswers is indexed in step
 * with lQuestions, and lQIDs keeps the wrong-book label right when a question is shown again.
 * Reaching the last question opens a side dialog.
 */
package cn.solnetix.jianfen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.StatusBarUtil;
import cn.solnetix.jianfen.view.RightSlideDialog;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

/**
 * Review screen driven by an intent built with createIntent; it listens for clicks on its bottom
 * bars and for a bottom drag, which closes it.
 */
public class NormalExerciseExplainActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {

    private static final String TAG = "NormalExerciseExplainActivity";

    private static final String INTENT_NORMAL_EXAM_EXPLAIN_RESULT = "INTENT_NORMAL_EXAM_EXPLAIN_RESULT";
    private static final String INTENT_NORMAL_EXAM_EXPLAIN_COUNT = "INTENT_NORMAL_EXAM_EXPLAIN_COUNT";
    private static final String INTENT_NORMAL_EXAM_EXPLAIN_TIME_COUNT = "INTENT_NORMAL_EXAM_EXPLAIN_TIME_COUNT";
    public static final String INTENT_NORMAL_EXAM_TYPE_NAME = "INTENT_NORMAL_EXAM_TYPE_NAME";

    /**
     * Packs the serialized question list, the answer array (one entry per question, same order), a
     * time count and a type name; onCreate reads each back under the same key.
     */
    public static Intent createIntent(Context context, String questionString,String[] userAnswers,int iTimeCount,String exerciseTypeName) {
        return new Intent(context, NormalExerciseExplainActivity.class)
                .putExtra(INTENT_NORMAL_EXAM_EXPLAIN_RESULT, questionString)
                .putExtra(INTENT_NORMAL_EXAM_EXPLAIN_COUNT, userAnswers)
                .putExtra(INTENT_NORMAL_EXAM_EXPLAIN_TIME_COUNT, iTimeCount)
                .putExtra(INTENT_NORMAL_EXAM_TYPE_NAME, exerciseTypeName);
    }

    /**
     * Parsed once in onCreate and never modified afterwards; its size bounds every index used by
     * navigation and the number grid.
     */
    private List<MockExamQuestionsActivity.Question> lQuestions;
    /**
     * Written only by showQuestion, so it always names the question on screen; swipe and
     * add-to-wrong-book logic read it.
     */
    private int currentQuestionIndex = 0;
    /**
     * Must hold at least as many entries as lQuestions, because showAnswerOptions and
     * createQuestionNumberButtons index it by question position; a null or empty entry means the
     * question was not answered.
     */
    private String[] userAnswers;

    private int iMaxQuestionCount = 20;//最大题数
    private int iRightAnswerCount = 0;//正确答案数
    private int iTimeCount = 0;//答题计时
    private int iWrongAnswerCount = 0;//答错题数

    private TextView tvTitle;//标题
    private TextView questionType;//题目类型
    private TextView questionContent;//题目内容

    /**
     * Question ids that the server accepted into the wrong-question book during this screen's
     * lifetime; kept only in memory.
     */
    private String strReportID;
    private List<String> lQIDs;

    /**
     * Order matters here: strTypeName must be read before initView, which puts it in the title,
     * and lQIDs must exist before showQuestion(0), which calls contains on it.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_exercise_explain_activity, this);
        intent = getIntent();

        // The answers extra is a String array, while the time count is an int read with a default
        // of 0 when absent.
        String questionString = intent.getStringExtra(INTENT_NORMAL_EXAM_EXPLAIN_RESULT);
        userAnswers = intent.getStringArrayExtra(INTENT_NORMAL_EXAM_EXPLAIN_COUNT);
        strTypeName = intent.getStringExtra(INTENT_NORMAL_EXAM_TYPE_NAME);

        // 解析传递过来的 JSON 数据
        lQuestions = JSON.parseArray(questionString, MockExamQuestionsActivity.Question.class);
        // The parse result is used directly, so the extra must hold a JSON array of questions; its
        // size becomes the total shown in the "n / total" counter.
        iTimeCount = intent.getIntExtra(INTENT_NORMAL_EXAM_EXPLAIN_TIME_COUNT, 0);
        iMaxQuestionCount = lQuestions.size();
        lQIDs = new ArrayList<>();

        initView();
        initData();
        initEvent();

        //设置状态栏
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);

        // 显示第一题
        showQuestion(0);
    }

    //options
    private LinearLayout answerOptions;//答案选项布局

    //imgs
    private ImageView questionImage;

    //bg
    private LinearLayout llQsBg;

    private LinearLayout llBottomB;
    private LinearLayout llAddWrong;
    private String strTypeName;
    private TextView tvAddWrong;
    private ImageView ivAddWrong;

    private TextView tvAnswer;
    private TextView tvExplain;
    private ImageView ivAnswerStatus;

    /**初始化控件*/
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        questionType = findViewById(R.id.question_type);
        questionContent = findViewById(R.id.question_content);
        tvTitle = findViewById(R.id.tvERTitleName);
        questionImage = findViewById(R.id.question_image);
        answerOptions = findViewById(R.id.answer_options);
        llQsBg = findViewById(R.id.llQsBg);

        tvNumber = findViewById(R.id.txtNENumber);

        llBottomB = findViewById(R.id.llMEQBottom23);
        llAddWrong = findViewById(R.id.llMEQBottom31);
        tvAddWrong = findViewById(R.id.tvMEQBottom31);
        ivAddWrong = findViewById(R.id.ivMEQBottom31);

        ivAnswerStatus = findViewById(R.id.ivNEEAnswerStatus);
        tvAnswer = findViewById(R.id.tvNEEAnswer);
        tvExplain = findViewById(R.id.tvNEEExplain);

        tvTitle.setText("学法减分"+strTypeName);

        llQsBg.setClickable(true);
        llQsBg.setFocusable(true);

        // The detector needs every touch on the question background; the background is made
        // clickable and focusable above so that it keeps receiving the move events after the first
        // down.
        gda = new GestureDetector(this, new GestureListener());
        //设置触摸事件监听器，将触摸事件传给GestureDetector处理
        llQsBg.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return gda.onTouchEvent(event);
            }
        });
    }

    //上一题和下一题手势
    private GestureDetector gda;
    /**
     * Cleared on each finger-down and set once a swipe fires, so one drag moves at most one
     * question however far it continues.
     */
    private boolean isScrollHandled = false;

    /**
     * Turns a horizontal drag on the question area into previous/next navigation; the swipe is
     * decided in onScroll while the finger is still moving, not on release.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 50; // 滑动距离阈值
        private static final int SWIPE_VELOCITY_THRESHOLD = 50; // 滑动速度阈值

        /**
         * Returning true from onDown is what makes the detector go on to report scroll events for
         * this gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            isScrollHandled = false; // 重置状态
            return true;
        }

        /**
         * Example: finger down at x=400, now at x=230 with little vertical change: distanceX is
         * 170, above 150, so it swipes left and goes to the next question. At x=520 the value is
         * -120, so nothing happens until the drag passes -150.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Still returns true, so later move events of the same drag are consumed without
            // changing the question again.
            if (isScrollHandled) {
                // 已经触发了滑动事件，不再处理
                return true;
            }
            // Measure the whole drag since the finger went down, not the step since the last event.
            distanceX = e1.getX() - e2.getX();
            distanceY = e1.getY() - e2.getY();

            // 如果水平方向的移动距离大于垂直方向
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // 监听滑动方向
                if (distanceX > 150) {
                    // 向左滑动
                    onSwipeLeft();
                    isScrollHandled = true; // 标记滑动事件已处理
                    return true;
                } else if (distanceX < -150) {
                    // 向右滑动
                    onSwipeRight();
                    isScrollHandled = true; // 标记滑动事件已处理
                    return true;
                }
            }

            return true;
        }

        /**
         * Returning false leaves flings unhandled; navigation depends only on the drag distance
         * checked in onScroll.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false; // 不处理fling事件
        }
    }


    /**初始化数据*/
    @Override
    public void initData() {

    }

    /**初始化事件*/
    @Override
    public void initEvent() {
        // Both views dispatch through onClick below: the first opens the number grid, the second
        // adds the current question to the wrong-question book.
        llBottomB.setOnClickListener(this);
        llAddWrong.setOnClickListener(this);
    }

    /**
     * Closes the screen whichever way the drag went.
     */
    @Override
    public void onDragBottom(boolean rightToLeft) {
        stopActivity();
    }


    // 响应点击事件
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {//响应点击事件
        // Dispatches on view id; ids with no case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.llAboutMainTabActivity:
                stopActivity();
                break;
            case R.id.llMEQBottom23:
                showBottomMember();
                break;
            case R.id.llMEQBottom31:
                btnAddWrongAction();
                break;
            default:
                break;
        }
    }

    /**
     * Takes the question at currentQuestionIndex when tapped and keeps that object, so the reply
     * updates lQIDs for the question that was tapped even if the user has swiped on meanwhile.
     */
    private void btnAddWrongAction() { //加入错题本
        MockExamQuestionsActivity.Question question=lQuestions.get(currentQuestionIndex);
        String id = question.getId();
        HttpRequest.addWrongQuestions(
                id,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        // A reply that does not parse leaves parseObject null; it is mapped to
                        // 500, so only an explicit code of 200 counts as success and any other
                        // reply leaves the UI unchanged.
                        JSONObject parseObject = JSON.parseObject(resultJson);
                        int code = parseObject == null ? 500 : parseObject.getIntValue("code");
                        // The reply may arrive off the main thread, and the toast and view updates
                        // below need the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code == 200) {
                                    showShortToast("已加错题本");
                                    // Recording the id lets showQuestion restore the "added" label
                                    // and icon when the user returns to this question; tapping
                                    // again sends the request again and adds the id a second time,
                                    // which contains still treats the same.
                                    lQIDs.add(question.getId());
                                    tvAddWrong.setText("已加入错题本");
                                    ivAddWrong.setImageResource(R.drawable.ne_wrong_added);
                                }
                            }
                        });
                    }
                }
        );
    }


    /**
     * Opened by showQuestion whenever the last question is displayed, whether reached by swiping
     * or by the number grid.
     */
    private void showRightSlideDialog() {
        RightSlideDialog dialog = new RightSlideDialog(this);
        dialog.setOnDialogButtonClickListener(new RightSlideDialog.OnDialogButtonClickListener() {
            @Override
            public void onSearchButtonClick() {
                // Re-serializes the parsed question list and starts NormalExerciseActivity with
                // it; this screen stays on the back stack.
                String strParamsText = JSON.toJSONString(lQuestions);
                toActivity(NormalExerciseActivity.createIntent(context, strParamsText));
            }

            @Override
            public void onBackButtonClick() {
                stopActivity();
            }
        });
        dialog.show();
    }

    private void stopActivity() {
        finish();
    }


    private LinearLayout llBSbg;
    /**
     * Builds a fresh bottom sheet on each tap, so the grid colours always reflect userAnswers at
     * that moment.
     */
    public void showBottomMember() {
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_me_nums, null);
        llBSbg = dialogView.findViewById(R.id.llNeBSContent);
        LinearLayout llBsOption4=dialogView.findViewById(R.id.llBSTBottom1);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(getResources().getColor(R.color.c2C66A8));
        gradientDrawable.setCornerRadius(16);
        llBsOption4.setBackground(gradientDrawable);

        BottomSheetDialog bSheetDlg = new BottomSheetDialog(this);
        // With cancel and outside-touch dismissal off, the sheet closes only through its cancel
        // button or a question number button.
        bSheetDlg.setCancelable(false);
        bSheetDlg.setCanceledOnTouchOutside(false);

        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSheetDlg.dismiss();
            }
        });

        llBsOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSheetDlg.dismiss();
                // 点击确定按钮后的操作
                submitExam();
            }
        });
        // The confirm option is wired to submitExam but hidden, so it never shows in this sheet.
        llBsOption4.setVisibility(View.GONE);

        bSheetDlg.setContentView(dialogView);
        // The grid is built before show(), and each number button keeps a reference to this dialog
        // so it can dismiss it before jumping.
        createQuestionNumberButtons(llBSbg, lQuestions.size(),bSheetDlg);
        bSheetDlg.show();
    }


    /**
     * Lays out one numbered button per question in rows of five, coloured green when the stored
     * answer equals the correct answer, red when it differs, and left in the default style when
     * unanswered.
     */
    private void createQuestionNumberButtons(LinearLayout llBSbg, int questionCount, BottomSheetDialog dialog) {
        llBSbg.removeAllViews(); // 清除已有内容
        final int a = 5; //每行最大按钮数量
        // Example: 23 questions give ceil(23 / 5.0) = 5 rows; the last row holds indexes 20 to 22
        // because the inner loop stops at questionCount.
        int rows = (int) Math.ceil((double) questionCount / a); // 计算总行数

        int iSWDP=StatusBarUtil.dpToPx(20);
        // 计算单个按钮的宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 屏幕宽度
        // Example: a 1080 px wide screen with iSWDP of 60 px gives (1080 - 120) / 5 = 192 px per
        // slot; the container and button then subtract small dp values for width and height.
        int buttonWidth = (screenWidth - (iSWDP*2)) / a; // 单个按钮的宽度

        for (int i = 0; i < rows; i++) {

            // 每行的 LinearLayout
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.START);
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));


            // 添加按钮
            for (int j = i * a; j < Math.min((i + 1) * a, questionCount); j++) {

                //最外层
                RelativeLayout rlButtonContainer=new RelativeLayout(this);
                rlButtonContainer.setBackgroundColor(getResources().getColor(R.color.cF5F9FA));

                final GradientDrawable standardBackground = new GradientDrawable();
                standardBackground.setShape(GradientDrawable.RECTANGLE);
                standardBackground.setColor(getResources().getColor(R.color.cF5F9FA));
                standardBackground.setCornerRadius(StatusBarUtil.dpToPx(10)); // 设置圆角半径
                rlButtonContainer.setBackground(standardBackground);

                //按钮
                Button button = new Button(this);
                // Labels are 1-based, while the captured questionIndex below stays 0-based for
                // jumpToQuestion.
                button.setText(String.valueOf(j + 1)); //按钮索引

                button.setTextColor(getResources().getColor(R.color.gray_3));
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 17));

                // 创建一个final变量来捕获当前循环变量j的值
                final int questionIndex = j;
                // 设置点击事件
                button.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        jumpToQuestion(questionIndex);
                    }
                });

                // The button gets the same size as its RelativeLayout container, so it fills it,
                // with the badge laid over its top-end corner.
                button.setLayoutParams(new RelativeLayout.LayoutParams(
                        buttonWidth - StatusBarUtil.dpToPx(5), // 按钮宽度
                        buttonWidth - StatusBarUtil.dpToPx(10) // 按钮高度
                ));

                //按题目 顶右显示 当前
                TextView textView = new TextView(this);
                // A "current" badge is built for every cell but hidden further down, so it never
                // appears here.
                textView.setText("当前");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 12));
                textView.setTextColor(getResources().getColor(android.R.color.white));

                final GradientDrawable currentBackground = new GradientDrawable();
                currentBackground.setShape(GradientDrawable.RECTANGLE);
                currentBackground.setColor(getResources().getColor(android.R.color.black));
                currentBackground.setCornerRadius(StatusBarUtil.dpToPx(4)); // 设置圆角半径
                textView.setBackground(currentBackground);
                int iPadding=StatusBarUtil.dpToPx(5);
                textView.setPadding(iPadding,iPadding,iPadding,iPadding);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                textView.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        buttonWidth - StatusBarUtil.dpToPx(5), // 按钮宽度
                        buttonWidth - StatusBarUtil.dpToPx(10) // 按钮高度
                );

                lp.setMargins(0, StatusBarUtil.dpToPx(5), StatusBarUtil.dpToPx(5), StatusBarUtil.dpToPx(5)); // 按钮间距

                rlButtonContainer.setLayoutParams(lp);
                rlButtonContainer.addView(button);
                rlButtonContainer.addView(textView);
                textView.setVisibility(View.GONE);

                // 直接在按钮创建后设置颜色
                updateQuestionButtonStyle(button, 0);

                // 按题目索引获取用户选择
                MockExamQuestionsActivity.Question question = lQuestions.get(j);
                // A non-empty answer whose correct answer is null throws on equals, so any
                // answered question needs a correct answer.
                String userAnswer = userAnswers[j];
                String correctAnswer = question.getCorrectAnswer();
                // 如果用户回答过，按对错设置颜色
                if (userAnswer != null && !userAnswer.isEmpty()) {
                    // Exact string comparison: for multi-choice, "C,A" against a correct "A,C" is
                    // marked red.
                    if (correctAnswer.equals(userAnswer)) {
                        updateQuestionButtonStyle(button, 1); // 蓝绿色
                    } else {
                        updateQuestionButtonStyle(button, 2);  // 红色
                    }
                }

                rowLayout.addView(rlButtonContainer);
            }
            llBSbg.addView(rowLayout);
        }
    }

    // 跳转到指定题号
    private void jumpToQuestion(int questionIndex) {
        // 更新UI以显示新的题目
        showQuestion(questionIndex);
    }
    /**
     * Creates a new rounded drawable on each call, so it replaces any earlier background. Style 0
     * sets no fill colour, 1 and 2 fill green and red, and any other value gets a drawable with no
     * fill and leaves the text colour as it was.
     */
    private void updateQuestionButtonStyle( Button button, int i) {
        // 更新按钮样式
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(StatusBarUtil.dpToPx(10)); // 设置圆角半径


        // Each style sets white text; the styles differ only in the fill colour.
        switch (i) {
            case 0:
                // 未答
                button.setTextColor(ContextCompat.getColor(NormalExerciseExplainActivity.this, R.color.white));
                break;
            case 1:
                // 设为蓝绿色
                gradientDrawable.setColor(ContextCompat.getColor(this, R.color.cFF28CC75));
                button.setTextColor(ContextCompat.getColor(NormalExerciseExplainActivity.this, R.color.white));
                break;
            case 2:
                // 设为红色
                gradientDrawable.setColor(ContextCompat.getColor(this, R.color.cF26161));
                button.setTextColor(ContextCompat.getColor(NormalExerciseExplainActivity.this, R.color.white));
                break;
        }
        button.setBackground(gradientDrawable);
    }




    private TextView tvNumber;//题号，总数

    /**
     * Index out of range is ignored, which lets swipe and grid callers pass neighbouring indexes
     * without checking.
     */
    private void showQuestion(int index) {
        if (index < 0 || index >= lQuestions.size()) return;

        // Set before anything else so that the add-to-wrong-book action and the swipe bounds use
        // the question now on screen.
        currentQuestionIndex = index;
        MockExamQuestionsActivity.Question question = lQuestions.get(index);
        questionType.setText(question.getType());
        tvNumber.setText((index+1)+" / "+iMaxQuestionCount);
        questionContent.setText((index + 1) + "、 " + question.getContent());

        // 如果题目中有图片 URL 字段，则设置并显示图片
        if (question.getImageUrl() != null && !question.getImageUrl().isEmpty()) {
            questionImage.setVisibility(View.VISIBLE);
            // 使用 Glide 加载图片
            String imageUrl = question.getImageUrl();

            Glide.with(this)
                    .load(imageUrl)
                    .into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
        }

        // Review mode always shows the correct answer and explanation, whether or not the user
        // answered.
        tvAnswer.setText(question.getCorrectAnswer());
        tvExplain.setText(question.getExplain());

        // 清空之前的选项
        // 添加选项
        showAnswerOptions(question,index);

        // 如果已经到 最后一题，显示侧滑对话框
        if(index==(lQuestions.size()-1)) {
            // Runs on every visit to the last question, so going back and forth opens the dialog
            // again each time.
            showRightSlideDialog();
        }

        // Resets the wrong-book label for questions not in lQIDs; otherwise the text and icon from
        // the previous question would carry over.
        if (lQIDs.contains(question.getId())) {
            tvAddWrong.setText("已加入错题本");
            ivAddWrong.setImageResource(R.drawable.ne_wrong_added);
        } else {
            tvAddWrong.setText("加入错题本");
            ivAddWrong.setImageResource(R.drawable.ne_wrong_add);
        }
    }

    /**
     * Rebuilds one row per option string and marks the rows the user picked: the correct icon if
     * the whole answer matched, the wrong icon if it did not.
     */
    private void showAnswerOptions(MockExamQuestionsActivity.Question question, int iQuestionIndex) {
        // Clearing first stops rows from earlier questions from piling up below the new ones.
        answerOptions.removeAllViews();

        // 添加选项
        String[] options = question.getOptions();

        // When options is null no rows are built, and the status icon keeps whatever the previous
        // question set.
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                LinearLayout llRow = new LinearLayout(NormalExerciseExplainActivity.this);
                llRow.setOrientation(LinearLayout.HORIZONTAL);
                llRow.setGravity(Gravity.CENTER_VERTICAL);
                llRow.setPadding(StatusBarUtil.dpToPx(1), StatusBarUtil.dpToPx(10), StatusBarUtil.dpToPx(1), StatusBarUtil.dpToPx(1));

                // Create and add checkbox image
                ImageView imgCheck = new ImageView(NormalExerciseExplainActivity.this);
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        StatusBarUtil.dpToPx(24),
                        StatusBarUtil.dpToPx(24)
                );
                // The starting icon depends on the question type: multi-choice gets its own icon,
                // while single-choice and every other type get the unchecked one.
                imgCheck.setLayoutParams(imgParams);
                //判断题型
                if ("单选题".equals(question.getType())) {
                    imgCheck.setImageResource(R.drawable.checkbox_unchecked);
                }else if ("多选题".equals(question.getType())) {
                    imgCheck.setImageResource(R.drawable.checkbox_mul_checked);
                }else{
                    imgCheck.setImageResource(R.drawable.checkbox_unchecked);
                }


                // Create and add text view
                TextView txtOption = new TextView(NormalExerciseExplainActivity.this);
                txtOption.setText(options[i]);
                txtOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 17));
                txtOption.setTextColor(ContextCompat.getColor(NormalExerciseExplainActivity.this, R.color.gray_4));
                LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                txtParams.setMargins(StatusBarUtil.dpToPx(10), 0, 0, 0);
                txtOption.setLayoutParams(txtParams);

                llRow.addView(imgCheck);
                llRow.addView(txtOption);

                //查找题的答案
                String userAnswer = userAnswers[iQuestionIndex];
                // Letters map to row positions A=0 to D=3, and a true/false question maps 对 to row
                // 0 and 错 to row 1; rows after the fourth are never marked.
                String correctAnswer = question.getCorrectAnswer();
                //是否 回答正确
                if (userAnswer != null && !userAnswer.isEmpty()) {
                    // In both branches the marked rows are the user's own choices; on a correct
                    // single answer they equal the correct answer.
                    if (correctAnswer.equals(userAnswer)) {
                        //显示正确 updateOptionButtonState
                        if ("单选题".equals(question.getType())) {
                            if ("A".equals(correctAnswer) && i == 0) {updateOptionButtonState(imgCheck, question, true); }
                            if ("B".equals(correctAnswer) && i == 1) {updateOptionButtonState(imgCheck, question, true); }
                            if ("C".equals(correctAnswer) && i == 2) {updateOptionButtonState(imgCheck, question, true); }
                            if ("D".equals(correctAnswer) && i == 3) {updateOptionButtonState(imgCheck, question, true); }
                        } else if ("判断题".equals(question.getType())) {
                            if(correctAnswer.equals("对") && i == 0) {updateOptionButtonState(imgCheck, question, true); }
                            if(correctAnswer.equals("错") && i == 1) {updateOptionButtonState(imgCheck, question, true); }
                        } else {
                            // Multi-choice answers are comma-separated letters: "A,C" marks rows 0
                            // and 2. Single and true/false answers must be one exact token.
                            List<String> selectedAnswers = Arrays.asList(userAnswer.split(","));
                            if (selectedAnswers.contains("A") && i == 0) {updateOptionButtonState(imgCheck, question, true);}
                            if (selectedAnswers.contains("B") && i == 1) {updateOptionButtonState(imgCheck, question, true);}
                            if (selectedAnswers.contains("C") && i == 2) {updateOptionButtonState(imgCheck, question, true);}
                            if (selectedAnswers.contains("D") && i == 3) {updateOptionButtonState(imgCheck, question, true);}
                        }
                        // 答题状态显示正确
                        ivAnswerStatus.setImageResource(R.drawable.mock_res_right);
                    } else {
                        //显示错误 updateOptionButtonState
                        if ("单选题".equals(question.getType())) {
                            // Only the user's wrong pick is marked; the correct row is not
                            // highlighted here and shows only in the answer text.
                            if ("A".equals(userAnswer) && i == 0) {updateOptionButtonState(imgCheck, question, false);}
                            if ("B".equals(userAnswer) && i == 1) {updateOptionButtonState(imgCheck, question, false);}
                            if ("C".equals(userAnswer) && i == 2) {updateOptionButtonState(imgCheck, question, false);}
                            if ("D".equals(userAnswer) && i == 3) {updateOptionButtonState(imgCheck, question, false); }
                        } else if ("判断题".equals(question.getType())) {
                            if (userAnswer.equals("对") && i == 0) { updateOptionButtonState(imgCheck, question, false); }
                            if (userAnswer.equals("错") && i == 1) {updateOptionButtonState(imgCheck, question, false); }
                        } else {
                            // Every selected letter gets the wrong icon, including the ones that
                            // were part of the correct set.
                            List<String> selectedAnswers = Arrays.asList(userAnswer.split(","));
                            if (selectedAnswers.contains("A") && i == 0) { updateOptionButtonState(imgCheck, question, false); }
                            if (selectedAnswers.contains("B") && i == 1) { updateOptionButtonState(imgCheck, question, false); }
                            if (selectedAnswers.contains("C") && i == 2) {updateOptionButtonState(imgCheck, question, false);}
                            if (selectedAnswers.contains("D") && i == 3) {updateOptionButtonState(imgCheck, question, false);}
                        }
                        // 答题状态显示错误
                        ivAnswerStatus.setImageResource(R.drawable.mock_res_wrong);
                    }
                }else{
                    // An unanswered question shows the same status icon as a wrong one; the status
                    // is written once per row, but every row writes the same value.
                    ivAnswerStatus.setImageResource(R.drawable.mock_res_wrong);
                }

                answerOptions.addView(llRow);
            }
        }
    }

    /**
     * Shows the correct icon for true and the wrong icon for false; the question argument does not
     * affect the result.
     */
    private void updateOptionButtonState(ImageView button, MockExamQuestionsActivity.Question question, boolean i) {
        if(i) {
            // 绿色 答案正确
            button.setImageResource(R.drawable.mock_res_right);
        }else {
            // 红色 答案错误
            button.setImageResource(R.drawable.mock_res_wrong);
        }
    }

    /**
     * Left drag moves forward; on the last question nothing happens, and moving onto it opens the
     * side dialog through showQuestion.
     */
    private void onSwipeLeft() {
        // 处理向左滑动事件，例如移动到下一题
        if (currentQuestionIndex < lQuestions.size()-1) {
            jumpToQuestion(currentQuestionIndex + 1);
        }
    }

    /**
     * Right drag moves back; at index 0 it does nothing.
     */
    private void onSwipeRight() {
        // 处理向右滑动事件，例如移动到上一题
        if (currentQuestionIndex > 0) {
            jumpToQuestion(currentQuestionIndex - 1);
        }
    }

    private void btnSearchAction() {

    }

    private void submitExam() {

    }

}
