/*
 * Shows the signed-in user's profile and membership card, and sends taps on its rows to other
 * screens. Login state comes from a token kept in shared preferences. refreshToken reads it at
 * creation, on each resume, and when an EventBus refresh event arrives. It then either paints the
 * logged-out header or calls netLoadData, which chains two requests (user info, then remaining
 * search count) and applies both results to the views in one main-thread pass. The bHaveLogin flag
 * that refreshToken sets gates most click handlers, which send logged-out users to the login
 * screen instead.
 */
package cn.solnetix.jianfen.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.activity.ExercisHistoryActivity;
import cn.solnetix.jianfen.activity.LoginActivity;
import cn.solnetix.jianfen.activity.MemberCenterActivity;
import cn.solnetix.jianfen.activity.MistakeNotebookActivity;
import cn.solnetix.jianfen.activity.SettingsActivity;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.MessageEvent;
import cn.solnetix.jianfen.util.SPUtils;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.JSON;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener,AlertDialog.OnDialogButtonClickListener {
    public static final String ARGUMENT_RANGE = "ARGUMENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    private static final String TAG = "UserCenterFragment";
    /**
     * Created in onCreateView and used by btnSeriesAction to check for WeChat and to open the
     * customer-service chat.
     */
    private IWXAPI wxApi;
    /**
     * Written by loginApp from the stored one-key-login preference; it is false when that
     * preference is absent.
     */
    private boolean bHaveOneKeyLogin = false;
    private String strToken ;
    private float fDP ;
    /**
     * Remaining search count from the second request in netLoadData; it is 0 when the field is
     * missing.
     */
    private int iRemainCount= 0;
    /**
     * Membership level from the user-info response. It is -1 when absent and forced to 1 when an
     * end date is present; 0 shows the count card and 1 to 3 show the member card.
     */
    private int iVipType= 0;
    private int iPriceID = 4;
    private int iScreenWidth;
    private int iScreenHeight;
    public static UserCenterFragment createInstance() {
        return new UserCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.user_center_fragment);
        iScreenWidth = StatusBarUtil.getScreenWidth(context);
        iScreenHeight = StatusBarUtil.getScreenHeight(context);
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // initView must run first, because initData calls refreshToken, which writes to the view
        // fields that initView looks up. initEvent also attaches listeners to those same views.
        initView();
        initData();
        initEvent();
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so refresh events arrive only while the
        // fragment is started. Each register is matched by one unregister.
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
        // Reloads login state each time the screen returns, for example after coming back from
        // LoginActivity. On first display this runs after initData has already called
        // refreshToken, so the request chain can start twice.
        refreshToken() ;
    }
    /**
     * MAIN thread mode delivers the event on the UI thread, which refreshToken needs because its
     * logged-out branch writes to views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        // Events carrying any other message are ignored.
        if ("Event_Refresh_User_Token".equals(event.strMsg)) {
            refreshToken( );
        }
    }

    /**
     * Set only by refreshToken and read by the click handlers to decide whether to open the login
     * screen.
     */
    private boolean bHaveLogin = false;
    private void refreshToken() {
        strToken = (String) SPUtils.get(context, "strHaveLoginToken", "");
        // A missing preference yields the default empty string, so both null and empty count as
        // logged out.
        if (strToken != null && strToken.length() > 0) {
            bHaveLogin = true ;
            netLoadData();
        } else {
            bHaveLogin = false;
            // Logged-out header: prompt text, hidden avatar, placeholder image shown, and a gold
            // pill behind the description line that replaces the pale one set in initView.
            tvTop3.setText("登录体验更多功能");
            tvTOp2.setText("赠送5次搜题");
            tvTOp1.setText("立即登录");
            ivTop.setVisibility(View.GONE);
            ivNoLogin.setVisibility(View.VISIBLE);
            tvTOp2.setTextColor(ContextCompat.getColor(context, R.color.cFF805A0D));
            GradientDrawable llMid1GD = new GradientDrawable();
            llMid1GD.setColor(getResources().getColor(R.color.cFFEAC0));//填充色
            llMid1GD.setShape(GradientDrawable.RECTANGLE);
            llMid1GD.setCornerRadius(StatusBarUtil.dpToPx(4));// 设置圆角
            tvTOp2.setBackground(llMid1GD);
        }
    }

    private void netLoadData() {
        HttpRequest.getUserInfo(new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(final int requestCode, String resultJson, Exception e) {
                // When parsing gives null, the null flows through tempJsonObject and user, so
                // every field below falls back to its default.
                JSONObject jsonObject = JSON.parseObject(resultJson);
                JSONObject tempJsonObject;
                if (jsonObject == null) {
                    tempJsonObject = null;
                } else {
                    tempJsonObject = jsonObject.getJSONObject("result");
                }
                Map<String, Object> user = JSON.parseObject(tempJsonObject, Map.class);
                // Example: a response without vipType gives -1, which matches none of the display
                // branches below, so the card areas keep their previous visibility while avatar
                // and nickname are still updated.
                iVipType = (user != null && user.get("vipType") != null)? (Integer)user.get("vipType"):-1;
                final String strNickName = (user != null
                        && user.get("nickname") != null)
                        ? user.get("nickname").toString()
                        :"";
                final String strImgUrl = (user != null
                        && user.get("avatar") != null)
                        ? user.get("avatar").toString()
                        :"";
                final String strEndDate = (user != null
                        && user.get("endDate") != null)
                        ? user.get("endDate").toString():"";
                // A non-empty end date overrides the reported type, so vipType 0 with an endDate
                // present is shown as type 1.
                if (strEndDate.length() > 0) {
                    iVipType = 1;
                }
                // The count request is sent only after user info has arrived, so the UI pass below
                // has both results; the final strings are captured for the Runnable.
                HttpRequest.getRemainSearchInfo(new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        JSONObject jsonObject = JSON.parseObject(resultJson);
                        JSONObject tempJsonObject;
                        if (jsonObject == null) {
                            tempJsonObject = null;
                        } else {
                            tempJsonObject = jsonObject.getJSONObject("result");
                        }
                        Map<String, Object> object = JSON.parseObject(tempJsonObject, Map.class);
                        // Example: {"result":{"xfjfCount":3}} gives 3, while a missing result or
                        // field gives 0.
                        iRemainCount = (object != null && object.get("xfjfCount") != null)?(Integer) object.get("xfjfCount"):0;
                        // Nothing to show once the fragment has left its screen.
                        if (getActivity() == null) return;
                        // Views may only be changed on the main thread, so all updates are posted
                        // there together.
                        getActivity().runOnUiThread(new Runnable() { @Override public void run() {
                            if (strImgUrl != null && strImgUrl.length() > 0) {
                                // Glide loads the avatar asynchronously; when there is no URL, the
                                // bundled default head image is used.
                                Glide.with(context).load(strImgUrl).into(ivTop);
                            } else {
                                ivTop.setImageResource(R.drawable.d_head2);
                            }
                            tvTOp1.setText((strNickName != null && strNickName.length() > 0) ? strNickName : "用户昵称");
                            // Type 0 shows the pay-per-search card with the remaining count. Types
                            // 1 to 3 all show the member card with the end date and the no-limit
                            // text.
                            if (iVipType == 0) {
                                tvTOp2.setText("普通用户");
                                llMid1.setVisibility(View.VISIBLE);
                                llMid2.setVisibility(View.GONE);
                                tvMid23.setText("有效期截止至："+strEndDate);
                                // Counts below 1, including negatives, display as 0; for example,
                                // -3 shows 0.
                                if (iRemainCount < 1) {
                                    tvTop3.setText("当前剩余搜题次数： " + 0 + " 次");
                                } else {
                                    tvTop3.setText("当前剩余搜题次数： " + iRemainCount + " 次");
                                }
                            } else  if (iVipType == 1) {
                                tvTOp2.setText("畅享年卡");
                                llMid1.setVisibility(View.GONE);
                                llMid2.setVisibility(View.VISIBLE);
                                tvMid23.setText("有效期截止至："+strEndDate);
                                tvTop3.setText("有效期内无次数限制");
                            } else  if (iVipType == 2) {
                                tvTOp2.setText("畅享年卡");
                                llMid1.setVisibility(View.GONE);
                                llMid2.setVisibility(View.VISIBLE);
                                tvMid23.setText("有效期截止至："+strEndDate);
                                tvTop3.setText("有效期内无次数限制");
                            } else  if (iVipType == 3) {
                                tvTOp2.setText("畅享年卡");
                                llMid1.setVisibility(View.GONE);
                                llMid2.setVisibility(View.VISIBLE);
                                tvMid23.setText("有效期截止至："+strEndDate);
                                tvTop3.setText("有效期内无次数限制");
                            }
                            // Swaps the logged-out placeholder for the avatar, reversing what
                            // refreshToken's logged-out branch did.
                            ivTop.setVisibility(View.VISIBLE);
                            ivNoLogin.setVisibility(View.GONE);
                        }});
                    }
                });
            }
        });
    }
    /**
     * View references filled by initView; the layout ids in initView show which view each field
     * holds.
     */
    private ImageView  ivTop,ivNoLogin;
    private TextView   tvTOp1,tvTOp2,tvTop3;
    private LinearLayout llTop,llMid1,llMid11,llMid12,llMid2,llMid21;
    private TextView   tvMid1,tvMid2,tvMid21,tvMid22,tvMid3,tvMid23;
    private LinearLayout llB1,llB2,llB3,llB4;
    @Override
    public void initView() {
        ivTop =  findView(R.id.ivUC_avatar);
        tvTOp1 =  findView(R.id.tvUC_nickname);
        tvTOp2 =  findView(R.id.tvUC_description);
        tvTop3 = findView(R.id.tv_user_type);
        llTop = findView(R.id.llUCTopBg);

        llMid2 = findView(R.id.llUCMidBG5);
        llMid1 = findView(R.id.llUCMidBG);
        llMid11 = findView(R.id.llUCMidBG1);
        llMid12 = findView(R.id.llUCMidBG2);
        tvMid1 =  findView(R.id.tvUCTip1);
        tvMid2 =  findView(R.id.tvUCTip2);
        tvMid21 =  findView(R.id.tvUCTip21);
        tvMid22 =  findView(R.id.tvUCTip22);
        tvMid3 =  findView(R.id.tvUC_sub_title);
        tvMid23 =  findView(R.id.tvUC_sub_title2);

        llB1 =  findView(R.id.llUCB1);
        llB2 =  findView(R.id.llUCB2);
        llB3 =  findView(R.id.llUCB3);
        llB4 =  findView(R.id.llUCB4);
        llMid21 =  findView(R.id.llUCMidBG12);
        ivNoLogin =  findView(R.id.ivUCNoLogin);

        GradientDrawable llMid1GD = new GradientDrawable();
        llMid1GD.setColor(getResources().getColor(R.color.c2C66A8));//填充色
        // The radii array below holds four x/y pairs ordered top-left, top-right, bottom-right,
        // bottom-left. 10dp in the first four values rounds only the upper corners; llMid12 gets
        // the lower-rounded mirror, so the two blocks join into one card.
        llMid1GD.setShape(GradientDrawable.RECTANGLE);
        // 仅上方两角为圆角
                llMid1GD.setCornerRadii(new float[]{StatusBarUtil.dpToPx(10), StatusBarUtil.dpToPx(10), StatusBarUtil.dpToPx(10), StatusBarUtil.dpToPx(10), 0, 0, 0, 0});
        llMid11.setBackground(llMid1GD);
        GradientDrawable llMid1GD2 = new GradientDrawable();
        llMid1GD2.setColor(getResources().getColor(R.color.cFF285C97));//填充色
        llMid1GD2.setShape(GradientDrawable.RECTANGLE);
        // 仅下方两角为圆角
        llMid1GD2.setCornerRadii(new float[]{0, 0, 0, 0, StatusBarUtil.dpToPx(10), StatusBarUtil.dpToPx(10), StatusBarUtil.dpToPx(10), StatusBarUtil.dpToPx(10)});
        llMid12.setBackground(llMid1GD2);
        // Fully rounded background for the member card's inner block.
        GradientDrawable llMid2GD = new GradientDrawable();
        llMid2GD.setColor(getResources().getColor(R.color.c2C66A8));//填充色
        llMid2GD.setShape(GradientDrawable.RECTANGLE);
        llMid2GD.setCornerRadius(StatusBarUtil.dpToPx(10));// 设置圆角
        llMid21.setBackground(llMid2GD);
        // Default pale pill behind the description line; refreshToken's logged-out branch replaces
        // it with a gold one.
        GradientDrawable tvTOp2GD = new GradientDrawable();
        tvTOp2GD.setColor(getResources().getColor(R.color. cFFF2F8FF));//填充色
        tvTOp2GD.setShape(GradientDrawable.RECTANGLE);
        tvTOp2GD.setCornerRadius(StatusBarUtil.dpToPx(4));// 设置圆角
        tvTOp2.setBackground(tvTOp2GD);
        GradientDrawable tvMid2GD = new GradientDrawable();
        tvMid2GD.setColor(getResources().getColor(R.color.cFFEAC0));//填充色
        tvMid2GD.setShape(GradientDrawable.RECTANGLE);
        tvMid2GD.setCornerRadius(StatusBarUtil.dpToPx(4));// 设置圆角
        tvMid2.setBackground(tvMid2GD);
        GradientDrawable tvMid22GD = new GradientDrawable();
        tvMid22GD.setColor(getResources().getColor(R.color.cFFEAC0));//填充色
        tvMid22GD.setShape(GradientDrawable.RECTANGLE);
        tvMid22GD.setCornerRadius(StatusBarUtil.dpToPx(4));// 设置圆角
        tvMid22.setBackground(tvMid22GD);
    }

    @Override
    public void initData() {
        // Loads login state and user data right after the views have been looked up.
        refreshToken();
    }

    @Override
    public void initEvent() {
        llB1.setOnClickListener(this);
        llB2.setOnClickListener(this);
        llB3.setOnClickListener(this);
        llB4.setOnClickListener(this);
        // llTop and the two member cards are clickable. llMid1 itself has no listener; only its
        // upper block llMid11 does.
        llTop.setOnClickListener(this);
        llMid11.setOnClickListener(this);
        llMid2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Each id handled here also needs a listener in initEvent. Both member-card ids lead to
        // the member center.
        switch (view.getId()) {
            case R.id.llUCB1:
                btnExercisAction();
                break;
            case R.id.llUCB2:
                btnWrongAction();
                break;
            case R.id.llUCB3:
                btnSeriesAction();
                break;
            case R.id.llUCB4:
                btnSettingAction();
                break;
            case R.id.llUCMidBG1:
                btnMemberAction();
                break;
            case R.id.llUCMidBG5:
                btnMemberAction();
                break;
            case R.id.llUCTopBg:
                btnTopAction();
                break;



            default:
                break;
        }


    }
    /**
     * A logged-out tap on the header opens login; a logged-in tap goes to the member center.
     */
    private void btnTopAction() {
        if (!bHaveLogin) {
            loginApp();
            return;
        }
        btnMemberAction();
    }
    /**
     * No login check: the member center opens from the cards whatever the login state.
     */
    private void btnMemberAction() {
        toActivity(MemberCenterActivity.createIntent(context));
    }
    private void btnExercisAction() {
        if (!bHaveLogin) {
            loginApp();
            return;
        }
        toActivity(ExercisHistoryActivity.createIntent(context));
    }
    private void btnWrongAction() {
        if (!bHaveLogin) {
            loginApp();
            return;
        }
        toActivity(MistakeNotebookActivity.createIntent(context));
    }
    private void btnSeriesAction() {
        // Checks for the WeChat app before building the request and shows a toast when it is
        // absent; this action needs no login.
        if (! wxApi.isWXAppInstalled()) {
            showShortToast("微信未安装");
            return ;
        }
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();

        req.corpId = "YOUR_CORP_ID"; //企业ID
        req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; //客服URL

        wxApi.sendReq(req); //调起客服
    }
    private void btnSettingAction() {
        if (!bHaveLogin) {
            loginApp();
            return;
        }
        toActivity(SettingsActivity.createIntent(context));
    }

    private void loginApp() {
        // The flag is read into a field just before the login screen opens; a missing preference
        // gives false.
        bHaveOneKeyLogin = (Boolean) SPUtils.get(context, "strKeyCanOneKeyLogin", false);
        toActivity(LoginActivity.createIntent(context));
    }


    /**
     * Required by AlertDialog.OnDialogButtonClickListener; nothing is handled.
     */
    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }





}
