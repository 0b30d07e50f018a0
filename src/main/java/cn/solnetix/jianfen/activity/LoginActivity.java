/*
 * Signs the user in by phone number or by WeChat, with both paths gated by the agreement flag
 * bChecked. The phone path checks that the number is not blank. If the agreement is unticked it
 * opens BottomCustomWindow with the number, otherwise it opens VerificationCode and closes. The
 * WeChat path sends an auth request through IWXAPI, and the answer arrives later as a
 * MessageEvent. The token that SPUtils holds is then sent to HttpRequest.WeChatLogin, the returned
 * token is stored, a refresh event is posted and the screen closes. The screen also hides the
 * keyboard on taps outside the phone field and moves the lower login block while the keyboard is
 * up.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solnetix.jianfen.DEMO.DemoMainActivity;
import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.MessageEvent;
import cn.solnetix.jianfen.util.SPUtils;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.WebViewActivity;
import zuo.biao.library.util.JSON;

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "LoginActivity";
    //组件
    private ImageView ivBack;
    private ImageView ivCheck;
    private EditText etPhone;
    private Button btnSendCode;
    /**
     * The single agreement flag. It starts false, only btnChecked flips it, and both send-code and
     * WeChat login read it.
     */
    private boolean bChecked = false;
    private TextView tvPrivacy;
    private IWXAPI wxApi;//微信api

    private ImageView ivWechat;
    private LinearLayout llAgree,llOther;
    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /************************************** Android 方法 *************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity, this);
        //在oncreate注册给微信
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        //注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        initData();
        initEvent();
        //设置状态栏颜色
        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        StatusBarUtil.toggleStatusBarTextColor(true,this);
        // The subscription lasts from here until onDestroy, so the WeChat answer reaches
        // onMessageEvent while WeChat covers this screen.
        EventBus.getDefault().register(this);
    }
    // 创建要监听的全局布局（View）
    View rootView;//唤起键盘
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /************************************** 公用方法 ***************************************/
    //屏幕touch事件，一旦点中区域不在输入框上，就隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /*隐藏软键盘*/
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Both the focused field's global rect and the raw touch point use screen
                // coordinates, so a touch inside the field keeps the keyboard open.
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
        // The event always goes on to super, so the tap that closed the keyboard still reaches the
        // view under it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void initView() {
        ivBack = this.findView(R.id.login_back);
        ivCheck = this.findView(R.id.iv_check);
        etPhone = this.findView(R.id.et_phone);
        btnSendCode = this.findView(R.id.buttonSendCode);
        tvPrivacy = this.findView(R.id.tvPrv);
        llAgree = this.findView(R.id.llAgree);
        ivWechat = this.findView(R.id.btnWechatLogin);
        llOther = this.findView(R.id.llOtherLoginMethod);
        //改变字体
        Typeface typeface_d_din_pro = Typeface.createFromAsset(getAssets(), "d_din_pro_500_medium.otf");
        etPhone.setTypeface(typeface_d_din_pro);

        int b = StatusBarUtil.dpToPx(1);
        // 设置圆角
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.c2C66A8));
        drawable.setCornerRadius(b*8); // 设置圆角
        btnSendCode.setBackground(drawable);

        // 创建 SpannableString
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意《用户协议》以及 《隐私保护协议》");
         //创建点击响应
        View.OnClickListener btnProAction = view -> {
            pushToWebViewActivity("用户协议","https://terms.example/user.html");
        };
        View.OnClickListener btnPrivacyPolicyAction = view -> {
            pushToWebViewActivity("隐私保护协议","https://terms.example/privacy.html");
        };
        View.OnClickListener btnCheckedAction = view -> {
            btnChecked();
        };
        // Span 0–6 toggles the agreement, the same as tapping the checkbox.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 处理第一个 span 的点击事件
                btnCheckedAction.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 可以在这里修改文字颜色、样式等
                ds.setColor(getResources().getColor(R.color.gray_3)); // 设置点击前的颜色
                ds.setUnderlineText(false); // 不显示下划线
            }
        }, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Span 7–13 opens the user agreement page in WebViewActivity.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 处理第二个 span 的点击事件
                btnProAction.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 可以在这里修改文字颜色、样式等
                ds.setColor(getResources().getColor(R.color.c2C66A8)); // 设置点击前的颜色
                ds.setUnderlineText(false); // 不显示下划线
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Span 16–24 opens the privacy agreement page.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 处理第三个 span 的点击事件
                btnPrivacyPolicyAction.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.c2C66A8)); // 设置点击前的颜色
                ds.setUnderlineText(false); // 不显示下划线
            }
        }, 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 更新 TextView
        tvPrivacy.setText(builder, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());//确保链接可点击
        // Without WeChat installed, both the WeChat button and the other-login block are removed
        // from the layout.
        if (!wxApi.isWXAppInstalled()){
            ivWechat.setVisibility(View.GONE);
            llOther.setVisibility(View.GONE);
        }
        // 创建要监听的全局布局（View）
        //唤起键盘的时候，切换布局
        //这里的对象必须是this的对象，外部的new view是无法调用addOnGlobalLayoutListener方法的
        rootView = this.getWindow().getDecorView().getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // It starts false, so the first layout with the keyboard down sets the 120×b margin.
            // After that the margin changes only when the keyboard state flips, which avoids
            // calling setLayoutParams on every layout pass.
            private boolean isKeyboardHidden = false;

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();

                rootView.getWindowVisibleDisplayFrame(r);
                // 获取 View 的高度
                int screenHeight = rootView.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                // The visible frame's bottom is compared with the root height. For example, with
                // height 2000 and bottom 1200, 800 > 300, so the keyboard counts as shown and the
                // margin drops to 20×b.
                if (keypadHeight > screenHeight * 0.15) {
                    // 键盘可见
                    if (isKeyboardHidden) {
                        isKeyboardHidden = false;
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) llOther.getLayoutParams();
                        marginLayoutParams.topMargin = 20*b; // 设置 topMargin
                        llOther.setLayoutParams(marginLayoutParams);
                    }
                } else {
                    // 键盘隐藏
                    if (!isKeyboardHidden) {
                        isKeyboardHidden = true;
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) llOther.getLayoutParams();
                        marginLayoutParams.topMargin = 120*b; // 设置 topMargin
                        llOther.setLayoutParams(marginLayoutParams);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // These five views are the only ones given this listener.
        ivBack.setOnClickListener(this);
        ivCheck.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        llAgree.setOnClickListener(this);
        ivWechat.setOnClickListener(this);

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWechatLogin:
                btnWechatLogin();
                break;
            case R.id.buttonSendCode:
                btnSendCodeClick();
                break;
            case R.id.iv_check:
                btnChecked();
                break;
            case R.id.llAgree:
                btnChecked();
                break;
            case R.id.llAboutComment:
                showShortToast("应用未上线不能查看");
                break;
            case R.id.llAboutMainTabActivity:
                // CLEAR_TOP returns to an existing MainTabActivity. Setting both animations to
                // null_anim before finish keeps the closing screen from playing its own transition
                // over bottom_push_in.
                startActivity(MainTabActivity.createIntent(context).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
                overridePendingTransition(R.anim.bottom_push_in, R.anim.hold);
                exitAnim = R.anim.null_anim;
                enterAnim = R.anim.null_anim;
                finish();
                break;
            case R.id.login_back:
                finish();
                break;
            default:
                break;
        }
    }
    /******************** 公有方法 start **********************/

    /**
     * 切换check box按钮的样式
     */
    private void changeChecked() {
        // Syncs the checkbox image with bChecked. Call it after every change to the flag.
        if (bChecked == true) {
            ivCheck.setImageResource(R.drawable.checkbox_checked);
        } else {
            ivCheck.setImageResource(R.drawable.checkbox_unchecked);
        }
    }
    //click输入框，输入手机号
    private void btnSendCodeClick() {
        String strPhone = etPhone.getText().toString();
        // trim is used only for the blank check, and the untrimmed text is what gets passed on.
        if (strPhone.trim().length() == 0) {
            showShortToast("请输入手机号码");
        } else {
            if (bChecked == false) {
                //弹出提示框
                toActivity(BottomCustomWindow.createIntent(context, DemoMainActivity.TOPBAR_COLOR_NAMES) .putExtra("Phone", strPhone), 1, false);
            }else {
                pushToVerificationCodeActivity(strPhone);
            }
        }
    }

    /* 进入webview*/
    private void pushToWebViewActivity(String title,String url){
        toActivity(WebViewActivity.createIntent(context,title,url));
    }

    /* 进入VerificationCodeActivity*/
    private void pushToVerificationCodeActivity(String phone){
        toActivity(VerificationCode.createIntent(context) .putExtra("Phone", phone));
        // The login screen closes once the verification screen has been started.
        finish();
    }
    /* 复选框按钮的回调*/
    private void btnChecked() {
        // Flipping the flag and then redrawing keeps the image and the flag in step. The checkbox,
        // the llAgree row and the first text span all route through here.
        bChecked = !bChecked;
        changeChecked();
    }
    /* 微信登录*/
    private void btnWechatLogin() {
        if (bChecked == false) {
            showShortToast("请先阅读并同意《用户协议》以及《隐私保护协议》");
        } else {
            final WXTextObject textObj = new WXTextObject();
            textObj.text = "text";
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = "text";
            SendAuth.Req req = new SendAuth.Req();
            // Only req is sent. The scope asks for user-info authorization, and the state value
            // "appLogin" is carried back with WeChat's answer.
            req.scope = "snsapi_userinfo";
            req.state = "appLogin";
            wxApi.sendReq(req);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events with any other message are ignored by this screen.
        if (event.strMsg.equals("WeChatHaveLogin")){
            // "" is the default when nothing is stored under "strHaveLoginToken"; the same key
            // receives the server token on success.
            String strToken = (String) SPUtils.get(LoginActivity.this,"strHaveLoginToken","");
            wxLoginCode(strToken);
        }
    }

    private void wxLoginCode(String strToken){
        // 调用请求接口
        HttpRequest.WeChatLogin("微信用户", "", strToken, "", "",0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // 请求结果返回
                JSONObject resultObject = JSON.parseObject(resultJson);
                JSONObject jsonObject = null;
                if (resultObject != null) {
                    jsonObject = resultObject.getJSONObject("result");
                }
                String strTK = "";
                // jsonObject is null when the response or its "result" is missing, and map is
                // null-checked before "token" is read.
                Map<String,Object> map = JSON.parseObject(jsonObject,Map.class);
                if (map !=null && map.get("token") != null){
                    strTK = map.get("token").toString();
                }
                //将token保存到本地
                if (strTK.length()>0){
                    SPUtils.put(LoginActivity.this,"strHaveLoginToken",strTK);
                    // Other subscribers hear "Event_Refresh_User_Token" after the new token has
                    // been saved, so they can read it from SPUtils.
                    MessageEvent mEvent = new MessageEvent("Event_Refresh_User_Token");
                    EventBus.getDefault().post(mEvent);
                    //登录成功立刻退出当前界面
                    finish();
                } else {
                    showShortToast("登录失败，请稍后重试");
                }
            }
        });
    }
}
