/*
 * Robolectric tests that drive the demo screens: user list fragments placed in a bare
 * FragmentActivity, taps inside a list row, and sideways drags on the main tab activity. host()
 * attaches a fragment and runs the main looper past the delayed first page, so every later check
 * sees loaded rows. Each test builds its own activities, and the tests share no state.
 */
package cn.solnetix.jianfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import cn.solnetix.jianfen.activity.MainTabActivity;
import cn.solnetix.jianfen.activity.UserActivity;
import cn.solnetix.jianfen.fragment.UserListFragment;
import cn.solnetix.jianfen.fragment.UserRecyclerFragment;
import zuo.biao.library.ui.WebViewActivity;

public class DemoTest extends AppTest {

    /** Hosts the list fragment in an activity and lets its first page (answered after a second) arrive. */
    private static FragmentActivity host(Fragment list) {
        // setup() takes the activity through create, start and resume, so the fragment manager can
        // commit straight away.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists before the looper is
        // idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // 1100 ms covers the one-second delay of the first page with 100 ms to spare; a shorter
        // idle would leave the list empty.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void userListShowsFirstPageAndOpensTheTappedUser() {
        UserListFragment fragment = UserListFragment.createInstance(UserListFragment.RANGE_ALL);
        FragmentActivity activity = host(fragment);
        // Only the start of the text is checked, which pins the first row and the order of the
        // second; each shown field is joined by "|".
        assertTrue(screenText(activity).startsWith("用户1|女|ID:1|Phone:13800000001|用户2|男|ID:2"));

        ListView list = (ListView) fragment.getView();
        // Child 2 is the third row and lines up with adapter position 2 only because the list is
        // still scrolled to the top, so the opened user is 用户3.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        UserActivity user = next(activity);
        assertEquals("返回|用户3|女|ID:3|Phone:13800000003", screenText(user));
    }

    @Test
    public void userRecyclerListLoadsItsFirstPageToo() {
        FragmentActivity activity = host(UserRecyclerFragment.createInstance(UserRecyclerFragment.RANGE_ALL));
        assertTrue(screenText(activity).startsWith("用户1|女|ID:1|Phone:13800000001"));
    }

    @Test
    public void rowTapsToggleStarAndSexAndHeadOpensWebPage() {
        UserListFragment fragment = UserListFragment.createInstance(UserListFragment.RANGE_ALL);
        FragmentActivity activity = host(fragment);
        View row = ((ListView) fragment.getView()).getChildAt(0);
        TextView sex = row.findViewById(R.id.tvUserViewSex);
        ImageView star = row.findViewById(R.id.ivUserViewStar);

        // Each tap flips its view, so two rounds end where they began: sex 女 → 男 → 女, star star →
        // star_light → star.
        sex.performClick();
        star.performClick();
        assertEquals("男", sex.getText().toString());
        // getCreatedFromResId tells which drawable resource the star was last set from.
        assertEquals(R.drawable.star_light, shadowOf(star.getDrawable()).getCreatedFromResId());
        sex.performClick();
        star.performClick();
        assertEquals("女", sex.getText().toString());
        assertEquals(R.drawable.star, shadowOf(star.getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.ivUserViewHead).performClick();
        // Only the started intent's component is checked; the web activity itself is never run.
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A sideways fling along the bottom of the window, as the user drags there. */
    private static void dragBottom(MainTabActivity main, boolean rightToLeft) {
        View decor = main.getWindow().getDecorView();
        // 5 px inside the bottom and side edges keeps every event within the window.
        float y = decor.getHeight() - 5;
        float from = rightToLeft ? decor.getWidth() - 5 : 5;
        float to = rightToLeft ? 5 : decor.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        // Five events 10 ms apart: i = 0 is DOWN, 1 to 3 are MOVE and 4 is UP. X moves a quarter
        // of the way each step, e.g. width 480 right to left gives 475, 357.5, 240, 122.5, 5.
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time t, which makes them one gesture; meta state 0 means
            // no modifier keys.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, from + (to - from) * i / 4, y, 0);
            main.dispatchTouchEvent(e);
            // The event is handed back to the pool once dispatched.
            e.recycle();
        }
    }

    @Test
    public void bottomDragOnMeTabKeepsMainTabRunning() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(main, R.id.llBottomTabTab3);
        // A drag each way; the test passes only if neither one finishes the activity.
        dragBottom(main, true);
        dragBottom(main, false);
        assertFalse(main.isFinishing());

        // The demo tab kept the last choice and shows it once it is shown.
        Field field = MainTabActivity.class.getDeclaredField("demoTabFragment");
        // setAccessible lets the test read the field whatever its declared access.
        field.setAccessible(true);
        // The held fragment instance is added as it is, so it shows the choice it kept rather than
        // a fresh default.
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.flMainTabFragmentContainer, (Fragment) field.get(main)).commitNow();
        assertTrue(screenText(main).contains("杭州 · 地点"));
    }
}
