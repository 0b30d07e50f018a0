/*
 * Drives the app's sign-in screens under Robolectric against the backend reached through the base
 * test's helpers: WeChat and phone-code sign-in, the "me" tab's signed-out and signed-in states,
 * the member centre, settings, sign-out and account deletion. Screens built through start are
 * recorded in screens so closeScreens can close them after each test. open follows the intent a
 * screen last started and stops that screen as Android would, and back later restarts and resumes
 * it. Results are checked on both sides: in the UI, and through memberInfo and storedToken, which
 * read the server's record and the token the app kept.
 */
package cn.solnetix.jianfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.solnetix.jianfen.activity.BottomCustomWindow;
import cn.solnetix.jianfen.activity.LoginActivity;
import cn.solnetix.jianfen.activity.MainTabActivity;
import cn.solnetix.jianfen.activity.MainXMTabActivity;
import cn.solnetix.jianfen.activity.MemberCenterActivity;
import cn.solnetix.jianfen.activity.SettingsActivity;
import cn.solnetix.jianfen.activity.TextSearchQuestionActivity;
import cn.solnetix.jianfen.activity.VerificationCode;
import cn.solnetix.jianfen.util.MessageEvent;
import cn.solnetix.jianfen.wxapi.WXEntryActivity;
import zuo.biao.library.ui.WebViewActivity;

/** Signing in (WeChat, phone + SMS code), the "me" tab, signing out and deleting the account. */
public class SignInTest extends AppTest {

    /**
     * Controllers of the screens built through start, in opening order; a test that destroys a
     * screen itself also removes it here, so closeScreens does not close it a second time.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes every screen the test opened, so none stays subscribed on EventBus for the next test. */
    @After
    public void closeScreens() throws InterruptedException {
        // Replies still on their way reach the screens that asked for them before those close.
        letRepliesLand();
        // close drives each controller through the remaining lifecycle steps down to destroy,
        // whatever state the test left it in.
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
    }

    /**
     * setup runs create, start, post-create, resume and visible; a null intent makes Robolectric
     * build a default intent for the class.
     */
    private <A extends Activity> ActivityController<A> start(Class<A> type, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    private ActivityController<MainXMTabActivity> home() {
        return start(MainXMTabActivity.class, null);
    }

    /** Opens the screen `from` started last; like Android, `from` is stopped while the new one covers it. */
    @SuppressWarnings("unchecked")
    private <A extends Activity> ActivityController<A> open(ActivityController<?> from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened only once and a second call sees the next started one.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The caller is stopped before the new screen is built, which is the state back later
        // expects when it calls restart.
        from.pause().stop();
        // The class comes from the intent's component name, so the started intent must be
        // explicit; the cast is unchecked, and a wrong A at the call site fails only when the test
        // uses the result.
        return start((Class<A>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The user is back on `screen` once the ones above it have closed. */
    private static void back(ActivityController<?> screen) {
        // Replays onRestart, onStart and onResume on a screen that open left stopped; the tests
        // check what it shows only after this.
        screen.restart().resume();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException when the id is not a TextView, and NullPointerException when
        // the layout has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String storedToken() {
        // An empty string means no token is stored; the sign-out, wrong-code and deletion tests
        // all assert it.
        return app().getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("strHaveLoginToken", "");
    }

    private static JSONObject memberInfo(String token) {
        // Asks the server directly, bypassing the app; the reply carries code (200 while the token
        // is known, 401 after deletion) and result.
        return JSON.parseObject(call("GET", "/wxApi/member/memberInfo", null, token));
    }

    /** Shows the "me" tab of home and waits until it shows the nickname (or the signed-out prompt). */
    private static void meTabShows(ActivityController<MainXMTabActivity> home, String nickname) {
        click(home.get(), R.id.llBottomTabTab3);
        // The tab loads the member asynchronously, so the test waits for the text rather than
        // reading it once.
        waitFor(() -> nickname.equals(text(home.get(), R.id.tvUC_nickname)));
    }

    /** Plays the WeChat app's part: its SDK sends the granted auth code to this app's WXEntryActivity. */
    private void weChatGrants(String code) {
        // Built as the WeChat app returns it: an OK error code, the auth code this test chose and
        // the state appLogin.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "appLogin";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send returns true once it has started the target activity; Robolectric only records that
        // start, so the intent is taken back from the application and WXEntryActivity is built
        // from it here.
        assertTrue(MMessageActV2.send(app(), args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The entry screen is expected to pass the response on and finish during setup, so it is
        // already finishing.
        assertTrue(start(WXEntryActivity.class, intent).get().isFinishing());
    }

    @Test
    public void meTabShowsSignedOutStateThenTheMemberFromTheServer() {
        ActivityController<MainXMTabActivity> home = home();
        click(home.get(), R.id.llBottomTabTab3);
        assertEquals("立即登录", text(home.get(), R.id.tvUC_nickname));
        assertEquals("登录体验更多功能", text(home.get(), R.id.tv_user_type));
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.ivUCNoLogin).getVisibility());

        // The member signs in outside the UI; the home screen already built must pick this up.
        String token = signIn("me-tab");
        // Uses one of the member's five free searches, so the tab must later read 4 remaining.
        call("GET", "/wxApi/third/searchExamQuestions?searchText=x", null, token);
        // Pausing and resuming makes the tab reload; the wait below covers the asynchronous reply.
        home.pause().resume();
        waitFor(() -> "微信用户".equals(text(home.get(), R.id.tvUC_nickname)));
        assertEquals("普通用户", text(home.get(), R.id.tvUC_description));
        assertEquals("当前剩余搜题次数： 4 次", text(home.get(), R.id.tv_user_type));
        assertEquals(View.GONE, home.get().findViewById(R.id.ivUCNoLogin).getVisibility());
    }

    @Test
    public void weChatSignInFromAFeatureThatNeedsIt() throws Exception {
        ActivityController<MainXMTabActivity> home = home();
        // exMid2 needs a member: signed out, it starts LoginActivity, which open follows.
        click(home.get(), R.id.exMid2);
        ActivityController<LoginActivity> login = open(home);
        // Ticks the agreement box; unticked, the WeChat button only shows a toast (see
        // phoneSignInNeedsANumberAndTheAgreement).
        click(login.get(), R.id.iv_check);
        click(login.get(), R.id.btnWechatLogin);
        login.pause().stop(); // WeChat covers the sign-in screen
        weChatGrants("wx-auth-1");
        // The login screen finishes once the token from the server has arrived on another thread,
        // hence the wait.
        waitFor(() -> login.get().isFinishing());
        // The nickname is the one the app sends along with the WeChat code.
        assertEquals("微信用户", memberInfo(storedToken()).getJSONObject("result").getString("nickname"));

        back(home);
        // Now signed in, the same button starts the search screen instead of sign-in.
        click(home.get(), R.id.exMid2);
        assertEquals(TextSearchQuestionActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        meTabShows(home, "微信用户");
    }

    @Test
    public void phoneSignInWithTheTextedCode() throws Exception {
        ActivityController<LoginActivity> login = start(LoginActivity.class, null);
        ((EditText) login.get().findViewById(R.id.et_phone)).setText("13800001234");
        click(login.get(), R.id.iv_check);
        // With the box ticked, sending the code opens VerificationCode and finishes the login
        // screen; unticked, a BottomCustomWindow opens instead.
        click(login.get(), R.id.buttonSendCode);
        ActivityController<VerificationCode> code = open(login);
        assertTrue(login.get().isFinishing());
        // The code screen requests the SMS as it opens; the test reads the code the server made
        // for this phone.
        waitFor(() -> server.lastSmsCode("13800001234") != null);

        ((EditText) code.get().findViewById(R.id.etVerificationCode)).setText(server.lastSmsCode("13800001234"));
        click(code.get(), R.id.tvVerificationCodeLogin);
        waitFor(() -> code.get().isFinishing());
        // The server's record of the stored token shows the phone used, proving the token belongs
        // to the new member.
        assertEquals("13800001234", memberInfo(storedToken()).getJSONObject("result").getString("phone"));
    }

    /** The member centre opened signed out: signing in by phone from it, the user comes back to it as the member. */
    @Test
    public void memberCentreShowsTheMemberAfterPhoneSignInFromIt() throws Exception {
        ActivityController<MainXMTabActivity> home = home();
        click(home.get(), R.id.exMid3);
        ActivityController<MemberCenterActivity> centre = open(home);
        // Waiting makes sure the centre's first load has ended before the button is pressed.
        waitFor(() -> "新用户赠送5次搜题次数！".equals(text(centre.get(), R.id.tv_user_type)));
        // btnOpen needs a member, so it starts LoginActivity.
        click(centre.get(), R.id.btnOpen);
        ActivityController<LoginActivity> login = open(centre);
        ((EditText) login.get().findViewById(R.id.et_phone)).setText("13800004321");
        click(login.get(), R.id.iv_check);
        click(login.get(), R.id.buttonSendCode);
        ActivityController<VerificationCode> code = open(login);
        waitFor(() -> server.lastSmsCode("13800004321") != null);
        ((EditText) code.get().findViewById(R.id.etVerificationCode)).setText(server.lastSmsCode("13800004321"));
        click(code.get(), R.id.tvVerificationCodeLogin);
        waitFor(() -> code.get().isFinishing());

        back(centre);
        // Back on top, the centre must reload with the new token; a new member has used none of
        // the five free searches, so all 5 show.
        waitFor(() -> "当前剩余搜题次数： 5 次".equals(text(centre.get(), R.id.tv_user_type)));
    }

    /** Both homes: a sign-in request opens the phone sign-in (no one-key sign-in here), and after the user comes back they still hear events. */
    @Test
    public void homesOpenPhoneSignInOnRequestAndStillHearEventsAfterComingBack() {
        // The first tab's label when it is chosen: blue on the two-tab home, white on the photo tab's black bar.
        int[] firstTabs = {R.id.tvBottomTabTab2, R.id.tvBottomTabTab0};
        int[] chosen = {R.color.c2C66A8, R.color.white};
        // Round 0 uses the home from home(), round 1 the three-tab MainTabActivity; each must
        // react to the same EventBus posts.
        for (int i = 0; i < 2; i++) {
            ActivityController<? extends Activity> home = i == 0 ? home() : start(MainTabActivity.class, null);
            // While the home is resumed, UserLoginEvent must start LoginActivity; only the started
            // intent is checked.
            EventBus.getDefault().post(new MessageEvent("UserLoginEvent"));
            assertEquals(LoginActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

            click(home.get(), R.id.llBottomTabTab3);
            // Stopping and coming back proves the home is still subscribed after onStop and
            // onRestart, when ChangeBottomTab1 must switch back to the first tab.
            home.pause().stop();
            back(home);
            EventBus.getDefault().post(new MessageEvent("ChangeBottomTab1"));
            assertEquals(ContextCompat.getColor(app(), chosen[i]),
                    ((TextView) home.get().findViewById(firstTabs[i])).getCurrentTextColor());
            // Destroyed and dropped here, so in round 1 only the second home hears the events and
            // closeScreens does not close this one again.
            home.pause().stop().destroy();
            screens.remove(home);
        }
    }

    /** The "me" tab's screen closes while its two replies are still on their way. */
    @Test
    public void meTabClosedBeforeItsRepliesArrive() throws Exception {
        signIn("me-closed");
        // Built without start, so closeScreens never touches it; the test destroys it itself.
        ActivityController<MainXMTabActivity> home = Robolectric.buildActivity(MainXMTabActivity.class).setup();
        // Holding the server object's lock keeps its request handling from answering while the tab
        // sends its requests, so both replies can only arrive after the screen is destroyed.
        synchronized (server) {
            click(home.get(), R.id.llBottomTabTab3);
            home.pause().stop().destroy();
        }
        // No assertion follows: the test passes as long as letting the late replies through raises
        // nothing.
        letRepliesLand();
    }

    @Test
    public void wrongCodeIsRefusedAndNothingStored() {
        ActivityController<VerificationCode> code = start(VerificationCode.class,
                VerificationCode.createIntent(app()).putExtra("Phone", "13900005678"));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Picks a six-digit code that cannot match: 000000, unless that is the code sent, then
        // 111111.
        String wrong = server.lastSmsCode("13900005678").equals("000000") ? "111111" : "000000";
        ((EditText) code.get().findViewById(R.id.etVerificationCode)).setText(wrong);
        click(code.get(), R.id.tvVerificationCodeLogin);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code keeps the code screen open and stores no token.
        assertFalse(code.get().isFinishing());
        assertEquals("", storedToken());
    }

    @Test
    public void phoneSignInNeedsANumberAndTheAgreement() throws Exception {
        ActivityController<LoginActivity> login = start(LoginActivity.class, null);
        ((EditText) login.get().findViewById(R.id.et_phone)).setText("  ");
        // A number of blanks counts as none: the toast asks for a number and nothing starts.
        click(login.get(), R.id.buttonSendCode);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login.get()).getNextStartedActivity());

        // Without the ticked box, WeChat sign-in stops at the agreement toast.
        click(login.get(), R.id.btnWechatLogin);
        assertEquals("请先阅读并同意《用户协议》以及《隐私保护协议》", ShadowToast.getTextOfLatestToast());

        ((EditText) login.get().findViewById(R.id.et_phone)).setText("13800001234");
        // A valid number with the box unticked opens BottomCustomWindow carrying the phone, while
        // the sign-in screen stays open.
        click(login.get(), R.id.buttonSendCode);
        assertFalse(login.get().isFinishing());
        ActivityController<BottomCustomWindow> window = open(login);
        assertEquals("13800001234", window.get().getIntent().getStringExtra("Phone"));
        assertTrue(screenText(window.get()).startsWith("灰色|蓝色|黄色|取消"));
    }

    @Test
    public void settingsShowVersionAndCodeAndSignOutLeavesTheAppSignedOut() throws Exception {
        String token = signIn("sign-out");
        ActivityController<MainXMTabActivity> home = home();
        meTabShows(home, "微信用户");
        click(home.get(), R.id.llUCB4);
        ActivityController<SettingsActivity> settings = open(home);
        String memberCode = memberInfo(token).getJSONObject("result").getString("code");
        // The settings screen loads the member code asynchronously, so the test waits for the
        // server's value.
        waitFor(() -> memberCode.equals(text(settings.get(), R.id.tvUserID)));
        assertEquals("5.0.2", text(settings.get(), R.id.tvSCode));
        // Opens a page in WebViewActivity; only the started intent is checked.
        click(settings.get(), R.id.llSet1);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());

        // Signing out needs no wait: settings finishes and the token is cleared before the click
        // returns.
        click(settings.get(), R.id.llSAMidB1);
        assertTrue(settings.get().isFinishing());
        assertEquals("", storedToken());
        back(home);
        // Back on home, the me tab shows the signed-out prompt again.
        assertEquals("立即登录", text(home.get(), R.id.tvUC_nickname));
    }

    @Test
    public void deletingTheAccountAfterConfirmingSignsOutAndTheServerForgetsIt() throws Exception {
        String token = signIn("delete-me");
        ActivityController<MainXMTabActivity> home = home();
        meTabShows(home, "微信用户");
        click(home.get(), R.id.llUCB4);
        ActivityController<SettingsActivity> settings = open(home);

        click(settings.get(), R.id.llSet3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick(); // labelled 取消
        // Given the ids' labels, this press only dismisses the dialog, and the server still knows
        // the token (code 200).
        assertFalse(confirm.isShowing());
        assertEquals(200, memberInfo(token).getIntValue("code"));

        click(settings.get(), R.id.llSet3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // labelled 确定
        // Settings finishes only after the deletion reply has arrived; then the token is cleared
        // and the server answers 401 for the old one.
        waitFor(() -> settings.get().isFinishing());
        assertEquals("", storedToken());
        assertEquals(401, memberInfo(token).getIntValue("code"));
        back(home);
        assertEquals("立即登录", text(home.get(), R.id.tvUC_nickname));
    }
}
