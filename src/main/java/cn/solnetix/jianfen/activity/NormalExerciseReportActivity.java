/*
 * Builds the score report for a practice session in one of two modes chosen by the intent. When
 * question JSON is passed, it grades each passed answer against the question's correct answer,
 * fills the dial and counters, and submits per-question records. Otherwise it loads a stored
 * report and its question list by report ID. Both modes end in the same numbered grid of buttons
 * colored by outcome, and in the shared lists that the review, single-question and wrong-only
 * screens read. onCreate must finish grading before initView, initData and initEvent run, since
 * they read the counters and bSubmit.
 */
package cn.solnetix.jianfen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.StatusBarUtil;
import cn.solnetix.jianfen.view.SpeedometerView;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

public class NormalExerciseReportActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
	private static final String TAG = "NormalExerciseReportActivity";

	private SpeedometerView speedometerView;
	/**
	 * True when grading a freshly passed result, false when loading a saved report by ID; set in
	 * onCreate before initView and initData branch on it.
	 */
	private boolean bSubmit = true;
	private TextView tv1,tvTime;
	private TextView tvM1,tvm2,tvm3,tvm4,tvm5;

	private TextView tvB1,tvB2;
	private TextView tvName;

	/**
	 * These counters are filled only in submit mode; load mode shows local copies taken from the
	 * server response instead.
	 */
	private int iRight;
	private int iWrong;
	private int iTotal;

	private List<MockExamQuestionsActivity.Question> lQuestions;
	private int iTimeCount;
	/**
	 * Grows in step with lUserIDX: each wrong or unanswered question is appended here and its
	 * position there, so entry k of both lists refers to the same question, which btnWrongAction
	 * relies on.
	 */
	private List<MockExamQuestionsActivity.Question> lWrongQuestions;
	private List<Integer> lUserIDX;

	/**
	 * Aligned by position with lQuestions; a null or empty entry means the question was left
	 * unanswered.
	 */
	private String[] userAnswers;
	private String[] userWrongAnswers;
	/**
	 * One map per question with examinationId, memberAnswer (empty when unanswered) and tfFlag "1"
	 * or "0", sent by initData in submit mode.
	 */
	private List<Map<String,String>> lRes;

	private LinearLayout llSearch;

	private String strReportID;
	public static final String INTENT_NORMAL_EXAM_RESULT = "INTENT_NORMAL_EXAM_RESULT";
	public static final String INTENT_NORMAL_EXAM_COUNT = "INTENT_NORMAL_EXAM_COUNT";
	public static final String INTENT_NORMAL_EXAM_TIME_COUNT = "INTENT_NORMAL_EXAM_TIME_COUNT";
	public static final String INTENT_NORMAL_EXAM_REPORT_ID = "INTENT_NORMAL_EXAM_REPORT_ID";

	public static final String INTENT_NORMAL_EXAM_TYPE_NAME = "INTENT_NORMAL_EXAM_TYPE_NAME";
	private String strTypeName;

	/**
	 * result is the question list as JSON, count holds the answers indexed like those questions,
	 * and time is in seconds; pass a null or empty result with a reportID to open a saved report.
	 */
	public static Intent createIntent(Context context,String result,String[] count,int time,String reportID,String typeName) {
		return new Intent(context, NormalExerciseReportActivity.class)
				.putExtra(INTENT_NORMAL_EXAM_RESULT, result)
				.putExtra(INTENT_NORMAL_EXAM_COUNT, count)
				.putExtra(INTENT_NORMAL_EXAM_TIME_COUNT, time)
				.putExtra(INTENT_NORMAL_EXAM_REPORT_ID,reportID)
				.putExtra(INTENT_NORMAL_EXAM_TYPE_NAME,typeName);

	}


	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_exercise_report_activity, this);

		intent = getIntent();
		String strRep = intent.getStringExtra(INTENT_NORMAL_EXAM_RESULT);
		String strRepID = intent.getStringExtra(INTENT_NORMAL_EXAM_REPORT_ID);

		String strTName = intent.getStringExtra(INTENT_NORMAL_EXAM_TYPE_NAME);
		// An empty ID is ignored, leaving strReportID null.
		if(strRepID != null && !strRepID.isEmpty() ){
			strReportID = strRepID;
		}
		if(strTName != null && !strTName.isEmpty() ){
			strTypeName = strTName;
		}else{
			strTypeName = "普通练习";
		}

		lRes = new ArrayList<>();

		iRight = 0;
		iWrong = 0;
		iTotal = 0;
		lWrongQuestions = new ArrayList<>();
		lUserIDX = new ArrayList<>();

		// A non-empty result selects submit mode; otherwise lQuestions and userAnswers stay null
		// until the question-list callback in initData fills them.
		if (strRep != null && !strRep.isEmpty()) {
			userAnswers = intent.getStringArrayExtra(INTENT_NORMAL_EXAM_COUNT);
			lQuestions = JSON.parseArray(strRep, MockExamQuestionsActivity.Question.class);
			iTimeCount = intent.getIntExtra(INTENT_NORMAL_EXAM_TIME_COUNT, 0);

			iTotal = lQuestions.size();


			for (int i = 0; i < lQuestions.size(); i++) {
				MockExamQuestionsActivity.Question q = lQuestions.get(i);
				Map<String, String> m = new HashMap<>();
				m.put("examinationId", q.getId());
				String strCorrect = q.getCorrectAnswer();
				// userAnswers needs at least as many entries as there are questions, since entry i
				// is paired with question i.
				String m_Answer = userAnswers[i];
				// An unanswered question counts as wrong, so iRight plus iWrong equals iTotal;
				// e.g. correct "A","C","C" with answers "A","","B" gives iRight 1, iWrong 2 and
				// lUserIDX [1, 2].
				if (m_Answer == null || m_Answer.isEmpty()) {
					lUserIDX.add(i);
					iWrong++;
					lWrongQuestions.add(q);
					m.put("tfFlag", "0");
					m.put("memberAnswer", "");
				} else {
					m.put("memberAnswer", m_Answer);
					// Exact string comparison, so any difference in letters or their order counts
					// as wrong.
					if (strCorrect.equals(m_Answer)) {
						//正确
						iRight++;
						m.put("tfFlag", "1");
					} else {
						//错误
						lUserIDX.add(i);
						iWrong++;
						lWrongQuestions.add(q);
						m.put("tfFlag", "0");
					}
				}
				lRes.add(m);
			}
			bSubmit = true;
		}else{
			bSubmit = false;
		}
		// initEvent comes after initView because it uses the views looked up there.
		initView();
		initData();
		initEvent();

		StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
		StatusBarUtil.toggleStatusBarTextColor(true, this);

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void initView() {
		tv1 = (TextView) findViewById(R.id.tvNER1);
		tvTime = (TextView) findViewById(R.id.tvNER2);
		tvM1 = (TextView) findViewById(R.id.tvNERA1);
		tvm2 = (TextView) findViewById(R.id.tvNERA2);
		tvm3 = (TextView) findViewById(R.id.tvNERA3);
		tvm4 = (TextView) findViewById(R.id.tvNERA4);
		tvm5 = (TextView) findViewById(R.id.tvNERA5);
		llSearch = findViewById(R.id.llNeBRSContent);

		tvB1 = findViewById(R.id.tvNERB1);
		tvB2 = findViewById(R.id.tvNERB2);

		tvName = findViewById(R.id.tvERTypeName);

		speedometerView = findView(R.id.speedometer_view);

		if(bSubmit){

			// The dial's maximum is the question count with one more block than questions, and its
			// pointer is the number right; e.g. 10 questions, 7 right gives max 10, 11 blocks,
			// value 7.
			speedometerView.setMaxValue(iTotal);
			speedometerView.setBlockCount(iTotal + 1);
			speedometerView.setCurrentValue(iRight);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tv1.setText("答对"+iRight+"道题");
			// Submit mode stamps the current time as the report time, while load mode shows the
			// server's end time.
			tvTime.setText(sdf.format(new Date()));
			tvM1.setText(iTotal+"题");
			tvm2.setText(iRight+"题");
			tvm3.setText(iWrong+"题");

			// Guards the rate division below; with no questions the time, rate and grid keep their
			// layout values.
			if(lQuestions != null && lQuestions.size() > 0) {
				// e.g. 125 seconds shows as 2分5秒.
				int iMin = iTimeCount / 60;
				int iSec = iTimeCount % 60;
				// Integer division truncates the percentage: 2 right of 3 shows 66%.
				int iRate = (iRight * 100) / iTotal;
				tvm4.setText(iMin + "分" + iSec + "秒");
				tvm5.setText(iRate + "%");

				createQuestionNumberButtons(llSearch, iTotal);
			}

		}
		tvName.setText(strTypeName);

	}


	/**
	 * Rebuilds the grid from scratch, reading lQuestions and userAnswers by index, so both must
	 * hold at least totalQuestions entries.
	 */
	private void createQuestionNumberButtons(LinearLayout llSearch, int totalQuestions) {
		llSearch.removeAllViews();

		int buttonsPerRow = 5;
		// Rounds up so a partial last row is kept: 12 questions give 3 rows, the last holding 2
		// buttons.
		int rows = (int) Math.ceil((double) totalQuestions / buttonsPerRow);

		// 获取屏幕宽度
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;

		// 计算按钮大小
		int buttonSize = (screenWidth - StatusBarUtil.dpToPx(20) * 2) / buttonsPerRow;
		for (int i = 0; i < rows; i++) {
			LinearLayout rowLayout = new LinearLayout(this);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setGravity(Gravity.CENTER);
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// The upper bound is capped at totalQuestions so the last row stops at the final
			// question.
			for (int j = i * buttonsPerRow; j < Math.min((i + 1) * buttonsPerRow, totalQuestions); j++) {
				RelativeLayout relativeLayout = new RelativeLayout(this);
				Button button = new Button(this);
				int index = j + 1;
				button.setText(String.valueOf(index));
				button.setTextColor(getResources().getColor(R.color.gray_3));
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context,17));
				// A final copy of j is captured because the listener runs after the loop has moved
				// on.
				final int questionIndex = j;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpToQuestion(questionIndex);
					}
				});

				// The button is 5dp narrower and 10dp shorter than its cell; its wrapper uses the
				// same size plus a 5dp right margin, which keeps five per row inside the width.
				int buttonWidth = buttonSize - StatusBarUtil.dpToPx(5);
				int buttonHeight = buttonSize - StatusBarUtil.dpToPx(10);
				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
						buttonWidth,
						buttonHeight);
				button.setLayoutParams(buttonParams);

				final TextView textView = new TextView(this);
				textView.setText("当前");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context,12));
				textView.setTextColor(getResources().getColor(android.R.color.white));
				GradientDrawable backgroundDrawable = new GradientDrawable();
				backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
				backgroundDrawable.setColor(getResources().getColor(android.R.color.black));
				backgroundDrawable.setCornerRadius(StatusBarUtil.dpToPx(4));
				textView.setBackground(backgroundDrawable);

				textView.setPadding(StatusBarUtil.dpToPx(5),StatusBarUtil.dpToPx(5),StatusBarUtil.dpToPx(5),StatusBarUtil.dpToPx(5));
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				textParams.addRule(RelativeLayout.ALIGN_PARENT_END); // 设置文本右对齐
				textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); // 设置文本置上
				textView.setLayoutParams(textParams);

				LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
						buttonWidth,
						buttonHeight);
				wrapParams.setMargins(0, StatusBarUtil.dpToPx(5), StatusBarUtil.dpToPx(5), StatusBarUtil.dpToPx(5));

				relativeLayout.setLayoutParams(wrapParams);
				relativeLayout.addView(button);
				relativeLayout.addView(textView);
				textView.setVisibility(View.GONE);
				String strAnswer = lQuestions.get(j).getCorrectAnswer();
				String strUser = userAnswers[j];
				// The correct answer is the receiver, so a null user answer simply fails equals
				// and falls to the unanswered check; codes are 1 correct, 0 unanswered, 2 wrong.
				if(strAnswer.equals(strUser) ){//正确
					updateQuestionButtonStyle(button,1);
				}else{
					if(strUser == null || strUser.isEmpty()){
						updateQuestionButtonStyle(button,0);
					}else{
						updateQuestionButtonStyle(button,2);
					}
				}
				rowLayout.addView(relativeLayout);
			}
			llSearch.addView(rowLayout);
		}

	}

	/**
	 * Gives the button a rounded background with a fill color and white text per outcome code; a
	 * code other than 0, 1 or 2 sets neither and keeps the rounded shape unfilled.
	 */
	private void updateQuestionButtonStyle(Button button,int i){
		GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		backgroundDrawable.setCornerRadius(StatusBarUtil.dpToPx(10));
		switch (i){
			case 0:
				backgroundDrawable.setColor(ContextCompat.getColor(this, R.color.cFFBFBFBF));
				button.setTextColor(ContextCompat.getColor(this, R.color.white));
				break;
			case 1:
				backgroundDrawable.setColor(ContextCompat.getColor(this, R.color.cFF28CC75));
				button.setTextColor(ContextCompat.getColor(this, R.color.white));
				break;
			case 2:
				backgroundDrawable.setColor(ContextCompat.getColor(this, R.color.cF26161));
				button.setTextColor(ContextCompat.getColor(this, R.color.white));

				break;
		}
		button.setBackground(backgroundDrawable);
	}

	@Override
	public void initData() {
		if(bSubmit){

			long currentTimeMillis = System.currentTimeMillis();
			// The start is derived by subtracting the elapsed seconds from now; e.g. 90 seconds
			// ending at 10:01:30 gives 10:00:00, formatted with seconds.
			long startTimeMillis = currentTimeMillis - (iTimeCount * 1000L); // iTimeCount is in seconds
			Date startDate = new Date(startTimeMillis);
			String strStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startDate);

			HttpRequest.subExamNew( strTypeName, "", strStart, lRes,
					new OnHttpResponseListener() {
						@Override
						public void onHttpResponse(int requestCode, String resultJson, Exception e) {


						}
					});

		}else{

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			// The report and the question list are requested back to back; their callbacks update
			// separate parts of the screen and do not depend on which finishes first.
			HttpRequest.getExamReport(strReportID, new OnHttpResponseListener() {
				@Override
				public void onHttpResponse(int requestCode, String resultJson, Exception e) {

					JSONObject jsonResponse = JSON.parseObject(resultJson);
					JSONObject jsonResult = jsonResponse == null ? null : jsonResponse.getJSONObject("result");
					// 将JSON数据转换为Map
					Map mpResponse = JSON.parseObject(jsonResult, Map.class);
					// Without a parsed result map, a toast is shown and the header keeps its
					// layout values, while the question-list request still draws the grid.
					if (mpResponse == null) {
						showShortToast("获取报告失败，请稍后重试");
						return;
					}
					// Missing counts default to 0; present ones are cast straight to int, so the
					// server must send them as integers.
					int total = null == mpResponse.get("totalNum") ? 0 : (int) mpResponse.get("totalNum");
					int iRight = null == mpResponse.get("correctCount") ? 0 : (int) mpResponse.get("correctCount");
					int iWrong = null == mpResponse.get("mistakeCount") ? 0 : (int) mpResponse.get("mistakeCount");
					String strEndTime = null == mpResponse.get("endTime") ? "" : mpResponse.get("endTime").toString();
					String strTime = null == mpResponse.get("time") ? "0" : mpResponse.get("time").toString();
					// Keeps the first 16 characters, "yyyy-MM-dd HH:mm", which matches the
					// submit-mode timestamp; a shorter one is kept whole.
					strEndTime = strEndTime.substring(0,Math.min(16, strEndTime.length()));


					// 去掉输入字符串中的所有非数字字符
					String numericString = strTime.replaceAll("[^0-9]", "");
					// Only digits survive, e.g. "125秒" becomes 125; the time must contain at least
					// one digit for parseInt to succeed.
					int iTimeCount = Integer.parseInt(numericString);

					// Effectively final copies are needed for the anonymous Runnable to capture
					// these values.
					int finalIRight = iRight;
					int finalIWrong = iWrong;
					int finalTotal = total;

					int finalITimeCount = iTimeCount;
					String finalStrEndTime = strEndTime;
					// View updates are posted to the UI thread because views may only be changed
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							speedometerView.setMaxValue(finalTotal);
							speedometerView.setBlockCount(finalTotal + 1);
							speedometerView.setCurrentValue(finalIRight);

							String strCreate = null == mpResponse.get("startTime") ? "" : (String) mpResponse.get("startTime");

							tv1.setText("答对"+ finalIRight +"道题");
							tvTime.setText(finalStrEndTime);
							tvM1.setText(finalTotal +"题");
							tvm2.setText(finalIRight +"题");
							tvm3.setText(finalIWrong +"题");

							int iMin = finalITimeCount / 60;
							int iSec = finalITimeCount % 60;
							// Unlike submit mode, a zero total is handled here by showing 0%.
							int iRate = finalTotal == 0 ? 0 : (finalIRight * 100) / finalTotal;
							tvm4.setText(iMin+"分"+iSec+"秒");
							tvm5.setText(iRate+"%");

						}
					});
				}
			});

			// Rebuilds lQuestions and userAnswers from the server and appends wrong or unanswered
			// items to the paired lists, then draws the grid; the counters are not updated here
			// because the report callback supplies them.
			HttpRequest.getExamQuestionsList(strReportID,"", new OnHttpResponseListener() {
				@Override
				public void onHttpResponse(int requestCode, String resultJson, Exception e) {
					JSONObject jsonResponse = JSON.parseObject(resultJson);
					com.alibaba.fastjson.JSONArray jsonResult = jsonResponse == null ? null : jsonResponse.getJSONArray("result");
					// 将JSON数据转换为Map
					List<Map<String,Object>> lResult = HttpRequest.jsonArrayToListMap(jsonResult);

					lQuestions = new ArrayList<>();
					// Sized to the result count so answer indexes line up with the rebuilt
					// question list.
					userAnswers = new String[lResult.size()];


					int idx = 0;
					for (Map mpTmp : lResult) {
						MockExamQuestionsActivity.Question question = new MockExamQuestionsActivity.Question();
						String id = (String) mpTmp.get("id");
						question.setId(id);

						String qType = mpTmp.get("questionType").toString();
						question.setType(qType);

						String[] options = null;
						// True/false questions get the fixed options 对 and 错; every other type
						// takes option1 to option4, with a missing option as an empty string.
						if(qType.equals("判断题")){
							options = new String[]{"对", "错"};
							question.setOptions(options);
						}else{
							options = new String[]{
									mpTmp.get("option1") == null ? "" : mpTmp.get("option1").toString(),
									mpTmp.get("option2") == null ? "" : mpTmp.get("option2").toString(),
									mpTmp.get("option3") == null ? "" : mpTmp.get("option3").toString(),
									mpTmp.get("option4") == null ? "" : mpTmp.get("option4").toString()
							};
							question.setOptions(options);
						}
						String strCorrect = mpTmp.get("answer") == null ? "" : mpTmp.get("answer").toString();
						String strMyAnswer = mpTmp.get("memberAnswer") == null ? "" : mpTmp.get("memberAnswer").toString();
						// A missing memberAnswer becomes "", which the check below treats as
						// unanswered.
						userAnswers[idx] = strMyAnswer;
						question.setContent(mpTmp.get("question").toString());
						question.setImageUrl(mpTmp.get("pic") == null ? "" : mpTmp.get("pic").toString());
						question.setCorrectAnswer(mpTmp.get("answer") == null ? "" : mpTmp.get("answer").toString());
						question.setExplain(mpTmp.get("explain") == null ? "" : mpTmp.get("explain").toString());
						String strType = mpTmp.get("type") == null ? "" : mpTmp.get("type").toString();
						question.setQType(strType);
						Boolean isCollect = mpTmp.get("isCollect") == null ? false : Boolean.valueOf(mpTmp.get("isCollect").toString());
						question.setIsCollect(isCollect.booleanValue());
						int subject = mpTmp.get("subject") == null ? 0 : Integer.valueOf(mpTmp.get("subject").toString());
						question.setSubject(subject);

						lQuestions.add(question);

						if(strMyAnswer == null || strMyAnswer.isEmpty()){
							lWrongQuestions.add(question);
							lUserIDX.add(idx);
						}else{
							if(strCorrect.equals(strMyAnswer)){
								//正确
							}else{
								//错误
								lWrongQuestions.add(question);
								lUserIDX.add(idx);
							}
						}

						idx++;
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							createQuestionNumberButtons(llSearch,lQuestions.size());
						}
					});

				}
			});
		}
	}

	@Override
	public void initEvent() {
		tvB1.setOnClickListener(this);
		tvB2.setOnClickListener(this);
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only tvNERB1 and tvNERB2 are registered by initEvent; the other two cases route the same
		// actions for views given this listener elsewhere.
		switch (v.getId()) {
			case R.id.llAboutMainTabActivity:
				finish();
				break;
			case R.id.llTSBottom1:
				btnReviewAction();
				break;
			case R.id.tvNERB1:// 做过的题 》》回顾本次测试
				btnReviewAction();
				break;
			case R.id.tvNERB2:
				btnWrongAction();
				break;
		}
	}


	private void btnReviewAction() {
		String strJson = JSON.toJSONString(lQuestions);
		// Passes the full question list with every answer so the explain screen can step through
		// all of them.
		toActivity(NormalExerciseExplainActivity.createIntent(context,strJson,userAnswers,iTimeCount,strTypeName));
	}


	private void jumpToQuestion(int questionIndex) {
		// Shows that one question with its explanation and the answer given to it.
		String strJson = JSON.toJSONString(lQuestions.subList(questionIndex, questionIndex + 1));
		toActivity(NormalExerciseExplainActivity.createIntent(context,strJson,new String[]{userAnswers[questionIndex]},iTimeCount,strTypeName));
	}

	private void btnWrongAction() {
		for (int i = 0; i < lWrongQuestions.size(); i++) {
			// Logs each wrong question beside its original position, relying on both lists being
			// filled in step.
			Log.d(TAG,"btnWrongAction  i = "+lUserIDX.get(i)+ "  lWrongQuestions.get( i ) = "+lWrongQuestions.get( i ).toString());
		}
		String strJson = JSON.toJSONString(lWrongQuestions);
		// Picks the answers of wrong questions by their stored positions; e.g. lUserIDX [1, 2]
		// takes userAnswers[1] and userAnswers[2], keeping them aligned with lWrongQuestions.
		userWrongAnswers = new String[lUserIDX.size()];
		int i = 0;
		for (Integer j : lUserIDX) {
			userWrongAnswers[i] = userAnswers[j];
			i++;
		}

		toActivity(NormalExerciseExplainActivity.createIntent(context,strJson,userWrongAnswers,iTimeCount,strTypeName));
	}


}
