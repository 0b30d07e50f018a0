/*
 * Runs a special-practice quiz screen. onCreate reads a question count, a practice type and a mode
 * flag from the intent, sizes the per-question answer arrays to that count, builds the views and
 * requests random questions; the reply fills lQuestions and shows question 0. showQuestion is the
 * one place that changes currentQuestionIndex: it refills the views, rebuilds the option rows and
 * restarts a 60-second countdown whose ticks add to the elapsed count. A tap on an option records
 * it in userAnswers (indices) and slQuestionAnswers (letters or 对/错), marks it right or wrong, and
 * calls moveToNextQuestion, which in memorize mode reveals the answer area and in answer mode
 * scores multiple-choice picks and advances. submitExam hands the questions and letter answers to
 * the report screen, while back and drag exits go through stopActivity so the countdown is
 * cancelled.
 */
package cn.solnetix.jianfen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.activity.MockExamQuestionsActivity.Question;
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
 * Acts as the click listener for every bottom-bar view registered in initEvent, dispatching by
 * view id in onClick, and as the bottom-drag listener, where a drag ends the screen through
 * stopActivity.
 */
public class SpecialPracticeQuestionActivity extends BaseActivity implements OnClickListener, OnBottomDragListener {

    /**
     * Indices of questions that have received at least one pick. Each tap appends again, so an
     * index can appear several times; the number sheet only asks contains, so duplicates change
     * nothing there.
     */
    private List<Integer> lHaveAnsweredQuestions;// 用来判断是否已经答过某题
    // Empty until the server's questions arrive, so taps before then find no question.
    private List<MockExamQuestionsActivity.Question> lQuestions = new ArrayList<>();
    private LinearLayout llMidAnswer;
    private View vMidWt;
    private LinearLayout llBottomA;
    private LinearLayout llBottomB;
    private LinearLayout llAddWrong;
    private TextView tvNumber;
    private TextView questionType;
    private TextView questionContent;
    private ImageView questionImage;
    private LinearLayout answerOptions;

    private TextView tvAnswer;
    private TextView tvExplain;
    private TextView tvQuestionType;
    private ImageView ivAnswerStatus;
    private TextView tvAddWrong;
    private ImageView ivAddWrong;
    private ImageButton ibTip0;
    private CircularProgressView cpv;// 圆形进度条
    private CountDownTimer currentTimer; // 声明为类的成员变量
    /**
     * Holds option indices: "1" for a single or true/false pick, a comma-joined sorted list such
     * as "0,2" for multiple choice. An entry is null until its question is first answered, and
     * that is what the memorize-mode guards test.
     */
    private String[] userAnswers; // 存储每题的用户答案
    /**
     * Holds the same answers in the form the report receives: letters A to D for choice questions
     * ("A,C" for multiple choice) and 对 or 错 for true/false. The tap handler compares this array,
     * not userAnswers, with the question's correct answer.
     */
    private String[] slQuestionAnswers; // 存储每题的用户答案（字母形式）
    private int[] questionStatus; // 存储每道题的状态,未答:0,已答:1

    private GestureDetector gda;
    private LinearLayout llQsBg;
    private LinearLayout llBSbg;
    /**
     * IDs of questions the server accepted into the wrong-answer book during this session;
     * showQuestion checks it so that a revisited question keeps its 已加入错题本 label.
     */
    private List<String> lQIDs;
    private LinearLayout llAllBg;
    private String strType;// 练习类型
    private String strNameTypeNext;// 练习类型
    /**
     * createIntent stores the question count (as a string) under the RESULT key, the practice type
     * under the __COUNT key and the mode flag under the TIME_COUNT key, and onCreate reads them
     * back with the same pairing.
     */
    private static final String INTENT_SPECIAL_PRACTICE_RESULT = "INTENT_SPECIAL_PRACTICE_RESULT";
    private static final String INTENT_SPECIAL_PRACTICE_TIME_COUNT = "INTENT_SPECIAL_PRACTICE_TIME_COUNT";
    private static final String INTENT_SPECIAL_PRACTICE__COUNT = "INTENT_SPECIAL_PRACTICE__COUNT";

    // 操作类型;//true:答题模式;false:背题模式
    private boolean bQuestionType = false;

    /**
     * The count must be a decimal integer string, because onCreate parses it with
     * Integer.parseInt, which throws on a missing or non-numeric value. A bQuestionType of true
     * starts answer mode, false memorize mode.
     */
    public static Intent createIntent(Context context, String resault, String con_type, boolean bQuestionType) {
        return new Intent(context, SpecialPracticeQuestionActivity.class).putExtra(INTENT_SPECIAL_PRACTICE_RESULT, resault).putExtra(INTENT_SPECIAL_PRACTICE__COUNT, con_type).putExtra(INTENT_SPECIAL_PRACTICE_TIME_COUNT, bQuestionType);
    }

    /**
     * Preference key for whether the tap-to-dismiss guide image is still due; it reads true until
     * the guide has been dismissed once.
     */
    private static final String FIRST_SHOW_GUIDE_KEY = "strKeyFirstSpecialPracticeQuestionActivity";
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_practice_question_activity, this);
        // The guide flag has to be read before initView, which uses it to decide whether to
        // overlay the guide image.
        sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        bFirstShowExcise = sp.getBoolean(FIRST_SHOW_GUIDE_KEY, true);
        intent = getIntent();
        // The requested count sizes the three per-question arrays below. Those arrays are indexed
        // by position in the server's list, so the server must not return more questions than were
        // asked for.
        iMaxQuestionCount = Integer.parseInt(intent.getStringExtra(INTENT_SPECIAL_PRACTICE_RESULT));
         strType = intent.getStringExtra(INTENT_SPECIAL_PRACTICE__COUNT);
        bQuestionType = intent.getBooleanExtra(INTENT_SPECIAL_PRACTICE_TIME_COUNT,false);

        userAnswers = new String[iMaxQuestionCount];
        slQuestionAnswers = new String[iMaxQuestionCount];
        questionStatus = new int[iMaxQuestionCount];
        initView();
        initData();
        initEvent();
        StatusBarUtil.setColor(SpecialPracticeQuestionActivity.this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.toggleStatusBarTextColor(true, SpecialPracticeQuestionActivity.this);
        // Runs after initView because the response callback writes to the views. lQuestions stays
        // empty until that callback fills it and shows question 0.
        loadQuestions();
    }

    @Override
    public void initView() {
        questionType = findViewById(R.id.question_type);
        questionContent = findViewById(R.id.question_content);
        ibTip0 = findViewById(R.id.ibMETopTip0);
        questionImage = findViewById(R.id.question_image);
        answerOptions = findViewById(R.id.answer_options);
        llAllBg = findViewById(R.id.llExciseBg);

        llBottomA = findViewById(R.id.llSPQBottom1);
        tvNumber = findViewById(R.id.txtNENumber);

        llBottomB = findViewById(R.id.llMEQBottom23);
        tvAnswer = findViewById(R.id.tvNEEAnswer);
        tvExplain = findViewById(R.id.tvNEEExplain);
        tvQuestionType = findViewById(R.id.tvSPQType);
        llAddWrong = findViewById(R.id.llMEQBottom31);

        // 答案区
        llMidAnswer = findViewById(R.id.llSPQBottom0);
        // 答案状态图标 对错
        ivAnswerStatus = findViewById(R.id.ivNEEAnswerStatus);
        // 加入错题本
        tvAddWrong = findViewById(R.id.tvMEQBottom31);
        ivAddWrong = findViewById(R.id.ivMEQBottom31);
        // 浮层
        llQsBg = findViewById(R.id.llQsBg);
        // 初始化CircularProgressView
        cpv = findViewById(R.id.circular_progress_view);
        // The 60 here pairs with the 60-second countdown in startTimer, whose ticks pass the
        // remaining whole seconds to setCurrentTime.
        cpv.setMaxTime(60); // 设置最大时间
        // 答错过程中遮罩层
        vMidWt = findViewById(R.id.vMidWt);


        // 创建 GradientDrawable 对象
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(getResources().getColor(R.color.cFFF2F8FF)); // 设置背景色
        drawable.setCornerRadius(16); // 设置圆角


        // Both lists must exist before any question is shown or tapped, because showQuestion, the
        // tap handler and the number sheet read them.
        lHaveAnsweredQuestions= new ArrayList<>();
        lQIDs= new ArrayList<>();

        llBottomA.setBackground(drawable);
        tvQuestionType.setText(strType);
        // 默认不展示答案选项
        llMidAnswer.setVisibility(View.GONE);
        // 是否展示答案状态
        if (! bQuestionType){
            // In memorize mode the status icon stays hidden until the first pick on a question; in
            // answer mode its starting visibility is left to the layout.
            ivAnswerStatus.setVisibility(View.GONE);
        }

        // 允许手势事件
        llQsBg.setClickable(true);
        llQsBg.setFocusable(true);

        // 使用GestureDetector处理点击和滑动手势
        gda = new GestureDetector(this, new GestureListener());
        // 为父布局设置OnTouchListener
        llQsBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the question area goes to the detector. Because
                // GestureListener.onDown returns true, the detector claims the gesture and keeps
                // receiving the later move events that onScroll needs.
                return gda.onTouchEvent(event);
            }
        });

        // On the first visit a full-size guide image is added to llAllBg. Only a tap on it reveals
        // llQsBg and stores false under the guide key, so later visits take the else branch and
        // show the questions at once.
        if (bFirstShowExcise){
            // 动态创建ImageView
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ge1);

            // 创建布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setLayoutParams(params);

            // 将ImageView添加到llAllBg中
            llAllBg.addView(imageView);

            // 点击引导图后隐藏引导并显示题目
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llAllBg.setVisibility(View.GONE);
                            llQsBg.setVisibility(View.VISIBLE);
                            // 第一次进入后
                            sp.edit().putBoolean(FIRST_SHOW_GUIDE_KEY, false).apply();

                        }
                    });
                }
            });


        }else{
            llAllBg.setVisibility(View.GONE);
            llQsBg.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void initData() {
      }

    @Override
    public void initEvent() {
        // Each view registered here reaches onClick below, which tells them apart by view id.
        llBottomB.setOnClickListener(this);
        llAddWrong.setOnClickListener(this);
        llMidAnswer.setOnClickListener(this);
        llBottomA.setOnClickListener(this);
        ibTip0.setOnClickListener(this);
        vMidWt.setOnClickListener(this);


    }


    @Override
    public void onDragBottom(boolean rightToLeft) {
        stopActivity();
    }

    @Override
    public void onClick(View v) {
        // The next-question bar and the mask shown after a wrong answer both lead to
        // btnNextQuestionAction, which only acts in memorize mode on an answered question.
        switch (v.getId()) {
            case R.id.ibMETopTip0:// 返回
                btnBackAction();
                break;
            case R.id.llSPQBottom1:// 辅助提示
                btnMultiAction();
                break;
            case R.id.llMEQBottom23:// 答题模式 列表
                showBottomMember();
                break;
            case R.id.llMEQBottom31:// 加入错题本
                btnAddWrongAction();
                break;
            case R.id.llSPQBottom0:// 下一题
                btnNextQuestionAction();
                break;
            case R.id.vMidWt:// 答题错误后遮罩
                btnNextQuestionAction();
                break;
            case R.id.llAboutMainTabActivity:
                stopActivity();
                break;
        }
    }

    // 点击下一题
    private void btnNextQuestionAction() {
        // Acts only in memorize mode and only once the current question has an answer. It then
        // moves forward through jumpToQuestion, which also hides the answer area revealed by
        // moveToNextQuestion; in answer mode the tap does nothing.
        String ua = userAnswers[currentQuestionIndex];
        if (ua != null && !ua.isEmpty()){
            if (! bQuestionType){
                onSwipeLeft();
            }

        }



    }
    // 点击返回
    private void btnBackAction() {
        // 判断如果不是最后一题则提示
        if (currentQuestionIndex < lQuestions.size() - 1) {
            // 创建AlertDialog.Builder对象，并应用自定义样式
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogStyle);
            // 获取自定义的布局资源
            View customView = getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);

            customView.setBackgroundColor(getResources().getColor(R.color.transparent));
            Button btnConfirm = customView.findViewById(R.id.btn_confirm);
            Button btnCancel = customView.findViewById(R.id.btn_cancel);

            // 将自定义的视图添加到AlertDialog.Builder中
            builder.setView(customView);
            // 创建AlertDialog
            AlertDialog dialog = builder.create();
            // The window background is made transparent so that the rounded white drawable set on
            // customView below is what shows as the dialog's shape.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }


            GradientDrawable convertRoundDrawable = new GradientDrawable();
            convertRoundDrawable.setColor(getResources().getColor(R.color.cF5F9FA)); // 按钮背景色
            convertRoundDrawable.setCornerRadius(8f); // 直接设置圆角半径
            btnConfirm.setBackground(convertRoundDrawable);

            GradientDrawable convertRoundDrawable1 = new GradientDrawable();
            convertRoundDrawable1.setColor(getResources().getColor(R.color.c2C66A8)); // 按钮背景色
            convertRoundDrawable1.setCornerRadius(8f); // 直接设置圆角半径
            btnCancel.setBackground(convertRoundDrawable1);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.white)); // 设置圆角矩形的背景色
            drawable.setCornerRadius(StatusBarUtil.dpToPx(10)); // 设置圆角矩形的圆角半径

            customView.setBackground(drawable);

            // 为"确定"按钮设置点击事件
            btnConfirm.setOnClickListener(v -> {
                dialog.dismiss();
                // Goes through stopActivity rather than finish, so that the running countdown is
                // cancelled before the screen closes.
                stopActivity();
            });

            // 为"取消"按钮设置点击事件
            btnCancel.setOnClickListener(v -> dialog.dismiss());

            // 显示AlertDialog
            dialog.show();
        } else {
            // Reached on the last question and also while lQuestions is still empty, since an
            // index of 0 is not below a limit of -1.
            stopActivity();
        }
    }

    // 点击加入错题本
    private void btnAddWrongAction() {
        // 加入错题本
        if (lQuestions.isEmpty()) return;
        // The request is tied to whichever question is current at tap time. The callback keeps
        // that Question, so the ID recorded in lQIDs is the tapped one even if the user has moved
        // on before the reply.
        Question question = lQuestions.get(currentQuestionIndex);

        HttpRequest.addWrongQuestions(question.getId(), new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int responseCode, String result, Exception exception) {
                JSONObject object = JSON.parseObject(result);

                // A null parse result leaves the code at 500, so only a reply whose code field is
                // 200 changes anything, and any other code shows nothing. Adding the same question
                // again appends its ID to lQIDs again.
                int iCode = 500;
                if (object != null) {
                    iCode = object.getIntValue("code");
                }

                int finalICode = iCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (finalICode) {
                            case 200:
                                showShortToast("已加错题本");
                                lQIDs.add(question.getId());
                                tvAddWrong.setText("已加入错题本");
                                ivAddWrong.setImageResource(R.drawable.ne_wrong_added);
                                break;
                        }
                    }
                });

            }
        });
    }

    // 搜索题目
    private void loadQuestions() {
        // Asks for iMaxQuestionCount random questions of type strType. The reply replaces
        // lQuestions wholesale, and question 0 is then shown on the UI thread, which also starts
        // its countdown.
        HttpRequest.getRandomQuestions(iMaxQuestionCount, "rand", strType, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int responseCode, String result, Exception exception) {
                JSONObject object = JSON.parseObject(result);
                List<Map<String, Object>> lo = HttpRequest.jsonArrayToListMap(object == null ? null : object.getJSONArray("result"));
                lQuestions = new ArrayList<Question>();
                for (Map<String, Object> item : lo) {
                    Question question = new Question();
                    question.setId((String) item.get("id"));
                    // questionType and question are read with toString and no null check, so every
                    // item must carry both. The other fields fall back to "", false or 0.
                    String questionType = item.get("questionType").toString();
                    question.setType(questionType);
                    // True/false questions get the fixed options 对 and 错, which
                    // handleAnswerSelection and showCorrectAnswerForSingleChoice map onto indices
                    // 0 and 1. Every other type gets four options, with absent ones as empty
                    // strings.
                    if (questionType.equals("判断题")) {
                        question.setOptions(new String[]{"对", "错"});
                    }else {
                        question.setOptions(new String[]{item.get("option1") == null ? "" : item.get("option1").toString(), item.get("option2") == null ? "" : item.get("option2").toString(), item.get("option3") == null ? "" : item.get("option3").toString(), item.get("option4") == null ? "" : item.get("option4").toString()});
                    }

                    question.setContent(item.get("question").toString());
                    question.setImageUrl(item.get("pic") == null ? "" : item.get("pic").toString());

                    question.setCorrectAnswer(item.get("answer") == null ? "" : item.get("answer").toString());
                    question.setExplain(item.get("explain") == null ? "" : item.get("explain").toString());

                    question.setQType(item.get("type") == null ? "" : item.get("type").toString());
                    question.setIsCollect(item.get("isCollect") == null ? false : Boolean.valueOf(item.get("isCollect").toString()));
                    // Integer.valueOf throws on a non-numeric subject value, and Boolean.valueOf
                    // turns any text other than "true" (ignoring case) into false.
                    question.setSubject(item.get("subject") == null ? 0 : Integer.valueOf(item.get("subject").toString()));


                    lQuestions.add(question);
                }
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
     * Single exit path for back, confirm and bottom drag. The countdown is cancelled before finish
     * so that no tick runs afterwards.
     */
    private void stopActivity(){
        if (currentTimer != null) {
            currentTimer.cancel(); // 取消计时器
        }
        finish();

    }

    /**
     * Rebuilt from scratch on each call, from the bottom bar and when answer mode passes the last
     * question. With back and outside touches disabled, only the cancel button or the submit bar
     * closes it, and the submit bar ends the session through submitExam.
     */
    public void showBottomMember() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_me_nums, null);

        // 关联内容区
        llBSbg = view.findViewById(R.id.llNeBSContent);
        // 关联底部底色
        LinearLayout llBS4 = view.findViewById(R.id.llBSTBottom1);

        // 设置背景色
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);

        drawable.setColor(getResources().getColor(R.color.c2C66A8)); // 设置背景色

        drawable.setCornerRadius(16);
        llBS4.setBackground(drawable);

        BottomSheetDialog bSheetDlg = new BottomSheetDialog(this);
        // 设置CanceledTouchOutside(false)后，点击外部区域不会让dialog消失，但是按返回按钮还是会消失
        // setCancelable(false)后点击外部和按返回按钮都不会让dialog消失
        bSheetDlg.setCancelable(false);
        bSheetDlg.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bSheetDlg.dismiss();
            }
        });

        llBS4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bSheetDlg.dismiss();
                submitExam();

            }
        });

        bSheetDlg.setContentView(view);

        // The grid reflects lHaveAnsweredQuestions and currentQuestionIndex as they stand now; a
        // tap on a number closes the sheet and jumps to that question.
        createQuestionNumberButtons(llBSbg, lQuestions.size(), bSheetDlg);

        bSheetDlg.show();
    }

    /**
     * Lays the numbers out in rows of five. With 12 questions, ceil(12 / 5) gives 3 rows holding
     * 5, 5 and 2 buttons, each row's end being capped by the min with totalQuestions.
     */
    private void createQuestionNumberButtons(LinearLayout llNeBSContent, int totalQuestions, BottomSheetDialog bst) {
        // 创建题目编号按钮，设置其文本、背景和点击事件
        // 先清空llNeBSContent中的所有视图，以避免重复添加
        llNeBSContent.removeAllViews();

        // 计算每行需要展示的item数量
        int itemsPerRow = 5;
        // 计算行数
        int rows = (int) Math.ceil((double) totalQuestions / itemsPerRow);
        // 计算每个item的宽度
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int totalMargin = StatusBarUtil.dpToPx(20) * 2; // 左右各20dp的margin
        int availableWidth = screenWidth - totalMargin;
        // The screen width minus 20dp on each side is split into five: with 1000 px available,
        // each cell gets 200 px, shrunk by 5dp in width and 10dp in height, and the 5dp right and
        // bottom margins keep neighbouring cells apart.
        int itemWidth = availableWidth / itemsPerRow;

        // 遍历总题数，为每题创建对应的Button
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.LEFT); // 设置子元素靠左排列
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rowLayout.setLayoutParams(rowParams);

            int startQuestion = rowIndex * itemsPerRow;
            int endQuestion = Math.min(startQuestion + itemsPerRow, totalQuestions);

            for (int questionIndex = startQuestion; questionIndex < endQuestion; questionIndex++) {
                RelativeLayout cellLayout = new RelativeLayout(this);
                cellLayout.setBackgroundColor(getResources().getColor(R.color.cF5F9FA));

                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(getResources().getColor(R.color.cF5F9FA)); // 设置背景色

                drawable.setCornerRadius(StatusBarUtil.dpToPx(10));
                cellLayout.setBackground(drawable);
                Button button = new Button(this);
                button.setText(String.valueOf(questionIndex + 1));
                button.setTextColor(getResources().getColor(R.color.gray_3));
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 17));
                // Copied to a local that is never reassigned, so the listener can capture this
                // button's own index.
                int index = questionIndex;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bst.dismiss();
                        jumpToQuestion(index);
                    }
                });
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                        itemWidth - StatusBarUtil.dpToPx(5),
                        itemWidth - StatusBarUtil.dpToPx(10)
                );
                button.setLayoutParams(buttonParams);

                TextView textView = new TextView(this); // 使用TextView创建标签
                textView.setText("当前");

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 12));
                textView.setTextColor(getResources().getColor(android.R.color.white));

                GradientDrawable drawable1 = new GradientDrawable();
                drawable1.setShape(GradientDrawable.RECTANGLE);
                drawable1.setColor(getResources().getColor(android.R.color.black)); // 设置背景色

                drawable1.setCornerRadius(StatusBarUtil.dpToPx(4));
                textView.setBackground(drawable1);
                int paddingInDp = StatusBarUtil.dpToPx(5); // 内边距
                textView.setPadding(paddingInDp, paddingInDp, paddingInDp, paddingInDp);

                // 设置标签的布局参数为相对于按钮的右上角
                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                textViewParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                textView.setLayoutParams(textViewParams);

                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                        itemWidth - StatusBarUtil.dpToPx(5),
                        itemWidth - StatusBarUtil.dpToPx(10)
                );
                cellParams.setMargins(0, 0, StatusBarUtil.dpToPx(5), StatusBarUtil.dpToPx(5)); // 设置组件间的间距
                cellLayout.setLayoutParams(cellParams);

                cellLayout.addView(button);
                cellLayout.addView(textView); // 添加标签到按钮布局
                // The 当前 tag starts hidden and is shown only for the current question when it has
                // no pick yet; an answered current question gets the answered style and no tag.
                textView.setVisibility(View.GONE);
                // Every button is first set to the default look, then restyled as answered if its
                // index has any pick recorded.
                updateQuestionButtonStyle(button,0); // 默认颜色
                rowLayout.addView(cellLayout);
                if (lHaveAnsweredQuestions.contains(questionIndex)){
                    updateQuestionButtonStyle(button,1);
                }else {
                    if (questionIndex == currentQuestionIndex){
                        // 设置当前题目的标签可见
                        textView.setVisibility(View.VISIBLE);
                     }
                }

             }

            llNeBSContent.addView(rowLayout);
         }
    }

    /**
     * Used by swipes and the number grid. The answer area is hidden after the switch so that an
     * answer revealed for the previous question does not stay on screen; it is hidden even when
     * showQuestion rejects the index and changes nothing.
     */
    private void jumpToQuestion(int questionIndex) {
        // 调用showQuestion方法更新UI
        showQuestion(questionIndex);
        llMidAnswer.setVisibility(View.GONE);
    }

    /**
     * Builds a fresh rounded background each call. Status 0 sets no fill, so the cell's light
     * background shows behind the button; 1 fills blue with white text and 2 red with black text,
     * while any other value leaves the text colour unchanged and the fill unset.
     */
    private void updateQuestionButtonStyle(Button button, int status) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(StatusBarUtil.dpToPx(10)); // 设置圆角

        switch (status) {
            case 0: // 默认
                button.setTextColor(ContextCompat.getColor(this, R.color.gray_3));
                break;
            case 1: // 已答
                drawable.setColor(ContextCompat.getColor(this, R.color.c2C66A8)); // 背景色为蓝色
                button.setTextColor(ContextCompat.getColor(this, R.color.white)); // 文本颜色为白色
                break;
            case 2: // 错误
                drawable.setColor(ContextCompat.getColor(this, R.color.red)); // 背景色为红色
                button.setTextColor(ContextCompat.getColor(this, R.color.black)); // 文本颜色为黑色
                break;
        }

        button.setBackground(drawable);
    }

    /**
     * The position under which every handler reads and writes answers; only showQuestion changes
     * it, after its range check.
     */
    private int currentQuestionIndex = 0;
    /**
     * This default is replaced in onCreate by the count from the intent before any array is sized.
     */
    private int iMaxQuestionCount = 20;
    private int iRightAnswerCount = 0;
    /**
     * Incremented on every countdown tick across all questions, never reset, and sent to the
     * report as the elapsed time. A question left open past its 60-second countdown adds nothing
     * more, while revisiting a question starts a new countdown that adds again.
     */
    private int iTimeCount = 0;// 练习耗时

    /**
     * Counts only wrong multiple-choice answers in answer mode; moveToNextQuestion ends the
     * session once it passes 3, that is, on the fourth such miss.
     */
    private int iWrongAnswerCount = 0;// 答错题目统计

    /**
     * An out-of-range index returns before currentQuestionIndex changes, so showQuestion(0) on an
     * empty list leaves the screen untouched. For a valid index the text, image, answer,
     * wrong-book label and option rows are refilled, and the countdown restarts.
     */
    private void showQuestion(final int questionIndex) {
        if (questionIndex < 0 || questionIndex >= lQuestions.size()) {
            return; // 越界检查
        }
        currentQuestionIndex = questionIndex;
        Question question = lQuestions.get(questionIndex);// 获取当前题目实例
        // 类型
        questionType.setText(question.getType());
        // 进度
        tvNumber.setText((questionIndex + 1) + " / " + lQuestions.size());
        // For index 2 of 20 questions, the counter above reads "3 / 20" and the content is
        // prefixed with "3、 ".
        questionContent.setText((questionIndex + 1) + "、 " + question.getContent());

        if (question.getImageUrl() != null && !question.getImageUrl().isEmpty()) {
            questionImage.setVisibility(View.VISIBLE);
            // 使用Glide加载题目图片
            String url = question.getImageUrl();
            Glide.with(this).load(url).into(questionImage);

        } else {
            questionImage.setVisibility(View.GONE);
        }

        tvAnswer.setText(question.getCorrectAnswer());
        tvExplain.setText(question.getExplain());
        // The confirm bar appears only for multiple-choice questions, the one type where several
        // picks are collected before they are handed in.
        llBottomA.setVisibility("多选题".equals(question.getType()) ? View.VISIBLE : View.GONE);
        if (lQIDs.contains(question.getId())) {
            tvAddWrong.setText("已加入错题本");
            ivAddWrong.setImageResource(R.drawable.ne_wrong_added);
        } else {
            tvAddWrong.setText("加入错题本");
            ivAddWrong.setImageResource(R.drawable.ne_wrong_add);
        }

        showAnswerOptions(question, questionIndex);
        // 开始计时器
        startTimer();

    }

    /**
     * Rows are added in option order, so child i of answerOptions is option i. The reset loop,
     * showCorrectAnswerForSingleChoice and showMultiChoiceResult all rely on this to find a row's
     * icon as its child 0.
     */
    private void showAnswerOptions(Question question, int iQuestionIndex) {
        answerOptions.removeAllViews();
        String[] options = question.getOptions();
        if (options == null) {
            // 选项为空时不显示任何选项
            return;
        }
        for (int i = 0; i < options.length; i++) {
            LinearLayout optionRow = new LinearLayout(this);
            optionRow.setOrientation(LinearLayout.HORIZONTAL);
            optionRow.setGravity(Gravity.CENTER_VERTICAL);
            optionRow.setPadding(StatusBarUtil.dpToPx(1), StatusBarUtil.dpToPx(10), StatusBarUtil.dpToPx(1), StatusBarUtil.dpToPx(1)); // 设置内边距

            ImageView optionButton = new ImageView(this);
            optionButton.setLayoutParams(new LinearLayout.LayoutParams(
                    StatusBarUtil.dpToPx(24), StatusBarUtil.dpToPx(24))); // 设置布局参数

            // 根据题目类型设置默认选中状态
            if ("单选题".equals(question.getType())) {
                optionButton.setImageResource(R.drawable.checkbox_unchecked);
            } else if ("多选题".equals(question.getType())) {
                // Multiple-choice rows start with checkbox_mul_checked and switch to
                // checkbox_mul_unchecked when picked, the reverse of how the single-choice
                // drawables are named.
                optionButton.setImageResource(R.drawable.checkbox_mul_checked);
            } else {
                optionButton.setImageResource(R.drawable.checkbox_unchecked);
            }

            TextView optionText = new TextView(this);
            optionText.setText(options[i]);
            optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 17));
            optionText.setTextColor(ContextCompat.getColor(this, R.color.gray_4));

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1); // 设置布局参数
            textParams.setMargins(StatusBarUtil.dpToPx(10), 0, 0, 0); // 设置外边距
            optionText.setLayoutParams(textParams);

            optionRow.addView(optionButton);
            optionRow.addView(optionText);

            int optionIndex = i;
            optionRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In memorize mode an answered question ignores further taps. In answer mode
                    // nothing blocks them, and moveToNextQuestion advances once the question is
                    // answered (a multiple-choice one after as many picks as its answer has).
                    if (!bQuestionType){// 背题模式
                        // 已经作答过则不允许再次作答
                        String ua = userAnswers[currentQuestionIndex];
                        if (ua != null && !ua.isEmpty()){
                            return;
                        }
                    }

                    // 对于单选题和判断题，确保每次只选择一个选项
                    if ("单选题".equals(question.getType()) || "判断题".equals(question.getType())) {
                        // Clears every row's icon, including right and wrong marks left by an
                        // earlier pick, before the new pick is drawn.
                        for (int j = 0; j < options.length; j++) {
                            View child = answerOptions.getChildAt(j);
                            if (child instanceof LinearLayout) {
                                ((ImageView) ((LinearLayout) child).getChildAt(0)).setImageResource(R.drawable.checkbox_unchecked);
                            }
                        }
                    }
                    // The pick is stored before anything is judged, so slQuestionAnswers, read
                    // just below, already holds it.
                    handleAnswerSelection(optionIndex, question);
                    lHaveAnsweredQuestions.add(currentQuestionIndex);
                    // 更新圆圈按钮状态
                    updateOptionButtonState(optionButton, question, optionIndex);
                    // For single and true/false questions the stored letter or 对/错 is compared
                    // directly with the correct answer. Picking option 2 against an answer of "C"
                    // shows the right icon; against "B" it shows the wrong icon on the pick and
                    // the right icon on option 1.
                    String us = slQuestionAnswers[iQuestionIndex]; // 用户答案
                    String ca = question.getCorrectAnswer();// 正确答案
                    if (us == null || us.isEmpty()) {
                        ivAnswerStatus.setImageResource(R.drawable.mock_res_wrong);// 错了
                        ivAnswerStatus.setVisibility(View.VISIBLE);
                    } else {
                        if ("单选题".equals(question.getType()) || "判断题".equals(question.getType())) {
                            if (ca.equals(us)) {
                                // 修改圆圈按钮状态
                                updateOptionImageviewState(optionButton, question, true);
                                ivAnswerStatus.setImageResource(R.drawable.mock_res_right);// 对了
                                ivAnswerStatus.setVisibility(View.VISIBLE);
                            } else {
                                // 修改圆圈按钮状态
                                updateOptionImageviewState(optionButton, question, false);
                                showCorrectAnswerForSingleChoice(question, ca);
                                ivAnswerStatus.setImageResource(R.drawable.mock_res_wrong);// 错了
                                ivAnswerStatus.setVisibility(View.VISIBLE);
                            }
                        } else if ("多选题".equals(question.getType()) && !bQuestionType) {
                            // 答题模式 only marks the pick: the answer is not shown before the picks are handed in.
                            showMultiChoiceResult(question, us, ca);
                        }
                    }

                    // 移动到下一题或展示答案
                    if (!bQuestionType || !"多选题".equals(question.getType()) || userAnswers[currentQuestionIndex].split(",").length >= question.getCorrectAnswer().split(",").length) {
                        // With a correct answer of "A,B,C" in answer mode, picks of options 0 and
                        // 2 give "0,2", two parts against three, so the question stays; a third
                        // distinct pick reaches three and advances. Repeating a pick adds nothing,
                        // because the set drops duplicates.
                        moveToNextQuestion();
                    }
                }
            });

            answerOptions.addView(optionRow);
        }
    }

    /**
     * Marks only the correct row: for single choice through its letter from getOptionLetter, for
     * true/false by mapping row 0 to 对 and row 1 to 错. An answer that matches no row marks
     * nothing.
     */
    private void showCorrectAnswerForSingleChoice(Question question, String correctAnswer) {
        // 遍历选项，找到正确答案的索引
        String[] options = question.getOptions();
        for (int i = 0; i < options.length; i++) {
            View child = answerOptions.getChildAt(i);
            if (child instanceof LinearLayout) {
                ImageView optionButton = (ImageView) ((LinearLayout) child).getChildAt(0);
                // 如果当前选项是正确答案，则更改圆圈的样式
                if ("单选题".equals(question.getType())) {
                    if (correctAnswer.equals(getOptionLetter(i))) {
                        updateOptionImageviewState(optionButton, question, true);
                    }
                } else if ("判断题".equals(question.getType())) {
                    if (correctAnswer.equals(i == 0 ? "对" : "错")) {
                        updateOptionImageviewState(optionButton, question, true);
                    }
                }
            }
        }
    }


    /**
     * The parameter userAnswers hides the field of the same name and holds letters here. Picked
     * and correct rows get the right icon, picked and wrong rows the wrong icon, and unpicked
     * correct rows the right icon; other rows keep their look. For example, a pick of "A" against
     * "A,C" marks rows A and C right and sets the status icon to wrong.
     */
    private void showMultiChoiceResult(Question question, String userAnswer, String correctAnswer) {
        List<String> userAnswers = Arrays.asList(userAnswer.split(","));
        List<String> correctAnswers = Arrays.asList(correctAnswer.split(","));
        String[] options = question.getOptions();
        for (int i = 0; i < options.length; i++) {
            View child = answerOptions.getChildAt(i);
            if (child instanceof LinearLayout) {
                ImageView optionButton = (ImageView) ((LinearLayout) child).getChildAt(0);
                String correctLetter = getOptionLetter(i);
                if (userAnswers.contains(correctLetter)) {
                    if (correctAnswers.contains(correctLetter)) {
                        updateOptionImageviewState(optionButton, question, true);
                    } else {
                        updateOptionImageviewState(optionButton, question, false);
                    }
                } else {
                    if (correctAnswers.contains(correctLetter)) {
                        updateOptionImageviewState(optionButton, question, true);
                    }
                }
            }
        }

        // Compared as sets, so order does not matter here, unlike the list comparison in
        // moveToNextQuestion.
        if (userAnswers.containsAll(correctAnswers) && correctAnswers.containsAll(userAnswers)) {
            ivAnswerStatus.setImageResource(R.drawable.mock_res_right);// 对了
        } else {
            ivAnswerStatus.setImageResource(R.drawable.mock_res_wrong);// 错了
        }
        ivAnswerStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the tapped row as picked; the tap handler may replace this icon straight away with a
     * right or wrong mark.
     */
    private void updateOptionButtonState(ImageView button, Question question, int optionIndex) {
        // 根据选择的选项更新按钮的背景或样式
        if ("单选题".equals(question.getType())) {
            button.setImageResource(R.drawable.checkbox_checked);
        } else if ("多选题".equals(question.getType())) {
            button.setImageResource(R.drawable.checkbox_mul_unchecked);
        } else {
            button.setImageResource(R.drawable.checkbox_checked);
        }
    }

    private void updateOptionImageviewState(ImageView button, Question question, boolean isCorrect) {
        if (isCorrect) {
            button.setImageResource(R.drawable.mock_res_right);
        } else {
            button.setImageResource(R.drawable.mock_res_wrong);
        }

    }

    /**
     * Single-choice indices above 3 fall back to "A", and any true/false row other than 1 counts
     * as 对.
     */
    private void handleAnswerSelection(int optionIndex, Question question) {
        if ("单选题".equals(question.getType())) {
            userAnswers[currentQuestionIndex] = String.valueOf(optionIndex);
            switch (optionIndex) {
                case 0:
                    slQuestionAnswers[currentQuestionIndex] = "A";
                    break;
                case 1:
                    slQuestionAnswers[currentQuestionIndex] = "B";
                    break;
                case 2:
                    slQuestionAnswers[currentQuestionIndex] = "C";
                    break;
                case 3:
                    slQuestionAnswers[currentQuestionIndex] = "D";
                    break;
                default:
                    slQuestionAnswers[currentQuestionIndex] = "A";
                    break;
            }
        } else if ("判断题".equals(question.getType())) {
            userAnswers[currentQuestionIndex] = String.valueOf(optionIndex);
            if (optionIndex == 1) {
                slQuestionAnswers[currentQuestionIndex] = "错";
            } else {
                slQuestionAnswers[currentQuestionIndex] = "对";
            }
        } else {
            // 将用户答案和slQuestionAnswers转换为List以方便操作，尚未作答时从空列表开始
            Set<String> userAns = new TreeSet<>();
            // Multiple-choice answers accumulate in option order, each once. With a stored "2",
            // tapping option 0 gives userAnswers "0,2" and slQuestionAnswers "A,C".
            String ua = userAnswers[currentQuestionIndex];
            if (ua != null && !ua.isEmpty()) {
                userAns.addAll(Arrays.asList(ua.split(",")));
            }
            userAns.add(String.valueOf(optionIndex));
            userAnswers[currentQuestionIndex] = String.join(",", userAns);
            // The switch always overwrites this starting value, and an index above 3 maps to "A".
            String converted = "D";
            switch (optionIndex) {
                case 0:
                    converted = "A";
                    break;
                case 1:
                    converted = "B";
                    break;
                case 2:
                    converted = "C";
                    break;
                case 3:
                    converted = "D";
                    break;
                default:
                    converted = "A";
                    break;
            }
            // TreeSet keeps the letters sorted and unique, so slQuestionAnswers stays in option
            // order whatever order the picks were made in.
            Set<String> slQuestionAns = new TreeSet<>();
            String sa = slQuestionAnswers[currentQuestionIndex];
            if (sa != null && !sa.isEmpty()) {
                slQuestionAns.addAll(Arrays.asList(sa.split(",")));
            }
            slQuestionAns.add(converted);
            slQuestionAnswers[currentQuestionIndex] = String.join(",", slQuestionAns);

        }

        questionStatus[currentQuestionIndex] = 1; // 已答
    }

    /**
     * In answer mode this scores the picks even when there are fewer than the correct answer has,
     * so an early hand-in counts as wrong unless the lists match; in memorize mode it only reveals
     * the answer area.
     */
    private void btnMultiAction() {
        // 确认答案: hands in the picks made so far, as picking the last option does.
        String ua = userAnswers[currentQuestionIndex];
        if (ua != null && !ua.isEmpty()) {
            moveToNextQuestion();
        }
    }

    /**
     * Any running countdown is cancelled first, so no more than one timer ticks at a time. Each
     * shown question gets a fresh 60-second countdown that reports the whole seconds left to the
     * progress ring once a second.
     */
    private void startTimer() {
        if (currentTimer != null) {
            currentTimer.cancel(); // 如果当前有计时器在运行，则取消它
        }

        // 重置计时器
        currentTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 45900 ms left shows as 45.
                int currentTime = (int) (millisUntilFinished / 1000);
                iTimeCount++;
                cpv.setCurrentTime(currentTime);
            }

            @Override
            public void onFinish() {
                // When the countdown ends the ring is set to zero and nothing else happens; the
                // question stays open with no deadline.
                cpv.setCurrentTime(0);
            }
        }.start();
    }

    /**
     * Answer mode scores only multiple-choice questions here and then advances, opening the number
     * sheet after the last question, from which the session is submitted. Memorize mode stays on
     * the question and reveals the answer area.
     */
    private void moveToNextQuestion() {
        if (bQuestionType){
            // 答题模式直接答题
            // 如果当前的多选题回答错误就统计错误
            Question question = lQuestions.get(currentQuestionIndex);
            if ("多选题".equals(question.getType())) {
                String ca = question.getCorrectAnswer();// 标准答案
                String ua = userAnswers[currentQuestionIndex];// 用户多选题选择的答案(索引形式)

                List<String> al = Arrays.asList(ca.split(","));// 正确答案A,B,C
                List<String> al2 = Arrays.asList(ua.split(","));// 用户答案0,1,2

                // 将正确答案 可以是A,B,C,D 转化为 0,1,2,3 的形式来判断
                List<String> al3 = new ArrayList<>();// 多选题正确答案数组（索引化）
                // Maps each correct letter to its index exactly once: A and B are added in the
                // first branch and then skipped by the final else's continue, while C and D fall
                // through to the add below. Unknown letters are dropped, so "A,C" becomes
                // ["0","2"].
                for (String str:al){
                    String s = "";
                    if (str.equals("A")){
                        s = "0";
                        al3.add(s);
                    }else if (str.equals("B")){
                        s = "1";
                        al3.add(s);
                    }
                    if (str.equals("C")){
                        s = "2";
                    }else if (str.equals("D")){
                        s = "3";
                    }else {
                        continue;
                    }
                    al3.add(s);
                }
                // List equality depends on order. Correct "A,C" matches a stored user answer "0,2",
                // which is kept in option order.
                if (al3.equals(al2)) {// 如果正确答案和用户答案相等则表示正确
                    iRightAnswerCount++;
                }else{
                    iWrongAnswerCount++;
                    // The session ends on the fourth wrong multiple-choice answer, and the return
                    // stops the code below from showing another question after submitExam has
                    // finished the activity.
                    if (iWrongAnswerCount > 3){

                        submitExam();
                        return;
                    }
                }
            }

            // 检查是否还有下一题，如果有，则跳转到下一题；否则，显示题目列表
            if (currentQuestionIndex < lQuestions.size() - 1) {
                showQuestion(currentQuestionIndex + 1);
            } else {
                showBottomMember();
            }

        }else {
            // 展示答案
            llMidAnswer.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Serializes every loaded question with JSON.toJSONString and passes it, with the letter-form
     * answers and the tick count, to the report screen. Unanswered questions leave null entries in
     * slQuestionAnswers, and the label adds the mode name to the practice type.
     */
    private void submitExam() {
        // 提交试卷的逻辑；计时器随之停止
        if (currentTimer != null) currentTimer.cancel();
        String qs = JSON.toJSONString(lQuestions);
        if (bQuestionType){
            strNameTypeNext = strType + "（答题模式）";
        }else {
            strNameTypeNext = strType + "（背题模式）";
        }
        // 跳转到报告页面，并传递用户答案和题目数据
        toActivity(NormalExerciseReportActivity.createIntent(context,qs, slQuestionAnswers, iTimeCount, "", strNameTypeNext));
        // 调用finish()结束当前Activity
        finish();

    }

    /**
     * Both swipe handlers stop at the ends of the list, so a drag past the first or last question
     * does nothing.
     */
    private void onSwipeLeft() {
        // 向左滑动,进入下一题
        if (currentQuestionIndex < lQuestions.size() - 1) {
            jumpToQuestion(currentQuestionIndex + 1);
        }
    }

    private void onSwipeRight() {
        // 向右滑动,进入上一题
        if (currentQuestionIndex > 0) {
            jumpToQuestion(currentQuestionIndex - 1);
        }
    }


    private static final String TAG = "SpecialPracticeQuestionActivity";

    /**
     * Returns "" for indices above 3, and "" matches no correct answer.
     */
    private String getOptionLetter(int index) {
        switch (index) {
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

    /**
     * Overwritten in onCreate from preferences before initView reads it.
     */
    private boolean bFirstShowExcise = true;// 是否第一次展示练习页

    /**
     * Shared with GestureListener: set once a drag has moved to another question and cleared on
     * the next finger-down, so one drag moves at most one question.
     */
    private boolean isScrollHandled = false;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 50;
        private static final int SWIPE_VELOCITY_THRESHOLD = 50;

        @Override
        public boolean onDown(MotionEvent e) {
            // 每次按下时重置状态
            isScrollHandled = false;
            return true; // 必须返回true，否则无法接收到后续事件
        }

        /**
         * Only logs the distances and returns false; moving between questions is handled in
         * onScroll.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                Log.d(TAG, "onFling: diffY: "+ diffY + " diffX: "+ diffX);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }

        // Override onScroll to handle continuous scroll events
         @Override
         public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
             if (isScrollHandled) {
                 // 如果滑动事件已经被处理，直接返回true，阻止事件继续传递
                 return true;
             }

             // Measure the whole drag since the finger went down, not the step since the last event.
             distanceX = e1.getX() - e2.getX();
             distanceY = e1.getY() - e2.getY();
             // 根据X轴和Y轴的滑动距离判断滑动方向
             if (Math.abs(distanceX) > Math.abs(distanceY)) {
                 // 水平滑动超过阈值，认为是有效滑动
                 if (distanceX > 150) {
                     // A drag counts once its total horizontal travel exceeds 150 px and is larger
                     // than the vertical travel. A finger that went down at x=500 and is now at
                     // x=320 gives 180 and moves to the next question; the same travel to the
                     // right gives -180 and moves to the previous one.
                     onSwipeLeft();
                     isScrollHandled = true; // 标记为已处理
                     return true;
                 } else if (distanceX < -150) {
                     onSwipeRight();
                     isScrollHandled = true; // 标记为已处理
                 }
             }
             // 返回true，阻止事件继续传递
             return true;
         }

    }
}
