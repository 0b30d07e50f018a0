/*
 * A camera tab fragment that, on view creation, reads a first-show flag from shared preferences,
 * records whether camera permission is held, measures the screen and makes a fresh temporary JPEG
 * in the cache directory, then binds views and click listeners. While started it listens on
 * EventBus for a token-refresh message. On each resume or such message it re-reads the saved login
 * token and, when one exists, chains two HTTP requests (user info, then remaining searches) to set
 * the top-left text. Clicks open the sample teacher screen or request camera permission. The
 * temporary file is deleted on the next view creation and in onDestroy.
 */
package cn.solnetix.jianfen.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.activity.SampleTeacherActivity;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.MessageEvent;
import cn.solnetix.jianfen.util.SPUtils;
import cn.solnetix.jianfen.util.StatusBarUtil;
import cn.solnetix.jianfen.view.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.JSON;

/**
 * Camera
 */
public class PhotoFragment extends BaseFragment implements View.OnClickListener,AlertDialog.OnDialogButtonClickListener {

    /**
     * Takes no arguments, so the fragment carries no bundle and builds all its state in
     * onCreateView.
     */
    public static PhotoFragment createInstance() {
        return new PhotoFragment();
    }
private static  final String TAG = PhotoFragment.class.getSimpleName();
    private CameraDevice caDevice;
    private ImageReader imgReader;
    private Size imageDimension;
    private CaptureRequest.Builder crBuilder;
    private CameraCaptureSession ccSession;
    @SuppressLint("NewApi")
    private static final String [] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
           Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Sent with the camera permission request from btn1, so the permission result for that request
     * arrives with this code.
     */
    private   static final int REQUEST_CAMERA_PERMISSION = 200;
    private TextureView tvCameraPhoto;
    private Bitmap bmpImage;
    private ImageButton ib1;
    private ImageButton ib2;
    private ImageButton ib3;

    private int REQUEST_CODE=22;

    /**
     * Button state flags, set together by changeState: both become 1 for state 0 and both 0 for
     * state 1.
     */
    private int iBtn1StA = 0;
    private int iBtn2StB = 0;
    private int iBtn3StC = 0;

    private ImageView ivPhoto;
    private TextView tvTopLeft;
    private int iScreenWidth;
    private int iScreenHeight;
    private int iDP1;
    private int iRemainCount = 0;

    private boolean bHaveCamera = false;
    private boolean bFlightOn = false;

    private LinearLayout llMid1;
    private LinearLayout llMid2;
    private RelativeLayout rlMid1;
    private Button btn1;
    private LinearLayout llMid3;
    private LinearLayout llMid4;
    private LinearLayout llTopRight;
    private boolean bHaveLogin=false;
    private int iVipType = 0;
    /**
     * Counts how many times btn1 has asked for camera permission.
     */
    private int iPerTimes = 0;
    private String strToken;
    private boolean bHaveOneKeyLogin=false;//是否有一键登录
    /**
     * Read from the "share_data" preferences under FIRST_SHOW_GUIDE_KEY; it stays true until
     * something stores false there.
     */
    private boolean bFirstShowPhoto=true;
    private SharedPreferences sp;
    private static final String FIRST_SHOW_GUIDE_KEY = "strKeyFirstNormalPhotoFragment";
    private File tempImageFile;
    private Uri uTempImageFile;
    // 裁剪相关
    private CropImageView cImgView;
    private LinearLayout cropViewContainer;
    private boolean bConfirmCrop=false;//确认裁剪吗？

    private Animation pulseAnimation;

    private LinearLayout llMid5;

    //Hander
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private View skeletonView;
    
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before initView, which looks views up in the layout set here, and before the
        // view is coloured and returned below.
        setContentView(R.layout.photo_fragment);
        //SharedPreferences
        sp = context.getSharedPreferences("share_data",Context.MODE_PRIVATE);
        // A missing key gives true, so a fresh install counts as the first show.
        bFirstShowPhoto = sp.getBoolean(FIRST_SHOW_GUIDE_KEY,true);
        //Permission
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            //没有权限
            bHaveCamera = false;
        } else {
            //有权限
            bHaveCamera = true;
        }

        //屏幕宽
        iScreenWidth = StatusBarUtil.getScreenWidth(context);
        //屏幕高
        iScreenHeight = StatusBarUtil.getScreenHeight(context);
        //iDP1
        iDP1 = StatusBarUtil.dpToPx(1);

        // The file made for an earlier view of this fragment is not needed any more.
        if (tempImageFile != null) tempImageFile.delete();
        // createTempFile inserts a random part between the prefix and ".jpg", so repeated
        // creations don't collide. On IOException tempImageFile keeps its earlier value (null at first).
        try {
            tempImageFile = File.createTempFile("captured_image_", ".jpg", getActivity().getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // initView must run before initEvent, because initEvent puts listeners on the views that
        // initView finds.
        initView();
        initData();
        initEvent();
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        return view;
    }

    @SuppressLint("RestrictedApi")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView() {//必须调用
        llMid1 = findView(R.id.llMid1);
        llMid2 = findView(R.id.llMid2);
        llMid3 = findView(R.id.llMid3);
        llMid4 = findView(R.id.llMid4);
        btn1 = findView(R.id.btn1);
        tvCameraPhoto = findView(R.id.textureView);
        tvTopLeft = findView(R.id.tvPFTopLeft);
        ib1 = findView(R.id.bmBtn1);
        ib2 = findView(R.id.bmBtn2);
        ib3 = findView(R.id.bmBtn3);
        ivPhoto = findView(R.id.ivPhoto);
        rlMid1 = findView(R.id.rlMid1);
        llTopRight = findView(R.id.llPFTopRight);
        cImgView = view.findViewById(R.id.cropImageView);
        cropViewContainer = view.findViewById(R.id.crop_view_container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera counts as open whenever a CameraDevice reference is held.
        boolean isCameraOpen = caDevice != null;
        outState.putBoolean("camera_open", isCameraOpen);
        outState.putBoolean("flight_on", bFlightOn);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Only delegates; the "camera_open" and "flight_on" keys written in onSaveInstanceState
        // are not read here.
        super.onViewStateRestored(savedInstanceState);
    }

    ///////////////////////////////Override////////////////////////////////////
    @Override
    public void onStart() {
        // Registration in onStart is paired with unregistration in onStop, so events arrive only
        // while the fragment is started; EventBus throws if the same subscriber is registered
        // twice without unregistering in between.
        super.onStart();
        //register EventListener
        EventBus.getDefault().register(PhotoFragment.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //unregister EventListener
        EventBus.getDefault().unregister(PhotoFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // As on the other tabs, the token is re-read on every resume, so a sign-in made on another
        // screen shows here on return.
        refreshToken();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The temporary file made for this view goes with it.
        if (tempImageFile != null) tempImageFile.delete();
    }

    /**
     * MAIN mode delivers the event on the UI thread, so refreshToken can touch tvTopLeft directly;
     * messages with any other strMsg are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        if ("Event_Refresh_User_Token".equals(message.strMsg)) {
            refreshToken();
        }
    }

    private void refreshToken() {
        // An absent key yields the empty default, which like null means logged out.
        strToken = (String) SPUtils.get(context, "strHaveLoginToken", "");
        if (strToken != null && strToken.length() > 0) {
            bHaveLogin = true;
            //加载数据
            netLoadData();
        }else{
            bHaveLogin = false;
            // The second call overwrites the first, so a logged-out user sees empty text.
            tvTopLeft.setText("剩余搜题次数：5次");
            tvTopLeft.setText("");
        }
    }

    /**
     * The same two requests as the other screens: the member first, then the remaining searches.
     * A member (a type above 0, or any end date) has no count to show.
     */
    private void netLoadData() {
        // The remaining-search request is started only inside the user-info callback, so bMember
        // is already known when the count text is set; the Exception argument is never checked,
        // and a response without a "result" object leaves res null.
        HttpRequest.getUserInfo(new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject jsonResult = JSON.parseObject(resultJson);
                Map<String, Object> res = JSON.parseObject(jsonResult == null ? null : jsonResult.getJSONObject("result"), Map.class);
                // For example vipType 2 makes a member, while vipType 0 with endDate "" does not;
                // the (int) cast needs vipType to arrive as an Integer.
                final boolean bMember = res != null && ((res.get("vipType") != null && (int) res.get("vipType") > 0)
                        || (res.get("endDate") != null && res.get("endDate").toString().length() > 0));
                HttpRequest.getRemainSearchInfo(new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        JSONObject jsonResult = JSON.parseObject(resultJson);
                        Map<String, Object> res = JSON.parseObject(jsonResult == null ? null : jsonResult.getJSONObject("result"), Map.class);
                        // A missing result or key counts as 0; for example
                        // {"result":{"xfjfCount":3}} shows "剩余搜题次数：3次" to a non-member, while a
                        // member sees empty text.
                        int iRemainCount = res == null || res.get("xfjfCount") == null ? 0 : (int) res.get("xfjfCount");
                        tvTopLeft.setText(bMember ? "" : "剩余搜题次数：" + iRemainCount + "次");
                    }
                });
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {

        // Only these three views get this fragment as click listener.
        llMid1.setOnClickListener(this);
        btn1.setOnClickListener(this);
        llTopRight.setOnClickListener(this);
    }

    @SuppressLint({"NonConstantResourceId", "NewApi"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exMid5:
                // Shows the width and height measured in onCreateView.
                showShortToast(" iwd " +iScreenWidth + " ,iHG " + iScreenHeight);
                break;
            case R.id.llPFTopRight:
                toActivity(SampleTeacherActivity.createIntent(context));
                break;
            case R.id.btn1:// 开启相机权限
                // The fragment's own requestPermissions is used, so the result comes back to this
                // fragment, not only to its activity.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                iPerTimes++;
                break;
            default:
                break;
        }
    }
    /**
     * State 0 switches the buttons to the ph_ok and ph_re icons and sets both flags to 1; state 1
     * restores ph_st and ph_liby and clears them; other values change nothing.
     */
    private void changeState(int iState) {
        switch (iState) {
            case 0:
                iBtn1StA = 1;
                iBtn2StB = 1;
                ib2.setImageResource(R.drawable.ph_ok);
                ib1.setImageResource(R.drawable.ph_re);
                break;
            case 1:
                ib2.setImageResource(R.drawable.ph_st);
                ib1.setImageResource(R.drawable.ph_liby);
                iBtn1StA = 0;
                iBtn2StB = 0;
                break;
        }
    }
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }

    private boolean isCameraReady() {
        // Returns true for every caller, whatever the camera's state.
        return true;
    }
    private void stopBackgroundThread() {
                // quitSafely lets messages already due run before the looper stops, and join then
                // waits for the thread to end; mBackgroundThread must be non-null on entry, and if
                // the wait is interrupted both references stay set.
                mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            // Clearing both references lets a later start create a new thread and handler.
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) { e.printStackTrace(); }
    }
    private void ensureResourcesReleased() {
    }

}
