/*
 * Runs a timed mock exam over questions fetched from the server. initView sizes the per-question
 * arrays, and initData builds a grid of 20 number buttons and requests random questions; the
 * response fills lQuestions and shows the first one. Each showQuestion draws the options and
 * restarts a 60-second countdown, and each option click records the pick for currentQuestionIndex
 * in userAnswers (option indexes) and slQuestionAnswers (letters or 对/错). Moving on by button,
 * bottom bar or timeout rescans every answer against the correct ones; more than two wrong
 * answers, or leaving the last question, opens the result page.
 */
package cn.solnetix.jianfen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.StatusBarUtil;
import cn.solnetix.jianfen.view.CircularProgressView;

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

/**
 * 模拟考试
 */
public class MockExamQuestionsActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "MockExamQuestionsActivity";
    /**
     * Copied from the latest rescan in moveToNextQuestion and read by showSubmitDialog to decide
     * the pass and fill the result page.
     */
    private int iRightAnswerCount = 0;
    private int iWrongAnswerCount = 0;
    /**
     * Shared position that handleAnswerSelection, the timer's onFinish and moveToNextQuestion all
     * write into the answer arrays at; showQuestion is what changes it.
     */
    private int currentQuestionIndex = 0;
    /**
     * Sizes the three answer arrays and the number grid, which puts ten buttons in each of two
     * rows.
     */
    private int iMaxQuestionCount = 20;
    /**
     * Status codes as drawn by updateQuestionButtonStyle: 0 unanswered, 1 answered, 2 wrong;
     * handleAnswerSelection writes 1 here.
     */
    private int[] questionStatus;
    /**
     * Zero-based option indexes as strings, comma-joined for multi choice, e.g. "0,2"; a timeout
     * writes "11".
     */
    private String[] userAnswers;
    /**
     * The same pick in the form compared with each question's correct answer: "A"–"D", 对/错, or
     * joined letters such as "A,C"; a timeout writes "11".
     */
    private String[] slQuestionAnswers;
    /**
     * Incremented once per timer tick on every question, so it sums the seconds counted across the
     * whole exam and goes to the result page.
     */
    private int iTimeCount = 0;
    private LinearLayout llBottomA;
    private TextView questionType;
    private TextView questionContent;
    private ImageView questionImage;
    private LinearLayout answerOptions;
    /**
     * The countdown for the question on screen; startTimer replaces it and the exit paths cancel
     * it.
     */
    private CountDownTimer currentTimer;
    private LinearLayout questionNumberLayout;
    private Button btnNext;
    private Button btnPrevious;
    private CircularProgressView cpv;
    /**
     * Rows holding buttons 1–10 and 11–20; status and highlight code find a button by its child
     * position in these rows.
     */
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    /**
     * Null until the question response arrives, which is what the guards in showQuestion,
     * confirmExit and moveToNextQuestion test.
     */
    private List<Question> lQuestions;
    private ImageButton ibTip;
    private ImageButton ibTip0;

    public static Intent createIntent(Context context) {
        return new Intent(context, MockExamQuestionsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mock_exam_question_activity, this);

        // initView must run first: it sizes the answer arrays and finds questionNumberLayout,
        // which initData fills with number buttons before the request goes out.
        initView();
        initData();
        initEvent();

        StatusBarUtil.setColor(this, getResources().getColor(R.color.c2C66A8), 0);
        StatusBarUtil.toggleStatusBarTextColor(false,this);
    }

    @Override
    public void initView() {
        questionNumberLayout = findViewById(R.id.question_number_layout);
        ibTip = findViewById(R.id.ibMETopTip1);
        ibTip0 = findViewById(R.id.ibMETopTip0);
        questionType = findViewById(R.id.question_type);
        questionContent = findViewById(R.id.question_content);
        questionImage = findViewById(R.id.question_image);
        answerOptions = findViewById(R.id.answer_options);
        llBottomA = findViewById(R.id.llMEQBottom1);
        // 初始化按钮和其他控件
        btnNext = findViewById(R.id.btn_next);

        // 获取控件的引用
        cpv = findViewById(R.id.circular_progress_view);

        // 60 units matches the 60,000 ms countdown, which feeds the view one value per second.
        cpv.setMaxTime(60);

        GradientDrawable g1 = new GradientDrawable();
        g1.setShape(GradientDrawable.RECTANGLE);//设置矩形（可绘制区域）
        g1.setColor(getResources().getColor(R.color.cFFF2F8FF));//设置矩形颜色（矩形内部颜色）
        g1.setCornerRadius(16);//设置矩形圆角半径
        llBottomA.setBackground(g1);

        // All three arrays share the position of lQuestions and exist before any click can record
        // an answer.
        questionStatus = new int[iMaxQuestionCount];
        userAnswers = new String[iMaxQuestionCount];
        slQuestionAnswers = new String[iMaxQuestionCount];

    }

    @Override
    public void initData() {
        // 在这里填充题目状态按钮和加载第一道题
        loadQuestions();// 创建题号按钮

        // Asks for 20 random questions; the callback builds Question objects from the "result"
        // array.
        HttpRequest.getRandomQuestions(20, "rand", "", new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject jaResult = JSON.parseObject(resultJson);
                List<Map<String, Object>> listMap = HttpRequest.jsonArrayToListMap(jaResult == null ? null : jaResult.getJSONArray("result"));
                // An empty list shows a toast and returns with lQuestions still null, so the
                // screen stays idle and exit goes straight through.
                if (listMap.isEmpty()) {
                    showShortToast("获取题目失败，请稍后重试");
                    return;
                }

                lQuestions = new ArrayList<Question>();
                for (Map<String, Object> map : listMap) {
                    Question q1 = new Question();
                    q1.setId((String) map.get("id"));
                    String sType = map.get("questionType").toString();
                    q1.setType(sType);
                    // True/false questions get fixed options 对/错 so indexes 0 and 1 map to the
                    // strings handleAnswerSelection stores; every other type gets four options,
                    // with missing ones as empty strings.
                    if (sType.equals("判断题")) {
                        q1.setOptions(new String[]{"对", "错"});
                    }else{
                        q1.setOptions(new String[]{
                                map.get("option1") == null ? "" : map.get("option1").toString(),
                                map.get("option2") == null ? "" : map.get("option2").toString(),
                                map.get("option3") == null ? "" : map.get("option3").toString(),
                                map.get("option4") == null ? "" : map.get("option4").toString()
                        });
                    }
                    q1.setContent(map.get("question").toString());
                    q1.setImageUrl(map.get("pic") == null ? "" : map.get("pic").toString());
                    // A missing answer becomes "", so the equals call in the rescan has a non-null
                    // receiver.
                    q1.setCorrectAnswer(map.get("answer") == null ? "" : map.get("answer").toString());
                    q1.setExplain(map.get("explain") == null ? "" : map.get("explain").toString());
                    q1.setQType(map.get("type") == null ? "" : map.get("type").toString());
                    q1.setIsCollect(map.get("isCollect") == null ? false : Boolean.valueOf(map.get("isCollect").toString()));
                    q1.setSubject(map.get("subject") == null ? 0 : Integer.valueOf(map.get("subject").toString()));
                    lQuestions.add(q1);
                }
                // showQuestion touches views and starts a CountDownTimer, so it is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showQuestion(0);
                    }
                });
            }
        });
    }

    @Override
    public void initEvent() {
        // Number buttons get their own listeners when they are built; these cover the fixed
        // controls.
        btnNext.setOnClickListener(this);
        ibTip.setOnClickListener(this);
        ibTip0.setOnClickListener(this);
        llBottomA.setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        stopActivity();
    }

    @Override
    public void onClick(View v) {
        // ibMETopTip1 opens the bottom sheet, ibMETopTip0 asks before leaving, and the bottom bar
        // and next button both advance.
        switch (v.getId()) {
            case R.id.llAboutMainTabActivity:
                stopActivity();
                break;
            case R.id.ibMETopTip1:
                showBottomMember();
                break;
            case R.id.ibMETopTip0:
                confirmExit();
                break;
            case R.id.llMEQBottom1:
                moveToNextQuestion();
                break;
            case R.id.btn_next:
                moveToNextQuestion();
                break;
            default:
                break;
        }
    }

    private void confirmExit() {
        // A confirmation appears only once questions are loaded and the current one is not the
        // last; otherwise the exam closes at once.
        if (lQuestions != null && currentQuestionIndex < lQuestions.size() - 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MockExamQuestionsActivity.this, R.style.CustomAlertDialogStyle);
            View view = getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
            Button positiveButton = view.findViewById(R.id.btn_confirm);
            Button negativeButton = view.findViewById(R.id.btn_cancel);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            // 设置确认按钮的背景
            GradientDrawable contentBackground = new GradientDrawable();
            contentBackground.setColor(getResources().getColor(R.color.cF5F9FA));
            contentBackground.setCornerRadius(8);
            positiveButton.setBackground(contentBackground);

            GradientDrawable cancelBackground = new GradientDrawable();
            cancelBackground.setColor(getResources().getColor(R.color.c2C66A8));
            cancelBackground.setCornerRadius(8);
            negativeButton.setBackground(cancelBackground);

            GradientDrawable dBackground = new GradientDrawable();
            dBackground.setColor(getResources().getColor(R.color.white));
            dBackground.setCornerRadius(StatusBarUtil.dpToPx(10));
            view.setBackground(dBackground);

            // Confirming exits through stopActivity, so the running countdown is cancelled first.
            positiveButton.setOnClickListener(v -> {
                dialog.dismiss();
                stopActivity(); // 执行返回功能
            });

            negativeButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();
        } else {
            stopActivity();
        }
    }

    private void stopActivity() {
        // The countdown is cancelled before finishing so its onFinish cannot call
        // moveToNextQuestion on a closed screen. Before the questions arrive there is none.
        if (currentTimer != null) currentTimer.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        // A CountDownTimer outlives finish(): it is stopped here, so its onFinish cannot score
        // the exam again and open a second result page.
        if (currentTimer != null) currentTimer.cancel();
        super.onDestroy();
    }

    private void loadQuestions() {
        createQuestionNumberButtons();
    }

    private void createQuestionNumberButtons() {
        questionNumberLayout.removeAllViews();
        // Screen width less 5 dp on each side, split into ten slots. If dpToPx(5) gives 15 px on a
        // 1080 px screen: (1080 − 30) / 10 = 105, and each button is 105 − 15 = 90 px square.
        int buttonSize = (getResources().getDisplayMetrics().widthPixels - StatusBarUtil.dpToPx(5) * 2) / 10;

        firstRow = new LinearLayout(this);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setGravity(Gravity.CENTER);
        firstRow.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // 设置宽度为 match_parent
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        firstRow.setLayoutParams(firstRowParams);
        secondRow = new LinearLayout(this);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setGravity(Gravity.CENTER);
        secondRow.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams secondRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // 设置宽度为 match_parent
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        secondRow.setLayoutParams(secondRowParams);

        for (int i = 0; i < iMaxQuestionCount; i++) {
            TextView buttonTV = new TextView(this);
            buttonTV.setText(String.valueOf(i + 1));
            buttonTV.setTextColor(getResources().getColor(R.color.gray_3));
            // Gives each button a GradientDrawable background, which
            // highlightCurrentQuestionButton later casts and recolors.
            updateQuestionButtonStyle(buttonTV, 0); // 默认设置为未答
            buttonTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 13));
            final int index = i;
            buttonTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToQuestion(index);
                }
            });
            // 设置按钮的布局参数
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    buttonSize - StatusBarUtil.dpToPx(5),
                    buttonSize - StatusBarUtil.dpToPx(5)
            );
            buttonParams.setMargins(0, StatusBarUtil.dpToPx(5), StatusBarUtil.dpToPx(3), StatusBarUtil.dpToPx(5));
            buttonTV.setLayoutParams(buttonParams);
            // 将按钮居中显示
            buttonTV.setGravity(Gravity.CENTER);
            // 将按钮添加到对应的行容器中
            LinearLayout container = i < 10 ? firstRow : secondRow;
            container.addView(buttonTV);
        }

        // 添加两行线性布局到主容器中
        questionNumberLayout.addView(firstRow);
        questionNumberLayout.addView(secondRow);
    }

    // 根据状态更新题目按钮样式
    private void updateQuestionButtonStyle(TextView button, int status) {
        // A new drawable per call, so no two buttons share one; an unknown status sets no fill and
        // leaves the text color as it was.
        GradientDrawable g1 = new GradientDrawable();
        g1.setShape(GradientDrawable.RECTANGLE);//设置矩形（可绘制区域）
        g1.setCornerRadius(StatusBarUtil.dpToPx(5));//设置矩形圆角半径
        switch (status) {
            case 1: // 已答
                g1.setColor(ContextCompat.getColor(this, R.color.c2C66A8));
                button.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case 2: // 错误
                g1.setColor(ContextCompat.getColor(this, R.color.red));
                button.setTextColor(ContextCompat.getColor(this, R.color.black));
                break;
            case 0: // 未答
                g1.setColor(ContextCompat.getColor(this, R.color.cF5F9FA));
                button.setTextColor(ContextCompat.getColor(this, R.color.gray_3));
                break;
            default:
                break;
        }
        button.setBackground(g1);
    }

    private void showQuestion(int index) {
        // An out-of-range index, or any before the questions arrive, is ignored, so the current
        // question and timer stay as they are.
        if (lQuestions == null || index < 0 || index >= lQuestions.size()) return;

        // Every call restarts the timer, so a question reached by a number button or by going
        // forward gets a fresh 60 seconds.
        currentQuestionIndex = index;
        Question question = lQuestions.get(index);
        questionType.setText(question.getType());
        questionContent.setText((index + 1) + "、 " + question.getContent());

        // The parser stores "" for a missing picture, which hides the image view.
        if (question.getImageUrl() != null && !question.getImageUrl().isEmpty()) {
            questionImage.setVisibility(View.VISIBLE);
            // 使用Glide加载图片
            String defaultImage = question.getImageUrl();
            Glide.with(this).load(defaultImage).into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
        }

        // Options are rebuilt before the timer restarts, then the next button label and the number
        // highlight follow the new index.
        showAnswerOptions(question);
        startTimer();
        updateNavigationButtons();
        highlightCurrentQuestionButton();
    }

    private void showAnswerOptions(Question question) {
        // Child j of answerOptions is always the row for option j; the click handler resets icons
        // by that position.
        answerOptions.removeAllViews();
        String[] options = question.getOptions();

        if (options == null) {
            return;
        }
        for (int i = 0; i < options.length; i++) {
            LinearLayout optionContainer = new LinearLayout(this);
            optionContainer.setOrientation(LinearLayout.HORIZONTAL);
            optionContainer.setGravity(Gravity.CENTER_VERTICAL);

            int padding = StatusBarUtil.dpToPx(20);
            optionContainer.setPadding(padding, padding, padding, StatusBarUtil.dpToPx(0));

            ImageView optionButton = new ImageView(this);
            optionButton.setLayoutParams(new LinearLayout.LayoutParams(
                    StatusBarUtil.dpToPx(24),
                    StatusBarUtil.dpToPx(24)
            ));

            // The starting icon depends on the type; multi choice uses its own drawable.
            if ("单选题".equals(question.getType())) {
                optionButton.setImageResource(R.drawable.checkbox_unchecked);
            } else if ("多选题".equals(question.getType())) {
                optionButton.setImageResource(R.drawable.checkbox_mul_checked);
            } else {
                optionButton.setImageResource(R.drawable.checkbox_unchecked);
            }

            TextView optionText = new TextView(this);
            optionText.setText(options[i]);
            optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 17));
            optionText.setTextColor(ContextCompat.getColor(this, R.color.gray_4));
            // Zero width with weight 1 lets the text take the row's remaining width and wrap.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            textParams.setMargins(StatusBarUtil.dpToPx(20), 0, 0, 0); // 左边距
            optionText.setLayoutParams(textParams);

            optionContainer.addView(optionButton);
            optionContainer.addView(optionText);

            final int optionIndex = i;
            optionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single choice and true/false clear every row's icon first so only the
                    // clicked one looks picked; multi choice leaves earlier picks drawn.
                    if ("单选题".equals(question.getType()) || "判断题".equals(question.getType())) {
                        for (int j = 0; j < options.length; j++) {
                            View otherOptionContainer = answerOptions.getChildAt(j);
                            if (otherOptionContainer instanceof LinearLayout) {
                                ImageView otherOptionButton = (ImageView) ((LinearLayout) otherOptionContainer).getChildAt(0);
                                otherOptionButton.setImageResource(R.drawable.checkbox_unchecked);
                            }
                        }
                    }
                    // The pick is recorded before the clicked icon is redrawn.
                    handleAnswerSelection(optionIndex, question);
                    updateOptionButtonState(optionButton, question, optionIndex);
                }
            });

            answerOptions.addView(optionContainer);
        }
    }

    private void updateOptionButtonState(ImageView optionButton, Question question, int index) {
        // Chooses the picked icon by type; multi choice again uses its own drawable.
        String correctAnswer = question.getCorrectAnswer();

        if ("单选题".equals(question.getType())) {
            optionButton.setImageResource(R.drawable.checkbox_checked);
        } else if ("多选题".equals(question.getType())) {
            optionButton.setImageResource(R.drawable.checkbox_mul_unchecked);
        } else {
            optionButton.setImageResource(R.drawable.checkbox_checked);
        }
    }

    private void handleAnswerSelection(int index, Question question) {
        // Single choice replaces any earlier pick: a click on the third option stores "2" and "C".
        // An index past 3 is stored as "A".
        if ("单选题".equals(question.getType())) {
            userAnswers[currentQuestionIndex] = String.valueOf(index);
            String arrayStr = "";
            switch (index) {
                case 0:
                    arrayStr = "A";
                    break;
                case 1:
                    arrayStr = "B";
                    break;
                case 2:
                    arrayStr = "C";
                    break;
                case 3:
                    arrayStr = "D";
                    break;
                default:
                    arrayStr = "A";
                    break;
            }
            slQuestionAnswers[currentQuestionIndex] = arrayStr;

        } else if ("判断题".equals(question.getType())) {
            // True/false: index 0 stores 对 and index 1 stores 错, matching the fixed options set
            // when parsing.
            userAnswers[currentQuestionIndex] = String.valueOf(index);
            String arrayStr = "";
            switch (index) {
                case 0:
                    arrayStr = "对";
                    break;
                case 1:
                    arrayStr = "错";
                    break;
                default:
                    arrayStr = "对";
                    break;
            }
            slQuestionAnswers[currentQuestionIndex] = arrayStr;

        } else {
            // 多选题
            // Picks are kept in option order, each once: clicking C, A, then A again stores
            // "0,2" and "A,C", so the stored string can equal the correct answer.
            Set<String> selectedAnswers = new TreeSet<>();
            // Earlier picks are split back into the set so each click adds to them; a null or
            // empty slot starts from nothing. Indexes are single digits, so string order is option
            // order.
            if (userAnswers[currentQuestionIndex] != null && !userAnswers[currentQuestionIndex].isEmpty()) {
                selectedAnswers.addAll(Arrays.asList(userAnswers[currentQuestionIndex].split(",")));
            }
            selectedAnswers.add(String.valueOf(index));
            userAnswers[currentQuestionIndex] = String.join(",", selectedAnswers);

            String arrayStr = "";
            switch (index) {
                case 0:
                    arrayStr = "A";
                    break;
                case 1:
                    arrayStr = "B";
                    break;
                case 2:
                    arrayStr = "C";
                    break;
                case 3:
                    arrayStr = "D";
                    break;
                default:
                    arrayStr = "A";
                    break;
            }
            // The letters are rebuilt the same way, and a TreeSet sorts "A" before "B" and so on,
            // giving the order the comparison expects.
            Set<String> slQuestionAnswer = new TreeSet<>();
            if (slQuestionAnswers[currentQuestionIndex] != null && !slQuestionAnswers[currentQuestionIndex].isEmpty()) {
                slQuestionAnswer.addAll(Arrays.asList(slQuestionAnswers[currentQuestionIndex].split(",")));
            }
            slQuestionAnswer.add(arrayStr);
            slQuestionAnswers[currentQuestionIndex] = String.join(",", slQuestionAnswer);
        }

        // Whatever the type, any click marks the question answered and turns its number button
        // blue.
        questionStatus[currentQuestionIndex] = 1; // 已答
        updateQuestionStatusButton(currentQuestionIndex, 1);
        Log.d("strUserAnswer == ", " --- optionIndex ---" + index);
    }

    /**
     * Positions 0–9 map to first-row children and 10–19 to second-row child index − 10, so
     * question 13 (index 12) is second-row child 2; anything out of range is ignored.
     */
    private void updateQuestionStatusButton(int index, int status) {
        if (index >= 0 && index < iMaxQuestionCount) {
            if (index < 10) {
                View viewNumberButton = firstRow.getChildAt(index);
                if (viewNumberButton instanceof TextView) {
                    updateQuestionButtonStyle((TextView) viewNumberButton, status);
                }
            } else {
                View viewNumberButton = secondRow.getChildAt(index - 10);
                if (viewNumberButton instanceof TextView) {
                    updateQuestionButtonStyle((TextView) viewNumberButton, status);
                }
            }
        }
    }

    private void startTimer() {
        // Cancelling the previous countdown keeps just one running, so an old question cannot time
        // out after the user has moved on.
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        currentTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds left, e.g. 45,000 ms gives 45 for the progress view; this local shadows
                // the field, which is updated on the next line.
                int iTimeCount = (int) (millisUntilFinished / 1000);
                MockExamQuestionsActivity.this.iTimeCount++;
                cpv.setCurrentTime(iTimeCount); // 更新进度条
            }

            @Override
            public void onFinish() {
                // Timeout marks the button red and writes "11" to both answer arrays, which lets
                // moveToNextQuestion pass its empty-answer check and, for multi choice, its
                // two-pick check.
                updateQuestionStatusButton(currentQuestionIndex, 2); // 超时未答，设置为错误
                userAnswers[currentQuestionIndex] = String.valueOf(11);
                slQuestionAnswers[currentQuestionIndex] = String.valueOf(11);
                cpv.setCurrentTime(0); // 超时时设置进度条为 0
                showShortToast("超时未答，此题判为错误");

                // The rescan counts "11" as wrong when it differs from the correct answer, so a
                // timeout can end the exam or submit it on the last question.
                moveToNextQuestion(); // 自动跳转到下一题
            }
        }.start();
    }

    private void jumpToQuestion(int index) {
        // Any number button shows that question directly, answered or not.
        showQuestion(index);
    }

    private void highlightCurrentQuestionButton() {
        // 更新题号按钮的样式来高亮显示当前题号
        for (int i = 0; i < iMaxQuestionCount; i++) {
            if (i < 10) {
                View gaView = firstRow.getChildAt(i);
                if (gaView instanceof TextView) {
                    TextView numberButton = (TextView) gaView;
                    if (i == currentQuestionIndex) {
                        // 高亮当前题号按钮
                        GradientDrawable g1 = (GradientDrawable) numberButton.getBackground();
                        g1.setColor(getResources().getColor(R.color.cF5F9FA));
                        numberButton.setBackground(g1);
                    }
                }
            } else {
                View gaView = secondRow.getChildAt(i - 10);
                if (gaView instanceof TextView) {
                    TextView numberButton = (TextView) gaView;
                    if (i == currentQuestionIndex) {
                        // 高亮当前题号按钮
                        GradientDrawable g1 = (GradientDrawable) numberButton.getBackground();
                        g1.setColor(getResources().getColor(R.color.cF5F9FA));
                        numberButton.setBackground(g1);
                    }
                }
            }
        }
    }

    private void updateNavigationButtons() {
        // “下一题”按钮始终可用：最后一题时它是“提交”按钮
        btnNext.setEnabled(true);
        // Called only from showQuestion after its guard, so lQuestions is non-null here; the last
        // index turns the label into submit.
        if (currentQuestionIndex == lQuestions.size() - 1) {
            // 如果是最后一题，将“下一题”按钮设置为“提交”按钮
            btnNext.setText("提交");
        } else {
            btnNext.setText("下一题");
        }
    }

    private void moveToNextQuestion() {
        // Nothing to answer before the questions arrive.
        if (lQuestions == null || lQuestions.isEmpty()) return;
        // The current question decides whether the multi-choice pick rule applies.
        Question cq = lQuestions.get(currentQuestionIndex);

        String strUserAnswer = slQuestionAnswers[currentQuestionIndex];
        // With no recorded answer the move stops with a toast and the countdown keeps running.
        if (strUserAnswer == null || strUserAnswer.isEmpty()) {
            showShortToast("请选择你的答案");
            return;
        }
        if (cq.getType().equals("多选题")) {
            // A timed-out multi-choice question holds "11" and skips this rule; a real pick such
            // as "A" splits into one part and is refused.
            if (!strUserAnswer.equals("11")) {
                List<String> slQuestionAnswer = Arrays.asList(strUserAnswer.split(","));
                if (slQuestionAnswer.size() < 2) {
                    showShortToast("择至少选择两个答案选项");
                    return;
                }
            }
        }

        // Every question is rescanned on each move, not just the current one, so these are running
        // totals. Null or empty answers are skipped. Matching is an exact string compare. Single
        // choice uses "A"–"D" and true/false uses "对"/"错". Multi choice uses letters joined by
        // commas in option order, so clicking C then A gives "A,C".
        int iCurrentRightAnCount = 0;
        int iCurrentUserErrorAnCount = 0;
        for (int i = 0; i < lQuestions.size(); i++) {
            String strCurrentQuestions = lQuestions.get(i).getCorrectAnswer();//正确答案
            String strCurrentUserAnswer = slQuestionAnswers[i];//用户答案
            if (strCurrentUserAnswer == null || strCurrentUserAnswer.isEmpty()) {

            } else {
                // E.g. correct "A,C" against stored "A,C" counts right, while stored "A" or
                // "A,B,C" counts wrong.
                if (strCurrentQuestions.equals(strCurrentUserAnswer)) {
                    ++iCurrentRightAnCount;
                } else {
                    ++iCurrentUserErrorAnCount;
                }
            }
        }

        //判断错误答案为两个，提示用户
        if (iCurrentUserErrorAnCount == 2) {
            showShortToast("你还剩余1次答错机会");
        }

        // Stored before the cut-off check so the result page gets the count from this rescan.
        iRightAnswerCount = iCurrentRightAnCount;
        //判断错误答案超过两个，终止考试，跳转到结果页面
        if (iCurrentUserErrorAnCount > 2) {
            // A third wrong answer ends the exam at once; showSubmitDialog finishes the activity,
            // and the timer is cancelled so its onFinish cannot run again.
            showSubmitDialog();
            cpv.setCurrentTime(60);
            currentTimer.cancel();
            return;
        }

        // Before the last question the next one is shown; on the last the exam is submitted.
        if (currentQuestionIndex < lQuestions.size() - 1) {
            showQuestion(currentQuestionIndex + 1);
        } else {
            // 如果是最后一题，提交试卷
            submitExam();
        }
    }

    private void moveToPreviousQuestion() {
        // At index 0 there is no earlier question, so nothing changes.
        if (currentQuestionIndex > 0) {
            showQuestion(currentQuestionIndex - 1);
        }
    }

    private void submitExam() {
        showSubmitDialog();
    }

    private void showSubmitDialog() {
        boolean isPass = false;
        // 17 or more right passes, e.g. 17 → pass and 16 → fail.
        if (iRightAnswerCount >= 17) {
            isPass = true;
        } else {
            isPass = false;
        }
        // The result page gets the pass flag, the right count and the summed tick count; finish
        // afterwards removes this exam from the back stack.
        toActivity(MockExamResultActivity.createIntent(context, isPass, iRightAnswerCount, iTimeCount));

        finish();
    }

    /**
     * Holds one parsed question: type drives how options are drawn and stored, and correctAnswer
     * is compared verbatim with slQuestionAnswers in the rescan.
     */
    static class Question {
        private String id;
        private String type;
        private String content;
        private String[] options;
        private String imageUrl;
        private String correctAnswer;
        private String explain;
        /**
         * Read from the "type" field, separate from type, which comes from "questionType" and is
         * the one rendering and scoring use.
         */
        private String qType;
        private boolean isCollect;
        private int subject;

        // Getters and Setters
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String[] getOptions() {
            return options;
        }

        public void setOptions(String[] options) {
            this.options = options;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getCorrectAnswer() {
            return correctAnswer;
        }

        public void setCorrectAnswer(String correctAnswer) {
            this.correctAnswer = correctAnswer;
        }

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public boolean getIsCollect() {
            return isCollect;
        }

        public void setIsCollect(boolean isCollect) {
            this.isCollect = isCollect;
        }

        public int getSubject() {
            return subject;
        }

        public void setSubject(int subject) {
            this.subject = subject;
        }

        public String getQType() {
            return qType;
        }

        public void setQType(String qType) {
            this.qType = qType;
        }
    }

    public void showBottomMember() {
        // A new sheet is inflated on each call; tapping llTSBottom1 inside it just closes it.
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_layout_mock_order, null);
        BottomSheetDialog bSheetDlg = new BottomSheetDialog(this);
        View llBottomOrder = bottomSheetView.findViewById(R.id.llTSBottom1);
        llBottomOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bSheetDlg.dismiss();
            }
        });
        bSheetDlg.setContentView(bottomSheetView);
        bSheetDlg.show();
    }
}
