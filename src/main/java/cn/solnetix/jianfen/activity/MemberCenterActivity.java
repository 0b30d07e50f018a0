/*
 * Shows the signed-in user's membership state and sells one of two membership tiers through WeChat
 * payment. Login state comes from a token in shared preferences. refreshToken either draws a
 * logged-out banner or calls netLoadData, which chains a user-info request into a remaining-count
 * request and then fills the banner on the UI thread. The two price cards set iPriceID and the
 * agreement checkbox toggles bChecked. btnOpenAction requires a checked box and a login, then
 * shows a confirm sheet, creates an order on the server and passes the returned signed fields to
 * toWXPay. An EventBus subscription, live only between onStart and onStop, re-runs refreshToken
 * when a login finishes elsewhere.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.MessageEvent;
import cn.solnetix.jianfen.util.SPUtils;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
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

/**
 * 会员中心（个人中心）
 * 查看剩余次数，立即购买
 */

public class MemberCenterActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "MemberCenterActivity";

    //UI显示区(开始) <<
    private LinearLayout llTop, llPrice1, llPrice2, llOpen, llAgree, lPriceBottom1, lPriceBottom2;
    private Button btnTopRight, btnBottomOpen;
    /**
     * tvTitle and tvTitle2 show the two tier prices in a font loaded from assets, and tvOrgin and
     * tvOrgin2 show struck-through list prices. tvBa, tvMCBottomP1 and tvMCBottomP2 repeat the
     * selected tier's price in the bottom bar, and tvTop3 shows the remaining count, the expiry
     * date or a new-user hint.
     */
    private TextView tvTitle, tvT1, tvT2, tvMidT1, tvTitle2, tvTipA, tvTop3, tvOrgin, tvOrgin2, tvPrivacy, tvBa, tvMCBottomP1, tvMCBottomP2;
    /**
     * tvTOp1 holds the nickname; tvTOp2 holds the member-level badge, or the login prompt while
     * logged out.
     */
    private TextView tvTOp1, tvTOp2;
    /**
     * Purchase sections that hideMemberBuy hides once the user is shown as a member.
     */
    private LinearLayout llBg1, llBg2, llBg3;
    /**
     * ivCheck mirrors bChecked; ivTop is the avatar, hidden while logged out and shown again after
     * netLoadData finishes.
     */
    private ImageView ivCheck, ivTop;

    //UI显示区(结束) >>

    /**
     * 启动这个Activity的Intent,简化版
     */
    public static Intent createIntent(Context context) {
        // Carries no extras; everything shown is loaded from preferences and the server after
        // launch.
        return new Intent(context, MemberCenterActivity.class);
    }

    //Status与UI(开始) <<

    private float fDP;
    private int iScreenWidth, iScreenHeight;
    /**
     * Remaining search count from the second request in netLoadData; a missing field counts as 0.
     */
    private int iRemainCount = 0;
    /**
     * 0 means plain member and 1 to 3 all render as the annual card. A result without the field
     * gives -1, and a non-empty endDate forces the value to 1.
     */
    private int iVipType = 0;
    private int iPriceID = 4;//4 或 5，对应两档价格
    /**
     * Starts checked, so a purchase can go ahead without the user ever touching the checkbox.
     */
    private boolean bChecked = true;
    private String strToken;
    /**
     * Written only by refreshToken; it gates both the purchase flow and loginApp.
     */
    private boolean bHaveLogin = false;

    /**
     * Created and registered here, then replaced by a freshly created client in toWXPay before
     * each payment.
     */
    private IWXAPI wxApi;
    //Status与UI(结束) >>


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_center_activity, this);
        iScreenWidth = StatusBarUtil.getScreenWidth(context);
        iScreenHeight = StatusBarUtil.getScreenHeight(context);

        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        //功能归类分区方法，必须调用<<
        initView();
        // initView has to run first, because refreshToken inside initData writes to views that
        // initView looks up. initEvent then attaches listeners to those same views.
        initData();
        initEvent();
        //功能归类分区方法，必须调用>>
        StatusBarUtil.setColor(this, getResources().getColor(R.color.c2C66A8), 0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);

    }

    /**
     * Registering in onStart and unregistering in onStop pairs every register with exactly one
     * unregister, so EventBus never holds a double registration of this subscriber.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is re-read on every resume, so coming back from the login screen shows the
        // member even though the event arrived while this screen was stopped.
        refreshToken();
    }


    /**
     * 处理事件
     * @param event  message 非null
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Any other message is ignored. The handler is pinned to the main thread because
        // refreshToken writes to views.
        if ("Event_Refresh_User_Token".equals(event.strMsg)) {
            refreshToken();
        }
    }


    private void refreshToken() {
        // The default passed here is an empty string, and an empty token is handled the same as
        // null: both mean logged out.
        this.strToken = (String) SPUtils.get(context, "strHaveLoginToken", "");
        if (this.strToken == null || this.strToken.length() <= 0) {
            bHaveLogin = false;
            // The logged-out banner hides the avatar and turns the badge into a login prompt. It
            // uses the same pale rounded background as changeTipBackground but leaves the text
            // color unchanged.
            ivTop.setVisibility(View.GONE);
            tvTOp2.setText("立即登录 >");
            tvTop3.setText("新用户赠送5次搜题次数！");
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setColor(getResources().getColor(R.color.cFFEAC0));
            myGrad.setShape(GradientDrawable.RECTANGLE);
            myGrad.setCornerRadius(StatusBarUtil.dpToPx(4));// dp 转 px
            tvTOp2.setBackground(myGrad);
        } else {
            bHaveLogin = true;
            // On first display this runs from initData and again from onResume, so two load chains
            // can be in flight; each one writes the same fields and views.
            netLoadData();
        }
    }

    private void changeTipBackground() {
        // Replaces the light badge background set in initView with the member colors; it is called
        // only for vip types 1 to 3.
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setColor(getResources().getColor(R.color.cFFEAC0));
        myGrad.setShape(GradientDrawable.RECTANGLE);
        myGrad.setCornerRadius(StatusBarUtil.dpToPx(4));// dp 转 px
        tvTOp2.setBackground(myGrad);
        tvTOp2.setTextColor(getResources().getColor(R.color.cFF805A0D));

    }

    private void netLoadData() {
        HttpRequest.getUserInfo(new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // When the body has no result object, map is null and every field falls back:
                // vipType to -1 and the text fields to empty strings.
                JSONObject jsonObject = JSON.parseObject(resultJson);
                Map map = JSON.parseObject(jsonObject == null ? null : jsonObject.getJSONObject("result"), Map.class);
                iVipType = map == null || map.get("vipType") == null ? -1 : (int) map.get("vipType");
                String nickName = map == null || map.get("nickname") == null ? "" : map.get("nickname").toString();
                String strImgUrl = map == null || map.get("avatar") == null ? "" : map.get("avatar").toString();
                String strEndDate = map == null || map.get("endDate") == null ? "" : map.get("endDate").toString();
                // An expiry date overrides the reported type. For example, vipType 0 with an
                // endDate present still renders as the annual card.
                if (strEndDate.length() > 0) {
                    iVipType = 1;
                }
                // The count request starts only after user info returns, so one UI update uses
                // both results. strImgUrl, nickName and strEndDate are captured from the outer
                // callback.
                HttpRequest.getRemainSearchInfo(new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        JSONObject jsonObject = JSON.parseObject(resultJson);
                        Map map = JSON.parseObject(jsonObject == null ? null : jsonObject.getJSONObject("result"), Map.class);
                        iRemainCount = map == null || map.get("xfjfCount") == null ? 0 : (int) map.get("xfjfCount");
                        // All view updates from the network callback are posted to the UI thread
                        // here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (strImgUrl != null && strImgUrl.length() > 0) {
                                    Glide.with(context).load(strImgUrl).into(ivTop);
                                } else {
                                    ivTop.setImageResource(R.drawable.d_head2);
                                }
                                tvTOp1.setText((nickName != null && nickName.length() > 0) ? nickName : "用户昵称");
                                // Example: vipType 0 with xfjfCount 3 shows 普通会员 and a count of 3,
                                // while a count of 0 or below prints 0. Types 1, 2 and 3 produce
                                // the same annual-card state and hide the purchase area. A -1
                                // matches no branch and leaves the badge text as it was.
                                if (iVipType == 0) {
                                    tvTOp2.setText("普通会员");
                                    tvTop3.setText(iRemainCount < 1 ? "当前剩余搜题次数： 0 次" : "当前剩余搜题次数： " + iRemainCount + " 次");
                                } else if (iVipType == 1) {
                                    tvTOp2.setText("畅享年卡");
                                    hideMemberBuy();
                                    tvTop3.setText("有效期截止至：" + strEndDate);
                                    changeTipBackground();
                                } else if (iVipType == 2) {
                                    tvTOp2.setText("畅享年卡");
                                    hideMemberBuy();
                                    tvTop3.setText("有效期截止至：" + strEndDate);
                                    changeTipBackground();
                                } else if (iVipType == 3) {
                                    tvTOp2.setText("畅享年卡");
                                    hideMemberBuy();
                                    tvTop3.setText("有效期截止至：" + strEndDate);
                                    changeTipBackground();
                                }
                                // The avatar is made visible only here, after the logged-out
                                // branch of refreshToken hid it.
                                ivTop.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });

            }
        });
    }


    /**
     * 功能归类分区方法，必须调用<<
     */
    @Override
    public void initView() {
        // Fills the view fields that refreshToken, the price toggles and hideMemberBuy later write
        // to; it must finish before any of those run.
        btnTopRight = findViewById(R.id.bTopRight);
        ivTop = findView(R.id.ivUC_avatar);
        tvTOp1 = findView(R.id.tvUC_nickname);
        tvTop3 = findView(R.id.tv_user_type);
        llTop = findView(R.id.llUCTopBg);
        tvTOp2 = findView(R.id.tvUC_description);

        tvTitle = findViewById(R.id.tvPrice);
        tvOrgin = findViewById(R.id.tvOrginPrice);
        tvOrgin2 = findViewById(R.id.tvOrginPrice2);
        tvPrivacy = findViewById(R.id.tvPrv);
        tvT1 = findViewById(R.id.tvTimer1);
        tvT2 = findViewById(R.id.tvTimer2);
        ivCheck = findViewById(R.id.iv_check);
        llOpen = findViewById(R.id.btnOpen);
        llPrice1 = findViewById(R.id.llPrice1);
        llPrice2 = findViewById(R.id.llPrice2);

        lPriceBottom1 = findViewById(R.id.llPriceBottom1);
        lPriceBottom2 = findViewById(R.id.llPriceBottom2);
        llAgree = findViewById(R.id.llAgree);
        btnBottomOpen = findViewById(R.id.bMCBottom);
        tvTitle2 = findViewById(R.id.tvPrice2);
        tvMidT1 = findViewById(R.id.tvMidCheep);
        tvBa = findViewById(R.id.tvBottomOpen);
        tvMCBottomP1 = findViewById(R.id.tvMCBottomP1);
        tvMCBottomP2 = findViewById(R.id.tvMCBottomP2);
        llBg1 = findViewById(R.id.llMCBg1);
        llBg2 = findViewById(R.id.llSPQBottom12);
        tvTipA = findViewById(R.id.tvTipTitle);
        llBg3 = findViewById(R.id.llMCBg3);

        // The span runs over the whole label, so the history button text is underlined from end to
        // end.
        SpannableString spannableString = new SpannableString("查看开通记录");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
        btnTopRight.setText(spannableString);

        // Initial badge background; both changeTipBackground and the logged-out branch of
        // refreshToken replace it.
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setColor(getResources().getColor(R.color.cFFF2F8FF));
        myGrad.setShape(GradientDrawable.RECTANGLE);
        myGrad.setCornerRadius(StatusBarUtil.dpToPx(4));// dp 转 px
        tvTOp2.setBackground(myGrad);

        // Loaded once from assets and shared by both price labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "d_din_pro_700_bold.otf");
        tvTitle.setTypeface(typeface);
        tvTitle2.setTypeface(typeface);
        // setFlags replaces every paint flag with strike-through alone, so flags the paint already
        // had, such as anti-aliasing, are cleared on these two labels.
        tvOrgin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOrgin2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        //起始高亮字的脚标
        int startSpanTip = 0;
        //指定高亮字的长度
        int lengthSpanTip = 6;
        // The spans use fixed offsets. 0 to 6 covers the first six characters of the sentence, and
        // 7 to 13 covers 《用户协议》 including its brackets. Any change to the text means recomputing
        // these numbers.
        int startSpanUser = lengthSpanTip + 1;
        //指定高亮字的长度
        int lengthSpanPolicy = 6;
        SpannableStringBuilder mSB = new SpannableStringBuilder("我已阅读并同意《用户协议》");

        // Opens the user agreement page in the library's WebViewActivity.
        final View.OnClickListener listener = view -> {
            String strWebTitle = "用户协议";
            String strWebUrl = "https://cdn.agreements.example/protocal/xf_user.html";
            pushToWebViewActivity(strWebTitle, strWebUrl);
        };

        // Does the same work as ivCheckAction, so tapping the leading words toggles the same
        // bChecked flag and checkbox image as tapping the box.
        final View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bChecked = !bChecked;
                if (bChecked) {
                    ivCheck.setImageResource(R.drawable.checkbox_checked);
                } else {
                    ivCheck.setImageResource(R.drawable.checkbox_unchecked);
                }
            }
        };
        //利用ClickableSpan 对TextView中的关键字进行处理
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                checkListener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Styles the tappable lead-in as plain gray text rather than a link.
                ds.setColor(getResources().getColor(R.color.gray_3)); //设置文字颜色
                ds.setUnderlineText(false); // 不显示下划线
            }
        };
        ClickableSpan clickSpanUserAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.c2C66A8)); //设置文字颜色
                ds.setUnderlineText(false); // 不显示下划线
            }
        };
        //设置点击事件
        mSB.setSpan(clickSpan, startSpanTip, startSpanTip + lengthSpanTip, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSB.setSpan(clickSpanUserAgreement, startSpanUser, startSpanUser + lengthSpanPolicy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //TextView设置样式，获取TextView的实例，注意添加下面两句 否则无效果
        tvPrivacy.setText(mSB, TextView.BufferType.SPANNABLE);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * 功能归类分区方法，必须调用<<
     */
    @Override
    public void initData() {
        refreshToken();
        // Counts down 30 minutes (1,800,000 ms), ticking once a second. It only writes tvT1 and
        // tvT2 and has no effect on prices or orders.
        CountDownTimer timer = new CountDownTimer(1800000, 1000) {

            /**
             * 回调函数, 固定频率回调，直至定时完
             */
            @Override
            public void onTick(long l) {

                // Example: l = 125000 gives time 125, minute 2 and second 5, shown as 2 and 5 with
                // no zero padding.
                long time = l / 1000;
                long minute = time / 60;
                long second = time % 60;
                tvT1.setText(minute + "");
                tvT2.setText(second + "");
            }

            /**
             * 完成定时回调
             */
            @Override
            public void onFinish() {
                // When the countdown ends the digits reset to 29 and 59, but the timer is not
                // restarted, so they stay at those values.
                tvT1.setText("29");
                tvT2.setText("59");
            }
        };
        timer.start();
    }


    /**
     * 功能归类分区方法，必须调用<<
     */
    @Override
    public void initEvent() {
        // llAgree and ivCheck both route to ivCheckAction, llOpen and btnBottomOpen both route to
        // btnOpenAction, and llTop routes to loginApp.
        btnTopRight.setOnClickListener(this);
        llPrice1.setOnClickListener(this);
        llPrice2.setOnClickListener(this);
        llOpen.setOnClickListener(this);
        llAgree.setOnClickListener(this);
        ivCheck.setOnClickListener(this);
        btnBottomOpen.setOnClickListener(this);
        llTop.setOnClickListener(this);
    }

    /**处理拖拽关闭
     * @param fromTop 从顶部关闭
     */
    @Override
    public void onDragBottom(boolean fromTop) {
        // Either drag direction closes the screen.
        finish();
    }


    //android回调方法<<
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAboutMainTabActivity:
                finish();
                break;
            case R.id.bTopRight:
                btnHistoryAction();
                break;
            case R.id.llPrice1:
                llPrice1Action();
                break;
            case R.id.llPrice2:
                llPrice2Action();
                break;
            case R.id.btnOpen:
                btnOpenAction();
                break;
            case R.id.llAgree:
                ivCheckAction();
                break;
            case R.id.iv_check:
                ivCheckAction();
                break;
            case R.id.bMCBottom:
                btnOpenAction();
                break;
            case R.id.llUCTopBg:
                loginApp();
                break;
        }
    }

    //android回调方法>>

    //各种事件处理方法<<

    private void hideMemberBuy() {
        // Hides the tier cards, the open button and the agreement row, so a member sees only the
        // benefits list under the new heading.
        llBg1.setVisibility(View.GONE);
        llBg2.setVisibility(View.GONE);
        llOpen.setVisibility(View.GONE);
        llBg3.setVisibility(View.GONE);
        llAgree.setVisibility(View.GONE);
        tvTipA.setText("充值会员，尊享以下权益");
    }

    private void btnHistoryAction() {
        toActivity(PayHistoryActivity.createIntent(context));
    }

    private void llPrice1Action() {
        // iPriceID 4 makes btnOpenAction send amount "3600" with type "4". The 36 shown in the
        // labels below comes from separate literals, so the two have to be kept in step by hand.
        iPriceID = 4;
        llPrice1.setBackgroundResource(R.drawable.round_linelayout);
        lPriceBottom1.setBackgroundResource(R.drawable.rl1);
        llPrice2.setBackgroundResource(R.drawable.round_linelayout_u);
        lPriceBottom2.setBackgroundResource(R.drawable.rl2);

        tvTitle.setTextColor(getResources().getColor(R.color.cFFE6A117));
        tvTitle2.setTextColor(getResources().getColor(R.color.gray_4));
        tvBa.setText("确定协议并以 36 元开通");
        tvMidT1.setText("36.0元限时优惠券");
        tvMCBottomP1.setText("￥36");
        tvMCBottomP2.setText("已享特惠券抵扣¥36");

    }

    private void llPrice2Action() {
        // iPriceID 5 makes btnOpenAction send amount "4900" with type "5". The 49 and 167 labels
        // here are independent literals.
        iPriceID = 5;
        llPrice2.setBackgroundResource(R.drawable.round_linelayout);
        lPriceBottom2.setBackgroundResource(R.drawable.rl1);
        llPrice1.setBackgroundResource(R.drawable.round_linelayout_u);
        lPriceBottom1.setBackgroundResource(R.drawable.rl2);
        tvTitle2.setTextColor(getResources().getColor(R.color.cFFE6A117));
        tvTitle.setTextColor(getResources().getColor(R.color.gray_4));
        tvBa.setText("确定协议并以 49 元开通");
        tvMidT1.setText("167.0元限时优惠券");
        tvMCBottomP1.setText("￥49");
        tvMCBottomP2.setText("已享特惠券抵扣¥167");
    }

    private void ivCheckAction() {
        bChecked = !bChecked;
        if (bChecked) {
            ivCheck.setImageResource(R.drawable.checkbox_checked);
        } else {
            ivCheck.setImageResource(R.drawable.checkbox_unchecked);
        }
    }

    private void btnOpenAction() {
        // The checks run in order: agreement first, then login. A logged-out user with the box
        // unchecked therefore sees the toast, not the login screen.
        if (!bChecked) {
            showShortToast("请先阅读并同意《用户协议》 ");
            return;
        }
        if (!bHaveLogin) {
            loginApp();
            return;
        }
        // The confirm sheet is built fresh on every tap, and only its llPayOK view starts an
        // order.
        View inflate = getLayoutInflater().inflate(R.layout.bottom_sheet_pay_ok, null);
        final BottomSheetDialog bSheetDlg = new BottomSheetDialog(this);
        inflate.findViewById(R.id.llPayOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes before the order request is sent.
                bSheetDlg.dismiss();
                // Any iPriceID other than 4 takes the second tier. For example, 5 sends money
                // "4900" with type "5".
                String money = iPriceID == 4 ? "3600" : "4900";
                String typeID = iPriceID == 4 ? "4" : "5";
                HttpRequest.createTypeOrder(money, typeID, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        JSONObject jsonObject = JSON.parseObject(resultJson);
                        Map map = JSON.parseObject(jsonObject == null ? null : jsonObject.getJSONObject("result"), Map.class);
                        // Without a result object no payment is attempted. Individual missing
                        // fields become empty strings and are still passed to toWXPay.
                        if (map == null) {
                            showShortToast("创建订单失败，请稍后重试");
                            return;
                        }
                        String strPartnerId = map.get("partnerId") == null ? "" : map.get("partnerId").toString();
                        String strPrepayId = map.get("prepayId") == null ? "" : map.get("prepayId").toString();
                        String strNonceStr = map.get("nonceStr") == null ? "" : map.get("nonceStr").toString();
                        String strTimeStamp = map.get("timestamp") == null ? "" : map.get("timestamp").toString();
                        String strSign = map.get("sign") == null ? "" : map.get("sign").toString();
                        toWXPay(strPartnerId, strPrepayId, strNonceStr, strTimeStamp, strSign);
                    }
                });
            }
        });
        bSheetDlg.setContentView(inflate);
        bSheetDlg.show();
    }


    private void pushToWebViewActivity(String strWebTitle, String strWebUrl) {
        toActivity(WebViewActivity.createIntent(context, strWebTitle, strWebUrl));
    }


    private void toWXPay(final String strPartnerId, final String strPrepayId, final String strNonceStr, final String strTimeStamp, final String strSign) {
        // Replaces the client made in onCreate with a new one registered the same way, then stops
        // with a toast if WeChat is not installed.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            showShortToast("未安装微信");
            return;
        }
        // The request is built and sent on a new background thread, using the final parameters
        // captured from the order response.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                final PayReq req = new PayReq();
                req.appId = "YOUR_WX_APP_ID";
                req.partnerId = strPartnerId;
                req.prepayId = strPrepayId;
                // Fixed package value sent alongside the server-signed partner, prepay, nonce,
                // timestamp and sign fields.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = strNonceStr;
                req.timeStamp = strTimeStamp;
                req.sign = strSign;
                wxApi.sendReq(req);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private void loginApp() {
        // A logged-in user who taps the banner stays on this screen.
        if (bHaveLogin) {
            return;
        }
        toActivity(LoginActivity.createIntent(context));
    }
    //各种事件处理方法>>


}
