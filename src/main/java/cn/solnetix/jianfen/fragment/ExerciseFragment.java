/*
 * Drives the exercise home screen: it sizes and wires the buttons, shows a one-time tap-to-dismiss
 * overlay, and routes each click to a screen. For the gated features, users without a stored login
 * token go to the login screen instead. Login state lives in strToken and bHaveLogin and is reread
 * on creation, on every resume, and whenever an EventBus refresh message arrives while the
 * fragment is started. The camera search path checks or requests the camera permission, then has a
 * camera app write into a FileProvider URI for a cache file. On the result it decodes and shrinks
 * that photo, rewrites it as a JPEG at the same cache path and opens the crop screen with that
 * path. A gallery result path decodes a picked image into bmpImage, resampling it when it is
 * large.
 */
package cn.solnetix.jianfen.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.activity.CameraScanResultActivity;
import cn.solnetix.jianfen.activity.CropImageActivity;
import cn.solnetix.jianfen.activity.FrequentlyQuestionsActivity;
import cn.solnetix.jianfen.activity.LoginActivity;
import cn.solnetix.jianfen.activity.MemberCenterActivity;
import cn.solnetix.jianfen.activity.MistakeNotebookActivity;
import cn.solnetix.jianfen.activity.MockExamActivity;
import cn.solnetix.jianfen.activity.NormalExerciseActivity;
import cn.solnetix.jianfen.activity.PolicyInterpretationActivity;
import cn.solnetix.jianfen.activity.SpecializedPracticeActivity;
import cn.solnetix.jianfen.activity.TextSearchQuestionActivity;
import cn.solnetix.jianfen.util.MessageEvent;
import cn.solnetix.jianfen.util.SPUtils;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.ui.AlertDialog;

/**
 * One onClick serves as the listener for every home button and dispatches on the view id.
 */
public class ExerciseFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {


    /**
     * Factory used in place of the constructor; returns a fresh fragment with no arguments.
     */
    public static ExerciseFragment createInstance() {
        return new ExerciseFragment();
    }
    private static final String TAG = "ExerciseFragment";

    /**
     * Request code that onActivityResult matches for a picked-image result; it must differ from
     * 112, the camera capture code.
     */
    private int REQUEST_CODE = 22;
    /**
     * Request code for the runtime camera permission; onRequestPermissionsResult acts only on this
     * code.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    /**
     * Counts how many times the camera permission has been requested. Once it exceeds 3 while
     * permission is still denied, launchTakeImageWithCameraIntent shows a settings tip instead of
     * asking again.
     */
    private int iPerTimes = 0;

    //页面结构元素
    private ImageView ivCameraSearch, ivTextSearch;
    private ImageView ivMemberCenter;
    private ImageButton ibMockExam, ibNormalExercise, ibSpecializedPractice, ibMistakeNotebook,ibUnused;
    private LinearLayout llAllBg;
    private LinearLayout llTopBg;
    private LinearLayout llTopBtn3;
    private LinearLayout llPolicyInterpretation, llMid2;
    private ImageView ivSettingHead;
    private LinearLayout llMidbtn1, llMidbtn2, llMidbtn3;
    private LinearLayout llHSV1;
    private TextView tvA, tvB;
    private String strImagePath = "";//裁剪前的图片文件地址
    /**
     * Last decoded image from the camera or gallery path; the camera path replaces it step by step
     * with smaller copies.
     */
    private Bitmap bmpImage;
    private String strToken;
    /**
     * bHaveLogin is derived from strToken in refreshToken. bFirstShowExcise comes from shared
     * preferences and decides whether initView builds the overlay.
     */
    private boolean bHaveLogin, bFirstShowExcise = true;
    private float fDP;
    /**
     * FileProvider URI the camera app writes into; set before the capture starts and read back in
     * handleCameraImageResult, so it must survive until the result arrives.
     */
    private Uri uTempImageFile;
    private SharedPreferences sp;
    private boolean bHaveOneKeyLogin = false;
    private IWXAPI wxApi;
    private int iScreenWidth, iScreenHeight;//屏幕宽高度

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setContentView(R.layout.exercise_fragment);

        // Screen width must be known before initView, which derives the button sizes from it.
        iScreenWidth = StatusBarUtil.getScreenWidth(context);
        iScreenHeight = StatusBarUtil.getScreenHeight(context);

        // Creates and registers the WeChat SDK client that toCompanyServers uses to open the
        // customer-service chat.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // Read before initView so the overlay decision sees the stored flag; the default of true
        // covers the first launch.
        bFirstShowExcise = sp.getBoolean("strKeyFirstShowExcise", true);

        // Order matters: initEvent attaches listeners to the views that initView looks up, and
        // initData fills the login state.
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onStart() {
        // Registration is paired with unregister in onStop, so token-refresh events arrive only
        // while the fragment is started; onResume rereads the token to cover the gap.
        super.onStart();
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 取消注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收消息
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Only this message string triggers a reload and other MessageEvents are ignored; delivery
        // on the main thread keeps the field updates on the UI thread.
        if ("Event_Refresh_User_Token".equals(messageEvent.strMsg)) {
            refreshToken();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the token on every return to this screen, for example after LoginActivity
        // finishes, so the gated buttons see the new state.
        refreshToken();
    }

    private void refreshToken() {
        // The empty default makes a missing key count as logged out; any non-empty token counts as
        // logged in.
        strToken = (String) SPUtils.get(context, "strHaveLoginToken", "");
        bHaveLogin = strToken != null && strToken.length() > 0;
    }

    @Override
    public void initView() {
        ivSettingHead = findView(R.id.exTopServer);//联系我们
        llTopBtn3 = findView(R.id.llTopBtn3);
        llAllBg = findView(R.id.llExciseBg);
        llMidbtn1 = findView(R.id.llMidBtn1);
        llMidbtn2 = findView(R.id.llMidBtn2);
        llTopBg = findView(R.id.llExciseTopBg);
        llMidbtn3 = findView(R.id.llMidBtn3);
        llPolicyInterpretation = findView(R.id.llllA);
        llHSV1 = findView(R.id.llHSV1);
        ivCameraSearch = findView(R.id.exMid1);
        ivTextSearch = findView(R.id.exMid2);
        ivMemberCenter = findView(R.id.exMid3);
        ibMockExam = findView(R.id.exMid4);
        ibNormalExercise = findView(R.id.exMid5);
        ibSpecializedPractice = findView(R.id.exMid6);
        ibMistakeNotebook = findView(R.id.exMid7);
        ibUnused = findView(R.id.exMid8);
        tvA = findView(R.id.tva);
        tvB = findView(R.id.tvb);
        llMid2 = findView(R.id.llllA2);
        //处理助记 按钮 高度
        ViewGroup.LayoutParams layoutParams = llTopBtn3.getLayoutParams();
        // The top button height is a third of the screen width minus 20 px; a 1080 px wide screen
        // gives 340.
        layoutParams.height = iScreenWidth / 3 - 20;
        llTopBtn3.setLayoutParams(layoutParams);
        //处理3个 按钮 高度和宽度
        int adaptationScreen = 50;//如果用一个LinerLayout占据整个宽度就需要内VIEW自己适应。
        // All operands are ints, so the arithmetic is done in integers before the result becomes a
        // double. At 1080 px: (540 - 25) * 70 / 182 = 36050 / 182 = 198.
        double dLeft = (iScreenWidth / 2 - adaptationScreen / 2) * 7 * 10 / 182;//基准照片的比例
        ViewGroup.LayoutParams l1 = llMidbtn1.getLayoutParams();
        ViewGroup.LayoutParams l2 = llMidbtn2.getLayoutParams();
        ViewGroup.LayoutParams l3 = llMidbtn3.getLayoutParams();
        // Each of the three middle rows spans the screen width less 50 px and takes the height
        // computed above, keeping the reference image ratio.
        l1.width = iScreenWidth - adaptationScreen;
        l1.height = (int) dLeft;
        l2.width = iScreenWidth - adaptationScreen;
        l2.height = (int) dLeft;
        l3.width = iScreenWidth - adaptationScreen;
        l3.height = (int) dLeft;
        llMidbtn1.setLayoutParams(l1);
        llMidbtn2.setLayoutParams(l2);
        llMidbtn3.setLayoutParams(l3);
        llPolicyInterpretation.getLayoutParams();
        // 10 dp rounded corners on a pale fill, used as the background of both the policy panel
        // and the FAQ panel.
        int iRoundCor = StatusBarUtil.dpToPx(10);//圆角
        StatusBarUtil.dpToPx(1);
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(getResources().getColor(R.color.cFEF2F2));

        gd.setCornerRadius(iRoundCor);
        llPolicyInterpretation.setBackground(gd);
        llMid2.setBackground(gd);
        // First visit: hide the normal top area and cover the screen with an image. Tapping it
        // reveals the normal layout and stores false, so later creations skip the overlay.
        if (bFirstShowExcise) {
            //如果第一次显示，就显示遮罩
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ge2);
            llTopBg.setVisibility(View.GONE);
            //调整布局
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            llAllBg.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llTopBg.setVisibility(View.VISIBLE);
                            llAllBg.setVisibility(View.GONE);
                            // The in-memory bFirstShowExcise is not changed here; the next
                            // onCreateView reads the stored false.
                            sp.edit().putBoolean("strKeyFirstShowExcise", false).apply();
                        }
                    });
                }
            });
        } else {
            // Later visits go straight to the normal layout with the overlay container hidden.
            llTopBg.setVisibility(View.VISIBLE);
            llAllBg.setVisibility(View.GONE);
        }


    }

    @Override
    public void initData() {
        refreshToken();
    }

    @Override
    public void initEvent() {
        // Every clickable view routes to this fragment's onClick, which tells them apart by view
        // id.
        ivSettingHead.setOnClickListener(this);
        ivCameraSearch.setOnClickListener(this);
        ivTextSearch.setOnClickListener(this);
        ivMemberCenter.setOnClickListener(this);
        llMid2.setOnClickListener(this);
        ibMockExam.setOnClickListener(this);
        ibNormalExercise.setOnClickListener(this);
        ibSpecializedPractice.setOnClickListener(this);
        ibMistakeNotebook.setOnClickListener(this);
        ibUnused.setOnClickListener(this);
        llPolicyInterpretation.setOnClickListener(this);
    }


    /**
     * click事件化，直接调用
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id to camera search, text search, member center, the practice
        // buttons, customer service, and the policy and FAQ panels; an id with no branch does
        // nothing.
        int i = v.getId();
        if (i == R.id.exMid1) {
            //搜題
            launchTakeImageWithCameraIntent();


        } else if (i == R.id.exMid2) {
            btnTextSearchAction();

        } else if (i == R.id.exMid3) {
            btnMemberCenterAction();
        } else if (i == R.id.exMid4) {
            btnMockExamAction();

        } else if (i == R.id.exMid5) {
            btnNormalExerciseAction();
        } else if (i == R.id.exMid6) {
            btnSpecializedPracticeAction();
        } else if (i == R.id.exMid7) {
            btnMistakeNotebookAction();
        } else if (i == R.id.exMid8) {
            btnUnusedAction();

        } else if (i == R.id.exTopServer) {
            toCompanyServers();

        } else if (i == R.id.llllA) {
            btnPolicyInterpretation();

        } else if (i == R.id.llllA2) {
            btnFrequentlyQuestions();

        }
    }

    /**
     * 测试程序，展示结果
     */
    private void btnSampleResultAction() {
        toActivity(CameraScanResultActivity.createIntent(context, "https://storage.example/examination/sample.png", ""));
    }

    /**
     * 点击了封面页面的文字搜题
     */
    private void btnTextSearchAction() {
        // Login-gated: without a token the user is sent to login and the target screen is not
        // opened. The same check guards mock exam, normal exercise, specialized practice and the
        // mistake notebook.
        if (!bHaveLogin) {
            loginApp();
            return;
        }
        toActivity(TextSearchQuestionActivity.createIntent(context));
    }

    /**
     * 点击会员中心
     */
    private void btnMemberCenterAction() {
        //会员状态在 会员中心 界面判断

        toActivity(MemberCenterActivity.createIntent(context));
    }

    /**
     * 点击了封面页面的模拟考試
     */
    private void btnMockExamAction() {
        if (!bHaveLogin) {
            loginApp();
            return;
        }
        toActivity(MockExamActivity.createIntent(context));
    }

    /**
     * 普通练习
     */
    private void btnNormalExerciseAction() {
        if (!bHaveLogin) {
            loginApp();
            return;
        }
        toActivity(NormalExerciseActivity.createIntent(context, ""));
    }

    /**
     * 专项练习
     */
    private void btnSpecializedPracticeAction() {
        if (!bHaveLogin) {
            loginApp();
            return;
        }
        toActivity(SpecializedPracticeActivity.createIntent(context));
    }

    /**
     * 错题本
     */
    private void btnMistakeNotebookAction() {
        if (!bHaveLogin) {
            loginApp();
            return;
        }
        toActivity(MistakeNotebookActivity.createIntent(context));
    }

    private void btnUnusedAction() {
    }

    /**
     * 点击政策解读
     */
    private void btnPolicyInterpretation() {

        toActivity(PolicyInterpretationActivity.createIntent(context));

    }

    /**
     * 点常用问答
     */
    private void btnFrequentlyQuestions() {
        toActivity(FrequentlyQuestionsActivity.createIntent(context));
    }

    /**
     * 打开登录页面
     */
    private void loginApp() {
        bHaveOneKeyLogin = (boolean) SPUtils.get(context, "strKeyCanOneKeyLogin", false);
        // Only opens the login screen; the new login state is picked up in onResume or through the
        // token refresh event.
        toActivity(LoginActivity.createIntent(context));
    }

    /**
     * 显示 联系我们 页面
     */
    private void toCompanyServers() {
        // Without the WeChat app installed there is nothing to hand the request to, so a toast is
        // shown and nothing is sent.
        if (!wxApi.isWXAppInstalled()) {
            showShortToast("微信未安装");
            return;
        }
        // Builds a customer-service chat request from the enterprise id and service link; sendReq
        // hands it to the WeChat app.
        final WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = "YOUR_CORP_ID";//企业ID
        req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
        wxApi.sendReq(req);//直接调用微信的界面
    }

    /**
     * 显示 裁剪图片 页面
     */
    private void btnToCropImageAction() {
        // Passes the path of the JPEG written by saveBitmapToFile, so strImagePath must be set
        // before this runs.
        Intent crop_intent = CropImageActivity.createIntent(context, strImagePath);
        toActivity(crop_intent);
    }

    /**
     * 显示 识别结果 页面
     */
    private void btnToResult() {
        Intent result_intent = CameraScanResultActivity.createIntent(context, "https://storage.example/examination/sample.png", "");
        toActivity(result_intent);
    }


    /**
     * 打开系统拍照
     */
    private void launchTakeImageWithCameraIntent() {
        // After four requests (iPerTimes > 3) with permission still missing, only a tip is shown
        // and no further request is made.
        if (iPerTimes > 3 && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //多次请求权限未果，提示用户去设置中开启
            showCameraSettingsTip();
            return;
        }
        // Requests the permission and returns; onRequestPermissionsResult calls this method again
        // if it is granted.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 请求相机权限
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
            iPerTimes++;
            return;
        }
        // The authority must match a FileProvider declared for this package with the .provider
        // suffix, otherwise getUriForFile throws.
        final String authority = getActivity().getPackageName() + ".provider";
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Extras asking camera apps for the rear camera; apps that don't read them simply ignore
        // them.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", false);
        }
        // Creates an empty cache file for the camera app to fill; any earlier file with that fixed
        // name is deleted first.
        File image = createTemporaryWritableImageFile();
        FileUriResolver uriResolver = new FileUriResolver() {
            @Override
            public Uri resolveFileProviderUriForFile(final String authority, final File image) {
                return FileProvider.getUriForFile(getActivity(), authority, image);
            }

            @Override
            public void getFullImagePath(Uri imageFileUri, final OnPathReadyListener listener) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{imageFileUri != null ? imageFileUri.getPath() : ""}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                listener.onPathReady(path);
                            }
                        });
            }
        };
        // A content URI for the cache file lets the camera app write into it without access to the
        // file path.
        Uri uri = uriResolver.resolveFileProviderUriForFile(authority, image);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs write access to the URI, so each app that can handle the intent is
        // granted both read and write.
        grantUriPermissions(intent, uri);
        // Kept so that handleCameraImageResult can read the photo back.
        uTempImageFile = uri;

        try {
            // onActivityResult matches 112 and routes it to handleCameraImageResult.
            startActivityForResult(intent, 112);
        } catch (final ActivityNotFoundException e) {
            try {
                // No camera app is available, so the empty file is removed and nothing else is
                // shown.
                image.delete();
            } catch (final SecurityException e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * Callback that receives the path reported when a media scan completes.
     */
    interface OnPathReadyListener {

        void onPathReady(String fullImagePath);

    }

    /**
     * Turns a file into a content URI; the anonymous implementation in
     * launchTakeImageWithCameraIntent uses FileProvider.
     */
    interface FileUriResolver {

        /**
         * using the file provider name, resolve the path to every file.
         *
         * @return
         */
        Uri resolveFileProviderUriForFile(String authority, File image);

        void getFullImagePath(Uri imageFileUri, OnPathReadyListener listener);

    }

    /**
     * 搜题
     */
    private void showCameraSettingsTip() {
        showShortToast("为正常使用搜题功能，请前往设置开启相机权限");
    }

    /**
     * 打开系统设置
     */
    private void openCameraSystemSettings() {
        try {
            //Open the specific App Info page:
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivityForResult(intent, REQUEST_CAMERA_PERMISSION);
            getActivity().finishAffinity();
        } catch (Exception e) {
            try {
                //Open the generic Apps page:
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                startActivity(intent);

            } catch (Exception ex) {
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
        }
    }

    /**
     * 创建一个JPEG图片文件
     *
     * @return
     */
    private File createTemporaryWritableImageFile() {
        // Always the same name with a .jpg suffix, so the capture file and the saved result share
        // one path.
        return createTemporaryWritableFile(".jpg");
    }

    /**
     * 在缓存目录中创建一个文件，已存在时先删除
     * @return
     */
    private File createTemporaryWritableFile(String suffix) {
        File image = null;
        File storageDir = getActivity().getCacheDir();
        try {
            storageDir.mkdirs();
            // Because the name is fixed, each call replaces the previous file rather than adding a
            // new one.
            image = new File(storageDir, "111234567890" + suffix);
            if (image.exists()) {
                image.delete();
            }
            image.createNewFile();
            Log.d("createTemporaryWritableFile", "image = " + image.getAbsolutePath());
        } catch (IOException e) {
            // IO failures surface as unchecked exceptions. saveBitmapToFile's IOException catch
            // does not see them, but handleCameraImageResult's catch of Exception does.
            throw new RuntimeException(e);
        }
        return image;
    }

    /**
     * Grant all URI permissions to all resolved activities.
     *
     * @param intent
     * @param uri
     */
    @SuppressLint("WrongConstant")
    private void grantUriPermissions(final Intent intent, final Uri uri) {
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> resolveInfoList;
        // API 33 and up use the ResolveInfoFlags overload; earlier versions take the int flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
        } else {
            resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }

        for (ResolveInfo resolveInfo : resolveInfoList) {
            getActivity().grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera permission request code is handled.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // 摄像头权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchTakeImageWithCameraIntent();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                //用户选择了不再提示，提示到设置中开启权限
                showCameraSettingsTip();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. The gallery branch also needs a non-null data
        // intent, while the camera branch reads the file behind uTempImageFile rather than data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE && data != null) {
                handleGalleryImageResult(data);
            } else if (requestCode == 112) {
                handleCameraImageResult();
            }
        }
    }

    /**
     * 相册选择后的处理
     */
    private void handleGalleryImageResult(Intent data) {
        Uri imageUri = data.getData();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // Decodes the full image first, then checks the decoded size against 20 MiB.
            bmpImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            // 20 * 1024 * 1024 = 20,971,520 bytes. Example: a 3000x2000 ARGB_8888 bitmap takes 4
            // bytes per pixel, 24,000,000 bytes, so it is decoded again at a reduced sample size.
            if (bmpImage.getByteCount() > 20 * 1024 * 1024) {
                bmpImage = decodeSampledBitmapFromUri(imageUri);
            }

        } catch (IOException e) {
            e.printStackTrace();
            showShortToast("加载图片失败");
        }
    }

    /**
     * 拍照完成后的处理
     */
    private void handleCameraImageResult() {
        // Any exception, from an unreadable URI to a failed write, ends in the same failure toast.
        try {
            InputStream is = null;
            is = context.getContentResolver().openInputStream(uTempImageFile);
            // 降低图片分辨率
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPreferQualityOverSpeed = true;
            // A sample size of 2 halves each side during decoding, so 4000x3000 decodes to
            // 2000x1500.
            options.inSampleSize = 2; // 缩小为原来的一半
            options.inJustDecodeBounds = false;

            bmpImage = BitmapFactory.decodeStream(is, null, options);
            is.close();
            if (bmpImage != null) {
                //直接在这里把图片压了
                bmpImage = reduceImageHalos(bmpImage);
                // The result overwrites the capture at the same cache path as a JPEG; null means
                // the write failed.
                strImagePath = saveBitmapToFile(bmpImage);
                if (strImagePath != null) {
                    btnToCropImageAction();
                } else {
                    showShortToast("加载拍照图片失败");
                }
            } else {
                showShortToast("加载拍照图片失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("加载拍照图片失败");
        }
    }

    /**
     * 将图片缩小为原来的一半
     */
    private Bitmap reduceImageHalos(Bitmap _bmp) {
        // A mutable ARGB_8888 copy is scaled with filtering; integer division drops an odd pixel,
        // so 1001 wide becomes 500.
        Bitmap result = _bmp.copy(Bitmap.Config.ARGB_8888, true);
        int width = _bmp.getWidth();
        int height = _bmp.getHeight();
        return Bitmap.createScaledBitmap(result, width / 2, height / 2, true);
    }

    private Bitmap decodeSampledBitmapFromFile(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 只解码边界以获取图像尺寸
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int inSampleSize = calculateInSampleSize(options, 1024, 1024);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        options.inPreferredConfig = Bitmap.Config.RGB_565; // 进一步减少内存使用
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Makes two passes over the URI. The first, with inJustDecodeBounds, reads only outWidth and
     * outHeight. The stream is then reopened because the first one was consumed, and the second
     * pass decodes at the chosen sample size in RGB_565 (2 bytes per pixel). Returns null on
     * IOException.
     */
    private Bitmap decodeSampledBitmapFromUri(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            int inSampleSize = calculateInSampleSize(options, 1024, 1024);
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;

            options.inPreferredConfig = Bitmap.Config.RGB_565;
            inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap result = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the largest power of two that keeps both halved sides at or above the request. For
     * 4000x3000 with 1024, the halves are 2000 and 1500: both pass at 1, so the size becomes 2,
     * then 1500 / 2 = 750 fails, giving 2. An image at or below 1024 on both sides returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 图像的原始尺寸
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算最大的inSampleSize值，它是2的幂且保证在缩小后的尺寸大于等于所需尺寸
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 将Bitmap保存为文件，并返回文件路径
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        File output = null;
        try {
            output = createTemporaryWritableImageFile();
            //将修改后的bitmap保存成文件
            FileOutputStream outputStream = new FileOutputStream(output);
            // Writes a JPEG at quality 90; the stream is closed before the path is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();
            return output.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells handleCameraImageResult to show the failure toast.
            return null;
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }
}
