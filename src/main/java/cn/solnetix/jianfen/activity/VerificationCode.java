/*
 * Runs the SMS sign-in in two requests that share strPhone. initData reads the phone and at once
 * asks for a code; the Send button asks again. The Login button sends the typed code with that
 * phone through openIDLogin. A reply with a token stores it in share_data, posts
 * "Event_Refresh_User_Token" and closes the screen; any other reply shows the server's message or
 * a fallback. Both callbacks judge only resultJson and ignore the Exception argument.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.MessageEvent;
import cn.solnetix.jianfen.util.SPUtils;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

/**
 * Phone sign-in. On opening it asks the server to send an SMS code to the "Phone" extra; the user
 * types the code and signs in. A token is stored like the WeChat sign-in stores it.
 */
public class VerificationCode extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "VerificationCode";

    public static Intent createIntent(Context context) {
        return new Intent(context, VerificationCode.class);
    }

    private TextView tvBack;
    private TextView tvPhone;
    private EditText etCode;
    private TextView tvSend;
    private TextView tvLogin;
    /**
     * Set once in initData and never null after it; both requests read it.
     */
    private String strPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_code_activity, this);

        initView();
        initData();
        initEvent();

        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }

    @Override
    public void initView() {
        tvBack = findView(R.id.tvVerificationCodeBack);
        tvPhone = findView(R.id.tvVerificationCodePhone);
        etCode = findView(R.id.etVerificationCode);
        tvSend = findView(R.id.tvVerificationCodeSend);
        tvLogin = findView(R.id.tvVerificationCodeLogin);
    }

    @Override
    public void initData() {
        strPhone = getIntent().getStringExtra("Phone");
        // A missing extra becomes "", so the label never shows "null"; the request is then sent
        // with an empty phone and the server's reply decides.
        if (strPhone == null) {
            strPhone = "";
        }
        tvPhone.setText("验证码将发送至 " + strPhone);
        // This runs before initEvent, which is fine because it needs only strPhone; the reply
        // arrives later through the listener.
        sendSmsCode();
    }

    @Override
    public void initEvent() {
        tvBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvVerificationCodeBack:
                finish();
                break;
            case R.id.tvVerificationCodeSend:
                sendSmsCode();
                break;
            case R.id.tvVerificationCodeLogin:
                btnLoginAction();
                break;
            default:
                break;
        }
    }

    /* 发送短信验证码 */
    private void sendSmsCode() {
        HttpRequest.sendSmsCode(strPhone, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject resultObject = JSON.parseObject(resultJson);
                // Only code 200 counts as sent. With fastjson, a missing "code" reads as 0, and a
                // null object also falls to the failure toast.
                if (resultObject != null && resultObject.getIntValue("code") == 200) {
                    showShortToast("验证码已发送");
                } else {
                    showShortToast(getMessage(resultObject, "验证码发送失败"));
                }
            }
        });
    }

    /* 验证码登录 */
    private void btnLoginAction() {
        // Trimming makes a code of spaces count as empty, and then no request is sent.
        String strCode = etCode.getText().toString().trim();
        if (strCode.length() == 0) {
            showShortToast("请输入验证码");
            return;
        }
        HttpRequest.openIDLogin("", "", "", "", strPhone, "android", "YOUR_WECHAT_APP_ID", strCode, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject resultObject = JSON.parseObject(resultJson);
                // The token must be at result.token. A missing result, a result that is not an
                // object, or a missing token leaves strTK as "" and takes the failure branch; for
                // example, {"result":{"token":"abc"}} gives "abc".
                Object result = resultObject == null ? null : resultObject.get("result");
                String strTK = "";
                if (result instanceof JSONObject && ((JSONObject) result).get("token") != null) {
                    strTK = ((JSONObject) result).get("token").toString();
                }
                if (strTK.length() > 0) {
                    // Same as LoginActivity.wxLoginCode: store the token, tell the screens, close.
                    SPUtils.put(VerificationCode.this, "strHaveLoginToken", strTK);
                    // The token is stored before the event is posted, so listeners reading
                    // share_data get the new token; apply updates the in-memory preferences at
                    // once.
                    EventBus.getDefault().post(new MessageEvent("Event_Refresh_User_Token"));
                    finish();
                } else {
                    showShortToast(getMessage(resultObject, "登录失败"));
                }
            }
        });
    }

    /** The server's message, or fallback if it sent none. */
    private String getMessage(JSONObject resultObject, String fallback) {
        // A missing, null or blank message gives the fallback; for example, a message of "  "
        // shows the fallback text.
        String message = resultObject == null ? null : resultObject.getString("message");
        return message == null || message.trim().length() == 0 ? fallback : message;
    }
}
