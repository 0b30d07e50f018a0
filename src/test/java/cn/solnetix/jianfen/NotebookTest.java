/*
 * Robolectric tests of the mistake notebook. Mistakes are added through the API or the practice
 * review screen. openNotebook() keeps the notebook as an ActivityController, so comeBack() can
 * replay its lifecycle and make it reload. openTopic() opens a topic's questions; pick, swipe and
 * mark answer them and read the result. Every outcome is checked on screen and against the server
 * count from mistakeIndex. Whether a right answer removes a question depends on the switch in the
 * notebook's settings dialog. Q1, Q2, Q3 and Q8 are text from questions 1, 2, 3 and 8, which the
 * tests add by id.
 */
package cn.solnetix.jianfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solnetix.jianfen.activity.FrequentlyQuestionsActivity;
import cn.solnetix.jianfen.activity.MainXMTabActivity;
import cn.solnetix.jianfen.activity.MistakeNotebookActivity;
import cn.solnetix.jianfen.activity.MistakeNotebookQuestionActivity;
import cn.solnetix.jianfen.activity.NormalExerciseExplainActivity;
import cn.solnetix.jianfen.activity.PolicyInterpretationActivity;

public class NotebookTest extends AppTest {
    private static final String Q1 = "驾驶机动车在路口遇到红灯亮时";
    private static final String Q2 = "路口黄灯持续闪烁时";
    private static final String Q3 = "绿灯亮时，转弯的机动车";
    private static final String Q8 = "车道信号灯绿色箭头灯亮时";

    /**
     * The lookup searches the whole window through the decor view, so ids outside the content view
     * are found too.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Package-visible, so HistoryTest reuses it through a static import.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int mistakes(String token) {
        // The total sits under result.all.count.
        return JSON.parseObject(call("GET", "/wxApi/examination/mistakeIndex", null, token))
                .getJSONObject("result").getJSONObject("all").getIntValue("count");
    }

    private static void addMistake(String id, String token) {
        call("POST", "/wxApi/examination/mistake", "{\"examinationId\":\"" + id + "\"}", token);
    }

    /** The notebook as the practice tab's exMid7 opens it, kept as a controller so the user can come back to it. */
    private static ActivityController<MistakeNotebookActivity> openNotebook() {
        MainXMTabActivity home = Robolectric.buildActivity(MainXMTabActivity.class).setup().get();
        click(home, R.id.exMid7);
        // The activity is built from the intent home started, so the test owns its controller and
        // can replay its lifecycle later.
        ActivityController<MistakeNotebookActivity> notebook = Robolectric.buildActivity(MistakeNotebookActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The first segment label starts with 全部( only once the counts have loaded.
        waitFor(() -> text(notebook.get(), R.id.segment_option_0).startsWith("全部("));
        return notebook;
    }

    /** Back on the notebook from a screen it opened: it starts again and reloads, now holding this many. */
    private static void comeBack(ActivityController<MistakeNotebookActivity> notebook, int all) {
        // pause, stop, restart, start and resume replay coming back from another screen, which
        // makes the notebook reload.
        notebook.pause().stop().restart().start().resume();
        RecyclerView rows = notebook.get().findViewById(R.id.recyclerView);
        // The reload starts from an empty list, which its answer fills (with nothing left, the counts show it).
        waitFor(() -> text(notebook.get(), R.id.segment_option_0).equals("全部(" + all + ")")
                && (all == 0 || rows.getAdapter().getItemCount() > 0));
    }

    /** Taps the notebook row of a topic and waits for its first question. */
    private static MistakeNotebookQuestionActivity openTopic(Activity notebook, String topic) {
        // Pending work is run first, so the rows are laid out before they are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = notebook.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(topic)) {
                // Every row whose texts contain the topic is tapped on its llCellBg.
                rows.getChildAt(i).findViewById(R.id.llCellBg).performClick();
            }
        }
        MistakeNotebookQuestionActivity replay = next(notebook);
        // The question loads asynchronously; empty content means it has not arrived yet.
        waitFor(() -> !text(replay, R.id.question_content).isEmpty());
        return replay;
    }

    private static void pick(Activity replay, int option) {
        ((ViewGroup) replay.findViewById(R.id.answer_options)).getChildAt(option).performClick();
    }

    private static int mark(Activity replay) {
        // This returns the drawable resource of the answer mark, which tests compare with
        // mock_res_right or mock_res_wrong.
        return shadowOf(((ImageView) replay.findViewById(R.id.ivNEEAnswerStatus)).getDrawable()).getCreatedFromResId();
    }

    /** A horizontal drag across the question at a finger's pace: to the next one, or back to the previous one. */
    private static void swipe(Activity replay, boolean toNext) {
        // The drag runs on llQsBg, the question's background.
        drag(replay.findViewById(R.id.llQsBg), toNext);
    }

    @Test
    public void mistakeAddedFromPracticeIsCountedReplayedAndRemoved() {
        String token = signIn("notebook-added");
        // The practice review adds the question it shows (违法处罚, 单选题, answer C).
        NormalExerciseExplainActivity review = Robolectric.buildActivity(NormalExerciseExplainActivity.class,
                NormalExerciseExplainActivity.createIntent(app(), "[{\"id\":\"31\",\"type\":\"单选题\",\"content\":\"饮酒后驾驶\","
                        + "\"options\":[\"A. 1个月\",\"B. 3个月\",\"C. 6个月\",\"D. 12个月\"],\"correctAnswer\":\"C\"}]",
                        new String[]{"B"}, 30, "常规练习")).setup().get();
        // llMEQBottom31 adds the shown question (answer C) to the notebook; its label then reads
        // 已加入错题本.
        click(review, R.id.llMEQBottom31);
        waitFor(() -> "已加入错题本".equals(text(review, R.id.tvMEQBottom31)));

        ActivityController<MistakeNotebookActivity> notebook = openNotebook();
        MistakeNotebookActivity screen = notebook.get();
        // The all count and today's count are both 1.
        assertEquals("1", text(screen, R.id.tvMNTopBg1));
        assertEquals("1", text(screen, R.id.tvMNTopBg2));
        assertEquals("单选题(1)", text(screen, R.id.segment_option_1));
        // The multi-choice label is matched exactly as it is shown, with its full-width opening
        // bracket.
        assertEquals("多选题（0)", text(screen, R.id.segment_option_2));
        // Both top entries open the same question, labelled 全部错题 and 今日错题.
        click(screen, R.id.llMNTopBg1);
        MistakeNotebookQuestionActivity all = next(screen);
        waitFor(() -> text(all, R.id.question_content).contains("饮酒后驾驶机动车的"));
        assertEquals("全部错题", text(all, R.id.tvSPQType));
        click(screen, R.id.llMNTopBg2);
        MistakeNotebookQuestionActivity today = next(screen);
        waitFor(() -> text(today, R.id.question_content).contains("饮酒后驾驶机动车的"));
        assertEquals("今日错题", text(today, R.id.tvSPQType));
        // The single-choice tab then lists the topic 违法处罚 with one question.
        click(screen, R.id.segment_option_1);
        assertTrue(screenText(screen).contains("违法处罚|1题"));

        MistakeNotebookQuestionActivity replay = openTopic(screen, "违法处罚");
        // The question text is prefixed with its position, "1、 ".
        assertTrue(text(replay, R.id.question_content).startsWith("1、 饮酒后驾驶机动车的"));
        assertEquals("1 / 1", text(replay, R.id.txtNENumber));
        // Option 1 is B, while the answer is C, so the mark shows wrong.
        pick(replay, 1);
        assertEquals(R.drawable.mock_res_wrong, mark(replay));
        // llMEQBottom23 removes the question by hand; it was the last one, so the screen finishes
        // and the server count drops to 0.
        click(replay, R.id.llMEQBottom23);
        waitFor(replay::isFinishing);
        assertEquals(0, mistakes(token));

        comeBack(notebook, 0);
        assertEquals("0", text(screen, R.id.tvMNTopBg1));
        assertEquals("0", text(screen, R.id.tvMNTopBg2));
        assertEquals("单选题(0)", text(screen, R.id.segment_option_1));
        // With no mistakes left, the empty-state view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llMNNoData).getVisibility());
        click(screen, R.id.llMNTopBg1);
        // The all entry then shows a toast instead of opening.
        assertEquals("当前暂无错题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightAnswerRemovesOnlyWithTheSwitchOnAndRemovalsKeepTheRestInStep() {
        String token = signIn("notebook-switch");
        for (String id : new String[]{"1", "2", "3"}) {
            addMistake(id, token); // replayed newest first: 3, 2, 1
        }
        ActivityController<MistakeNotebookActivity> notebook = openNotebook();

        // Switch off: a right answer is marked right and stays.
        MistakeNotebookQuestionActivity replay = openTopic(notebook.get(), "交通信号");
        assertTrue(text(replay, R.id.question_content).contains(Q3));
        // Option 1 is Q3's right answer; with the switch off it is marked right, and the position
        // stays 1 / 3.
        pick(replay, 1);
        assertEquals(R.drawable.mock_res_right, mark(replay));
        assertEquals("1 / 3", text(replay, R.id.txtNENumber));
        replay.finish();
        // 全部错题 and 今日错题 follow the switch too.
        for (int entry : new int[]{R.id.llMNTopBg1, R.id.llMNTopBg2}) {
            click(notebook.get(), entry);
            MistakeNotebookQuestionActivity all = next(notebook.get());
            waitFor(() -> text(all, R.id.question_content).contains(Q3));
            pick(all, 1);
            assertEquals(R.drawable.mock_res_right, mark(all));
            assertEquals(View.GONE, all.findViewById(R.id.llMNQMidTip).getVisibility());
            all.finish();
        }
        // No right answer removed anything, so the server still holds 3.
        assertEquals(3, mistakes(token));
        comeBack(notebook, 3);

        click(notebook.get(), R.id.ibTopSettings);
        // Tapping switch_ios in the settings dialog turns removal on right answers on.
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_ios).performClick();
        MistakeNotebookQuestionActivity switched = openTopic(notebook.get(), "交通信号");
        // The test moves to Q2, answers it wrong, and goes back to Q3 to remove it by hand,
        // leaving Q2 first at 1 / 2.
        swipe(switched, true);
        pick(switched, 0);
        assertEquals(R.drawable.mock_res_wrong, mark(switched));
        swipe(switched, false);
        click(switched, R.id.llMEQBottom23);
        waitFor(() -> "1 / 2".equals(text(switched, R.id.txtNENumber)));
        assertTrue(text(switched, R.id.question_content).contains(Q2));
        // The next question came with its answer: it stays answered.
        pick(switched, 1);
        // Q2 keeps the wrong answer given before the removal, so a new pick is ignored and
        // llSPQBottom0 stays hidden.
        assertEquals(View.GONE, switched.findViewById(R.id.llSPQBottom0).getVisibility());

        // A right answer on the last of several removes it and shows the new last.
        swipe(switched, true);
        assertEquals("2 / 2", text(switched, R.id.txtNENumber));
        pick(switched, 0);
        assertEquals(R.drawable.mock_res_right, mark(switched));
        waitFor(() -> "1 / 1".equals(text(switched, R.id.txtNENumber)));
        assertTrue(text(switched, R.id.question_content).contains(Q2));
        assertEquals(1, mistakes(token));
        // Removing the one left by hand finishes the screen and empties the server.
        click(switched, R.id.llMEQBottom23);
        waitFor(switched::isFinishing);
        assertEquals(0, mistakes(token));
    }

    @Test
    public void multiChoiceIsHandedInBySubmitRemovedOnlyWithTheSwitchOnAndTheTipGoesWithIt() {
        String token = signIn("notebook-multi");
        addMistake("2", token);
        // Question 7 is replayed first; its answer is A and B.
        addMistake("7", token); // replayed first: a 多选题 answered A,B
        ActivityController<MistakeNotebookActivity> notebook = openNotebook();
        // Switch off: a right 多选题 handed in is marked right and stays.
        MistakeNotebookQuestionActivity kept = openTopic(notebook.get(), "交通信号");
        // Options are picked in reverse order, B then A; submitting with llSPQBottom1 still marks
        // the answer right.
        pick(kept, 1);
        pick(kept, 0);
        click(kept, R.id.llSPQBottom1);
        assertEquals(R.drawable.mock_res_right, mark(kept));
        assertEquals(View.GONE, kept.findViewById(R.id.llMNQMidTip).getVisibility());
        // The switch is off, so the question stays at 1 / 2 and the server keeps both.
        assertEquals("1 / 2", text(kept, R.id.txtNENumber));
        kept.finish();
        assertEquals(2, mistakes(token));

        click(notebook.get(), R.id.ibTopSettings);
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_ios).performClick();
        MistakeNotebookQuestionActivity replay = openTopic(notebook.get(), "交通信号");
        pick(replay, 1);
        pick(replay, 0);
        // Before submitting, llSPQBottom0 is hidden.
        assertEquals(View.GONE, replay.findViewById(R.id.llSPQBottom0).getVisibility());
        // The server holds its answer to the removal until the handed-in question has been looked at.
        synchronized (server) {
            click(replay, R.id.llSPQBottom1);
            assertEquals(View.VISIBLE, replay.findViewById(R.id.llSPQBottom0).getVisibility());
            assertEquals(R.drawable.mock_res_right, mark(replay));
        }
        // Once released, the removal goes through and Q2 shows with no tip and no submit button.
        waitFor(() -> text(replay, R.id.question_content).contains(Q2));
        assertEquals(View.GONE, replay.findViewById(R.id.llMNQMidTip).getVisibility());
        assertEquals(View.GONE, replay.findViewById(R.id.llSPQBottom1).getVisibility());
        assertEquals(1, mistakes(token));

        // Still switched on: a 多选题 left unanswered is removed by hand, and the next one shows.
        addMistake("7", token);
        MistakeNotebookQuestionActivity byHand = openTopic(notebook.get(), "交通信号");
        // The unanswered multi-choice question is removed by hand, leaving Q2 and a count of 1.
        click(byHand, R.id.llMEQBottom23);
        waitFor(() -> text(byHand, R.id.question_content).contains(Q2));
        assertEquals(1, mistakes(token));
    }

    @Test
    public void allTabAfterComingBackReplaysEveryTypeOfTheTopic() {
        String token = signIn("notebook-tabs");
        addMistake("1", token);
        addMistake("8", token);
        ActivityController<MistakeNotebookActivity> notebook = openNotebook();
        // With the single-choice tab selected, only Q1 is replayed from this topic.
        click(notebook.get(), R.id.segment_option_1);
        MistakeNotebookQuestionActivity single = openTopic(notebook.get(), "交通信号");
        assertTrue(text(single, R.id.question_content).contains(Q1));
        single.finish();

        comeBack(notebook, 2);
        // After coming back, the all tab is selected again.
        assertTrue(notebook.get().findViewById(R.id.segment_option_0).isSelected());
        MistakeNotebookQuestionActivity all = openTopic(notebook.get(), "交通信号");
        // The all tab replays both questions, newest first, so Q8 leads at 1 / 2.
        assertEquals("1 / 2", text(all, R.id.txtNENumber));
        assertTrue(text(all, R.id.question_content).contains(Q8));
    }

    @Test
    public void informationPagesOpenAndCustomerServiceFindsNoWeChat() {
        MainXMTabActivity home = Robolectric.buildActivity(MainXMTabActivity.class).setup().get();
        // llllA opens the policy page; llAboutMainTabActivity on it finishes that page.
        click(home, R.id.llllA);
        Activity policy = next(home);
        assertEquals(PolicyInterpretationActivity.class, policy.getClass());
        click(policy, R.id.llAboutMainTabActivity);
        assertTrue(policy.isFinishing());
        click(home, R.id.llllA2);
        assertEquals(FrequentlyQuestionsActivity.class, next(home).getClass());

        // Customer service on the practice tab shows a toast instead of opening a chat.
        click(home, R.id.exTopServer);
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        click(home, R.id.llBottomTabTab3);
        click(home, R.id.llUCB3);
        // The me tab's llUCB3 shows a second toast, making two in this test.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
