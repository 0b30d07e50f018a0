/*
 * Checks how the app starts and what its homes show: the splash leads to consent on a first run
 * and straight to home on a later one, tab clicks switch the shown fragment, and the first back
 * press only warns. launch builds the splash, advances the main looper 300 ms and returns the
 * screen it started through the base test's next. visible idles the main looper before looking for
 * the shown fragment, so fragment changes from a click have been applied.
 */
package cn.solnetix.jianfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import cn.solnetix.jianfen.activity.MainTabActivity;
import cn.solnetix.jianfen.activity.MainXMTabActivity;
import cn.solnetix.jianfen.activity.PrivacyAgreementActivity;
import cn.solnetix.jianfen.activity.SampleTeacherActivity;
import cn.solnetix.jianfen.activity.SplashActivity;
import cn.solnetix.jianfen.fragment.PhotoFragment;
import cn.solnetix.jianfen.fragment.ExerciseFragment;
import cn.solnetix.jianfen.fragment.UserCenterFragment;

public class StartTest extends AppTest {

    private static Object launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The splash must have finished itself once the delay ran, before its started screen is
        // taken.
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    @Test
    public void firstLaunchShowsConsentThenHomeAndLaterLaunchesGoHome() {
        PrivacyAgreementActivity consent = (PrivacyAgreementActivity) launch();
        click(consent, R.id.llTSBottom1);
        // The code starts both home screens, MainXMTabActivity last (on top).
        MainXMTabActivity home = next(consent);
        // next has already taken the top intent, so the remaining one must name MainTabActivity.
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        // The home opens on the practice tab.
        assertTrue(visible(home) instanceof ExerciseFragment);

        click(home, R.id.llBottomTabTab3);
        assertTrue(visible(home) instanceof UserCenterFragment);

        // Consent was given earlier in this run, so a second launch goes straight to
        // MainXMTabActivity.
        assertEquals(MainXMTabActivity.class, launch().getClass());
    }

    @Test
    public void threeTabHomeShowsPhotoTabAndItsTips() {
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertTrue(visible(home) instanceof ExerciseFragment);
        click(home, R.id.llBottomTabTab0);
        assertTrue(visible(home) instanceof PhotoFragment);
        click(home, R.id.llPFTopRight);
        // The photo tab's top-right button starts SampleTeacherActivity.
        assertEquals(SampleTeacherActivity.class, next(home).getClass());
    }

    @Test
    public void firstBackOnHomeOnlyWarns() {
        MainXMTabActivity home = Robolectric.buildActivity(MainXMTabActivity.class).setup().get();
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
    }

    /**
     * Returns the first visible fragment in the manager's order, or null when none is visible.
     */
    static Object visible(zuo.biao.library.base.BaseBottomTabActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
