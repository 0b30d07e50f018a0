/*
 * Shows the result of a photo-based question search: the uploaded image sits in the top pane, and
 * matched questions fill a list below, split into single-choice, multiple-choice and true/false
 * tabs. onCreate reads the image URL from the intent, then calls initView, initData and initEvent,
 * in that order, because each step uses fields the previous one set. While the search runs, a
 * pulsing skeleton stands in for the list; the response fills three per-type lists, and tab clicks
 * swap them into one ResultAdapter. Other actions open a membership sheet that ends in a WeChat
 * payment, open customer-service chat, or take a new photo, which is shrunk and handed to
 * CropImageActivity.
 */
package cn.solnetix.jianfen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.StatusBarUtil;
import cn.solnetix.jianfen.view.DragSplitView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.WebViewActivity;
import zuo.biao.library.util.JSON;

/**
 * Acts as its own click listener for every wired view, dispatching on view id in onClick, and as
 * the bottom-drag listener that closes the screen.
 */
public class CameraScanResultActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener {
    /**
     * Extra key under which createIntent stores the uploaded image URL; onCreate reads it into
     * strUploadImageUrl, which feeds the top image, the enlarged view and the search request.
     */
    public static final String INTENT_USER_ID = "INTENT_USER_ID";
    /**
     * Extra key under which createIntent stores the result string; onCreate copies it into
     * strResultJson.
     */
    public static final String RESULT_CLICKED_ITEM = "RESULT_CLICKED_ITEM";
    private static final String TAG = "CameraScanResultActivity";

    private DragSplitView dragSplitView;
    private ImageView ivTopBg;
    /**
     * Panels toggled by the search outcome and the bottom action bar. llllNoData4 and llllNoData5
     * are bound to the views with ids llNoData4 and llNoData3, which onClick maps to the camera
     * and to customer-service chat.
     */
    private LinearLayout llMidTip, llNoData, llBottom1, llBottom2, llBottom3, llllNoData4, llllNoData5, llMidKeleton;
    private TextView tvMidTip, txtBottom3;

    private RecyclerView recyclerView;
    private ResultAdapter resultAdapter;
    /**
     * Full list parsed from a successful search response. It is still null when initView builds
     * the adapter, so the list shows no rows until a tab's data is handed over.
     */
    private List<Map<String, Object>> lmDatas;
    /**
     * Per-type slices of lmDatas: single-choice items in lmDtA, multiple-choice in lmDtB,
     * true/false in lmDtC. The adapter receives these same list objects, not copies, when a tab is
     * selected.
     */
    private List<Map<String, Object>> lmDtA;
    private List<Map<String, Object>> lmDtB;
    private List<Map<String, Object>> lmDtC;


    private ImageButton btnBack;

    private LinearLayout segmentControl;
    private TextView segmentOption1, segmentOption2, segmentOption3;

    private String strUploadImageUrl = "";
    private String strResultJson = "";

    /**
     * Number of searches left on the account, shown in the bottom tip only for non-members.
     */
    protected int iRemainCount = 0;
    /**
     * Membership flag from the user-info request: the server's vipType, forced to 1 when an
     * endDate is present. A value of 0 means non-member and decides whether the remaining count or
     * the membership entry is shown.
     */
    protected int iVipType = 0;
    /**
     * Selected membership plan, 4 or 5. It starts at 4 to match the first price card, which is the
     * one highlighted by default; the order request sends "3600" for 4 and "4900" for any other
     * value.
     */
    protected int iPriceID = 4;
    /**
     * Number of camera permission requests made so far. Once it exceeds 3 and permission is still
     * missing, launchTakeImageWithCameraIntent opens the app's system settings page instead of
     * asking again.
     */
    protected int iPerTimes = 0;
    /**
     * Request code that onActivityResult treats as a picked-image result, kept apart from the
     * camera's code 112.
     */
    protected int REQUEST_CODE = 22;
    /**
     * Agreement checkbox state shared by all three toggles in the membership sheet. It starts
     * checked; while it is false, the pay button shows only a toast.
     */
    private boolean bChecked = true;
    /**
     * Absolute path of the shrunken camera JPEG, passed on to CropImageActivity.
     */
    private String strImagePath = "";
    private static final int REQUEST_CAMERA_PERMISSION = 200; // 请求相机权限的请求码
    private String strToken;
    /**
     * Payment client, created anew on every toWXPay call. wxApi, created once in onCreate, serves
     * customer-service chat.
     */
    private IWXAPI api;
    private IWXAPI wxApi;
    /**
     * Content URI of the file the camera writes into. It is kept between launching the capture and
     * reading the photo back in onActivityResult.
     */
    private Uri uTempImageFile;
    /**
     * Last image decoded by either the picker branch or the camera branch of onActivityResult.
     */
    private Bitmap bmpImage;

    /**
     * Builds the launch intent. strUrl is both displayed and sent to the search endpoint, so it
     * must be a loadable image URL.
     */
    public static Intent createIntent(Context context, String strUrl, String strResult) {
        return new Intent(context, CameraScanResultActivity.class)
                .putExtra(INTENT_USER_ID, strUrl)
                .putExtra(RESULT_CLICKED_ITEM, strResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_scan_result_activity);
        intent = getIntent();
        strUploadImageUrl = intent.getStringExtra(INTENT_USER_ID);
        strResultJson = intent.getStringExtra(RESULT_CLICKED_ITEM);
        // Registers the app id with the WeChat SDK before any request is sent; toCompanyServers
        // uses this instance.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        // Order matters: initView creates recyclerView, the adapter and the skeleton that
        // initData's showSkeleton and response handlers use, and initEvent needs the segment views
        // found in initView.
        initView();
        initData();
        initEvent();

        StatusBarUtil.setColor(this, getResources().getColor(R.color.black), 0);
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }

    /**
     * One pulse Animation instance, started on every skeleton child, so all blocks pulse in step.
     */
    private Animation pulseAnimation;
    private View skeletonView;

    @Override
    public void initView() {
        dragSplitView = findViewById(R.id.drag_split_view);
        ivTopBg = findViewById(R.id.image_view);
        llMidTip = findViewById(R.id.llMidTip);
        tvMidTip = findViewById(R.id.tvMidTip);
        recyclerView = findViewById(R.id.recycler_view);
        btnBack = findViewById(R.id.btn_back);
        llNoData = findViewById(R.id.llNoData);
        llBottom1 = findViewById(R.id.llBottom1);
        llBottom2 = findViewById(R.id.llBottom2);
        llBottom3 = findViewById(R.id.llBottom3);
        txtBottom3 = findViewById(R.id.txtBottomTip3);
        llllNoData4 = findViewById(R.id.llNoData4);
        llllNoData5 = findViewById(R.id.llNoData3);
        llMidKeleton = findViewById(R.id.llMidKeleton);
        // When the divider is dragged, both panes keep a height of at least 200.
        if (dragSplitView != null) {
            dragSplitView.setMinTopHeight(200);
            dragSplitView.setMinBottomHeight(200);
            dragSplitView.setClickable(true);
            dragSplitView.setFocusable(true);
        }
        // Loads the uploaded image into the top pane asynchronously; showEnlargedImage loads the
        // same URL again at full screen.
        Glide.with(this).load(strUploadImageUrl).into(ivTopBg);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // lmDatas is null at this point because initData has not run; getItemCount counts a null
        // list as zero rows until updateData supplies one.
        resultAdapter = new ResultAdapter(context, lmDatas);
        recyclerView.setAdapter(resultAdapter);
        segmentControl = findViewById(R.id.segment_control);
        segmentOption1 = findViewById(R.id.segment_option_1);
        segmentOption2 = findViewById(R.id.segment_option_2);
        segmentOption3 = findViewById(R.id.segment_option_3);
        llNoData.setVisibility(View.GONE);
        // Must run before initData, since showSkeleton shows nothing if skeletonView is null.
        initSkeletonView();
        // A single drawable instance, a light rectangle with 6 dp corners, becomes the background
        // of both no-data action views.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(getResources().getColor(R.color.cF5F9FA));
        gradientDrawable.setCornerRadius(StatusBarUtil.dpToPx(6));
        llllNoData4.setBackground(gradientDrawable);
        llllNoData5.setBackground(gradientDrawable);
    }

    @Override
    public void initData() {
        // Fresh lists on each initData call. The search callback appends to the per-type lists
        // rather than replacing them.
        lmDatas = new ArrayList<>();
        lmDtA = new ArrayList<>();
        lmDtB = new ArrayList<>();
        lmDtC = new ArrayList<>();
        // The skeleton stays until the search callback calls hideSkeleton; the account requests do
        // not affect it.
        showSkeleton();
        // Account state comes from two chained requests. The remaining-count request starts only
        // after user info returns, so iVipType is already set when the bottom tip is updated.
        HttpRequest.getUserInfo(new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                JSONObject jsonResult = JSON.parseObject(resultJson);
                Map<String, Object> res = JSON.parseObject(jsonResult == null ? null : jsonResult.getJSONObject("result"), Map.class);
                // A missing response, a missing result object or a missing vipType all give 0.
                iVipType = res == null || res.get("vipType") == null ? 0 : ((int) res.get("vipType"));
                String strVT = (res != null && res.get("endDate") != null ? res.get("endDate").toString() : "");
                // A non-empty endDate marks the user as a member even when vipType is 0.
                if (strVT.length() > 0) {
                    iVipType = 1;
                }
                HttpRequest.getRemainSearchInfo(new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                        JSONObject jsonResult = JSON.parseObject(resultJson);
                        Map<String, Object> res = JSON.parseObject(jsonResult == null ? null : jsonResult.getJSONObject("result"), Map.class);
                        // The remaining count falls back to 0 when any field on the path is
                        // missing.
                        iRemainCount = res == null || res.get("xfjfCount") == null ? 0 : ((int) res.get("xfjfCount"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Non-members see the remaining count. Members lose both the count
                                // and llBottom2, the entry that opens the membership sheet. A
                                // negative iVipType matches neither branch, so the tip stays as
                                // the layout set it.
                                if (iVipType == 0) {
                                    txtBottom3.setText(" 剩余次数：" + iRemainCount + " 次");
                                    txtBottom3.setVisibility(View.VISIBLE);
                                } else if (iVipType > 0) {
                                    txtBottom3.setVisibility(View.GONE);
                                    llBottom2.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
            }
        });

        // Runs alongside the account requests. Its callback alone decides the list content and
        // ends the skeleton.
        HttpRequest.getScanSearchResult(strUploadImageUrl, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                // Runs first, so the visibility changes below, which may hide the list again, win
                // over hideSkeleton making it visible.
                hideSkeleton();
                JSONObject jsonResult = JSON.parseObject(resultJson);
                Map<String, Object> result = (jsonResult == null ? null : JSON.parseObject(jsonResult, Map.class));
                // A null or unparsable response gives -1, which matches neither branch, so only
                // the skeleton is removed.
                int iCode = (jsonResult == null ? -1 : Integer.parseInt(result.get("code").toString()));
                // Code 500 means no match: the list gives way to the no-data panel, any server
                // message is shown as a toast, and the tabs get plain labels with no counts.
                if (500 == iCode) {//没数据
                    llMidTip.setVisibility(View.GONE);
                    tvMidTip.setVisibility(View.GONE);
                    llNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    String strMessage = "";
                    if (result != null && result.get("message") != null) {
                        strMessage = result.get("message").toString();
                    }
                    if (strMessage.length() > 0) {
                        showShortToast(strMessage);
                    }
                    segmentOption1.setText("单选题");
                    segmentOption2.setText("多选题");
                    segmentOption3.setText("判断题");
                } else if (200 == iCode) {
                    // Code 200 carries the matches as an array under the result key.
                    JSONArray result1 = (jsonResult != null ? jsonResult.getJSONArray("result") : null);
                    lmDatas = HttpRequest.jsonArrayToListMap(result1);
                    // An empty array also brings up the no-data panel; the tabs below still get
                    // labels with zero counts.
                    if (lmDatas.isEmpty()) {
                        llMidTip.setVisibility(View.GONE);
                        tvMidTip.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        llNoData.setVisibility(View.GONE);
                    }
                    int iA = 0;
                    int iB = 0;
                    int iC = 0;
                    // Splits the items by questionType, which each item is expected to carry.
                    // Items of any other type stay in lmDatas but appear in no tab. Example: the
                    // types single, single, true/false give counts 2, 0 and 1 in the three labels.
                    for (Map<String, Object> mapItem : lmDatas) {
                        String strDT = (String) mapItem.get("questionType");
                        if (strDT.equals("单选题")) {
                            lmDtA.add(mapItem);
                            iA++;
                        } else if (strDT.equals("多选题")) {
                            lmDtB.add(mapItem);
                            iB++;
                        } else if (strDT.equals("判断题")) {
                            lmDtC.add(mapItem);
                            iC++;
                        }
                    }
                    segmentOption1.setText("单选题(" + iA + ")");
                    segmentOption2.setText("多选题(" + iB + ")");
                    segmentOption3.setText("判断题(" + iC + ")");
                    // Opens the first non-empty tab in the order single, multiple, true/false.
                    // When all three are empty, it falls back to the empty single-choice list.
                    if (lmDtA.size() > 0) {
                        selectSegmentOption(segmentOption1);
                        changeListData(lmDtA);
                    } else if (lmDtB.size() > 0) {
                        selectSegmentOption(segmentOption2);
                        changeListData(lmDtB);
                    } else if (lmDtC.size() > 0) {
                        selectSegmentOption(segmentOption3);
                        changeListData(lmDtC);
                    } else {
                        selectSegmentOption(segmentOption1);
                        changeListData(lmDtA);
                    }
                }
            }
        });
    }

    /**
     * Hands the list to the adapter by reference; the adapter then reads from that list object
     * directly.
     */
    private void updateRecyclerView(List<Map<String, Object>> newDataList) {
        if (resultAdapter != null) {
            resultAdapter.updateData(newDataList);
        }
    }


    /**
     * Registers this activity for every clickable view and marks the first tab selected before any
     * data arrives. A tab clicked before the search returns shows its still-empty list.
     */
    @Override
    public void initEvent() {
        btnBack.setOnClickListener(this);
        segmentControl.setOnClickListener(this);
        llllNoData4.setOnClickListener(this);
        llllNoData5.setOnClickListener(this);
        // The search response may later move the selection to the first non-empty tab.
        selectSegmentOption(segmentOption1);
        segmentOption1.setOnClickListener(this);
        segmentOption2.setOnClickListener(this);
        segmentOption3.setOnClickListener(this);
        llBottom1.setOnClickListener(this);
        llBottom2.setOnClickListener(this);
        llBottom3.setOnClickListener(this);
        ivTopBg.setOnClickListener(this);
    }

    /**
     * A bottom drag closes the screen whatever its direction.
     */
    @Override
    public void onDragBottom(boolean vertical) {
        finish();
    }

    /**
     * Routes clicks by view id. Each tab case calls selectSegmentOption together with
     * changeListData, so the highlighted tab always matches the list shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.llNoResult11:
                finish();
                break;
            case R.id.image_view:
                showEnlargedImage();
                break;
            case R.id.llNoData3:
                toCompanyServers();
                break;
            case R.id.llNoData4:
                launchTakeImageWithCameraIntent();
                break;
            case R.id.llBottom1:
                showShortToast("反馈成功！我们会尽快核实并优化~");
                break;
            case R.id.llBottom2:
                showBottomMember();
                break;
            case R.id.llBottom3:
                launchTakeImageWithCameraIntent();
                break;
            case R.id.segment_option_1:
                selectSegmentOption(segmentOption1);
                changeListData(lmDtA);
                break;
            case R.id.segment_option_2:
                selectSegmentOption(segmentOption2);
                changeListData(lmDtB);
                break;
            case R.id.segment_option_3:
                selectSegmentOption(segmentOption3);
                changeListData(lmDtC);
                break;
        }
    }

    /**
     * Builds a new membership bottom sheet on each call. Two price cards set iPriceID, the
     * checkbox and the first span of the agreement text toggle bChecked, and a 30-minute countdown
     * runs. The open button creates an order and passes the returned fields to toWXPay.
     */
    public void showBottomMember() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
        BottomSheetDialog bSheetDlg = new BottomSheetDialog(this);
        TextView tvTitle = view.findViewById(R.id.tvPrice);
        TextView tvTitle2 = view.findViewById(R.id.tvPrice2);
        TextView tvOriginPrice = view.findViewById(R.id.tvOrginPrice);
        TextView tvOriginPrice2 = view.findViewById(R.id.tvOrginPrice2);
        TextView tvPrv = view.findViewById(R.id.tvPrv);
        TextView tvT1 = view.findViewById(R.id.tvTimer1);
        TextView tvT2 = view.findViewById(R.id.tvTimer2);
        TextView tvMidT1 = view.findViewById(R.id.tvMidCheep);
        TextView tvBa = view.findViewById(R.id.tvBottomOpen);
        ImageView ivCheck = view.findViewById(R.id.iv_check);
        LinearLayout llPrice1 = view.findViewById(R.id.llPrice1);
        LinearLayout llPrice2 = view.findViewById(R.id.llPrice2);
        LinearLayout lPriceBottom1 = view.findViewById(R.id.llPriceBottom1);
        LinearLayout lPriceBottom2 = view.findViewById(R.id.llPriceBottom2);
        // Selecting the first card gives it the highlight drawables and the gold title colour,
        // greys the other card, and rewrites the button and coupon labels for plan 4.
        llPrice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iPriceID = 4;
                llPrice1.setBackgroundResource(R.drawable.round_linelayout);
                lPriceBottom1.setBackgroundResource(R.drawable.rl1);
                llPrice2.setBackgroundResource(R.drawable.round_linelayout_u);
                lPriceBottom2.setBackgroundResource(R.drawable.rl2);
                tvTitle.setTextColor(getResources().getColor(R.color.cFFE6A117));
                tvTitle2.setTextColor(getResources().getColor(R.color.gray_4));
                tvBa.setText("确定协议并以 36 元开通");
                tvMidT1.setText("36.0元限时优惠券");
            }
        });
        // Same as the first card's handler, for plan 5, with the highlight roles swapped.
        llPrice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iPriceID = 5;
                llPrice2.setBackgroundResource(R.drawable.round_linelayout);
                lPriceBottom2.setBackgroundResource(R.drawable.rl1);
                llPrice1.setBackgroundResource(R.drawable.round_linelayout_u);
                lPriceBottom1.setBackgroundResource(R.drawable.rl2);
                tvTitle2.setTextColor(getResources().getColor(R.color.cFFE6A117));
                tvTitle.setTextColor(getResources().getColor(R.color.gray_4));
                tvBa.setText("确定协议并以 49 元开通");
                tvMidT1.setText("167.0元限时优惠券");
            }
        });
        View btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bSheetDlg.dismiss();
            }
        });
        // 设置支付按钮点击事件
        View btnOpen = view.findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment is blocked until the agreement is checked; in that case the sheet stays
                // open.
                if (!bChecked) {
                    showShortToast("请先阅读并同意《用户协议》 ");
                    return;
                }
                bSheetDlg.dismiss();
                String iA = "";
                String iB = "";
                // Plan 4 sends "3600" with type "4"; any other plan value sends "4900" with type
                // "5".
                iA = (iPriceID == 4 ? "3600" : "4900");
                iB = (iPriceID == 4 ? "4" : "5");
                HttpRequest.createTypeOrder(iA, iB, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                        JSONObject jsonResult = JSON.parseObject(resultJson);
                        Map<String, Object> res = JSON.parseObject(jsonResult == null ? null : jsonResult.getJSONObject("result"), Map.class);
                        // A missing result ends the flow with a toast. Otherwise each payment
                        // field falls back to an empty string when absent, and all five go to
                        // toWXPay unchanged.
                        if (res == null) {
                            showShortToast("创建订单失败，请稍后重试");
                            return;
                        }
                        String strPartnerId = (res.get("partnerId") == null ? "" : res.get("partnerId").toString());
                        String strPrepayId = (res.get("prepayId") == null ? "" : res.get("prepayId").toString());
                        String strNonceStr = (res.get("nonceStr") == null ? "" : res.get("nonceStr").toString());
                        String strTimeStamp = (res.get("timestamp") == null ? "" : res.get("timestamp").toString());
                        String strSign = (res.get("sign") == null ? "" : res.get("sign").toString());
                        toWXPay(strPartnerId, strPrepayId, strNonceStr, strTimeStamp, strSign);
                    }
                });
            }
        });
        // The agreement row and the checkbox icon each flip bChecked and redraw the icon; the
        // first span of the agreement text does the same through clickListener.
        view.findViewById(R.id.llAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bChecked = !bChecked;
                if (bChecked) {
                    ivCheck.setImageResource(R.drawable.checkbox_checked);
                } else {
                    ivCheck.setImageResource(R.drawable.checkbox_unchecked);
                }
            }
        });
        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bChecked = !bChecked;
                if (bChecked) {
                    ivCheck.setImageResource(R.drawable.checkbox_checked);
                } else {
                    ivCheck.setImageResource(R.drawable.checkbox_unchecked);
                }
            }
        });
        // Counts down 30 minutes (1,800,000 ms) in 1-second ticks. Each tick splits the remaining
        // time into minutes and seconds: 1,795,500 ms gives 1,795,500 / 60,000 = 29 minutes and
        // 55,500 / 1,000 = 55 seconds. When it ends, the labels show 29 and 59 again, but the
        // timer does not start over.
        new CountDownTimer(1800000, 1000) {
            @Override
            public void onTick(long l) {
                long m = l / 60000;
                long ss = (l % 60000) / 1000;
                tvT1.setText("" + m);
                tvT2.setText("" + ss);
            }

            @Override
            public void onFinish() {
                tvT1.setText("29");
                tvT2.setText("59");
            }
        }.start();
        // The price titles use a bold font loaded from the app's assets, and the original prices
        // get the strike-through paint flag.
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "d_din_pro_700_bold.otf");
        tvTitle.setTypeface(tfRegular);
        tvTitle2.setTypeface(tfRegular);
        tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOriginPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        String strText = "我已阅读并同意《用户协议》";
        // Two clickable ranges over a 13-character string. Characters 0 to 5 toggle the checkbox;
        // characters 7 to 12, the bracketed agreement title, open the agreement page in
        // WebViewActivity. Character 6 belongs to neither span.
        SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
        View.OnClickListener btnVC = v -> {
            pushToWebViewActivity("用户协议", "https://cdn.app.example/protocal/xf_user.html");
        };
        View.OnClickListener clickListener = new View.OnClickListener() {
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
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clickListener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the toggle range grey and without an underline, unlike the default link
                // style.
                ds.setColor(getResources().getColor(R.color.gray_3));
                ds.setUnderlineText(false);
            }
        }, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                btnVC.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the agreement title in the link blue, without an underline.
                ds.setColor(getResources().getColor(R.color.c2C66A8));
                ds.setUnderlineText(false);
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrv.setText(ssb, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what routes taps to the ClickableSpan onClick methods; without it,
        // the spans only change how the text is drawn.
        tvPrv.setMovementMethod(LinkMovementMethod.getInstance());
        bSheetDlg.setContentView(view);
        bSheetDlg.show();
    }

    /**
     * Clears all three tabs before selecting one, so exactly one tab is ever in the selected
     * state.
     */
    private void selectSegmentOption(TextView selectedOption) {
        segmentOption1.setSelected(false);
        segmentOption2.setSelected(false);
        segmentOption3.setSelected(false);
        selectedOption.setSelected(true);
    }

    /**
     * Posts the swap through runOnUiThread, so a call from a network callback still reaches the
     * adapter on the UI thread.
     */
    private void changeListData(List<Map<String, Object>> newDataList) {
        // 仅在UI线程中执行更新操作
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRecyclerView(newDataList);
            }
        });
    }

    private void pushToWebViewActivity(String strTitle, String strUrl) {
        Intent intent = WebViewActivity.createIntent(context, strTitle, strUrl);
        toActivity(intent);
    }

    /**
     * Creates and registers a new client and stops with a toast if the WeChat app is absent.
     * Otherwise it sends a PayReq built from the order fields on a new thread. packageValue is
     * always the fixed "Sign=WXPay" string; the other fields come from the order response.
     */
    private void toWXPay(final String partnerId, final String prepayId, final String nonceStr, final String timeStamp, final String sign) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            showShortToast("未安装微信");
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId = "YOUR_WX_APP_ID";
                req.partnerId = partnerId;
                req.prepayId = prepayId;
                req.packageValue = "Sign=WXPay";
                req.nonceStr = nonceStr;
                req.timeStamp = timeStamp;
                req.sign = sign;
                api.sendReq(req);
            }
        };
        // The request is sent off the UI thread, and no result is read here.
        Thread payThread = new Thread(runnable);
        payThread.start();
    }


    /**
     * Renders each match as a card: the question HTML in a WebView, a title with its position and
     * type, an optional match-rate badge, option rows built in code from option1 to option4, and
     * an optional picture. It keeps whatever list it is given, and updateData replaces that list
     * as a whole.
     */
    static class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
        private List<Map<String, Object>> mDataList;
        private Context context;

        public ResultAdapter(Context context, List<Map<String, Object>> dataList) {
            this.mDataList = dataList;
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result_list, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Rebuilds the whole card for this position. Missing option, answer, rate and picture
         * strings become empty; questionType and question must be present.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Map<String, Object> mDataMap = mDataList.get(position);
            int resultNumber = position + 1;
            ViewGroup.LayoutParams params;
            int dp = StatusBarUtil.dpToPx(1);
            String questionType = (String) mDataMap.get("questionType");
            String strA = (mDataMap == null || mDataMap.get("answer") == null ? "" : (String) mDataMap.get("answer"));
            String strOption1 = (mDataMap == null || mDataMap.get("option1") == null ? "" : (String) mDataMap.get("option1"));
            String strOption2 = (mDataMap == null || mDataMap.get("option2") == null ? "" : (String) mDataMap.get("option2"));
            String strOption3 = (mDataMap == null || mDataMap.get("option3") == null ? "" : (String) mDataMap.get("option3"));
            String strOption4 = (mDataMap == null || mDataMap.get("option4") == null ? "" : (String) mDataMap.get("option4"));
            String strRateStr = (mDataMap == null || mDataMap.get("rateStr") == null ? "" : (String) mDataMap.get("rateStr"));
            String strPics = (mDataMap == null || mDataMap.get("pic") == null ? "" : (String) mDataMap.get("pic"));
            WebSettings ws = holder.textView.getSettings();// 获取WebView设置
            // The question is HTML. It is loaded with a null base URL, text zoom is fixed at 100
            // so system text scaling does not apply, and a script then sets every p element to
            // 15px.
            holder.textView.loadDataWithBaseURL(null, mDataMap.get("question").toString(), "text/html", "UTF-8", null);
            ws.setTextZoom(100);
            String js = "document.querySelectorAll('p').forEach(function(el) { el.style.fontSize = '15px'; });";
            holder.textView.evaluateJavascript(js, null);
            // Positions start at 0, so the item at position 2 is titled as result 3.
            holder.txtTitle.setText("结果" + resultNumber + "： " + mDataMap.get("questionType").toString());
            holder.llSPQBottom0.setVisibility(View.GONE);
            // The match-rate badge appears only when rateStr is non-empty; the else branch clears
            // text left over in a recycled holder.
            if (strRateStr != null && strRateStr.length() > 0) {
                holder.txtPercentage.setText("匹配度：" + strRateStr);
                holder.llPercent.setVisibility(View.VISIBLE);
            } else {
                holder.txtPercentage.setText("");
                holder.llPercent.setVisibility(View.GONE);
            }
            // The badge gets a 1 px blue outline, a transparent fill and 4 dp corners, with a new
            // drawable built on each bind.
            GradientDrawable gdrawable = new GradientDrawable();
            gdrawable.setShape(GradientDrawable.RECTANGLE);
            gdrawable.setStroke(1, context.getResources().getColor(R.color.c2C66A8));
            gdrawable.setColor(context.getResources().getColor(R.color.transparent));
            gdrawable.setCornerRadius(StatusBarUtil.dpToPx(4));
            holder.llPercent.setBackground(gdrawable);
            holder.llPercent.setBackground(gdrawable);
            // The multiple-choice hint shows only for multiple-choice items. An unknown type keeps
            // whatever visibility the recycled holder had.
            if (questionType.equals("单选题")) {
                holder.llMulTip.setVisibility(View.GONE);
                holder.txtMulTip.setVisibility(View.GONE);
            } else if (questionType.equals("多选题")) {
                holder.llMulTip.setVisibility(View.VISIBLE);
                holder.txtMulTip.setVisibility(View.VISIBLE);
            } else if (questionType.equals("判断题")) {
                holder.llMulTip.setVisibility(View.GONE);
                holder.txtMulTip.setVisibility(View.GONE);
            }
            // A recycled holder still contains the rows of the item it showed last, so all option
            // rows are removed before rebuilding.
            if (holder.llCell != null) {
                holder.llCell.removeAllViews();
            }
            // Each non-empty option gets its own row: 54 dp high with a 10 dp top margin and a
            // white background, holding the text and a 48 dp square marker icon that share the
            // width by weight 1 each. Empty options add no row, so an item with two options gets
            // two rows.
            if (strOption1 != null && strOption1.length() > 0) {
                LinearLayout linearLayout = new LinearLayout(holder.llCell.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.white));
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp * 54);
                ((LinearLayout.LayoutParams) params).setMargins(dp * 0, dp * 10, dp * 0, 0);
                linearLayout.setLayoutParams(params);
                TextView textView = new TextView(holder.llCell.getContext());
                textView.setText(strOption1);
                float fontSize = StatusBarUtil.calculateFontSize(context, 15);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                textView.setTextColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.black));
                ImageView imageView = new ImageView(holder.llCell.getContext());
                if (questionType.equals("单选题")) {
                    imageView.setImageResource(R.drawable.cme_single_un);
                } else if (questionType.equals("多选题")) {
                    imageView.setImageResource(R.drawable.cme_mul_un);
                } else if (questionType.equals("判断题")) {
                    imageView.setImageResource(R.drawable.cme_single_un);
                }
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        dp * 48,
                        dp * 48, 1));
                // Marking applies only when an answer exists. An exact match highlights the row
                // and sets the selected icon for every type. Otherwise a true/false row is
                // highlighted when its text contains the answer, and a multiple-choice row gets
                // only the selected icon when the answer contains the option text: the answer
                // "ABD" marks options "B" and "D" but not "C".
                if (strA.length() > 0) {
                    if (strA.equals(strOption1)) {
                        linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                        if (questionType.equals("单选题")) {
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        } else if (questionType.equals("多选题")) {
                            imageView.setImageResource(R.drawable.cme_mul_ss);
                        } else if (questionType.equals("判断题")) {
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        }
                    } else {
                        if (questionType.equals("判断题")) {
                            if (strOption1.contains(strA)) {
                                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                                imageView.setImageResource(R.drawable.cme_single_ss);
                            }
                        } else if (questionType.equals("多选题")) {
                            if (strA.contains(strOption1)) {
                                imageView.setImageResource(R.drawable.cme_mul_ss);
                            }
                        }

                    }
                }
                linearLayout.addView(textView);
                linearLayout.addView(imageView);
                holder.llCell.addView(linearLayout);
            }
            // Same row construction and answer marking as the first option, applied to option2.
            if (strOption2 != null && strOption2.length() > 0) {
                LinearLayout linearLayout = new LinearLayout(holder.llCell.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.white));
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp * 54);
                ((LinearLayout.LayoutParams) params).setMargins(dp * 0, dp * 10, dp * 0, 0);
                linearLayout.setLayoutParams(params);
                TextView textView = new TextView(holder.llCell.getContext());
                textView.setText(strOption2);
                float fontSize = StatusBarUtil.calculateFontSize(context, 15);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                textView.setTextColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.black));
                ImageView imageView = new ImageView(holder.llCell.getContext());
                if (questionType.equals("单选题")) {
                    imageView.setImageResource(R.drawable.cme_single_un);
                } else if (questionType.equals("多选题")) {
                    imageView.setImageResource(R.drawable.cme_mul_un);
                } else if (questionType.equals("判断题")) {
                    imageView.setImageResource(R.drawable.cme_single_un);
                }
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        dp * 48,
                        dp * 48, 1));
                if (strA.length() > 0) {
                    if (strA.equals(strOption2)) {
                        linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                        if (questionType.equals("单选题")) {
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        } else if (questionType.equals("多选题")) {
                            imageView.setImageResource(R.drawable.cme_mul_ss);
                        } else if (questionType.equals("判断题")) {
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        }
                    } else {
                        if (questionType.equals("判断题")) {
                            if (strOption2.contains(strA)) {
                                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                                imageView.setImageResource(R.drawable.cme_single_ss);
                            }
                        } else if (questionType.equals("多选题")) {
                            if (strA.contains(strOption2)) {
                                imageView.setImageResource(R.drawable.cme_mul_ss);
                            }
                        }
                    }
                }
                linearLayout.addView(textView);
                linearLayout.addView(imageView);
                holder.llCell.addView(linearLayout);
            }
            // Same row construction and answer marking, applied to option3.
            if (strOption3 != null && strOption3.length() > 0) {
                LinearLayout linearLayout = new LinearLayout(holder.llCell.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.white));
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp * 54);
                ((LinearLayout.LayoutParams) params).setMargins(dp * 0, dp * 10, dp * 0, 0);
                linearLayout.setLayoutParams(params);
                TextView textView = new TextView(holder.llCell.getContext());
                textView.setText(strOption3);
                float fontSize = StatusBarUtil.calculateFontSize(context, 15);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                textView.setTextColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.black));
                ImageView imageView = new ImageView(holder.llCell.getContext());
                if (questionType.equals("单选题")) {
                    imageView.setImageResource(R.drawable.cme_single_un);
                } else if (questionType.equals("多选题")) {
                    imageView.setImageResource(R.drawable.cme_mul_un);
                } else if (questionType.equals("判断题")) {
                    imageView.setImageResource(R.drawable.cme_single_un);
                }
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        dp * 48,
                        dp * 48, 1));
                if (strA.length() > 0) {
                    if (strA.equals(strOption3)) {
                        linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                        if (questionType.equals("单选题")) {
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        } else if (questionType.equals("多选题")) {
                            imageView.setImageResource(R.drawable.cme_mul_ss);
                        } else if (questionType.equals("判断题")) {
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        }
                    } else {
                        if (questionType.equals("判断题")) {
                            if (strOption3.contains(strA)) {
                                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                                imageView.setImageResource(R.drawable.cme_single_ss);
                            }
                        } else if (questionType.equals("多选题")) {
                            if (strA.contains(strOption3)) {
                                imageView.setImageResource(R.drawable.cme_mul_ss);
                            }
                        }
                    }
                }
                linearLayout.addView(textView);
                linearLayout.addView(imageView);
                holder.llCell.addView(linearLayout);
            }
            // Same row construction and answer marking, applied to option4.
            if (strOption4 != null && strOption4.length() > 0) {
                LinearLayout linearLayout = new LinearLayout(holder.llCell.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.white));
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dp * 54);
                ((LinearLayout.LayoutParams) params).setMargins(dp * 0, dp * 10, dp * 0, 0);
                linearLayout.setLayoutParams(params);
                TextView textView = new TextView(holder.llCell.getContext());
                textView.setText(strOption4);
                float fontSize = StatusBarUtil.calculateFontSize(context, 15);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                textView.setTextColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.black));
                ImageView imageView = new ImageView(holder.llCell.getContext());
                if (questionType.equals("单选题")) {
                    imageView.setImageResource(R.drawable.cme_single_un);
                } else if (questionType.equals("多选题")) {
                    imageView.setImageResource(R.drawable.cme_mul_un);
                } else if (questionType.equals("判断题")) {
                    imageView.setImageResource(R.drawable.cme_single_un);
                }
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        dp * 48,
                        dp * 48, 1));
                if (strA.length() > 0) {
                    if (strA.equals(strOption4)) {
                        linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                        if (questionType.equals("单选题")) {
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        } else if (questionType.equals("多选题")) {
                            imageView.setImageResource(R.drawable.cme_mul_ss);
                        } else if (questionType.equals("判断题")) {
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        }
                    } else {
                        if (questionType.equals("判断题")) {
                            if (strOption4.contains(strA)) {
                                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                                imageView.setImageResource(R.drawable.cme_single_ss);
                            }
                        } else if (questionType.equals("多选题")) {
                            if (strA.contains(strOption4)) {
                                imageView.setImageResource(R.drawable.cme_mul_ss);
                            }
                        }
                    }
                }
                linearLayout.addView(textView);
                linearLayout.addView(imageView);
                holder.llCell.addView(linearLayout);
            }
            // A picture URL adds one full-width row. Glide loads the picture, and the image height
            // follows its content.
            if (strPics != null && strPics.length() > 0) {
                LinearLayout linearLayout = new LinearLayout(holder.llCell.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.white));
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) params).setMargins(dp * 0, dp * 10, dp * 0, 0);
                linearLayout.setLayoutParams(params);
                ImageView imageView = new ImageView(holder.llCell.getContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                Glide.with(holder.llCell.getContext()).load(strPics).into(imageView);
                linearLayout.addView(imageView);
                holder.llCell.addView(linearLayout);
            }
        }

        @Override
        public int getItemCount() {
            // A null list, as at construction before any data arrives, counts as no rows.
            return mDataList != null ? mDataList.size() : 0;
        }

        /**
         * Replaces the list reference and redraws every row. When a caller passes one of the
         * activity's per-type lists, that list is shared with the adapter.
         */
        public void updateData(List<Map<String, Object>> newDataList) {
            this.mDataList = newDataList;
            notifyDataSetChanged(); // 通知数据集已更改
        }

        /**
         * Caches the card's views; the field named textView holds the WebView that renders the
         * question HTML.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            WebView textView;
            LinearLayout llCell, llPercent, llSPQBottom0, llMulTip;
            TextView txtTitle, txtPercentage, txtMulTip;

            ViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.txtContent);
                llPercent = itemView.findViewById(R.id.llPercent);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtPercentage = itemView.findViewById(R.id.txtPercent);
                llSPQBottom0 = itemView.findViewById(R.id.llSPQBottom0);
                llCell = itemView.findViewById(R.id.llCell);
                llMulTip = itemView.findViewById(R.id.llMulTip);
                txtMulTip = itemView.findViewById(R.id.tvMulTip);
            }
        }
    }

    /**
     * Inflates the skeleton layout once, hidden and sized to fill the llMidKeleton container, and
     * loads the pulse animation that showSkeleton uses. If the container is missing, the view is
     * never attached, so later visibility changes do not reach the screen.
     */
    private void initSkeletonView() {
        // 初始化骨架屏View
        skeletonView = getLayoutInflater().inflate(R.layout.skeleton_loading_layout, null);

        // 初始化脉冲动画
        pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.skeleton_pulse);

        // 获取包含骨架屏的容器
        ViewGroup skeletonContainer = findViewById(R.id.llMidKeleton);

        if (skeletonContainer != null) {
            // 添加骨架屏到容器中，但默认隐藏
            skeletonView.setVisibility(View.GONE);
            // 设置骨架屏占满整个容器
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            skeletonView.setLayoutParams(layoutParams);
            // 添加骨架屏到容器
            skeletonContainer.addView(skeletonView);
        }
    }

    /**
     * Swaps the list for the visible, pulsing skeleton; hideSkeleton undoes each step.
     */
    private void showSkeleton() {
        // 隐藏真实的RecyclerView
        recyclerView.setVisibility(View.GONE);

        // 显示骨架屏并开始动画
        if (skeletonView != null) {
            skeletonView.setVisibility(View.VISIBLE);
            // 应用脉冲动画到骨架屏中的各个元素
            startSkeletonAnimation(skeletonView);
        }
    }

    /**
     * Also hides the llMidKeleton container itself, so the skeleton area takes no space once any
     * search response arrives.
     */
    private void hideSkeleton() {
        // 隐藏骨架屏
        if (skeletonView != null) {
            skeletonView.setVisibility(View.GONE);
            // 停止动画
            stopSkeletonAnimation(skeletonView);
        }
        llMidKeleton.setVisibility(View.GONE);
        // 显示真实的RecyclerView
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 开始骨架屏动画
     */
    private void startSkeletonAnimation(View skeletonView) {
        // Animates only when both the view and the loaded animation exist.
        if (skeletonView != null && pulseAnimation != null) {
            // 遍历骨架屏中的所有子View并应用动画
            applyAnimationToChildren(skeletonView);
        }
    }

    /**
     * 递归给所有子View添加动画
     */
    private void applyAnimationToChildren(View view) {
        // Starts the shared pulse on every descendant at any depth, but not on the root view
        // passed in.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // 为骨架方块添加脉冲动画
                child.startAnimation(pulseAnimation);
                // 如果子View是ViewGroup，递归处理
                if (child instanceof ViewGroup) {
                    applyAnimationToChildren(child);
                }
            }
        }
    }

    /**
     * 停止骨架屏动画
     */
    private void stopSkeletonAnimation(View skeletonView) {
        // Clears the root first and then every descendant, covering each view that
        // applyAnimationToChildren animated.
        if (skeletonView != null) {
            // 清除所有动画
            skeletonView.clearAnimation();
            // 递归清除子View的动画
            clearAnimationFromChildren(skeletonView);
        }
    }

    /**
     * 递归清除所有子View的动画
     */
    private void clearAnimationFromChildren(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // 清除子View的动画
                child.clearAnimation();
                // 如果子View是ViewGroup，递归处理
                if (child instanceof ViewGroup) {
                    clearAnimationFromChildren(child);
                }
            }
        }
    }

    /**
     * Opens the crop screen with the saved photo path and finishes this activity, so it is removed
     * from the back stack once cropping starts.
     */
    private void btnToCropImageAction() {
        Intent intent = CropImageActivity.createIntent(context, strImagePath);
        toActivity(intent);
        finish();
    }

    /**
     * Opens an in-app customer-service chat through the SDK client registered in onCreate, after
     * checking that the WeChat app is installed.
     */
    private void toCompanyServers() {
        if (!wxApi.isWXAppInstalled()) {
            showShortToast("微信未安装");
            return;
        }
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = "YOUR_CORP_ID";
        req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
        wxApi.sendReq(req);
    }

    /**
     * Has three outcomes. After more than three requests without a grant, it opens system
     * settings. Without a grant, it asks again and counts the request. With a grant, it launches
     * the camera, which writes into a fresh cache file. Trace: calls one to four request
     * permission and raise iPerTimes from 0 to 4; the fifth call, still without a grant, opens
     * settings.
     */
    private void launchTakeImageWithCameraIntent() {
        if (iPerTimes > 3 && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            openCameraSystemSettings();
        } else {
            int hasPermission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                iPerTimes++;
            } else {
                // The authority must match the FileProvider declared for this package, which uses
                // the .provider suffix.
                final String authority = getActivity().getPackageName() + ".provider";
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Extras that ask camera apps for the back camera; apps may ignore them.
                imageCaptureIntent.putExtra("android.intent.extras.CAMERA_FACING", 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    imageCaptureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", false);
                // Deletes any earlier file at the fixed cache path and creates an empty one for
                // the camera to fill.
                final File image = createTemporaryWritableImageFile();
                FileUriResolver uriResolver = new FileUriResolver() {
                    @Override
                    public Uri resolveFileProviderUriForFile(String authority, File image) {
                        return FileProvider.getUriForFile(getActivity(), authority, image);
                    }

                    @Override
                    public void getFullImagePath(Uri intentData, OnPathReadyListener onPathReadyListener) {
                        // Scans the path taken from a returned URI and reports the scanned path
                        // through the listener; a null URI scans an empty path.
                        String pathImagePath = intentData != null ? intentData.getPath() : "";
                        MediaScannerConnection.scanFile(getActivity(), new String[]{pathImagePath}, null, (path, s) -> onPathReadyListener.onPathReady(path));
                    }
                };
                // Only the FileProvider content URI reaches the camera app. On Android 7.0 and
                // later, handing a file: URI to another app throws FileUriExposedException.
                Uri imageUri = uriResolver.resolveFileProviderUriForFile(authority, image);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Grants read and write access on the URI to every activity that can handle the
                // capture intent, since the camera app writes the photo through this content URI.
                grantUriPermissions(imageCaptureIntent, imageUri);
                // Stored so that onActivityResult can open the captured photo after the camera
                // returns.
                uTempImageFile = imageUri;
                try {
                    // Result code 112 routes the result to the camera branch of onActivityResult.
                    // If no camera app can handle the intent, the empty file is deleted instead.
                    startActivityForResult(imageCaptureIntent, 112);
                } catch (ActivityNotFoundException e) {
                    try {
                        image.delete();
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

    }

    private File createTemporaryWritableImageFile() {
        return createTemporaryWritableFile(".jpg");
    }

    /**
     * Always uses the same file name in the cache directory and deletes any existing file first,
     * so each call overwrites the previous capture or saved JPEG. An IOException is rethrown as an
     * unchecked RuntimeException.
     */
    private File createTemporaryWritableFile(String suffix) {
        File filesDir = getActivity().getCacheDir();
        try {
            filesDir.mkdirs();
            // The fixed name means only one temporary file exists at any time.
            File writable = new File(filesDir, "111234567890" + suffix);
            if (writable.exists()) writable.delete();
            writable.createNewFile();
            Log.d("createTemporaryWritableFile", "image = " + writable.getAbsolutePath());
            return writable;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Android 13 and later take the flags through ResolveInfoFlags, and older versions use the int
     * overload. Both list only activities that match MATCH_DEFAULT_ONLY.
     */
    private void grantUriPermissions(Intent intent, Uri uri) {
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> resInfoList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resInfoList = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
        } else
            resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Separates building the content URI and resolving a scanned file path;
     * launchTakeImageWithCameraIntent supplies an anonymous implementation.
     */
    interface FileUriResolver {
        Uri resolveFileProviderUriForFile(String authority, File target);

        void getFullImagePath(Uri intentData, OnPathReadyListener onPathReadyListener);
    }

    /**
     * Callback that receives a path once a media scan completes.
     */
    interface OnPathReadyListener {
        void onPathReady(String filePath);
    }

    /**
     * A grant for the camera request calls launchTakeImageWithCameraIntent again, which now takes
     * the capture branch. A denial has no visible effect, so the next tap either asks again or
     * opens settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchTakeImageWithCameraIntent();
            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA);
            }
        }
    }

    private void openCameraSystemSettings() {
        // This app's page in the system settings, where the camera can be allowed.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }

    /**
     * Acts on RESULT_OK only; cancelled results are ignored. REQUEST_CODE decodes a picked image
     * into bmpImage, and 112 decodes, shrinks, saves and forwards the camera photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE && data != null) {
                Uri uSelectImageFile = data.getData();
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // The whole image is decoded first; if the bitmap is over 20 MiB, it is
                    // decoded again with sampling. Example: 4000 by 3000 pixels at 4 bytes each is
                    // 48,000,000 bytes, above 20,971,520, so it is decoded again at sample size 2
                    // in RGB_565, giving 2000 by 1500 at 2 bytes each, 6,000,000 bytes.
                    bmpImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uSelectImageFile);
                    int imageSize = bmpImage.getByteCount();
                    if (imageSize > 20 * 1024 * 1024) {
                        bmpImage = decodeSampledBitmapFromUri(uSelectImageFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showShortToast("加载图片失败");
                }
            } else if (requestCode == 112) {//相机
                // Decoding at sample size 2 and then halving again in reduceImageHalos cuts each
                // side to a quarter: a 4000 by 3000 photo becomes 2000 by 1500, then 1000 by 750.
                try {
                    // 打开ContentResolver以读取图像数据
                    InputStream inputStream = context.getContentResolver().openInputStream(uTempImageFile);
                    // 配置BitmapFactory以优化压缩率和质量
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 使用ARGB_8888格式
                    options.inPreferQualityOverSpeed = true; // 优先考虑质量
                    options.inSampleSize = 2;
                    options.inJustDecodeBounds = false; // 确保不会只解码边界
                    // 从输入流中解码图像
                    bmpImage = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    // Decoding must finish before saving, because saveBitmapToFile recreates the
                    // same cache file the camera wrote into, which deletes the original capture.
                    if (bmpImage != null) {
                        // 应用光晕减少效果
                        bmpImage = reduceImageHalos(bmpImage);
                        // 保存到文件
                        strImagePath = saveBitmapToFile(bmpImage);
                        btnToCropImageAction();
                    } else {
                        showShortToast("加载拍照图片失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast("加载拍照图片失败");
                }
            }
        }
    }

    /**
     * 减少光晕和奇怪结构的路径
     *
     * @param originalBitmap 原始Bitmap
     * @return 处理后的Bitmap
     */
    private Bitmap reduceImageHalos(Bitmap originalBitmap) {
        // 创建原始Bitmap的副本以便修改
        Bitmap processedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Returns a mutable ARGB_8888 copy scaled to half the width and height with filtering.
        // Integer division drops odd pixels, so 1001 by 751 becomes 500 by 375.
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        // 默认进行图像缩放
        int newWidth = originalWidth / 2;
        int newHeight = originalHeight / 2;
        processedBitmap = Bitmap.createScaledBitmap(processedBitmap, newWidth, newHeight, true);
        return processedBitmap;
    }

    /**
     * Decodes a file in two passes. The bounds pass reads only the dimensions; the second pass
     * decodes at the sample size chosen for a 1024 by 1024 target, in RGB_565, which uses half the
     * bytes per pixel of ARGB_8888.
     */
    private Bitmap decodeSampledBitmapFromFile(String filePath) {
        // 第一次解码，获取图片尺寸信息
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // 计算inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 1024, 1024); // 最大宽高为1024x1024

        // 第二次解码，禁用inJustDecodeBounds
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // 返回解码后的Bitmap
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Same two-pass decode for a content URI. The stream is opened twice because the bounds pass
     * consumes it. Any IOException returns null, which the caller stores in bmpImage.
     */
    private Bitmap decodeSampledBitmapFromUri(Uri uri) {
        try {
            // 第一次解码，获取图片尺寸信息
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // 计算inSampleSize
            options.inSampleSize = calculateInSampleSize(options, 1024, 1024); // 最大宽高为1024x1024

            // 第二次解码，禁用inJustDecodeBounds
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks the largest power of two that keeps half of each dimension at or above the target. For
     * 4000 wide by 3000 high against 1024, the halves are 2000 and 1500. Both pass at 1, giving 2;
     * at 2, 1500 / 2 = 750 is below 1024, so 2 is returned. An image within the target on both
     * sides returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half height and half width at least the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    // 将Bitmap保存到临时文件的方法
    private String saveBitmapToFile(Bitmap bitmap) {
        // Writes the bitmap as a quality-90 JPEG into the shared temporary image file and returns
        // its absolute path, or null on an IOException.
        try {
            // 创建临时文件
            File tempFile = createTemporaryWritableImageFile();

            // 将Bitmap保存到文件
            FileOutputStream out = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

            return tempFile.getAbsolutePath(); // 返回文件路径
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the uploaded image in a full-screen dialog through PhotoView, which adds pinch zoom; a
     * tap on the image dismisses the dialog.
     */
    private void showEnlargedImage() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // 创建ImageView
        PhotoView imageView = new PhotoView(context);
        Glide.with(this).load(strUploadImageUrl).into(imageView);
        // 设置ImageView的缩放类型为Fit Center
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 将ImageView添加到Dialog中
        imageView.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setContentView(imageView);
        dialog.show();
    }
}
