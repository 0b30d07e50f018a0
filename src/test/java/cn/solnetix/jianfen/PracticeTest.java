/*
 * Drives the practice tab's mock exam, normal practice and special practice screens end to end
 * under Robolectric, and checks them against what the server's API then returns. Each test signs a
 * member in and opens a screen through fromPracticeTab. It reads that screen's question list by
 * reflection once the list has loaded, then answers through tap, using each question's
 * getCorrectAnswer or the opposite from wrong. After handing in, it checks the result or report
 * screen and the statsList or mistakeList replies. keepOnly narrows the server's shared question
 * bank and restore refills it, so the two must be paired in a finally.
 */
package cn.solnetix.jianfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import cn.solnetix.jianfen.activity.MainXMTabActivity;
import cn.solnetix.jianfen.activity.MockExamActivity;
import cn.solnetix.jianfen.activity.MockExamQuestionsActivity;
import cn.solnetix.jianfen.activity.MockExamResultActivity;
import cn.solnetix.jianfen.activity.NormalExerciseActivity;
import cn.solnetix.jianfen.activity.NormalExerciseExplainActivity;
import cn.solnetix.jianfen.activity.NormalExerciseReportActivity;
import cn.solnetix.jianfen.activity.SpecialPracticeQuestionActivity;
import cn.solnetix.jianfen.activity.SpecializedPracticeActivity;

public class PracticeTest extends AppTest {

    /** The practice tab (of the member signed in last), after tapping one of its buttons. */
    private static <A extends Activity> A fromPracticeTab(int button) {
        // setup() takes the activity through create, start and resume, and idling the main looper
        // lets posted work settle before the button is tapped.
        MainXMTabActivity home = Robolectric.buildActivity(MainXMTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(home, button);
        // The caller's variable type picks A, so each caller must know which screen the button
        // starts.
        return next(home);
    }

    /** The screen's question list (MockExamQuestionsActivity.Question), once the server's questions are in. */
    private static List<?> questions(Activity screen) {
        try {
            // getDeclaredField sees only fields declared on the activity's own class, not
            // inherited ones, so each screen passed here must declare lQuestions itself.
            Field f = screen.getClass().getDeclaredField("lQuestions");
            f.setAccessible(true);
            // Polls until the list is both set and non-empty, because questions come in a network
            // reply after the screen is built; a server that returns no questions keeps this
            // waiting.
            waitFor(() -> {
                try {
                    return f.get(screen) != null && !((List<?>) f.get(screen)).isEmpty();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            // Returns the activity's own list object, so it reflects any later changes the screen
            // makes to it.
            return (List<?>) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String get(Object question, String getter) {
        try {
            // The getter must be declared on the question's own class; a getter that returns
            // something other than a String fails with ClassCastException, not AssertionError.
            Method m = question.getClass().getDeclaredMethod(getter);
            m.setAccessible(true);
            return (String) m.invoke(question);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the option rows for an answer, last letter first as a user may ("A,B" taps B, then A), or 对/错. */
    private static void tap(Activity screen, String answer) {
        ViewGroup options = screen.findViewById(R.id.answer_options);
        // Arrays.asList gives a fixed-size view over the split array, which Collections.reverse
        // can still reorder in place.
        List<String> letters = Arrays.asList(answer.split(","));
        Collections.reverse(letters);
        for (String letter : letters) {
            // 对 maps to row 0, 错 to row 1, and a letter to its offset from A, so "C" taps row 2;
            // only the first character of each part is read.
            int row = "对".equals(letter) ? 0 : "错".equals(letter) ? 1 : letter.charAt(0) - 'A';
            options.getChildAt(row).performClick();
            // Idles after every tap so the screen's reaction to one option is settled before the
            // next tap lands.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The drawable of an option row's mark. */
    private static int resId(View row) {
        // Takes the row's first child as an ImageView and asks Robolectric which resource its
        // drawable was built from, so the row layout must keep the mark image first.
        return shadowOf(((ImageView) ((ViewGroup) row).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private static String wrong(String answer) {
        // True/false answers flip, a multi-letter answer becomes all four letters, and a single
        // letter becomes B for A and A for any other letter, so "C" yields "A".
        return "对".equals(answer) ? "错" : "错".equals(answer) ? "对"
                : answer.contains(",") ? "A,B,C,D" : answer.equals("A") ? "B" : "A";
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a view with this text inside the latest dialog (answer card numbers, buttons). */
    private static void tapInDialog(String label) {
        // Searches the latest dialog's whole view tree for an exact text match, so when a label
        // appears twice, the first match found depth-first is tapped.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertTrue("no " + label, found != null);
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer card's hand-in button. */
    private static void handIn() {
        // Looks the button up by id in the latest dialog, so the answer card must be the dialog
        // shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.llBSTBottom1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        // Matches the full text only, so "2" does not match "12"; a matching TextView returns
        // before its own children would be searched.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Normal practice from the practice tab with the count picked in its sheet. */
    private static NormalExerciseActivity normalPractice(int count) {
        NormalExerciseActivity practice = fromPracticeTab(R.id.exMid5);
        ListView counts = ShadowDialog.getLatestDialog().findViewById(R.id.lvSingleChoice);
        // Turns a count into a list position as count / 10 - 1, so 10 picks position 0 and 30
        // picks position 2; the sheet's rows must run 10, 20, 30 in that order.
        counts.performItemClick(null, count / 10 - 1, count / 10 - 1);
        // Waits here so callers always get a screen whose questions have loaded.
        questions(practice);
        return practice;
    }

    private static JSONArray result(String path, String token) {
        // GETs the path with the member's token and returns the reply's result array; a reply
        // without that key gives null to the caller.
        return JSON.parseObject(call("GET", path, null, token)).getJSONArray("result");
    }

    private static MockExamQuestionsActivity mockExam(String member) {
        return mockExamController(member).get();
    }

    private static ActivityController<MockExamQuestionsActivity> mockExamController(String member) {
        signIn(member);
        MockExamActivity entry = fromPracticeTab(R.id.exMid4);
        click(entry, R.id.llTSBottom1);
        // Builds the exam from the intent the entry screen started, so the test holds the
        // controller and can later drive the exam's lifecycle.
        return Robolectric.buildActivity(MockExamQuestionsActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
    }

    @Test
    public void mockExamAnsweredAllRightPassesWithTwentyRightAndRetakes() {
        ActivityController<MockExamQuestionsActivity> controller = mockExamController("mock-pass");
        MockExamQuestionsActivity exam = controller.get();
        List<?> questions = questions(exam);
        // A mock exam must draw exactly twenty questions.
        assertEquals(20, questions.size());
        for (int i = 0; i < questions.size(); i++) {
            tap(exam, get(questions.get(i), "getCorrectAnswer"));
            // No next tap after the last question, which leaves the 提交 button to hand the exam in.
            if (i < questions.size() - 1) {
                click(exam, R.id.llMEQBottom1);
            }
        }
        // On the last question the button reads 提交, and it can be tapped.
        assertEquals("提交", text(exam, R.id.btn_next));
        assertTrue(exam.findViewById(R.id.btn_next).isEnabled());
        click(exam, R.id.btn_next);
        MockExamResultActivity result = next(exam);
        assertEquals("考试通过", text(result, R.id.tvMERRes));
        assertTrue(text(result, R.id.tvMERContent).contains("答对20道题"));
        // Once the exam screen is gone, its countdown opens no second result page.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(shadowOf(exam).getNextStartedActivity());

        // Retaking goes from the result back to the entry screen and must load twenty questions
        // again.
        click(result, R.id.llMERBottom1);
        MockExamActivity again = next(result);
        click(again, R.id.llTSBottom1);
        assertEquals(20, questions(next(again)).size());
    }

    @Test
    public void mockExamEndsInAFailAtTheThirdWrongAnswerATimeoutCounting() {
        MockExamQuestionsActivity exam = mockExam("mock-fail");
        List<?> questions = questions(exam);
        // First wrong answer; a second at question 5 brings the toast about one chance left, so a
        // third ends the exam.
        tap(exam, wrong(get(questions.get(0), "getCorrectAnswer")));
        click(exam, R.id.llMEQBottom1);

        // The answer card's numbers jump to that question.
        TextView five = (TextView) find(exam.findViewById(R.id.question_number_layout), "5");
        five.performClick();
        assertTrue(text(exam, R.id.question_content).startsWith("5、"));
        tap(exam, wrong(get(questions.get(4), "getCorrectAnswer")));
        click(exam, R.id.llMEQBottom1);
        assertEquals("你还剩余1次答错机会", ShadowToast.getTextOfLatestToast());
        assertTrue(text(exam, R.id.question_content).startsWith("6、"));

        // Question 6 is left unanswered until its 60 seconds run out.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // The timeout counts as the third wrong answer: the exam finishes and opens a failing
        // result, and with no right answers the result reads 答对0道题.
        assertTrue(exam.isFinishing());
        MockExamResultActivity result = next(exam);
        assertEquals("考试不通过", text(result, R.id.tvMERRes));
        assertTrue(text(result, R.id.tvMERContent).contains("答对0道题"));
    }

    @Test
    public void mockExamTapsBeforeItsQuestionsArriveAndAFailedLoadSaysSo() throws Exception {
        signIn("mock-early");
        MockExamActivity entry = fromPracticeTab(R.id.exMid4);
        // While silent is open, the next screen's question request gets no reply, which is the
        // window these taps test.
        try (ServerSocket silent = silentServer()) {
            click(entry, R.id.llTSBottom1);
            MockExamQuestionsActivity waiting = next(entry);
            // The next button, the answer card button and the number 5 are all tapped with an
            // empty list; the question text must stay empty and nothing may throw.
            click(waiting, R.id.btn_next);
            click(waiting, R.id.llMEQBottom1);
            find(waiting.findViewById(R.id.question_number_layout), "5").performClick();
            assertEquals("", text(waiting, R.id.question_content));
            // The top-left button must close the screen even while it is still loading.
            click(waiting, R.id.ibMETopTip0);
            assertTrue(waiting.isFinishing());

            click(entry, R.id.llTSBottom1);
            MockExamQuestionsActivity failing = next(entry);
            // Closing the socket fails the pending request, which the screen must report with a
            // toast while showing no question.
            silent.close();
            waitFor(() -> "获取题目失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", text(failing, R.id.question_content));
        }
    }

    /** Shrinks the stand-in's bank to one topic for the test's length (the order of a random draw is not set). */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> keepOnly(String topic) throws Exception {
        // Reaches BackendServer's private bank list and removes every other topic's questions in
        // place, inside a block synchronized on the server object.
        Field f = BackendServer.class.getDeclaredField("bank");
        f.setAccessible(true);
        List<JSONObject> bank = (List<JSONObject>) f.get(server);
        // Copies the full bank before filtering and returns the copy so restore can put every
        // question back.
        List<JSONObject> all = new ArrayList<>(bank);
        synchronized (server) {
            bank.removeIf(q -> !topic.equals(q.getString("topicType")));
        }
        return all;
    }

    @SuppressWarnings("unchecked")
    private static void restore(List<JSONObject> all) throws Exception {
        Field f = BackendServer.class.getDeclaredField("bank");
        f.setAccessible(true);
        synchronized (server) {
            List<JSONObject> bank = (List<JSONObject>) f.get(server);
            // Clears and refills the same list object rather than setting the field, so anything
            // holding the list sees the restored bank.
            bank.clear();
            bank.addAll(all);
        }
    }

    @Test
    public void normalPracticeOfTenWithATwoOptionMultiChoiceSubmitsAllRight() throws Exception {
        String token = signIn("normal");
        // 交通信号 holds ten questions, one of them a 多选题 answered "A,B".
        List<JSONObject> all = keepOnly("交通信号");
        NormalExerciseActivity practice;
        // The bank is narrowed only while this screen fetches its questions; finally restores it
        // even if the fetch fails, so later tests see every topic.
        try {
            practice = normalPractice(10);
        } finally {
            restore(all);
        }
        List<?> questions = questions(practice);
        assertEquals(10, questions.size());
        boolean twoOptions = false;
        for (Object q : questions) {
            // |= keeps the flag set once any question has the A,B answer, proving the multi-choice
            // path was run.
            twoOptions |= "A,B".equals(get(q, "getCorrectAnswer"));
            // No next tap between answers: each answer alone must move the screen on to the
            // following question.
            tap(practice, get(q, "getCorrectAnswer"));
        }
        assertTrue(twoOptions);
        // The last answer opens the answer card; its button submits.
        handIn();
        NormalExerciseReportActivity report = next(practice);
        assertEquals("答对10道题", text(report, R.id.tvNER1));
        assertEquals("0题", text(report, R.id.tvNERA3));
        // A number of the report's grid shows that question with its explanation.
        find(report.findViewById(R.id.llNeBRSContent), "3").performClick();
        NormalExerciseExplainActivity third = next(report);
        // The explain screen opened from one grid number holds only that question, hence 1 / 1.
        assertEquals("1 / 1", text(third, R.id.txtNENumber));
        assertTrue(text(third, R.id.question_content).contains(get(questions.get(2), "getContent")));

        // The stats record is posted after the report opens, so the test polls until the list is
        // non-empty before reading entry 0.
        waitFor(() -> !result("/wxApi/examination/statsList", token).isEmpty());
        JSONObject stored = result("/wxApi/examination/statsList", token).getJSONObject(0);
        assertEquals("常规练习", stored.getString("name"));
        assertEquals(10, stored.getIntValue("totalNum"));
        assertEquals(10, stored.getIntValue("correctNum"));
    }

    @Test
    public void practisingTheWrongOnesAgainOpensThemAndTakesMoreThanTwenty() {
        String token = signIn("again");
        NormalExerciseActivity practice = normalPractice(30);
        List<?> asked = questions(practice);
        // Only the first of thirty questions is answered; llMEQBottom3 then brings up the answer
        // card, and handing in leaves 29 unanswered.
        tap(practice, get(asked.get(0), "getCorrectAnswer"));
        click(practice, R.id.llMEQBottom3);
        handIn();
        NormalExerciseReportActivity report = next(practice);
        assertEquals("答对1道题", text(report, R.id.tvNER1));

        // tvNERB2 opens a review of only the questions that were not answered right.
        click(report, R.id.tvNERB2);
        NormalExerciseExplainActivity review = next(report);
        List<?> wrong = questions(review);
        assertEquals(29, wrong.size());
        assertEquals("1 / 29", text(review, R.id.txtNENumber));
        // A drag at a finger's pace turns to the next question, and back.
        drag(review.findViewById(R.id.llQsBg), true);
        assertEquals("2 / 29", text(review, R.id.txtNENumber));
        drag(review.findViewById(R.id.llQsBg), false);
        assertEquals("1 / 29", text(review, R.id.txtNENumber));
        // The mistake-book request runs in the background, so the test waits for the button's
        // label to change before asking the server.
        click(review, R.id.llMEQBottom31);
        waitFor(() -> "已加入错题本".equals(text(review, R.id.tvMEQBottom31)));
        // After a single addition, the mistake list must hold exactly that question at index 0.
        assertEquals(get(wrong.get(0), "getId"),
                result("/wxApi/examination/mistakeList", token).getJSONObject(0).getString("id"));

        // At the last question the side dialog offers to practise these again.
        click(review, R.id.llMEQBottom23);
        // Jumps through the side dialog to question 29, the last one, where the offer dialog then
        // shows.
        tapInDialog("29");
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.llRRBottom1).performClick();
        NormalExerciseActivity again = next(review);
        List<?> reasked = questions(again);
        List<String> ids = new ArrayList<>();
        for (Object q : wrong) {
            ids.add(get(q, "getId"));
        }
        List<String> reaskedIds = new ArrayList<>();
        for (Object q : reasked) {
            reaskedIds.add(get(q, "getId"));
        }
        // The retry must ask the same wrong questions in the same order.
        assertEquals(ids, reaskedIds);
        assertEquals("1 / 29", text(again, R.id.txtNENumber));
        for (Object q : reasked) {
            tap(again, get(q, "getCorrectAnswer"));
        }
        handIn();
        assertEquals("答对29道题", text(next(again), R.id.tvNER1));
    }

    @Test
    public void specialPracticeOfOneTopicAsksForThatTopicAndReportsIt() throws Exception {
        String token = signIn("special");
        // llSPB2 is the row's answer-mode button, and its report name carries 答题模式.
        SpecialPracticeQuestionActivity practice = specialPractice("违法处罚", R.id.llSPB2);

        List<?> questions = questions(practice);
        HashSet<String> ids = new HashSet<>();
        for (Object q : questions) {
            ids.add(get(q, "getId"));
        }
        HashSet<String> topicIds = new HashSet<>();
        // URL-encodes the topic as UTF-8 so the Chinese query parameter survives the request line.
        for (Object q : result("/wxApi/examination/examinationList?topicType=" + java.net.URLEncoder.encode("违法处罚", "UTF-8"), token)) {
            topicIds.add(((JSONObject) q).getString("id"));
        }
        // Compares as sets, because the practice's order need not match the order of the server's
        // list.
        assertEquals(topicIds, ids);

        click(practice, R.id.llMEQBottom31);
        waitFor(() -> "已加入错题本".equals(text(practice, R.id.tvMEQBottom31)));
        assertEquals(get(questions.get(0), "getId"),
                result("/wxApi/examination/mistakeList", token).getJSONObject(0).getString("id"));
        for (int i = 0; i < questions.size(); i++) {
            String answer = get(questions.get(i), "getCorrectAnswer");
            // 确认答案 shows on a 多选题 only.
            assertEquals("多选题".equals(get(questions.get(i), "getType")) ? View.VISIBLE : View.GONE,
                    practice.findViewById(R.id.llSPQBottom1).getVisibility());
            if ("A,B".equals(answer)) {
                // B twice is one pick, so the question waits; 确认答案 hands in B alone.
                tap(practice, "B,B");
                assertTrue(text(practice, R.id.question_content).startsWith((i + 1) + "、"));
                click(practice, R.id.llSPQBottom1);
            } else if ("A,B,C".equals(answer)) {
                // A first pick marks that pick only: the right options stay hidden until handed in.
                tap(practice, "C");
                ViewGroup options = practice.findViewById(R.id.answer_options);
                assertEquals(R.drawable.checkbox_mul_checked, resId(options.getChildAt(0)));
                assertEquals(R.drawable.checkbox_mul_unchecked, resId(options.getChildAt(2)));
                tap(practice, "A,B");
            } else {
                tap(practice, answer);
            }
        }
        handIn();
        NormalExerciseReportActivity report = next(practice);
        assertEquals("违法处罚（答题模式）", text(report, R.id.tvERTypeName));
        // Nine of ten are right, because the A,B question was handed in as B alone.
        assertEquals("答对9道题", text(report, R.id.tvNER1));
        waitFor(() -> !result("/wxApi/examination/statsList", token).isEmpty());
        JSONObject stored = result("/wxApi/examination/statsList", token).getJSONObject(0);
        assertEquals("违法处罚（答题模式）", stored.getString("name"));
        assertEquals(9, stored.getIntValue("correctNum"));
    }

    @Test
    public void memoriseModeShowsTheAnswerAfterOneTapEvenOnAMultiChoice() {
        signIn("memorise");
        // llSPB1 is the row's memorise-mode button.
        SpecialPracticeQuestionActivity practice = specialPractice("交通信号", R.id.llSPB1);
        List<?> questions = questions(practice);
        // A drag at a finger's pace turns to the next question, and back.
        drag(practice.findViewById(R.id.llQsBg), true);
        assertTrue(text(practice, R.id.question_content).startsWith("2、"));
        drag(practice.findViewById(R.id.llQsBg), false);
        assertTrue(text(practice, R.id.question_content).startsWith("1、"));
        for (int i = 0; i < questions.size(); i++) {
            assertTrue(text(practice, R.id.question_content).startsWith((i + 1) + "、"));
            // Only the first letter of the right answer is tapped, so a multi-choice question must
            // still show its answer after one pick; llSPQBottom0 then moves on.
            tap(practice, get(questions.get(i), "getCorrectAnswer").substring(0, 1));
            assertEquals(View.VISIBLE, practice.findViewById(R.id.llSPQBottom0).getVisibility());
            click(practice, R.id.llSPQBottom0);
        }
    }

    /** A topic of 10 started without picking a count asks for its 10; taps before they arrive are safe. */
    @Test
    public void specialPracticeTakesItsOwnRowsCountAndWaitsForItsQuestions() throws Exception {
        signIn("special-count");
        SpecializedPracticeActivity topics = fromPracticeTab(R.id.exMid6);
        RecyclerView list = topics.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        try (ServerSocket silent = silentServer()) {
            // Tapping the answer button without expanding the row to pick a count makes the intent
            // carry the row's own count, the string "10".
            topicRow(list, "违法处罚").findViewById(R.id.llSPB2).performClick();
            SpecialPracticeQuestionActivity waiting = next(topics);
            assertEquals("10", waiting.getIntent().getStringExtra("INTENT_SPECIAL_PRACTICE_RESULT"));
            // The mistake-book button and the answer card are tapped with no question loaded; the
            // card's dialog is dismissed before the screen is closed.
            click(waiting, R.id.llMEQBottom31);
            click(waiting, R.id.llMEQBottom23);
            ShadowDialog.getLatestDialog().dismiss();
            click(waiting, R.id.ibMETopTip0);
            assertTrue(waiting.isFinishing());
        }
    }

    /** Special practice of all of a topic's questions, in the mode of the row's button (memorise or answer). */
    private static SpecialPracticeQuestionActivity specialPractice(String topic, int modeButton) {
        SpecializedPracticeActivity topics = fromPracticeTab(R.id.exMid6);
        RecyclerView list = topics.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        View row = topicRow(list, topic);
        // Every topic these tests use holds ten questions.
        assertEquals("10", ((TextView) row.findViewById(R.id.tv_detail_info)).getText().toString());
        // Expanding rebinds the row, so the row is looked up again after each tap rather than
        // reusing this view.
        row.findViewById(R.id.btn_expand).performClick();
        // 全部 picks every question of the topic instead of a count.
        find(topicRow(list, topic).findViewById(R.id.llSPBottom0), "全部").performClick();
        topicRow(list, topic).findViewById(modeButton).performClick();
        return next(topics);
    }

    /** The topic's row, laid out after the list's latest change. */
    private static View topicRow(RecyclerView list, String topic) {
        // Idling lets the adapter's change post; the explicit 1080 by 1920 measure and layout then
        // makes the RecyclerView bind its child rows.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only rows laid out inside that 1920-pixel height are searched, so a topic further down
        // than fits is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (topic.equals(((TextView) row.findViewById(R.id.tv_main_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no topic " + topic);
    }
}
