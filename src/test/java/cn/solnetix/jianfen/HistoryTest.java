/*
 * Robolectric tests of the practice history. Reports are created by building
 * NormalExerciseReportActivity with the PRACTICE bank and a set of answers, and reports() confirms
 * them on the server through statsList. Then openHistory() opens the history from the home
 * screen's me tab. Rows, report details and deletion are checked both on screen and on the server.
 * waitFor polls because the loads and deletions answer asynchronously.
 */
package cn.solnetix.jianfen;

import static cn.solnetix.jianfen.NotebookTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.solnetix.jianfen.activity.ExercisHistoryActivity;
import cn.solnetix.jianfen.activity.MainXMTabActivity;
import cn.solnetix.jianfen.activity.NormalExerciseReportActivity;

public class HistoryTest extends AppTest {
    /** Three questions of the bank as practice hands them to its report: 1 (answer A), 2 (B), 3 (B). */
    private static final String PRACTICE = "[{\"id\":\"1\",\"type\":\"单选题\",\"content\":\"红灯\",\"options\":[\"A\",\"B\",\"C\",\"D\"],\"correctAnswer\":\"A\"},"
            + "{\"id\":\"2\",\"type\":\"单选题\",\"content\":\"黄灯\",\"options\":[\"A\",\"B\",\"C\",\"D\"],\"correctAnswer\":\"B\"},"
            + "{\"id\":\"3\",\"type\":\"单选题\",\"content\":\"绿灯\",\"options\":[\"A\",\"B\",\"C\",\"D\"],\"correctAnswer\":\"B\"}]";

    private static int reports(String token) {
        // This asks the server rather than the screen, so it counts the reports stored for the
        // token whatever the list currently shows.
        return JSON.parseObject(call("GET", "/wxApi/examination/statsList", null, token)).getJSONArray("result").size();
    }

    private static ViewGroup rows(Activity history) {
        return history.findViewById(R.id.recyclerView);
    }

    private static void tap(Activity history, int row, int id) {
        // The row index is a child index, so row 0 is the topmost row laid out.
        rows(history).getChildAt(row).findViewById(id).performClick();
    }

    /** Practice history as the me tab's 练习记录 opens it, once it lists this many reports. */
    private static ExercisHistoryActivity openHistory(int reports) {
        MainXMTabActivity home = Robolectric.buildActivity(MainXMTabActivity.class).setup().get();
        // Tab 3 is the me tab, and llUCB1 is its entry that opens the history.
        click(home, R.id.llBottomTabTab3);
        click(home, R.id.llUCB1);
        ExercisHistoryActivity history = next(home);
        // The wait lasts until the list holds exactly the expected count, so callers can index
        // rows right away.
        waitFor(() -> rows(history).getChildCount() == reports);
        return history;
    }

    @Test
    public void submittedPracticeIsListedOpensAsReportAndIsDeleted() {
        String token = signIn("history");
        // Practice submits through its report screen: one right, one left blank, one wrong, in 95 s.
        for (int i = 0; i < 2; i++) {
            // Building the report screen with setup() is enough to submit. Answers A, blank and D
            // against A, B, B give one right, one blank and one wrong.
            Robolectric.buildActivity(NormalExerciseReportActivity.class, NormalExerciseReportActivity.createIntent(app(),
                    PRACTICE, new String[]{"A", null, "D"}, 95, "", "常规练习")).setup();
        }
        // Submission answers asynchronously, so the server count is polled before the history is
        // opened.
        waitFor(() -> reports(token) == 2);

        ExercisHistoryActivity history = openHistory(2);
        View row = rows(history).getChildAt(0);
        assertEquals("常规练习", text(row, R.id.txtTitle));
        assertEquals("共计3道题", text(row, R.id.tvSubTitle));
        // Each of the three counts is 1, because there is one right, one wrong and one blank
        // answer.
        assertEquals("1", text(row, R.id.tvSubTitle1));
        assertEquals("1", text(row, R.id.tvSubTitle2));
        assertEquals("1", text(row, R.id.tvSubTitle3));
        // The time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(row, R.id.tvItemTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        tap(history, 0, R.id.llEHItemDetail);
        NormalExerciseReportActivity report = next(history);
        // The wait needs both the summary and the filled content group, since they load
        // separately.
        waitFor(() -> screenText(report).contains("答对1道题")
                && ((ViewGroup) report.findViewById(R.id.llNeBRSContent)).getChildCount() == 1);
        assertEquals("3题", text(report, R.id.tvNERA1));
        assertEquals("1题", text(report, R.id.tvNERA2));
        // 2题 is the wrong answer plus the blank one.
        assertEquals("2题", text(report, R.id.tvNERA3));
        // 95 s is 1 min 35 s; startsWith("1分3") accepts the minutes and the first digit of the
        // seconds whatever follows.
        assertTrue(text(report, R.id.tvNERA4).startsWith("1分3"));
        // 1 right out of 3 is 33.3%, shown as 33%.
        assertEquals("33%", text(report, R.id.tvNERA5));
        // The single group holds three children, as many as the questions.
        assertEquals(3, ((ViewGroup) ((ViewGroup) report.findViewById(R.id.llNeBRSContent)).getChildAt(0)).getChildCount());

        tap(history, 0, R.id.llEHItemDelete);
        // After the first delete the test waits for both server and list, so the second tap lands
        // on the refreshed row.
        waitFor(() -> reports(token) == 1 && rows(history).getChildCount() == 1);
        tap(history, 0, R.id.llEHItemDelete);
        waitFor(() -> rows(history).getChildCount() == 0);
        assertEquals(0, reports(token));
        // With no reports left, the empty-state view is shown.
        assertEquals(View.VISIBLE, history.findViewById(R.id.llMNNoData).getVisibility());
    }

    @Test
    public void reportDeletedElsewhereOpensWithAMessage() {
        String token = signIn("history-gone");
        Robolectric.buildActivity(NormalExerciseReportActivity.class, NormalExerciseReportActivity.createIntent(app(),
                PRACTICE, new String[]{"A", "B", "B"}, 60, "", "常规练习")).setup();
        waitFor(() -> reports(token) == 1);
        ExercisHistoryActivity history = openHistory(1);
        // Another device deletes it while it is still listed here.
        String id = JSON.parseObject(call("GET", "/wxApi/examination/statsList", null, token)).getJSONArray("result").getJSONObject(0).getString("id");
        // The delete goes to the server directly, so the open history still lists the report it
        // loaded.
        call("POST", "/wxApi/examination/delStats?id=" + id, null, token);
        tap(history, 0, R.id.llEHItemDetail);
        // The report screen still opens; only its fetch fails, which shows the toast.
        next(history);
        waitFor(() -> "获取报告失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
