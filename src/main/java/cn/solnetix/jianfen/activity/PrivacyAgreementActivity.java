/*
 * Presents the privacy agreement and lets the user accept or leave. initView gives the accept
 * button a rounded blue background and fills tvPrivacy with the agreement text. Three character
 * ranges of that text are clickable: two open agreements in a WebViewActivity and one calls
 * btnChecked. initEvent routes both bottom buttons to onClick. There the accept button stores a
 * flag in the share_data preferences and starts the main tab screens, and the other button ends
 * the process.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.StatusBarUtil;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.ui.WebViewActivity;

public class PrivacyAgreementActivity extends BaseActivity implements View.OnClickListener,OnBottomDragListener {
    private static final String TAG = "PrivacyAgreementActivity";
    private LinearLayout llSearch,llBtnB;
    private TextView tvPrivacy;

    public static Intent createIntent(Context context) {
        return new Intent(context, PrivacyAgreementActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_agreement_activity,this);
        initView();
        initData();
        initEvent();
        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }

    @Override
    public void initView() {
        llSearch = findViewById(R.id.llTSBottom1);
        llBtnB = findViewById(R.id.llTSBottom2);
        tvPrivacy = findViewById(R.id.tvPAAMid1);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // RECTANGLE plus a corner radius gives a rounded rectangle. The 8 dp radius is converted
        // to pixels so the rounding looks the same on every screen density.
        gradientDrawable.setShape(gradientDrawable.RECTANGLE);
        gradientDrawable.setColor(getResources().getColor(R.color.c2C66A8));
        gradientDrawable.setCornerRadius(StatusBarUtil.dpToPx(8));
        llSearch.setBackground(gradientDrawable);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("\n" +
                "在您注册成为用户或以任何方式使用本平台服务（以下简称“服务”）之前，请您务必仔细阅读、充分理解《用户协议》和《隐私保护协议》（以下简称“本协议”）的全部条款与条件，特别是其中涉及免除或限制我们责任、规定用户义务、争议解决方式、法律适用等的重要条款（可能以加粗、下划线等形式提示）。 " +
                "我们可能在您使用相关功能或者服务时，需要在您的设备中开启特定的访问权限，以实现这些权限所涉及功能可以正常使用，包括：\n" +
"在您开启系统通知权限后，我们可以想您发送通知：\n" +
"在您开启相册权限后，您可以将操作拍照搜题等功能。上述权限均不会默认开启，我们会在相关的应用场景中向您申请，只有经过您明示授权才会开启、在实现功能或服务时使用，不会在功能或服务不需要时而通过您授权的权限收集信息。\n" +
                "您可以查看完整版《学法减分服务条款》和《隐私政策》。在您同意并接受后，将可以使用学法减分为您提供的全部功能。");
        // Each span delegates to one of these listeners, so a click target can change without
        // touching the span styling.
        View.OnClickListener onClickListenerA = view -> pushToWebViewActivity("用户协议","https://cdn.appvendor.example/protocal/xf_user.html");
        View.OnClickListener onClickListenerB = view -> pushToWebViewActivity("隐私保护协议","https://site.appvendor.example/xfjfprivacy.html");
        View.OnClickListener onClickListenerC = view -> btnChecked();
        // updateDrawState replaces the default link look with gray and no underline, so this range
        // reads as plain text while staying clickable.
        ClickableSpan clickableSpanA = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {onClickListenerC.onClick(view);}
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.gray_3));
                ds.setUnderlineText(false);
            }
        };

        // Styled in the accent blue without an underline, marking this range as a link.
        ClickableSpan clickableSpanB = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {onClickListenerA.onClick(view);}
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.c2C66A8));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpanC = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {onClickListenerB.onClick(view);}
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.c2C66A8));
                ds.setUnderlineText(false);
            }
        };

        // The offsets are character indices into the builder, start inclusive and end exclusive.
        // Any edit to the text before them moves the clickable ranges onto different characters.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at a range's edges outside the span.
        spannableStringBuilder.setSpan(clickableSpanA,0,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpanB,48,54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpanC,55,63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacy.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the ClickableSpans would still be drawn but would not react
        // to taps.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // Both buttons share onClick, which tells them apart by view id.
        llSearch.setOnClickListener(this);
        llBtnB.setOnClickListener(this);
    }
    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llUCTopBg:
                finish();
                break;
            case R.id.llTSBottom2:
                // System.exit(0) ends the whole process, not just this screen.
                System.exit(0);
                break;
            case R.id.llTSBottom1:
                agreeAndOpenHome();
                break;
            default:
                break;
        }
    }

    private void agreeAndOpenHome() {
        // Stores false under strKeyFirstShowSplash in the private share_data file; apply writes it
        // in the background without blocking.
        SharedPreferences sharedPreferences = getSharedPreferences("share_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("strKeyFirstShowSplash",false).apply();
        // Two activities are started in sequence, MainTabActivity and then MainXMTabActivity, and
        // this screen is not finished here.
        toActivity(MainTabActivity.createIntent(context));
        toActivity(MainXMTabActivity.createIntent(context));
    }
    /**
     * Opens the given URL under the given title in the library's WebViewActivity.
     */
    private void pushToWebViewActivity(String title, String webViewUrl){
        toActivity(WebViewActivity.createIntent(context,title,webViewUrl));
    }
    private void btnChecked(){
    }
}
