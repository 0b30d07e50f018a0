/*
 * Shows the settings screen: it reads the saved login token, fetches the user's info to show a
 * service code or id, and routes taps on three setting rows and the bottom row to agreement pages,
 * logout or account deletion. onCreate calls initView before initData and initEvent, since both
 * use the views initView looks up. Logout and deletion both blank the saved token under
 * "strHaveLoginToken". Logout also posts a refresh event on the default EventBus before finishing.
 * Deletion first asks for confirmation in a custom dialog, then waits for the server's reply.
 */
package cn.solnetix.jianfen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.MessageEvent;
import cn.solnetix.jianfen.util.SPUtils;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.WebViewActivity;
import zuo.biao.library.util.JSON;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "SettingsActivity";
    /**
     * Rows looked up in initView; llBottom is the logout row and gets its rounded background
     * there.
     */
    private LinearLayout llS1,llS2,llS3,llBottom;
    private TextView tvCode,tvUserID;

    /**
     * Login token read from preferences in initData; an empty string means no one is logged in.
     */
    private String strToken;
    private boolean bHaveLogin;

    /**启动这个Activity的Intent
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity, this);
        initView();
        initData();
        initEvent();
        // 设置状态栏背景为白色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // 状态栏文字使用深色
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }

    @Override
    public void initView() {//必须调用
        llS1 = findViewById(R.id.llSet1);
        llS2 = findViewById(R.id.llSet2);
        llS3 = findViewById(R.id.llSet3);
        tvCode = findViewById(R.id.tvSCode);
        llBottom = findViewById(R.id.llSAMidB1);
        tvUserID = findViewById(R.id.tvUserID);

        // Rounded light fill for the logout row, built in code rather than taken from a drawable
        // resource.
        GradientDrawable gdImageBk = new GradientDrawable();
        // 设置形状为矩形
        gdImageBk.setShape(GradientDrawable.RECTANGLE);
        // 设置填充颜色
        gdImageBk.setColor(getResources().getColor(R.color.cF5F9FA));
        // 设置四个角的弧度
        gdImageBk.setCornerRadius(StatusBarUtil.dpToPx(8));

        // 将 GradientDrawable 设置为退出登录按钮的背景
        llBottom.setBackground(gdImageBk);
    }

    @Override
    public void initData() {//必须调用

        // The default "" keeps strToken non-null when nothing was saved, so the length check below
        // alone decides login state.
        strToken = (String) SPUtils.get(context,"strHaveLoginToken","");
        bHaveLogin = (strToken != null && strToken.length()>0) ? true : false;
        tvCode.setText("5.0.2");

        // The response is read as {result:{code,id}}; when no map comes out of it, the method
        // returns and the user id label keeps its current text.
        HttpRequest.getUserInfo(new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                JSONObject JSONO = JSON.parseObject(resultJson);
                JSONObject result = JSONO == null ? null : JSONO.getJSONObject("result");
                Map<String,Object> map = JSON.parseObject(result, Map.class);
                if (map == null) {
                    return;
                }

                // Missing keys become "", so the length tests below need no null checks.
                String strServiceCode = map.get("code") == null ? "" : (String) map.get("code");
                String strUserID = map.get("id") == null ? "" : (String) map.get("id");

                // The service code wins over the id: code "A1" with id "42" shows "A1", an empty
                // code with id "42" shows "42", and both empty clears the label.
                if(strServiceCode.length()>0){
                    tvUserID.setText(strServiceCode);
                }else if(strUserID.length()>0){
                    tvUserID.setText(strUserID);
                }else{
                    tvUserID.setText("");
                }

            }
        });
    }

    @Override
    public void initEvent() {//必须调用
        // The three setting rows and the logout row all route to onClick below.
        llS1.setOnClickListener(this);
        llS2.setOnClickListener(this);
        llS3.setOnClickListener(this);
        llBottom.setOnClickListener(this);
    }


    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; an id with no case here falls through and nothing happens.
        switch (v.getId()) {

            case R.id.llAboutMainTabActivity://自定义的actionbar返回按钮
                finish();
                break;
            case R.id.llSAMidB1://退出登录
                btnLogoutAction();
                break;
            case R.id.llSet1://用户协议
                btnUserAgreementAction();
                break;

            case R.id.llSet2://隐私协议
                btnPrivacyPolicyAction();
                break;

            case R.id.llSet3://注销账号
                btnRemoveUserAction();
                break;
        }

    }

    private void btnUserAgreementAction(){
        String strUrl = "https://docs.app.example/user-agreement.html";
        String strTitle = "用户协议";
        pushToWebViewActivity(strTitle,strUrl);
    }

    private void btnPrivacyPolicyAction(){
        String strUrl = "https://docs.app.example/privacy.html";
        String strTitle = "隐私协议";
        pushToWebViewActivity(strTitle,strUrl);
    }

    private void btnLogoutAction(){
        // The token is blanked before the event is posted and before the screen closes.
        SPUtils.put(SettingsActivity.this,"strHaveLoginToken","");
        MessageEvent messageEvent = new MessageEvent("Event_Refresh_User_Token");
        EventBus.getDefault().post(messageEvent);

        finish();
    }

    private void btnRemoveUserAction(){

        // Confirmation dialog built from a custom layout; the view is inflated with no parent
        // because the dialog becomes its host via setView.
        AlertDialog.Builder builder = new  AlertDialog.Builder(this,R.style.CustomAlertDialogStyle);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog_layout,null);

        Button btnYes = dialogView.findViewById(R.id.btn_confirm);
        Button btnNo = dialogView.findViewById(R.id.btn_cancel);
        TextView tvTitle = dialogView.findViewById(R.id.dialog_content);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();


        // Light fill for btnYes and dark fill for btnNo; these corner radii are given directly in
        // pixels.
        GradientDrawable gdImageBk = new GradientDrawable();
        gdImageBk.setColor(getResources().getColor(R.color.cF5F9FA));
        gdImageBk.setCornerRadius(8f);
        btnYes.setBackground(gdImageBk);

        GradientDrawable gdImageBk2 = new GradientDrawable();
        gdImageBk2.setColor(getResources().getColor(R.color.c2C66A8));
        gdImageBk2.setCornerRadius(8f);
        btnNo.setBackground(gdImageBk2);

        // 设置自定义背景颜色和圆角
        GradientDrawable gdImageBk3 = new GradientDrawable();
        gdImageBk3.setColor(getResources().getColor(R.color.white)); // 白色背景
        gdImageBk3.setCornerRadius(StatusBarUtil.dpToPx(10)); // 圆角
        dialogView.setBackground(gdImageBk3);


        // Labels cross the field names: btnNo shows 确定 and is the one that deletes, while btnYes
        // shows 取消 and only dismisses.
        btnNo.setText("确定");
        btnYes.setText("取消");
        tvTitle.setText("账号注销后，账号下所有数据将全部删除，账号也将无法登录，请谨慎操作");



        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The dialog is dismissed before the request starts, so the outcome is reported by
                // toast rather than inside the dialog.
                deleteUserAccount();
            }
        });

        alertDialog.show();

    }

    /**跳转到WebViewActivity
     * @param strurl
     * @param strTitle
     */
    private void pushToWebViewActivity(String strTitle, String strurl) {
        // Opens the in-app web view with the given page title and URL; both agreement rows go
        // through here.
        toActivity(WebViewActivity.createIntent(context, strTitle,strurl));
    }


    // 注销账号
    private void deleteUserAccount(){
            HttpRequest.deleteUserAccount(new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {

                    // A body that does not parse becomes code 500, which falls into the failure
                    // toast.
                    JSONObject JSONO = JSON.parseObject(resultJson);
                    int resultCode = JSONO == null ? 500:JSONO.getIntValue("code");

                    // Toasts and finish are run through runOnUiThread, since the callback thread
                    // is not assumed to be the main one; resultCode is assigned once, so the
                    // Runnable can capture it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 200 counts as success; any other value, including the 500
                            // fallback, shows the retry toast.
                            if(resultCode == 200){
                                showShortToast("注销成功");
                                finish();
                                // 清除SharedPreferences中的数据
                                SharedPreferences sharedPreferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("strHaveLoginToken","");
                                editor.apply();
                            } else {
                                showShortToast("注销失败，请稍后重试");
                            }
                        }
                    });

                }

            });
    }


}
