package cn.solnetix.jianfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


import cn.solnetix.jianfen.activity.MainTabActivity;
import cn.solnetix.jianfen.activity.MainXMTabActivity;
import cn.solnetix.jianfen.activity.PrivacyAgreementActivity;
import cn.solnetix.jianfen.activity.SplashActivity;
import cn.solnetix.jianfen.fragment.ExerciseFragment;
import cn.solnetix.jianfen.fragment.UserCenterFragment;

public class StartTest extends AppTest {

    private static Object launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    @Test
    public void firstLaunchShowsConsentThenHomeAndLaterLaunchesGoHome() {
        PrivacyAgreementActivity consent = (PrivacyAgreementActivity) launch();
        click(consent, R.id.llTSBottom1);
        // The code starts both home screens, MainXMTabActivity last (on top).
        MainXMTabActivity home = next(consent);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        assertTrue(visible(home) instanceof ExerciseFragment);

        click(home, R.id.llBottomTabTab3);
        assertTrue(visible(home) instanceof UserCenterFragment);

        assertEquals(MainXMTabActivity.class, launch().getClass());
    }

    static Object visible(MainXMTabActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
