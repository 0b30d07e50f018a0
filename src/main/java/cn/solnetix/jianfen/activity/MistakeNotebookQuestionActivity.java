/*
 * Shows a server-fetched batch of mistake-notebook questions one at a time, grades taps on their
 * options, and lets the user add the current question to the notebook or remove it over HTTP.
 * onCreate reads the intent extras and sizes three per-question answer arrays before the views are
 * bound. loadQuestions then fetches the list and draws question 0 on the UI thread. Single-choice
 * and true/false taps are graded at once, while multiple-choice picks pile up until the llBottomA
 * button calls btnMultiAction. currentQuestionIndex, set only by showQuestion, is the shared
 * cursor every handler reads, and a horizontal drag on the question area moves it by one.
 */
package cn.solnetix.jianfen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.activity.MockExamQuestionsActivity.Question;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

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
 * Registers itself as the click listener for the three bottom controls and as the bottom-drag
 * listener, which closes the screen.
 */
public class MistakeNotebookQuestionActivity extends BaseActivity implements View
        .OnClickListener, OnBottomDragListener {

    /**
     * Extra keys shared by createIntent and onCreate; each value is written and read under the
     * same key, so renaming one side alone loses the value.
     */
    private static final String INTENT_SPECIAL_PRACTICE_RESULT = "INTENT_SPECIAL_PRACTICE_RESULT";
    private static final String INTENT_SPECIAL_PRACTICE__COUNT = "INTENT_SPECIAL_PRACTICE__COUNT";
    private static final String INTENT_SPECIAL_PRACTICE_TIME_COUNT = "INTENT_SPECIAL_PRACTICE_TIME_COUNT";
    private static final String INTENT_SPECIAL_PRACTICE_TIME_TOPIC = "INTENT_SPECIAL_PRACTICE_TIME_TOPIC";
    private static final String INTENT_SPECIAL_PRACTICE_TIME_TODAY = "INTENT_SPECIAL_PRACTICE_TIME_TODAY";

    private TextView questionType;
    private TextView questionContent;
    private LinearLayout llQsBg;
    private ImageView questionImage;
    private LinearLayout answerOptions;
    private LinearLayout llBottomA;
    private TextView tvNumber;
    private LinearLayout llBottomB;
    private TextView tvAnswer;
    private TextView tvExplain;
    /**
     * Position in lQuestions of the question on screen; it also indexes userAnswers,
     * slQuestionAnswers and questionStatus.
     */
    private int currentQuestionIndex = 0;
    /**
     * Set true once the current drag has turned a page; onDown clears it, so each touch turns at
     * most one page.
     */
    private boolean isScrollHandled = false;
    private GestureDetector gda;

    private String strType; // 题目类型
    private String strToday;
    private String strTopic;
    /**
     * Replaced in onCreate by the count extra; sizes the answer arrays, is the denominator of the
     * n / total counter, and drops by one for each removed question.
     */
    private int iMaxQuestionCount = 20;
    private int iRightAnswerCount = 0;
    private int iTimeCount = 0;
    private int iWrongAnswerCount = 0;
    /**
     * When true, a correct answer removes the question from the notebook at once, and
     * moveToNextQuestion grades and advances instead of only showing the answer panel.
     */
    private boolean bQuestionType = false;

    /**
     * Null until the mistakeList response arrives; every handler that indexes it assumes
     * loadQuestions has finished.
     */
    private List<Question> lQuestions;
    private List<Integer> lHaveAnsweredQuestions; // 已经做过的题
    /**
     * Ids added in this session; showQuestion checks it to draw the added state when a question is
     * revisited.
     */
    private List<String> lQIDs; // 已经加过错题的
    /**
     * Option indices as text, e.g. "1" for the second row or "0,2" for multiple choice; filled by
     * handleAnswerSelection.
     */
    private String[] userAnswers; // 记录用户的选择
    /**
     * Letters A–D, or 对/错 for true/false, which is the form compared with the question's correct
     * answer.
     */
    private String[] slQuestionAnswers; // 记录用户的选择-是选ABCD
    /**
     * Set to 1 by handleAnswerSelection once any option of that question is tapped, otherwise 0.
     */
    private int[] questionStatus; // 记录题目的状态 1答过了
    private TextView tvQuestionType;
    private LinearLayout llMidAnswer;
    private ImageView ivAnswerStatus;

    private LinearLayout llAddWrong;
    private TextView tvAddWrong;
    private ImageView ivAddWrong;
    private LinearLayout llMidTip;

    private static final String TAG = "MistakeNotebookQuestionActivity";

    /**
     * strResult must parse as an int and becomes the question count. strCount becomes strType,
     * typeCount becomes the auto-remove flag bQuestionType, topicCount becomes strTopic, and
     * strToday is passed through to the list request.
     */
    public static Intent createIntent(Context context, String strResult, String strCount, boolean
            typeCount, String topicCount, String strToday) {
        return new Intent(context, MistakeNotebookQuestionActivity.class)
                .putExtra(INTENT_SPECIAL_PRACTICE_RESULT, strResult)
                .putExtra(INTENT_SPECIAL_PRACTICE__COUNT, strCount)
                .putExtra(INTENT_SPECIAL_PRACTICE_TIME_COUNT, typeCount)
                .putExtra(INTENT_SPECIAL_PRACTICE_TIME_TOPIC, topicCount)
                .putExtra(INTENT_SPECIAL_PRACTICE_TIME_TODAY, strToday);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mistake_notebook_question_activity, this);
        intent = getIntent();
        String s = intent.getStringExtra(INTENT_SPECIAL_PRACTICE_RESULT);
        // parseInt throws NumberFormatException if the extra is absent or not a number, so callers
        // must pass digits such as "20".
        iMaxQuestionCount = Integer.parseInt(s);// 题目数量
        strType = intent.getStringExtra(INTENT_SPECIAL_PRACTICE__COUNT);
        strToday = intent.getStringExtra(INTENT_SPECIAL_PRACTICE_TIME_TODAY);
        strTopic = intent.getStringExtra(INTENT_SPECIAL_PRACTICE_TIME_TOPIC);
        bQuestionType = intent.getBooleanExtra(INTENT_SPECIAL_PRACTICE_TIME_COUNT, false);
        // The arrays are sized from the requested count rather than from how many questions the
        // server returns.
        userAnswers = new String[iMaxQuestionCount];
        slQuestionAnswers = new String[iMaxQuestionCount];
        questionStatus = new int[iMaxQuestionCount];
        Log.d(TAG, "initData " + s + " \t" + strType + " \t" + strTopic + "\t " + strToday + " \t" + bQuestionType);

        // strType must be read before initView, which writes it into tvQuestionType. loadQuestions
        // runs last because its callback draws into the views bound here and the taps it enables
        // write into the arrays above.
        initView();
        initData();
        initEvent();

        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);
        loadQuestions();
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        // Binds views and gives llBottomA a rounded filled background. The answer panel and
        // removed tip stay hidden until an answer is given, and touches on the question area are
        // routed to the gesture detector.
        questionType = findViewById(R.id.question_type);
        questionContent = findViewById(R.id.question_content);
        llQsBg = findViewById(R.id.llQsBg);
        questionImage = findViewById(R.id.question_image);
        answerOptions = findViewById(R.id.answer_options);
        llBottomA = findViewById(R.id.llSPQBottom1);
        tvNumber = findViewById(R.id.txtNENumber);
        llBottomB = findViewById(R.id.llMEQBottom23);
        tvAnswer = findViewById(R.id.tvNEEAnswer);
        tvExplain = findViewById(R.id.tvNEEExplain);
        tvQuestionType = findViewById(R.id.tvSPQType);
        //底部
        llAddWrong = findViewById(R.id.llMEQBottom31);
        llMidAnswer = findViewById(R.id.llSPQBottom0);
        ivAnswerStatus = findViewById(R.id.ivNEEAnswerStatus);
        tvAddWrong = findViewById(R.id.tvMEQBottom31);
        ivAddWrong = findViewById(R.id.ivMEQBottom31);

        llMidTip = findViewById(R.id.llMNQMidTip);

        //创建一个 GradientDrawable
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(getResources().getColor(R.color.cFFF2F8FF));
        // GradientDrawable takes the radius in pixels, not dp.
        drawable.setCornerRadius(16);

        // Created here so they exist before any callback can add to them.
        lHaveAnsweredQuestions = new ArrayList<>();
        lQIDs = new ArrayList<>();
        llBottomA.setBackground(drawable);

        tvQuestionType.setText(strType);
        llMidAnswer.setVisibility(View.GONE);
        llMidTip.setVisibility(View.GONE);
        // The listener hands each event to the detector and returns its result, which is true for
        // the whole touch because onDown returns true.
        llQsBg.setClickable(true);
        llQsBg.setFocusable(true);
        gda = new GestureDetector(this, new GestureListener());
        llQsBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gda.onTouchEvent(event);
            }
        });
    }

    /**
     * Turns a horizontal drag on the question area into one page change; only onScroll acts, and
     * onFling declines.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 50;
        private static final int SWIPE_VELOCITY_THRESHOLD = 50;;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what makes the detector deliver the scroll events that
            // follow.
            isScrollHandled = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isScrollHandled) {
                return true; // 如果已经处理过滑动事件，直接返回
            }

            // Measured as the whole drag since the finger went down (start minus current x), so a
            // positive value means the finger moved left. The 150 px test (3 × SWIPE_THRESHOLD)
            // applies to the whole drag, so a slow drag turns the page too.
            distanceX = e1.getX() - e2.getX();
            distanceY = e1.getY() - e2.getY();
            // A drag counts only when it is more horizontal than vertical. Example: dx 160 with dy
            // 40 calls onSwipeLeft, while dx 160 with dy 170 does nothing.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (distanceX > SWIPE_THRESHOLD * 3) {
                    onSwipeLeft();
                    isScrollHandled = true; // 标记滑动事件已处理
                    return true;
                } else if (distanceX < -SWIPE_THRESHOLD * 3) {
                    onSwipeRight();
                    isScrollHandled = true; // 标记滑动事件已处理
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Declining flings leaves page turns to onScroll alone.
            return false;
        }
    }


    @Override
    public void initEvent() {
        // llBottomB removes, llAddWrong adds and llBottomA submits multiple-choice picks; onClick
        // dispatches them by view id.
        llBottomB.setOnClickListener(this);
        llAddWrong.setOnClickListener(this);
        llBottomA.setOnClickListener(this);
    }

    /**
     * Left empty: data arrives asynchronously through loadQuestions, which is called at the end of
     * onCreate.
     */
    @Override
    public void initData() {

    }

    /**
     * Any bottom drag, in either direction, closes the screen.
     */
    @Override
    public void onDragBottom(boolean rightToLeft) {
        stopActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAboutMainTabActivity: // 退出
                stopActivity();
                break;
            case R.id.llMEQBottom23: // 移除错题本
                showBottomMember();
                break;
            case R.id.llMEQBottom31:// 加入错题本
                btnAddWrongAction();
                break;
            case R.id.llSPQBottom1: // 下一题；去掉错题本
                btnMultiAction();
                break;
        }
    }

    /**
     * Posts the current question's id to the notebook. Only a response with code 200 records the
     * id and updates the control; a null parse result counts as code 500, and any other code
     * changes nothing.
     */
    private void btnAddWrongAction() {
        // The question is captured before the request, so the id recorded on success is the one
        // that was sent, even if the user has moved on.
        Question question = lQuestions.get(currentQuestionIndex);
        HttpRequest.addWrongQuestions(question.getId(), new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject resultObject = JSON.parseObject(resultJson);
                int iCode = resultObject == null ? 500 : resultObject.getIntValue("code");
                // The UI changes are posted with runOnUiThread rather than made directly in the
                // HTTP callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (iCode == 200) {
                            showShortToast("已加错题本");
                            lQIDs.add(question.getId());
                            tvAddWrong.setText("已加入错题本");
                            ivAddWrong.setImageResource(R.drawable.ne_wrong_added);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取题目数据
     */
    private void loadQuestions() {
        // Maps the screen labels to request filters. "全部" as a type clears the type filter, "全部错题"
        // and "今日错题" clear both type and topic, and "全部" as a topic clears the topic. Example:
        // strType "今日错题" sends an empty topic and empty types whatever strTopic holds.
        String strQuestionTypes = strType;
        String strItem = strTopic;
        if (strType.equals("全部")) {
            strQuestionTypes = "";
        } else if (strType.equals("全部错题") || strType.equals("今日错题")) {
            strQuestionTypes = "";
            strItem = "";
        }
        if (strTopic.equals("全部")) {
            strItem = "";
        }
        // Asks for iMaxQuestionCount questions and passes the resolved filters and strToday
        // unchanged.
        HttpRequest.mistakeList(String.valueOf(iMaxQuestionCount), "1", strItem, strQuestionTypes, strToday,
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception
                            e) {
                        JSONObject resultObject = JSON.parseObject(resultJson);
                        JSONArray jsonArray = resultObject == null ? null : resultObject.getJSONArray("result");
                        List<Map<String, Object>> list = HttpRequest.jsonArrayToListMap(jsonArray);
                        // The list is rebuilt for each response. Each map becomes one Question in
                        // server order, and showQuestion(0) runs only after the loop.
                        lQuestions = new ArrayList<>();
                        for (Map<String, Object> jo : list) {
                            Question question = new Question();
                            question.setId((String) jo.get("id"));
                            // questionType and question are read without null checks, so each
                            // returned item must carry both.
                            String type = jo.get("questionType").toString();
                            question.setType(type);
                            // True/false questions get the fixed options 对 and 错, and
                            // handleAnswerSelection and showCorrectAnswerForSingleChoice rely on
                            // those positions 0 and 1. Other types get four slots, with "" for any
                            // missing option.
                            if (type.equals("判断题")) {
                                question.setOptions(new String[]{"对", "错"});
                            } else {
                                String option1 = "";
                                String option2 = "";
                                String option3 = "";
                                String option4 = "";
                                if (jo.get("option1") != null) {
                                    option1 = jo.get("option1").toString();
                                }
                                if (jo.get("option2") != null) {
                                    option2 = jo.get("option2").toString();
                                }
                                if (jo.get("option3") != null) {
                                    option3 = jo.get("option3").toString();
                                }
                                if (jo.get("option4") != null) {
                                    option4 = jo.get("option4").toString();
                                }
                                question.setOptions(new String[]{option1, option2, option3, option4});
                            }

                            question.setContent(jo.get("question").toString());
                            // Missing pic, answer, explain and type fields are stored as empty
                            // strings.
                            String purl = "";
                            if (jo.get("pic") != null) {
                                purl = jo.get("pic").toString();
                            }
                            question.setImageUrl(purl);
                            String ca = "";
                            if (jo.get("answer") != null) {
                                ca = jo.get("answer").toString();
                            }
                            question.setCorrectAnswer(ca);
                            String ext = "";
                            if (jo.get("explain") != null) {
                                ext = jo.get("explain").toString();
                            }
                            question.setExplain(ext);
                            String qt = "";
                            if (jo.get("type") != null) {
                                qt = jo.get("type").toString();
                            }
                            question.setQType(qt);
                            // isCollect is true only when the field is present and its text is
                            // "true" in any letter case, as Boolean.valueOf decides.
                            boolean bCollect = jo.get("isCollect") != null && Boolean.valueOf(jo.get
                                    ("isCollect").toString());
                            question.setIsCollect(bCollect);
                            int iSubject = 0;
                            if (jo.get("subject") != null) {
                                // A present subject that is not an integer string makes
                                // Integer.valueOf throw NumberFormatException.
                                iSubject = Integer.valueOf(jo.get
                                        ("subject").toString());
                            }
                            question.setSubject(iSubject);
                            lQuestions.add(question);
                        }
                        // Drawing is posted to the UI thread; with an empty result, showQuestion
                        // returns at its bounds check and nothing is drawn.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showQuestion(0);
                            }
                        });
                    }
                });
    }

    /**
     * 处理多选题答案
     */
    private void btnMultiAction() {
        // Submits the picks collected for a multiple-choice question. Nothing happens until at
        // least one option is tapped, because slQuestionAnswers stays null for an untouched
        // question.
        Question question = lQuestions.get(currentQuestionIndex);
        String strMyanswer = slQuestionAnswers[currentQuestionIndex];
        String correctAnswer = question.getCorrectAnswer();
        if (strMyanswer == null || strMyanswer.isEmpty()) {
            return;
        }
        // The result and the answer panel come when the picks are handed in.
        showMultiChoiceResult(question, strMyanswer, correctAnswer);
        llMidAnswer.setVisibility(View.VISIBLE);
        // Plain string equality: slQuestionAnswers holds letters joined with "," in option order,
        // so taps C then A give "A,C".
        // A right answer leaves the notebook only with the auto-remove switch on, as single choice does.
        if (bQuestionType && correctAnswer.equals(strMyanswer)) {// 回答对了，因为存的都是ABCD
            llMidTip.setVisibility(View.VISIBLE);
            //这里给接口
            btnDeleteQuestionAction();
        }
    }

    /**
     * 移除错题本
     */
    private void btnDeleteQuestionAction() {
        // Removes the current question from the notebook. On success it also leaves this session;
        // on failure a toast is shown and nothing else changes.
        Question question = lQuestions.get(currentQuestionIndex);
        HttpRequest.deleteWrongQuestions(String.valueOf(question.getId()),
                new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception
                            e) {
                        JSONObject jsonObject = JSON.parseObject(resultJson);
                        if (jsonObject == null || jsonObject.getIntValue("code") != 200) {
                            showShortToast("移除失败，请稍后重试");
                            return;
                        }
                        showShortToast("已移除错题本");
                        // Keeps the n / total counter in step with the shrinking list, e.g. 20
                        // becomes 19.
                        iMaxQuestionCount--;
                        // The removed question leaves the list and its answers leave the arrays
                        // first, so currentQuestionIndex then points at the question after it.
                        lQuestions.remove(question);
                        System.arraycopy(userAnswers, currentQuestionIndex + 1, userAnswers, currentQuestionIndex, userAnswers.length - currentQuestionIndex - 1);
                        System.arraycopy(slQuestionAnswers, currentQuestionIndex + 1, slQuestionAnswers, currentQuestionIndex, slQuestionAnswers.length - currentQuestionIndex - 1);
                        System.arraycopy(questionStatus, currentQuestionIndex + 1, questionStatus, currentQuestionIndex, questionStatus.length - currentQuestionIndex - 1);
                        // When the last question is gone the screen closes; otherwise the index is
                        // clamped. Removing index 2 of 3 shows index 1, and removing index 0 shows
                        // the former index 1, now at position 0.
                        if (lQuestions.isEmpty()) {
                            stopActivity();
                        } else {
                            jumpToQuestion(Math.min(currentQuestionIndex, lQuestions.size() - 1));
                        }
                    }
                });
    }

    /**
     * 停止
     */
    private void stopActivity() {
        this.finish();
    }

    //判题类的方法开始*******************************************************************

    /**
     * 移除当前错题
     */
    public void showBottomMember() {
        // The remove action behind llBottomB shares btnDeleteQuestionAction with the automatic
        // removal after a correct answer.
        btnDeleteQuestionAction();
    }

    /**
     * 跳转到指定题目
     */
    private void jumpToQuestion(int index) {
        // The answer panel and the removed tip are hidden again after the new question is drawn,
        // so a page turn never shows the answer.
        showQuestion(index);
        llMidAnswer.setVisibility(View.GONE);
        llMidTip.setVisibility(View.GONE);
        ivAnswerStatus.setVisibility(View.GONE);
    }

    /**
     * 显示题目
     */
    @SuppressLint("SetTextI18n")
    private void showQuestion(int index) {
        // Out-of-range indices are ignored, which covers an empty list and page turns past either
        // end.
        if (index < 0 || index >= lQuestions.size()) return;

        // Updated first because every later handler, including the option taps, indexes the arrays
        // with it.
        currentQuestionIndex = index;
        Question question = lQuestions.get(index);
        questionType.setText(question.getType());
        // 1-based position over iMaxQuestionCount, e.g. index 0 of 20 shows "1 / 20".
        tvNumber.setText((index + 1) + " / " + iMaxQuestionCount);
        questionContent.setText((index + 1) + "、 " + question.getContent());

        // 设置图片
        if (question.getImageUrl() != null && !question.getImageUrl().isEmpty()) {
            questionImage.setVisibility(View.VISIBLE);
            String url = question.getImageUrl();
            Glide.with(this).load(url).into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
        }

        // Answer and explanation are filled in now but stay hidden until an answer makes
        // llMidAnswer visible.
        tvAnswer.setText(question.getCorrectAnswer());
        tvExplain.setText(question.getExplain());
        // The submit button appears only for multiple choice, the one type graded on demand.
        llBottomA.setVisibility("多选题".equals(question.getType()) ? View.VISIBLE : View.GONE);
        // The add control follows lQIDs, so an add made earlier in the session is still shown
        // after paging.
        if (lQIDs.contains(question.getId())) {
            tvAddWrong.setText("已加入错题本");
            ivAddWrong.setImageResource(R.drawable.ne_wrong_added);
        } else {
            tvAddWrong.setText("加入错题本");
            ivAddWrong.setImageResource(R.drawable.ne_wrong_add);
        }
        // Rows are rebuilt on every show, so a revisited question starts with unmarked rows while
        // its stored pick stays in slQuestionAnswers. For single choice and true/false, that
        // stored pick makes further taps do nothing.
        showAnswerOptions(question, index);
    }

    /**
     * 显示答案选项
     */
    private void showAnswerOptions(final Question question, final int iQuestionIndex) {
        // Builds one row per option, with the icon at child 0 and the text after it. The grading
        // helpers find icons with getChildAt(0), so that order must stay.
        answerOptions.removeAllViews();
        final String[] options = question.getOptions();
        if (options == null) return;

        for (int i = 0; i < options.length; i++) {
            LinearLayout optionContainer = new LinearLayout(this);
            optionContainer.setOrientation(LinearLayout.HORIZONTAL);
            optionContainer.setGravity(Gravity.CENTER_VERTICAL);
            optionContainer.setPadding(StatusBarUtil.dpToPx(1), StatusBarUtil.dpToPx
                    (10), StatusBarUtil
                    .dpToPx(1), StatusBarUtil.dpToPx(1));

            final ImageView optionButton = new ImageView(this);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(StatusBarUtil
                    .dpToPx(24), StatusBarUtil
                    .dpToPx(24));
            optionButton.setLayoutParams(buttonParams);

            // Single-choice and true/false rows start with checkbox_unchecked; multiple-choice
            // rows start with checkbox_mul_checked.
            if ("单选题".equals(question.getType())) {
                optionButton.setImageResource(R.drawable.checkbox_unchecked);
            } else if ("多选题".equals(question.getType())) {
                optionButton.setImageResource(R.drawable.checkbox_mul_checked);
            } else {
                optionButton.setImageResource(R.drawable.checkbox_unchecked);
            }

            TextView optionText = new TextView(this);
            optionText.setText(options[i]);
            // The size is given in px, as computed by calculateFontSize.
            optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 17));
            optionText.setTextColor(ContextCompat.getColor(this, R.color.gray_4));

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout
                    .LayoutParams.WRAP_CONTENT, 1);
            textParams.setMargins(StatusBarUtil.dpToPx
                    (10), 0, 0, 0);
            optionText.setLayoutParams(textParams);

            optionContainer.addView(optionButton);
            optionContainer.addView(optionText);

            // Captured per row so the listener knows its option; iQuestionIndex fixes the question
            // the row was built for.
            final int optionIndex = i;
            optionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A multiple-choice question stays open for more picks; btnMultiAction checks it.
                    String strMyanswer = slQuestionAnswers[iQuestionIndex];
                    if (strMyanswer != null && !strMyanswer.isEmpty() && !"多选题".equals(question.getType())) {
                        return;//过一次之后就不能选了
                    }
                    // Single choice and true/false clear every row's icon before the new pick is
                    // marked.
                    if ("单选题".equals(question.getType()) || "判断题".equals(question.getType())) {
                        for (int y = 0; y < options.length; y++) {
                            View  vi = answerOptions.getChildAt(y);
                            if (vi instanceof LinearLayout) {
                                LinearLayout cellLayout = (LinearLayout) vi;
                                ImageView checkbox = (ImageView) cellLayout.getChildAt(0);
                                checkbox.setImageResource(R.drawable.checkbox_unchecked);
                            }
                        }
                    }
                    handleAnswerSelection(optionIndex, question);

                    // Each tap appends the current index, so a question can appear in this list
                    // more than once.
                    lHaveAnsweredQuestions.add(currentQuestionIndex);
                    updateOptionButtonState(optionButton, question, optionIndex);
                    // A multiple-choice tap only records and marks the pick; 提交答案 hands it in.
                    if ("多选题".equals(question.getType())) {
                        return;
                    }

                    // Graded by exact string equality between the stored letter or 对/错 and the
                    // correct answer. Example: tapping row 1 stores "B", which is right only if
                    // the answer is exactly "B".
                    String correctAnswer = question.getCorrectAnswer();
                    String userAnswer = slQuestionAnswers[iQuestionIndex];
                    if (userAnswer != null && !userAnswer.isEmpty()) {
                        if ("单选题".equals(question.getType()) || "判断题".equals(question.getType())) {
                            if (correctAnswer.equals(userAnswer)) {
                                updateOptionImageviewState(optionButton, question, true);
                                ivAnswerStatus.setImageResource(R.drawable.mock_res_right);
                                ivAnswerStatus.setVisibility(View.VISIBLE);
                                // With the auto-remove flag set, a right answer shows the tip and
                                // removes the question at once.
                                if (bQuestionType) {
                                    llMidTip.setVisibility(View.VISIBLE);
                                    btnDeleteQuestionAction();
                                }
                            } else {
                                updateOptionImageviewState(optionButton, question, false);
                                // A wrong pick also marks the correct row, so both the mistake and
                                // the right answer are visible.
                                showCorrectAnswerForSingleChoice(question, correctAnswer);
                                ivAnswerStatus.setImageResource(R.drawable.mock_res_wrong);
                                ivAnswerStatus.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        ivAnswerStatus.setImageResource(R.drawable.mock_res_wrong);
                        ivAnswerStatus.setVisibility(View.VISIBLE);
                    }
                    llMidAnswer.setVisibility(View.VISIBLE);
                }
            });

            answerOptions.addView(optionContainer);
        }

    }

    /**
     * Gives the right icon to the row whose letter (single choice) or position as 对/错 (true/false)
     * equals the correct answer, and leaves other rows as they are. If no row matches, nothing is
     * marked.
     */
    private void showCorrectAnswerForSingleChoice(Question question, String correctAnswer) {
        String[] options = question.getOptions();
        for (int y = 0; y < options.length; y++) {
            View  vi = answerOptions.getChildAt(y);
            ImageView checkbox;
            String a = "";
            if (vi instanceof LinearLayout) {
                LinearLayout cellLayout = (LinearLayout) vi;
                checkbox = (ImageView) cellLayout.getChildAt(0);
                if ("单选题".equals(question.getType())) {
                    a = getOptionLetter(y);
                    if (correctAnswer.equals(a)) {
                        updateOptionImageviewState(checkbox, question, true);
                    }
                } else if ("判断题".equals(question.getType())) {
                    a = y == 0 ? "对" : "错";
                    if (correctAnswer.equals(a)) {
                        updateOptionImageviewState(checkbox, question, true);
                    }
                }
            }
        }
    }

    /**
     * Here correctAnswers holds the user's letters and ca the correct ones. Picked rows that are
     * correct get the right icon, picked rows that are not get the wrong icon, missed correct rows
     * get the right icon, and untouched wrong rows are left alone.
     */
    private void showMultiChoiceResult(Question question, String userAnswer, String
            correctAnswer) {
        List<String> correctAnswers = Arrays.asList(userAnswer.split(","));
        List<String> ca = Arrays.asList(correctAnswer.split(","));
        String[] options = question.getOptions();
        for (int y = 0; y < options.length; y++) {
            View  vi = answerOptions.getChildAt(y);
            ImageView checkbox;
            if (vi instanceof LinearLayout) {
                LinearLayout cellLayout = (LinearLayout) vi;
                checkbox = (ImageView) cellLayout.getChildAt(0);
                String a = getOptionLetter(y);
                if (correctAnswers.contains(a)) {
                    if (ca.contains(a)) {
                        updateOptionImageviewState(checkbox, question, true);
                    } else {
                        updateOptionImageviewState(checkbox, question, false);
                    }
                } else {
                    if (ca.contains(a)) {
                        updateOptionImageviewState(checkbox, question, true);
                    }
                }
            }
        }

        // The answer is correct only when the two letter sets are equal, ignoring order and
        // repeats. Example: picks "A,C" against "A,B,C" mark A, B and C right but set the wrong
        // status, because B was missed.
        boolean isCorrect = correctAnswers.containsAll(ca) && ca.containsAll(correctAnswers);
        if (isCorrect) {
            ivAnswerStatus.setImageResource(R.drawable.mock_res_right);

        } else {
            ivAnswerStatus.setImageResource(R.drawable.mock_res_wrong);
        }
        ivAnswerStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Marks a freshly tapped row: checkbox_checked for single choice and any non-multiple type,
     * checkbox_mul_unchecked for multiple choice.
     */
    private void updateOptionButtonState(final ImageView optionButton, Question q, final int
            optionIndex) {
        // 更新按钮状态
        if ("单选题".equals(q.getType())) {
            optionButton.setImageResource(R.drawable.checkbox_checked);
        } else if ("多选题".equals(q.getType())) {
            optionButton.setImageResource(R.drawable.checkbox_mul_unchecked);
        } else {// 单选
            optionButton.setImageResource(R.drawable.checkbox_checked);
        }
    }

    /**
     * Replaces a row's icon with the right or wrong result mark.
     */
    private void updateOptionImageviewState(ImageView vi, Question question, boolean isCorrect) {
        if (isCorrect) {
            vi.setImageResource(R.drawable.mock_res_right);
        } else {
            vi.setImageResource(R.drawable.mock_res_wrong);
        }

    }

    /**
     * Records a tap in both answer arrays at currentQuestionIndex and marks the question as
     * touched. Single choice and true/false overwrite the earlier pick; any other type is handled
     * as multiple choice and adds to the stored set.
     */
    private void handleAnswerSelection(final int optionIndex, final Question question) {
        String correctAnswer = question.getCorrectAnswer();
        if ("单选题".equals(question.getType())) {
            // Positions 0–3 map to A–D, and any other position maps to A.
            userAnswers[currentQuestionIndex] = String.valueOf(optionIndex);
            String answersl = "D";
            switch (optionIndex) {
                case 0:
                    answersl = "A";
                    break;
                case 1:
                    answersl = "B";
                    break;
                case 2:
                    answersl = "C";
                    break;
                case 3:
                    answersl = "D";
                    break;
                default:
                    answersl = "A";
                    break;
            }
            slQuestionAnswers[currentQuestionIndex] = answersl;
        } else if ("判断题".equals(question.getType())) {// 两个答案，索引0，1；
            userAnswers[currentQuestionIndex] = String.valueOf(optionIndex);
            String answersl = "对";
            if (optionIndex == 0) {
                answersl = "对";
            } else if (optionIndex == 1) {
                answersl = "错";
            }
            slQuestionAnswers[currentQuestionIndex] = answersl;
        } else {// 多选
            Set<String> correctAnswers = new TreeSet<>();// 转列表
            // Multiple choice keeps option order, each once: taps on rows 2 then 0 give
            // userAnswers "0,2" and slQuestionAnswers "A,C".
            if (userAnswers[currentQuestionIndex] != null && !userAnswers[currentQuestionIndex].isEmpty()) {
                // The stored string is split back into the set, so picks build up across taps and
                // a second tap on a row does not unpick it.
                correctAnswers.addAll(Arrays.asList(userAnswers[currentQuestionIndex].split(",")));
            }
            correctAnswers.add(String.valueOf(optionIndex));
            userAnswers[currentQuestionIndex] = String.join(",", correctAnswers);

            String answersl = "D";
            switch (optionIndex) {
                case 0:
                    answersl = "A";
                    break;
                case 1:
                    answersl = "B";
                    break;
                case 2:
                    answersl = "C";
                    break;
                case 3:
                    answersl = "D";
                    break;
                default:
                    answersl = "A";
                    break;
            }
            Set<String> answersls = new TreeSet<>();// 转列表
            if (slQuestionAnswers[currentQuestionIndex] != null && !slQuestionAnswers[currentQuestionIndex].isEmpty()) {
                answersls.addAll(Arrays.asList(slQuestionAnswers[currentQuestionIndex].split(",")));
            }
            answersls.add(answersl);
            slQuestionAnswers[currentQuestionIndex] = String.join(",", answersls);
        }
        // Set for every type, so a touched true/false question also reads 1.
        questionStatus[currentQuestionIndex] = 1;
    }

    // 移动到下一个问题的逻辑；
    private void moveToNextQuestion() {
        // With the auto-remove flag set, a multiple-choice answer is graded by its index list and
        // counted right or wrong, then the screen advances; at the last question the current one
        // is removed instead. Without the flag, only the answer panel is shown.
        if (bQuestionType) {
            Question question = lQuestions.get(currentQuestionIndex);
            if ("多选题".equals(question.getType())) {
                String correctAnswer = question.getCorrectAnswer();
                String userAnswer = userAnswers[currentQuestionIndex];
                List<String> correctAnswers = Arrays.asList(correctAnswer.split(","));
                List<String> userAnswersList = Arrays.asList(userAnswer.split(","));
                List<String> list = new ArrayList<>();
                // Correct letters become option indices, e.g. "A,C" gives ["0","2"]; letters other
                // than A–D are dropped.
                for (String ca : correctAnswers) {
                    if (ca.equals("A")) {
                        list.add("0");
                    } else if (ca.equals("B")) {
                        list.add("1");
                    }
                    if (ca.equals("C")) {
                        list.add("2");
                    } else if (ca.equals("D")) {
                        list.add("3");
                    }
                }
                // List.equals is order-sensitive: userAnswers holds indices in option order, as
                // the letters appear in the correct answer.
                if (list.equals(userAnswersList)) {
                    iRightAnswerCount++;
                } else {
                    iWrongAnswerCount++;
                    // The fourth wrong answer opens the report screen through submitExam.
                    if (iWrongAnswerCount > 3) {
                        submitExam();
                    }
                }
            }
            if (currentQuestionIndex < lQuestions.size() - 1) {
                showQuestion(currentQuestionIndex + 1);
            } else {
                showBottomMember();
            }
        } else {
            llMidAnswer.setVisibility(View.VISIBLE);
        }
    }

    private void submitExam() {
        // Sends every loaded question as JSON, plus the letter answers and iTimeCount, to the
        // report screen, with "" and the 常规练习 label as the remaining arguments.
        String dataJson = JSON.toJSONString(lQuestions);
        toActivity(NormalExerciseReportActivity.createIntent(context, dataJson, slQuestionAnswers, iTimeCount, "", "常规练习"));
    }

    //判题类的方法结束*******************************************************************

    // 左划：下一题
    private void onSwipeLeft() {
        // At the last question a left swipe does nothing.
        if (currentQuestionIndex < lQuestions.size() - 1) {
            jumpToQuestion(currentQuestionIndex + 1);
        }
    }

    // 右划：上一题
    private void onSwipeRight() {
        // At the first question a right swipe does nothing.
        if (currentQuestionIndex > 0) {
            jumpToQuestion(currentQuestionIndex - 1);
        }
    }

    /**
     * Maps a row position to its letter; positions beyond 3 give "", which matches no answer.
     */
    private String getOptionLetter(int i) {
        switch (i) {
            case 0:
                return "A";
            case 1:
                return "B";
            case 2:
                return "C";
            case 3:
                return "D";
            default:
                return "";
        }
    }
}
