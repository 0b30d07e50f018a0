/*
 * Exercises typed text search, photo search through the crop screen, the photo tab's remaining
 * count and camera permission handling under Robolectric, and checks both the screens and the
 * server's account data. Tests open the home screen through home with the first-run flag cleared,
 * follow each started intent with next, and wait for screen text that arrives in network replies.
 * Photos come from the photo_question2.png test resource, written either where the capture intent
 * points or to a cache file handed to the crop screen. signInWithNoSearchesLeft uses up all five
 * searches through the API, so screens start at zero.
 */
package cn.solnetix.jianfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.solnetix.jianfen.activity.CameraScanResultActivity;
import cn.solnetix.jianfen.activity.CropImageActivity;
import cn.solnetix.jianfen.activity.LoginActivity;
import cn.solnetix.jianfen.activity.MainTabActivity;
import cn.solnetix.jianfen.activity.MainXMTabActivity;
import cn.solnetix.jianfen.activity.MemberCenterActivity;
import cn.solnetix.jianfen.activity.TextResultActivity;
import cn.solnetix.jianfen.activity.TextSearchQuestionActivity;

/** Text search and photo search from the practice tab, against the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends AppTest {

    @Test
    public void textSearchShowsTheQuestionUnderItsTypeTabAndTakesOneSearch() {
        signIn("text-search");
        TextSearchQuestionActivity search = next(home(R.id.exMid2));
        // The remaining count arrives in the account reply, so the test waits for it before
        // typing.
        waitFor(() -> screenText(search).contains("剩余次数：5 次"));
        ((EditText) search.findViewById(R.id.editText)).setText("行经人行横道时应当减速行驶");
        click(search, R.id.llTSBottom1);

        TextResultActivity result = next(search);
        // A single search uses one of the five, so the result screen must show four left.
        waitFor(() -> screenText(result).contains("剩余次数：4 次"));
        // segment_option_3 is the tab the asserts below expect to hold this 判断题 result first.
        click(result, R.id.segment_option_3);
        assertTrue(questions(result).toString(), questions(result).get(0).contains("机动车行经人行横道时应当减速行驶"));
        assertTrue(screenText(result).contains("结果1： 判断题"));
    }

    /** The typed question: counted, capped at 100, cleared, and searched only from four characters. */
    @Test
    public void typedQuestionIsCountedCappedClearedAndNeedsFourCharacters() {
        signIn("typing");
        TextSearchQuestionActivity search = next(home(R.id.exMid2));
        EditText text = search.findViewById(R.id.editText);
        TextView count = search.findViewById(R.id.textCount);
        // 120 characters are set but the counter stops at 100, showing that the field caps the
        // text.
        text.setText(String.join("", Collections.nCopies(120, "红")));
        assertEquals("100/100", count.getText().toString());
        click(search, R.id.clearButton);
        assertEquals("0/100", count.getText().toString());
        text.setText("红灯亮");
        // Three characters must not start a search, so no activity is started.
        click(search, R.id.llTSBottom1);
        assertNull(shadowOf(search).getNextStartedActivity());
        text.setText("红灯亮时");
        assertEquals("4/100", count.getText().toString());
        click(search, R.id.llTSBottom1);
        assertEquals(TextResultActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textSearchWithNoSearchesLeftShowsNoResult() {
        signInWithNoSearchesLeft("no-searches-left");
        TextSearchQuestionActivity search = next(home(R.id.exMid2));
        waitFor(() -> screenText(search).contains("剩余次数：0 次"));
        ((EditText) search.findViewById(R.id.editText)).setText("行经人行横道时应当减速行驶");
        click(search, R.id.llTSBottom1);

        TextResultActivity result = next(search);
        // With no searches left, the result screen shows its empty view instead of the list.
        waitFor(() -> result.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, result.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void photoOfAQuestionIsCroppedUploadedAndFound() throws Exception {
        String token = signIn("photo-search");
        MainXMTabActivity home = home(R.id.exMid1);
        // Tapping photo search asked for the camera; the test grants it and delivers the result by
        // hand, since Robolectric answers no permission request itself.
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        takePhoto(home);

        CropImageActivity crop = next(home);
        waitFor(() -> screenText(crop).contains("剩余搜题次数：5 次"));
        // bmBtn2 uploads the crop; the screen finishes once it has started the result screen.
        click(crop, R.id.bmBtn2);
        waitFor(crop::isFinishing);

        CameraScanResultActivity result = next(crop);
        // Waits for both the question rows and the photo, which arrive separately.
        waitFor(() -> !questions(result).isEmpty() && ((ImageView) result.findViewById(R.id.image_view)).getDrawable() != null);
        assertTrue(questions(result).toString(), questions(result).get(0).contains("路口黄灯持续闪烁时"));
        // The account's xfjfCount must read 4 after one photo search.
        assertTrue(call("GET", "/wxApi/member/getAccountInfo", null, token).contains("\"xfjfCount\":4"));
    }

    /** The crop screen's gates: signed out goes to sign-in (and the crop goes on once signed in); no searches left goes to the member centre. */
    @Test
    public void cropSendsSignedOutUserToSignInAndUserWithNoSearchesToMemberCentre() throws IOException {
        File photo = new File(app().getCacheDir(), "photo.png");
        // The crop screen is opened before anyone signs in, so bmBtn2 must lead to sign-in.
        ActivityController<CropImageActivity> signedOut = crop(photo);
        click(signedOut.get(), R.id.bmBtn2);
        assertEquals(LoginActivity.class.getName(), started(signedOut.get()));
        // Pausing and resuming around signIn stands for a return from the sign-in screen; on
        // resume the crop must carry on to the result screen.
        signedOut.pause();
        signIn("gate");
        signedOut.resume();
        waitFor(signedOut.get()::isFinishing);
        assertEquals(CameraScanResultActivity.class.getName(), started(signedOut.get()));

        signInWithNoSearchesLeft("gate-none-left");
        CropImageActivity noneLeft = crop(photo).get();
        waitFor(() -> screenText(noneLeft).contains("剩余搜题次数：0 次"));
        click(noneLeft, R.id.bmBtn2);
        assertEquals(MemberCenterActivity.class.getName(), started(noneLeft));
    }

    /** The photo tab of the three-tab home (the sign-in screen's 返回首页): no count signed out, the remaining searches once signed in. */
    @Test
    public void photoTabShowsTheRemainingSearchesOnceSignedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // llAboutMainTabActivity on the sign-in screen starts MainTabActivity, which is built from
        // that intent.
        click(login, R.id.llAboutMainTabActivity);
        ActivityController<MainTabActivity> home = Robolectric.buildActivity(MainTabActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        click(home.get(), R.id.llBottomTabTab0);
        TextView count = home.get().findViewById(R.id.tvPFTopLeft);
        assertEquals("", count.getText().toString());

        String token = signIn("photo-tab");
        // One search through the API uses one of the five; restarting the activity makes it load
        // the count again.
        call("GET", "/wxApi/third/searchExamQuestions?searchText=%E7%BA%A2%E7%81%AF", null, token);
        home.pause().stop().restart().start().resume();
        waitFor(() -> "剩余搜题次数：4次".equals(count.getText().toString()));
    }

    /** Retaking a photo without the camera asks four times, then opens this app's settings page, on both photo screens. */
    @Test
    public void retakeAfterFourRefusalsOpensTheAppsSettingsPage() throws IOException {
        signIn("refusals");
        // The retake button is bmBtn1 on the crop screen and llBottom3 on the result screen.
        settingsAfterFourRefusals(crop(new File(app().getCacheDir(), "photo.png")).get(), R.id.bmBtn1);
        CameraScanResultActivity result = Robolectric.buildActivity(CameraScanResultActivity.class,
                CameraScanResultActivity.createIntent(app(), "", "")).setup().get();
        waitFor(() -> true);
        settingsAfterFourRefusals(result, R.id.llBottom3);
    }

    /** With the server out of reach: the search screens stay open, an order says it failed, and so does a crop's upload. */
    @Test
    public void searchScreensWithTheServerOutOfReachSaySoAndStayOpen() throws Exception {
        signIn("out-of-reach");
        CropImageActivity crop = crop(new File(app().getCacheDir(), "photo.png")).get();
        waitFor(() -> screenText(crop).contains("剩余搜题次数：5 次"));
        MainXMTabActivity home = home(R.id.exMid2);
        silentServer().close();
        TextSearchQuestionActivity search = next(home);
        letRepliesLand();
        // The upload fails, so the crop screen must show a toast and stay open.
        click(crop, R.id.bmBtn2);
        waitFor(() -> "图片上传失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(crop.isFinishing());

        ((EditText) search.findViewById(R.id.editText)).setText("行经人行横道时应当减速行驶");
        click(search, R.id.llTSBottom1);
        TextResultActivity result = next(search);
        letRepliesLand();
        // llBottom2 and the dialog's btnOpen place an order, which fails with a toast while the
        // screen stays open.
        click(result, R.id.llBottom2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpen).performClick();
        waitFor(() -> "创建订单失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(result.isFinishing());
    }

    /** A photo that cannot be read leaves the crop screen empty, and turning it does nothing. */
    @Test
    public void unreadablePhotoIsNotTurned() throws IOException {
        File photo = new File(app().getCacheDir(), "empty.png");
        photo.getParentFile().mkdirs();
        // A zero-byte file cannot be decoded, so the crop view has no image, and the rotate button
        // bmBtn3 must leave it without a drawable.
        Files.write(photo.toPath(), new byte[0]);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, CropImageActivity.createIntent(app(), photo.getPath())).setup().get();
        click(crop, R.id.bmBtn3);
        assertNull(((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable());
    }

    /** The practice tab's photo search asks for the camera four times, then hints; granted in settings, it opens the camera. The photo tab's 开启相机权限 asks too. */
    @Test
    public void cameraAllowedInSettingsAfterFourRefusalsOpensTheCamera() {
        MainXMTabActivity home = home(R.id.exMid1);
        // With home's own tap, this makes five taps on photo search with the camera refused, after
        // which the toast points to settings.
        for (int i = 0; i < 4; i++) {
            click(home, R.id.exMid1);
        }
        assertEquals("为正常使用搜题功能，请前往设置开启相机权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Drains the queued permission-request intents, so the next started activity checked is
        // the camera's.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission requests made so far
        }
        click(home, R.id.exMid1);
        // Once the camera is granted, the same button starts the capture intent for a result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        // Denied again, the photo tab's btn1 must request the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.llAboutMainTabActivity);
        MainTabActivity photoHome = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        click(photoHome, R.id.llBottomTabTab0);
        click(photoHome, R.id.btn1);
        assertEquals(Manifest.permission.CAMERA, shadowOf(photoHome).getLastRequestedPermission().requestedPermissions[0]);
    }

    private static void settingsAfterFourRefusals(Activity screen, int retake) {
        for (int i = 0; i < 4; i++) {
            click(screen, retake);
        }
        // After four refused taps, the last permission request is for the camera, and exactly one
        // request screen intent is queued, as the null that follows proves.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A fifth tap opens this app's details page in system settings instead of asking again.
        click(screen, retake);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.solnetix.jianfen", settings.getDataString());
    }

    /** Signs a member in whose five free searches were used on another device. */
    private static void signInWithNoSearchesLeft(String wechatCode) {
        String token = signIn(wechatCode);
        for (int i = 0; i < 5; i++) {
            // Five searches through the API use all of the free ones, so the count reads 0
            // afterwards.
            call("GET", "/wxApi/third/searchExamQuestions?searchText=%E7%BA%A2%E7%81%AF", null, token);
        }
    }

    /** The home screen of a returning user, with the given practice-tab button tapped. */
    private static MainXMTabActivity home(int button) {
        // commit writes synchronously, so the flag is stored before the activity built below reads
        // it.
        app().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putBoolean("strKeyFirstShowExcise", false).commit();
        MainXMTabActivity home = Robolectric.buildActivity(MainXMTabActivity.class).setup().get();
        click(home, button);
        return home;
    }

    /** Plays the camera app: writes the photo where the capture intent asked and answers OK. */
    private static void takePhoto(Activity home) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output uri must be writable through the app's content resolver.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = SearchTest.class.getResourceAsStream("/photo_question2.png");
             OutputStream out = app().getContentResolver().openOutputStream(output)) {
            out.write(in.readAllBytes());
        }
        // Answers RESULT_OK with no data, since the photo is already at the uri the intent named.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitFor(() -> true);
    }

    /** The crop screen opened on a copy of the test photo. */
    private static ActivityController<CropImageActivity> crop(File photo) throws IOException {
        // Makes sure the cache directory exists; each call overwrites the file with the test
        // image.
        photo.getParentFile().mkdirs();
        try (InputStream in = SearchTest.class.getResourceAsStream("/photo_question2.png")) {
            Files.write(photo.toPath(), in.readAllBytes());
        }
        ActivityController<CropImageActivity> c = Robolectric.buildActivity(CropImageActivity.class,
                CropImageActivity.createIntent(app(), photo.getPath())).setup();
        // A condition that is already true, so the call serves only to let pending work settle
        // before the controller is returned.
        waitFor(() -> true);
        return c;
    }

    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Pops the next started intent and names its target class, or returns null when nothing
        // was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The question HTML of each result row shown, after the list is laid out. */
    private static List<String> questions(Activity activity) {
        // A 50 ms idle lets the result list lay out and load each row's HTML before the view tree
        // is walked.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden subtrees are skipped, so only rows on the selected tab are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only WebViews with id txtContent count, and each contributes the HTML last passed to
        // loadDataWithBaseURL.
        if (view instanceof WebView && view.getId() == R.id.txtContent) {
            out.add(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
