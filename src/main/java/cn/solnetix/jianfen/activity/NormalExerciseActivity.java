/*
 * Runs a timed practice session: questions come either as a JSON list in the launching intent or,
 * after the user picks a count, from a random-question request. Each question is shown with
 * tappable options, a 60-second countdown and swipe navigation. Taps record answers per question
 * index in two parallel arrays, mark the question answered and usually advance. Multiple-choice
 * answers are graded against the correct letters, and the fourth wrong one submits at once. A
 * bottom sheet of numbered buttons jumps to any question or submits, which cancels the timer and
 * passes the questions, letter answers and elapsed seconds to the report screen.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.SingleChoiceBottomSheet;
import cn.solnetix.jianfen.util.StatusBarUtil;
import cn.solnetix.jianfen.view.CircularProgressView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class NormalExerciseActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "NormalExerciseActivity";
    /**
     * Fed by touches on the question area; its listener turns horizontal drags into previous/next
     * question moves.
     */
    private GestureDetector gda;
    private TextView questionType;
    private TextView questionContent;
    private LinearLayout llQsBg;
    private ImageView questionImage;
    private LinearLayout answerOptions;
    private LinearLayout llAllBg;
    private TextView tvNumber;
    /**
     * Index into lQuestions of the question on screen; answer handlers write at this index, so it
     * must always match the rendered question.
     */
    private int currentQuestionIndex = 0;
    private List<MockExamQuestionsActivity.Question> lQuestions;  // 题目列表
    /**
     * Option indexes as strings: "2" for single-choice or true/false, a sorted comma list such as
     * "0,2" for multiple-choice; null means not yet answered.
     */
    private String[] userAnswers;  // 用户的答案
    /**
     * Parallel to userAnswers but in the form handed to the report: letters A to D, or 对/错 for
     * true/false.
     */
    private String[] slQuestionAnswers;  // 用户的答案 ABCD 形式
    /**
     * Reset on every touch down, so a single drag moves at most one question even though onScroll
     * fires many times.
     */
    private boolean isScrollHandled = false;

    private CountDownTimer currentTimer;

    public static final String INTENT_NORMAL_EXAM_EXPLAIN_RESULT = "INTENT_NORMAL_EXAM_EXPLAIN_RESULT";
    /**
     * Default size for the answer arrays; replaced by the picked count or by the size of the
     * passed-in list.
     */
    private int iMaxQuestionCount = 20;
    private CircularProgressView cpv;

    private int iRightAnswerCount = 0;// 题目正确总数量
    /**
     * Grows by one on each one-second countdown tick across all questions, so restarting the timer
     * per question does not reset it.
     */
    private int iTimeCount = 0;// 答题总用时，以秒为单位

    private boolean bQuestionType = false;

    private LinearLayout llBottomA;// 底部导航条
    private LinearLayout llBottomB;

    private LinearLayout llBSbg;// 底部弹窗所在容器
    /**
     * Appended on every option tap, so an index can appear more than once; only contains() reads
     * it.
     */
    private List<Integer> lHaveAnsweredQuestions;// 已经做过的题目

    /**
     * Set to 1 by handleAnswerSelection on any option tap.
     */
    private int[] questionStatus;// 纪录每题的答题状态，0表示未答，1表示已答
    private LinearLayout secondRow;
    private int iWrongAnswerCount = 0;
    private boolean bHaveLogin;

    //常规练习首次做题存储判断
    private static final String FIRST_SHOW_GUIDE_KEY = "strKeyFirstNormalExerciseExplainActivity";
    private SharedPreferences sp;
    /**
     * Stays true until the guide overlay is tapped away, after which false is saved under
     * FIRST_SHOW_GUIDE_KEY.
     */
    private boolean bFirstShowExcise = true;

    /**
     * strQuestions is a JSON array of Question objects; a null or empty value makes the screen ask
     * for a question count instead.
     */
    public static Intent createIntent(Context context, String strQuestions){
        return new Intent(context, NormalExerciseActivity.class)
                .putExtra(INTENT_NORMAL_EXAM_EXPLAIN_RESULT, strQuestions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_exercise_activity, this);

        //读取首次做题标志，默认为true
        sp = context.getSharedPreferences("share_data", context.MODE_PRIVATE);
        // Defaulting to true means the guide overlay appears on the first session on a device.
        bFirstShowExcise = sp.getBoolean(FIRST_SHOW_GUIDE_KEY,true);

        //接收筛选结果
        intent = getIntent();
        // May be null when the screen is opened without a prepared question list.
        String strLocalQs = intent.getStringExtra(INTENT_NORMAL_EXAM_EXPLAIN_RESULT);

        // The answer arrays are indexed by question position, so they must be at least as long as
        // the question list. Here they get the default size of 20. The picker path and the JSON
        // path below reallocate them to the question count.
        userAnswers = new String[iMaxQuestionCount];
        slQuestionAnswers = new String[iMaxQuestionCount];
        questionStatus = new int[iMaxQuestionCount];

        // Views must be bound before any question is shown, since showQuestion writes into them.
        initView();
        initData();
        initEvent();

        //      实现沉浸式
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);

        // Prepared-list path: arrays are resized to the list length so every question index fits,
        // e.g. 35 parsed questions give arrays of 35.
        if(null != strLocalQs && strLocalQs.length() > 0){
            lQuestions = JSON.parseArray(strLocalQs, MockExamQuestionsActivity.Question.class);
            iMaxQuestionCount = lQuestions.size();
            userAnswers = new String[iMaxQuestionCount];
            slQuestionAnswers = new String[iMaxQuestionCount];
            questionStatus = new int[iMaxQuestionCount];
            showQuestion(0);
        }else{
            // No list supplied: questions are loaded only after the user picks a count.
            showSingleChoiceBottomSheet();
        }
    }

    @Override
    public void initView() {
        questionType = findViewById(R.id.question_type);
        questionContent = findViewById(R.id.question_content);
        llQsBg = findViewById(R.id.llQsBg);
        questionImage = findViewById(R.id.question_image);
        answerOptions = findViewById(R.id.answer_options);

        llAllBg = findViewById(R.id.llExciseBg);

        llBottomA = findViewById(R.id.llNEQBottom0);
        tvNumber = (TextView) findViewById(R.id.txtNENumber);
        llBottomB = findViewById(R.id.llMEQBottom3);
        cpv = findViewById(R.id.circular_progress_view);
        // Matches the 60-second countdown started in startTimer, so the ring empties as the timer
        // reaches zero.
        cpv.setMaxTime(60);
        GradientDrawable initGd = new GradientDrawable();
        initGd.setShape(GradientDrawable.RECTANGLE);
        initGd.setColor(getResources().getColor(R.color.cFFF2F8FF));
        initGd.setCornerRadius(16f);
        // Created before any question or number sheet can read it.
        lHaveAnsweredQuestions = new ArrayList<>();
        llBottomA.setBackground(initGd);

        // 设置基本点击效果
        llQsBg.setClickable(true);
        llQsBg.setFocusable(true);
        // onDown in GestureListener returns true, which keeps the detector receiving the rest of
        // the drag for onScroll.
        gda = new GestureDetector(this, new GestureListener());
        llQsBg.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gda.onTouchEvent(event);
            }
        });
    }

    @Override
    public void initData() {}

    @Override
    public void initEvent() {
        llBottomA.setOnClickListener(this);
        llBottomB.setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Either drag direction closes the screen, going through stopActivity so the countdown is
        // cancelled.
        stopActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A view with this id closes the screen; the llMEQBottom3 bar opens the question-number
        // sheet.
        if (id == R.id.llAboutMainTabActivity) {
            stopActivity();
        } else if (id == R.id.llMEQBottom3) {
            showBottomMember();
        }
    }

    private void showSingleChoiceBottomSheet() {
        // Labels are parsed as integers on selection, so each must stay numeric.
        List<String> options = Arrays.asList("10", "20", "30", "40", "50", "60", "70", "80", "90", "100");
        SingleChoiceBottomSheet bottomSheet = new SingleChoiceBottomSheet(this, options, "选择常规练习的题目数量");

        bottomSheet.setOnItemSelectedListener(new SingleChoiceBottomSheet.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String item) {
                // Arrays are reallocated before the request so they are sized to the count just
                // chosen.
                iMaxQuestionCount = Integer.valueOf(item);
                userAnswers = new String[iMaxQuestionCount];
                slQuestionAnswers = new String[iMaxQuestionCount];
                questionStatus = new int[iMaxQuestionCount];

                HttpRequest.getRandomQuestions(iMaxQuestionCount, "rand", "", new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        // A null parsed object yields a null array rather than a
                        // NullPointerException here.
                        JSONObject jsnResult = JSON.parseObject(resultJson);
                        JSONArray jsaResult = jsnResult == null ? null : jsnResult.getJSONArray("result");
                        List<Map<String, Object>> lResult = HttpRequest.jsonArrayToListMap(jsaResult);
                        // On an empty result no question is shown and lQuestions is left
                        // unchanged.
                        if (lResult.isEmpty()) {
                            showShortToast("获取题目失败，请稍后重试");
                            return;
                        }
                        //处理response
                        lQuestions = new ArrayList<>();
                        //解析数据
                        for (Map item : lResult) {
                            MockExamQuestionsActivity.Question question = new MockExamQuestionsActivity.Question();
                            question.setId((String) item.get("id"));
                            // questionType, question and answer-free fields differ: questionType
                            // and question are read with toString() directly, so a missing value
                            // throws.
                            String strType = item.get("questionType").toString();
                            question.setType(strType);
                            // True/false questions get the fixed options 对 and 错, so option index
                            // 0 means 对 and 1 means 错, matching handleAnswerSelection.
                            if (strType.equals("判断题")) {
                                question.setOptions(new String[] {"对", "错"});
                            } else {
                                // Always four options, missing ones as empty strings, so option
                                // index i lines up with letter A plus i.
                                question.setOptions(new String[] {item.get("option1") == null ? "" : item.get("option1").toString(), item.get("option2") == null ? "" : item.get("option2").toString(), item.get("option3") == null ? "" : item.get("option3").toString(), item.get("option4") == null ? "" : item.get("option4").toString()});
                            }
                            question.setContent(item.get("question").toString());
                            question.setImageUrl(item.get("pic") == null ? "" : item.get("pic").toString());
                            question.setCorrectAnswer(item.get("answer") == null ? "" : item.get("answer").toString());
                            question.setExplain(item.get("explain") == null ? "" : item.get("explain").toString());
                            question.setQType(item.get("type") == null ? "" : item.get("type").toString());
                            // Boolean.valueOf gives true only for the text "true" ignoring case;
                            // anything else is false.
                            question.setIsCollect(item.get("isCollect") == null ? false : Boolean.valueOf(item.get("isCollect").toString()));
                            // A non-numeric subject throws NumberFormatException from
                            // Integer.valueOf.
                            question.setSubject(item.get("subject") == null ? 0 : Integer.valueOf(item.get("subject").toString()));
                            lQuestions.add(question);
                        }
                        // 必须在主线程中更新 UI
                        runOnUiThread(() -> {
                            showQuestion(0); // 显示第一道题
                            // First session: a full-size guide image covers the llAllBg layer;
                            // tapping it hides the whole layer and saves the flag, so later
                            // sessions skip straight to hiding it.
                            if (bFirstShowExcise) {
                                //给答题页面添加引导图
                                ImageView imageView = new ImageView(NormalExerciseActivity.this.context);
                                imageView.setImageResource(R.drawable.ge1);
                                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                                imageView.setLayoutParams(llp);
                                llAllBg.addView(imageView);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                llAllBg.setVisibility(View.GONE);
                                                //更新首次做题标志
                                                sp.edit().putBoolean(FIRST_SHOW_GUIDE_KEY, false).apply();
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Guide already seen, so the covering layer is hidden at once.
                                llAllBg.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }

            @Override
            public void onDismiss() {
                // Dismissing the count picker ends the screen.
                stopActivity();
            }
        });
        bottomSheet.show();
    }

    /**
     * Cancels the countdown before finishing so no further ticks reach this screen's views.
     */
    private void stopActivity() {
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        finish();
    }

    /**
     * Builds a fresh dialog each time; it cannot be cancelled by back or an outside tap, so it
     * closes only through its cancel button, the submit button or a number button.
     */
    public void showBottomMember() {
        //添加答题题目编号按钮
        final BottomSheetDialog bSheetDlg;
        View bSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_me_nums, null);
        LinearLayout llMEQ = bSheetView.findViewById(R.id.llNeBSContent);
        llBSbg = llMEQ;
        LinearLayout llBSBOttomBtn = bSheetView.findViewById(R.id.llBSTBottom1);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(getResources().getColor(R.color.c2C66A8));
        gd.setCornerRadius(16f);
        llBSBOttomBtn.setBackground(gd);
        bSheetDlg = new BottomSheetDialog(this);
        bSheetDlg.setCancelable(false);
        bSheetDlg.setCanceledOnTouchOutside(false);
        bSheetView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSheetDlg.dismiss();
            }
        });

        llBSBOttomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSheetDlg.dismiss();
                // Dismissed first so the dialog is not left attached when submitExam finishes the
                // screen.
                submitExam();

            }
        });
        bSheetDlg.setContentView(bSheetView);
        //添加自定义布局
        createQuestionNumberButtons(llBSbg, lQuestions.size(),bSheetDlg);
        bSheetDlg.show();
    }

    private void createQuestionNumberButtons(LinearLayout parent, int totalQuestions, BottomSheetDialog dialog) {
        parent.removeAllViews();

        // Rows round up, e.g. 23 questions give ceil(4.6) = 5 rows, the last holding 3 buttons.
        int rows = (int) Math.ceil(totalQuestions / 5.0);
        // 获取底部弹窗bsLayout的宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Slot width is a fifth of the screen minus 20dp each side; for example 1080 px with
        // dpToPx(20) = 60 gives 960, so 192 px per slot.
        int bsWidth = screenWidth - StatusBarUtil.dpToPx(20) * 2; // 20dp是左右边距

        int itemWidth = bsWidth / 5;

        for (int i = 0; i < rows; i++) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLayout.setLayoutParams(rowParams);

            // Row i covers indexes i*5 up to but not past totalQuestions, e.g. row 4 of 23 covers
            // 20 to 22.
            for (int j = i * 5; j < Math.min((i + 1) * 5, totalQuestions); j++) {
                // Copied to a final local so the click listener keeps this button's own index.
                final int questionIndex = j;

                RelativeLayout cornerContainer = new RelativeLayout(this);
                cornerContainer.setBackgroundColor(getResources().getColor(R.color.cF5F9FA));
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setColor(getResources().getColor(R.color.cF5F9FA));
                gd.setCornerRadius(StatusBarUtil.dpToPx(10));
                cornerContainer.setBackground(gd);

                Button btn = new Button(this);
                btn.setText(String.valueOf(j + 1));
                btn.setTextColor(getResources().getColor(R.color.gray_3));
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 17f));
                btn.setBackgroundColor(getResources().getColor(R.color.transparent)); // 设置背景为透明

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        jumpToQuestion(questionIndex);
                    }
                });

                // 设置Button的LayoutParams
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                        itemWidth - StatusBarUtil.dpToPx(5),
                        itemWidth - StatusBarUtil.dpToPx(10));
                // The button and its container are both 5dp narrower and 10dp shorter than a slot;
                // the container adds 5dp right and bottom margins as the gap.
                btn.setLayoutParams(buttonParams);


                // 创建右上角文本
                TextView overlayTextView = new TextView(this);
                overlayTextView.setText("当前");
                overlayTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 12f));
                overlayTextView.setTextColor(getResources().getColor(android.R.color.white));
                // 设置黑色圆角背景
                GradientDrawable featureBgGD = new GradientDrawable();
                featureBgGD.setShape(GradientDrawable.RECTANGLE);
                featureBgGD.setColor(getResources().getColor(android.R.color.black));
                featureBgGD.setCornerRadius(StatusBarUtil.dpToPx(4));
                overlayTextView.setBackground(featureBgGD);
                int padding = StatusBarUtil.dpToPx(3);
                overlayTextView.setPadding(padding, padding, padding, padding);

                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                overlayTextView.setLayoutParams(textParams);

                // 设置RelativeLayout(cornerContainer)的LayoutParams
                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                        itemWidth - StatusBarUtil.dpToPx(5),
                        itemWidth - StatusBarUtil.dpToPx(10));
                containerParams.setMargins(0, 0, StatusBarUtil.dpToPx(5), StatusBarUtil.dpToPx(5));
                cornerContainer.setLayoutParams(containerParams);

                cornerContainer.addView(btn);
                cornerContainer.addView(overlayTextView);
                // The "当前" badge starts hidden and is shown only for the current question below.
                overlayTextView.setVisibility(View.GONE);

                // Answered questions get the filled style and no badge, even when current; an
                // unanswered current question gets only the badge.
                updateQuestionButtonStyle(btn, 0);
                if(lHaveAnsweredQuestions.contains(j)){
                    updateQuestionButtonStyle(btn, 1);
                } else if (j == currentQuestionIndex) {
                    overlayTextView.setVisibility(View.VISIBLE);
                }

                rowLayout.addView(cornerContainer);
            }

            parent.addView(rowLayout);
        }
    }

    /**
     * Goes through showQuestion, so the countdown restarts for the target question.
     */
    private void jumpToQuestion(int index) {
        showQuestion(index);
    }

    /**
     * Status 0 leaves the drawable without a fill color; 1 fills it and turns the text white; 2
     * fills it with red and black text.
     */
    private void updateQuestionButtonStyle(Button btn,  int status) {
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setCornerRadius(StatusBarUtil.dpToPx(10)); // 设置圆角半径

        switch (status) {
            case 0: // 未答
                btn.setTextColor(ContextCompat.getColor(this, R.color.gray_3));
                break;
            case 1: // 已答
                shapeDrawable.setColor(ContextCompat.getColor(this, R.color.c2C66A8));
                btn.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case 2: // 错误
                shapeDrawable.setColor(ContextCompat.getColor(this, R.color.red));
                btn.setTextColor(ContextCompat.getColor(this, R.color.black));
                break;
        }

        btn.setBackground(shapeDrawable);
    }

    private void showQuestion(int index) {
        // An out-of-range index changes nothing and leaves the running countdown as it is.
        if (index >= 0 && index < lQuestions.size()) {
            currentQuestionIndex = index;
            MockExamQuestionsActivity.Question question = lQuestions.get(index);
            questionType.setText(question.getType());
            // The denominator is the number of questions loaded.
            tvNumber.setText((currentQuestionIndex + 1) + " / " + lQuestions.size());
            questionContent.setText((index + 1) + "、 " + question.getContent());
            if (question.getImageUrl()  == null || question.getImageUrl().isEmpty()) {
                questionImage.setVisibility(View.GONE);
            } else {
                questionImage.setVisibility(View.VISIBLE);
                String strImgUrl = question.getImageUrl();
                Glide.with(this).load(strImgUrl).into(questionImage);
            }

            showAnswerOptions(question, index);
            // Each shown question starts a fresh 60-second countdown.
            startTimer();
        }
    }

    private void showAnswerOptions(MockExamQuestionsActivity.Question question, int index) {
        // Cleared first so child j of answerOptions is option j, which the single-choice reset
        // loop in the click handler relies on.
        answerOptions.removeAllViews();
        String[] options = question.getOptions();
        // Questions without options show no rows.
        if (options == null) return;

        for (int i = 0; i < options.length; i++) {
            final int optionIndex = i;
            LinearLayout optionLayout = new LinearLayout(this);
            optionLayout.setOrientation(LinearLayout.HORIZONTAL);
            optionLayout.setGravity(Gravity.CENTER_VERTICAL);
            optionLayout.setPadding(StatusBarUtil.dpToPx(1), StatusBarUtil.dpToPx(10), StatusBarUtil.dpToPx(1), StatusBarUtil.dpToPx(1));

            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(StatusBarUtil.dpToPx(24), StatusBarUtil.dpToPx(24));
            imageView.setLayoutParams(imageLayoutParams);

            //每个选项都是没选中时的样子
            if ("单选题".equals(question.getType())) {
                imageView.setImageResource(R.drawable.checkbox_unchecked);
            } else if ("多选题".equals(question.getType())) {
                imageView.setImageResource(R.drawable.checkbox_mul_checked);
            } else
                imageView.setImageResource(R.drawable.checkbox_unchecked);

            TextView textView = new TextView(this);
            textView.setText(options[optionIndex]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 17f));
            textView.setTextColor(ContextCompat.getColor(this, R.color.gray_4));
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            textLayoutParams.setMargins(StatusBarUtil.dpToPx(10), 0, 0, 0);
            textView.setLayoutParams(textLayoutParams);

            optionLayout.addView(imageView);
            optionLayout.addView(textView);


            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single-choice and true/false clear every option icon first, so only the
                    // tapped one ends up checked.
                    if ("单选题".equals(question.getType()) || "判断题".equals(question.getType())) {
                        // 先将所以option都设成没选中时的选项
                        for (int j = 0; j < options.length; j++) {
                            View childView = answerOptions.getChildAt(j);
                            if (childView instanceof LinearLayout) {
                                ((ImageView) ((LinearLayout) childView).getChildAt(0)).setImageResource(R.drawable.checkbox_unchecked);
                            }
                        }
                    }
                    handleAnswerSelection(optionIndex, question);
                    // 保存已经做过的题
                    lHaveAnsweredQuestions.add(currentQuestionIndex);

                    updateOptionButtonState(imageView, question, optionIndex);
                    // Grading and advancing happen on every tap, except that a multiple-choice
                    // question waits until as many options are picked as its answer has.
                    if (!"多选题".equals(question.getType()) || userAnswers[currentQuestionIndex].split(",").length >= question.getCorrectAnswer().split(",").length) {
                        moveToNextQuestion();
                    }
                }
            });

            // 如果之前做过，就进行回显
            String answer = userAnswers[index];
            // Restores earlier picks when revisiting: single-choice "2" checks the third option;
            // multiple-choice "0,3" checks the first and fourth.
            if (answer != null && !answer.isEmpty()) {
                if ("单选题".equals(question.getType()) || "判断题".equals(question.getType())) {
                    if (Integer.parseInt(answer) == optionIndex) {
                        updateOptionButtonState(imageView, question, optionIndex);
                    }
                } else if ("多选题".equals(question.getType())) {
                    List<String> answerList = Arrays.asList(answer.split(","));
                    for (int j = 0; j < answerList.size(); j++) {
                        if (Integer.parseInt(answerList.get(j)) == optionIndex) {
                            updateOptionButtonState(imageView, question, optionIndex);
                        }
                    }
                }
            }

            answerOptions.addView(optionLayout);
        }
    }

    /**
     * Sets the selected icon for the option's question type; the caller decides which options
     * count as picked.
     */
    private void updateOptionButtonState(ImageView imageView, MockExamQuestionsActivity.Question question, int optionIndex) {
        question.getCorrectAnswer();
        if ("单选题".equals(question.getType())) {
            imageView.setImageResource(R.drawable.checkbox_checked);
        } else if ("多选题".equals(question.getType())) {
            imageView.setImageResource(R.drawable.checkbox_mul_unchecked);
        } else {
            imageView.setImageResource(R.drawable.checkbox_checked);
        }
    }

    /**
     * Stores the tapped option at currentQuestionIndex in both arrays; for example, tapping the
     * third option of a single-choice question stores "2" and "C".
     */
    private void handleAnswerSelection(int index, MockExamQuestionsActivity.Question question) {
        // 实现选择答案后的逻辑
        if("单选题".equals(question.getType())){
            userAnswers[currentQuestionIndex] = String.valueOf(index);
            String currentAnser = "A";
            // Indexes above 3 keep the default "A".
            switch (index){
                case 0: currentAnser = "A"; break;
                case 1: currentAnser = "B"; break;
                case 2: currentAnser = "C"; break;
                case 3: currentAnser = "D"; break;
            }
            slQuestionAnswers[currentQuestionIndex] = currentAnser;
        }else if("判断题".equals(question.getType())){
            userAnswers[currentQuestionIndex] = String.valueOf(index);
            // Index 0 is 对 and 1 is 错, matching the fixed options set when questions are loaded.
            String currentAnser = "对";
            switch (index){
                case 0: currentAnser = "对"; break;
                case 1: currentAnser = "错"; break;
            }
            slQuestionAnswers[currentQuestionIndex] = currentAnser;
        }else{
            // Multiple-choice selections are kept in option order, each once. For example,
            // tapping D then B gives userAnswers "1,3" and slQuestionAnswers "B,D".
            Set<String> answerList = new TreeSet<>();
            if (userAnswers[currentQuestionIndex] != null) {
                answerList.addAll(Arrays.asList(userAnswers[currentQuestionIndex].split(",")));
            }
            // Adding to the set never removes, so tapping a picked option again does not deselect
            // it.
            answerList.add(String.valueOf(index));

            userAnswers[currentQuestionIndex] = String.join(",",answerList);

            String currentAnser = "A";
            switch (index){
                case 0: currentAnser = "A"; break;
                case 1: currentAnser = "B"; break;
                case 2: currentAnser = "C"; break;
                case 3: currentAnser = "D"; break;
            }
            Set<String> answerListAB = new TreeSet<>();
            if (slQuestionAnswers[currentQuestionIndex] != null) {
                answerListAB.addAll(Arrays.asList(slQuestionAnswers[currentQuestionIndex].split(",")));
            }
            answerListAB.add(currentAnser);
            slQuestionAnswers[currentQuestionIndex] = String.join(",",answerListAB);

        }
        questionStatus[currentQuestionIndex] = 1; // 标记为已完成

    }

    /**
     * Cancelling first keeps a single countdown alive; it runs 60 seconds with a tick every
     * second.
     */
    private void startTimer() {
        if (currentTimer != null) {
            currentTimer.cancel();
        }

        currentTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated, e.g. 59500 ms gives 59.
                int currentSecond = (int) (millisUntilFinished / 1000);
                iTimeCount ++;
                cpv.setCurrentTime(currentSecond);
            }

            @Override
            public void onFinish() {
                // Reaching zero only empties the ring; the question is not changed.
                cpv.setCurrentTime(0);
            }
        };

        currentTimer.start();
    }

    /**
     * Only multiple-choice answers are graded here; other types just advance.
     */
    private void moveToNextQuestion() {
        MockExamQuestionsActivity.Question currentRqQuestion = lQuestions.get(currentQuestionIndex);
        //如果是多选题，进行规则判断
        if("多选题".equals(currentRqQuestion.getType())){
            String strRightAnswer = currentRqQuestion.getCorrectAnswer();
            String strUserAnswer = userAnswers[currentQuestionIndex];

            List<String> rightAnswerList = Arrays.asList(strRightAnswer.split(","));
            List<String> userAnswerList = Arrays.asList(strUserAnswer.split(","));

            List<String> newAnswerList = new ArrayList<>();
            // Letters become option indexes so they compare with userAnswers, e.g. "B,D" becomes
            // ["1","3"]; letters outside A to D are dropped.
            for(String item : rightAnswerList) {
                if(item.equals("A")) {
                    newAnswerList.add("0");
                }else if(item.equals("B")) {
                    newAnswerList.add("1");
                }
                if(item.equals("C")) {
                    newAnswerList.add("2");
                } else if(item.equals("D")) {
                    newAnswerList.add("3");
                }
            }

            // List.equals is order-sensitive. For example, correct "A,C" gives ["0","2"], which
            // matches user "0,2"; picks are stored in option order.
            if(newAnswerList.equals(userAnswerList)){
                iRightAnswerCount ++;
            } else {
                iWrongAnswerCount ++;
                // The fourth wrong multiple-choice answer submits the session instead of
                // advancing.
                if(iWrongAnswerCount > 3){
                    submitExam();
                    return;
                }
            }
        }
        // After the last question the number sheet opens instead, where the user can revisit or
        // submit.
        if (currentQuestionIndex < lQuestions.size() - 1) {
            showQuestion(currentQuestionIndex + 1);
        } else {
            showBottomMember();
        }
    }

    private void submitExam() {
        // The countdown would otherwise keep running after the screen has closed.
        if (currentTimer != null) currentTimer.cancel();
        // Questions are sent as JSON; slQuestionAnswers keeps null at unanswered positions.
        String strLocalQs = JSON.toJSONString(lQuestions);
        toActivity(NormalExerciseReportActivity.createIntent(context,strLocalQs, slQuestionAnswers, iTimeCount, "", "常规练习"));
        // Finished after starting the report, so back does not return to this session.
        finish();
    }

    private void onSwipeLeft() {
        // Gesture of swiping left, to show the next question
        if (currentQuestionIndex < lQuestions.size() - 1) {
            // Stops at the last question; there is no wrap-around.
            jumpToQuestion(currentQuestionIndex + 1);
        }
    }

    private void onSwipeRight() {
        // Gesture of swiping right, to show the previous question
        if (currentQuestionIndex > 0) {
            // Stops at the first question.
            jumpToQuestion(currentQuestionIndex - 1);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 50;
        private static final int SWIPE_VELOCITY_THRESHOLD = 50;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true is needed for GestureDetector to go on reporting the scroll of this
            // touch.
            isScrollHandled = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Check if we've already handled this scroll action
            if (isScrollHandled) {
                return true;
            }
            // Measure the whole drag since the finger went down, not the step since the last event.
            distanceX = e1.getX() - e2.getX();
            distanceY = e1.getY() - e2.getY();

            // Check if the scroll is more horizontal than vertical
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // 150 px threshold, e.g. a drag from x=600 to x=420 gives 180 and shows the next
                // question; drags more vertical than horizontal are ignored.
                if (distanceX > 150) { // Swipe left
                    onSwipeLeft();
                    isScrollHandled = true;
                } else if (distanceX < -150) { // Swipe right
                    onSwipeRight();
                    isScrollHandled = true;
                }
            }
            return true; // This consumes the event to prevent multiple calls
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Swipes are detected only in onScroll; flings are left unhandled.
            return false;
        }

    }

}
