/*
 * Shows the results of a text search for quiz questions. onCreate reads the query from the
 * launching Intent, initView wires the views and an empty RecyclerView, and initData URL-encodes
 * the query and sends the search request. A successful response is split by questionType into
 * single-choice, multi-choice and true/false lists. The three segment tabs swap these lists into
 * ResultAdapter, with single-choice shown first. Two chained requests then fetch membership status
 * and the remaining search count, which decide the bottom bar. A bottom sheet lets the user pick
 * one of two plans, agree to the terms, create an order and pass the returned fields to WeChat Pay
 * through its Open SDK.
 */
package cn.solnetix.jianfen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.WebViewActivity;
import zuo.biao.library.util.JSON;

/**
 * Serves as the one click listener for the tabs and bottom bar, and as the bottom-drag listener,
 * so both buttons and gestures come back into this activity's own methods.
 */
public class TextResultActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener {
    private static final String TAG = "TextResultActivity";
    /**
     * Extra key that carries the search text. createIntent writes it and onCreate reads it back
     * with the same key.
     */
    public static final String INTENT_USER_ID = "INTENT_USER_ID";

    public static final String RESULT_CLICKED_ITEM = "RESULT_CLICKED_ITEM";

    /**
     * The text passed here becomes strSearchText. It is shown as the title and sent, encoded, as
     * the search query.
     */
    public static Intent createIntent(Context context, String text) {
        return new Intent(context, TextResultActivity.class).putExtra(INTENT_USER_ID, text);
    }

    /**
     * Raw query as received. The title uses it unchanged, while initData sends only a URL-encoded
     * copy.
     */
    private String strSearchText = "";                                 // 搜索文本

    /**
     * Tab strip. Hidden until a successful, non-empty search result arrives.
     */
    private LinearLayout segmentControl;
    /**
     * The three tab labels are rewritten with per-type counts once results are parsed, e.g.
     * 单选题(2).
     */
    private TextView segmentOption1;
    private TextView segmentOption2;
    private TextView segmentOption3;

    // 默认支付信息
    protected int iRemainCount = 0;
    /**
     * 0 means non-member, so the remaining count is shown; any positive value hides the count and
     * the membership button. Set from vipType and forced to 1 when endDate is non-empty.
     */
    protected int iVipType = 0;
    /**
     * Chosen plan, 4 or 5. The plan cards in the sheet rewrite it, and the open button maps it to
     * an amount and a type. As a field, the last choice carries over into the next sheet.
     */
    protected int iPriceID = 4;         // 默认是36元

    /**
     * Whole bottom bar. It is hidden only when the search response code is not 200.
     */
    private LinearLayout llBottomBG;
    private LinearLayout llBottom1;
    /**
     * Membership button. Members get it hidden after the vip request; otherwise a tap opens
     * showBottomMember.
     */
    private LinearLayout llBottom2;
    private LinearLayout llBottom3;     // 右侧按钮，返回重新搜索
    /**
     * Empty panel, shown both for a non-200 response and for an empty result array.
     */
    private LinearLayout llNoData;
    private LinearLayout llNoData3;
    private LinearLayout llNoData4;

    /**
     * Middle tip row. It is hidden on failure and on empty results, and left as the layout sets it
     * otherwise.
     */
    private LinearLayout llMidTip;
    private TextView tvMidTip;


    private RecyclerView recyclerView;              // recycler view 主窗口
    private ResultAdapter resultAdapter;
    /**
     * Full result list as returned. It is still null when initView builds the adapter and is
     * reassigned in the search callback; the adapter only ever receives one of the three per-type
     * lists below.
     */
    private List<Map<String, Object>> lmDatas;      // 全部数据
    /**
     * Per-type subsets of lmDatas in response order: A single-choice, B multi-choice, C
     * true/false. An item whose questionType is none of these three lands in no list and no count.
     */
    private List<Map<String, Object>> lmDtA;
    private List<Map<String, Object>> lmDtB;
    private List<Map<String, Object>> lmDtC;
    /**
     * Remaining-search label, filled only for non-members.
     */
    private TextView txtBottom3;

    /**
     * Header that shows the query exactly as typed.
     */
    private TextView tvTsTitle;

    /**
     * Latest WeChat API handle. Each toWXPay call replaces it.
     */
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_result_activity);

        // Stores the launching Intent in the inherited field before the extra is read.
        intent = getIntent();
        strSearchText = intent.getStringExtra(INTENT_USER_ID);

        // Order matters. initData sets the title and toggles views that initView looks up, and
        // initEvent's tab listeners pass lists that initData creates.
        initView();
        initData();
        initEvent();

        //设置 状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // Dark status-bar icons and text, so they stay visible on the white status-bar colour set
        // just before.
        StatusBarUtil.toggleStatusBarTextColor(true, this);
    }


    @Override
    public void initView() {
        llMidTip = findViewById(R.id.llMidTip);
        tvMidTip = findViewById(R.id.tvMidTip);

        recyclerView = findViewById(R.id.recycler_view);
        llNoData = findViewById(R.id.llNoData);
        llBottom1 = findViewById(R.id.llBottom1);
        llBottom2 = findViewById(R.id.llBottom2);
        llBottom3 = findViewById(R.id.llBottom3);

        txtBottom3 = findViewById(R.id.txtBottomTip3);
        llNoData3 = findViewById(R.id.llNoData3);
        llNoData4 = findViewById(R.id.llNoData4);

        llBottomBG = findViewById(R.id.llBottomBG);

        tvTsTitle = findViewById(R.id.tvTsQuestion);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));   // Vertical
        // lmDatas is still null here because initData runs afterwards. getItemCount treats null as
        // zero rows, and real lists arrive later through updateData.
        resultAdapter = new ResultAdapter(context, lmDatas);
        recyclerView.setAdapter(resultAdapter);


        segmentControl = findViewById(R.id.segment_control);
        segmentOption1 = findViewById(R.id.segment_option_1);
        segmentOption2 = findViewById(R.id.segment_option_2);
        segmentOption3 = findViewById(R.id.segment_option_3);

        // 解决文本搜索高度问题
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;

        // 50 dp converted to pixels, e.g. density 3.0 gives 150 px.
        int bottomButtonHeightPx = (int) (50 * getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        // Takes that bar height off the height value currently in the list's layout params, e.g.
        // 600 px − 150 px = 450 px at density 3.0.
        layoutParams.height = layoutParams.height - bottomButtonHeightPx;
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * 初始化界面（解析返回的数据填充）
     */
    @Override
    public void initData() {
        // The lists are created before the request goes out. A tab tapped before the response
        // arrives therefore shows an empty list rather than nothing.
        lmDatas = new ArrayList<>();
        lmDtA = new ArrayList<>();
        lmDtB = new ArrayList<>();
        lmDtC = new ArrayList<>();

        // 给标题赋值
        tvTsTitle.setText(strSearchText);

        // If encoding throws, the query stays an empty string and the request is still sent.
        String encodeText = "";
        try {
            // UTF-8 form encoding: a space becomes + and each Chinese character becomes three %XX
            // bytes.
            encodeText = URLEncoder.encode(strSearchText, "UTF-8");
        } catch (Exception se) {
            se.printStackTrace();
        }

        // 获取搜索的结果
        HttpRequest.getTextSearchResult(encodeText, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // A null object maps to code -1 below and takes the failure branch.
                JSONObject object = JSON.parseObject(resultJson);
                Map<String, Object> mapObject = object == null ? null : JSON.parseObject(object, Map.class);
                // code is read through toString and Integer.parseInt, so a numeric 200 and the
                // string "200" both pass.
                int iCode = object == null ? -1 : Integer.parseInt(mapObject.get("code").toString());
                // Any code other than 200 hides the list, tabs, tips and whole bottom bar and
                // shows only the empty panel. It returns before the membership requests, so those
                // are never sent.
                if (200 != iCode) {
                    llNoData.setVisibility(View.VISIBLE);
                    llMidTip.setVisibility(View.GONE);
                    tvMidTip.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    llBottomBG.setVisibility(View.GONE);
                    segmentControl.setVisibility(View.GONE);
                    Log.d(TAG, "iCode = " + iCode + "--" + iVipType);
                    return;
                }
                // 获取 result 数据
                JSONArray jsonResult = object == null ? null : object.getJSONArray("result");
                // Each array element becomes one map. An empty array shows the empty panel but
                // does not return: tabs are still labelled (0) and membership data is still
                // fetched.
                lmDatas = HttpRequest.jsonArrayToListMap(jsonResult);
                if (lmDatas.isEmpty()) {
                    llMidTip.setVisibility(View.GONE);
                    tvMidTip.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    llNoData.setVisibility(View.VISIBLE);
                    segmentControl.setVisibility(View.GONE);
                } else {
                    llNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    segmentControl.setVisibility(View.VISIBLE);
                }
                // 分单选题、多选题、判断题
                int cntA = 0;
                int cntB = 0;
                int cntC = 0;
                // The continue statements stop further type checks once an item matches. E.g.
                // types [单选题, 判断题, 单选题] give counts 2, 0, 1 and lmDtA holds the first and third
                // items.
                for (Map<String, Object> m1 : lmDatas) {
                    String qType = (String) m1.get("questionType");
                    if (qType.equals("单选题")) {
                        cntA++;
                        lmDtA.add(m1);
                        continue;
                    }
                    if (qType.equals("多选题")) {
                        cntB++;
                        lmDtB.add(m1);
                        continue;
                    }
                    if (qType.equals("判断题")) {
                        cntC++;
                        lmDtC.add(m1);
                        continue;

                    }
                }
                // 修改按钮描述
                segmentOption1.setText("单选题(" + cntA + ")");
                segmentOption2.setText("多选题(" + cntB + ")");
                segmentOption3.setText("判断题(" + cntC + ")");

                // 默认加载单选题
                changeListData(lmDtA);

                // 获取 vip 信息
                HttpRequest.getUserInfo(new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        // Membership request. It is sent only after a 200 search response and
                        // reads its fields from the result object.
                        JSONObject object2 = JSON.parseObject(resultJson);
                        Map<String, Object> mapObject2 = JSON.parseObject(object2 == null ? null : object2.getJSONObject("result"), Map.class);
                        // 获取 vip 类型
                        iVipType = mapObject2 == null || mapObject2.get("vipType") == null ? 0 : (int) mapObject2.get("vipType");
                        // endDate is read as text. Any non-empty value overrides vipType to 1, so
                        // vipType 0 with an endDate present still counts as a member.
                        String strEndDate = mapObject2 == null ? "" : (mapObject2.get("endDate") == null ? "" : mapObject2.get("endDate").toString());
                        if (strEndDate.length() > 0) {
                            iVipType = 1;
                        }
                        // 获取剩余可用次数
                        HttpRequest.getRemainSearchInfo(new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                                // Remaining-count request, nested in the membership callback so
                                // iVipType is already set when this response is handled.
                                JSONObject object3 = JSON.parseObject(resultJson);
                                Map<String, Object> mapObject3 = JSON.parseObject(object3 == null ? null : object3.getJSONObject("result"), Map.class);
                                // A missing result object or xfjfCount counts as 0 remaining
                                // searches.
                                iRemainCount = mapObject3 == null || mapObject3.get("xfjfCount") == null ? 0 : (int) mapObject3.get("xfjfCount");

                                // 设置界面信息
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int iLeft = iRemainCount;
                                        // Runs on the UI thread because it changes views. With
                                        // vipType 0 and a count of 3 the label reads " 剩余次数：3 次".
                                        // A positive type hides the label and the membership
                                        // button, and a negative type changes nothing.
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
            }
        });

    }


    // 更新主窗口 Recycler View 的内容
    private void updateRecyclerView(List<Map<String, Object>> mapList) {
        // Guards against a call before initView has created the adapter.
        if (resultAdapter != null) {
            // The adapter keeps this same list object and redraws every row.
            resultAdapter.updateData(mapList);  // 调用 updateData 方法更新数据源
        }
    }


    /**
     * 事件相关
     */
    @Override
    public void initEvent() {
        // segment_control has no case in onClick, so tapping the strip outside a tab does nothing.
        segmentControl.setOnClickListener(this);
        // Marks the single-choice tab as selected to match the list the search callback loads
        // first.
        selectSegmentOption(segmentOption1);

        segmentOption1.setOnClickListener(this);
        segmentOption2.setOnClickListener(this);
        segmentOption3.setOnClickListener(this);

        // All three bottom items are handled by the shared onClick below.
        llBottom1.setOnClickListener(this);
        llBottom2.setOnClickListener(this);
        llBottom3.setOnClickListener(this);
    }


    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Closes the screen whichever way the drag goes.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each tab case sets the selected tab and its list together; if only one changed, the
        // highlighted tab and the shown questions would disagree.
        switch (v.getId()) {
            case R.id.btn_back:             // 返回
                finish();
                break;
            case R.id.segment_option_1:     // 单选题
                selectSegmentOption(segmentOption1);
                changeListData(lmDtA);
                break;
            case R.id.segment_option_2:     // 多选题
                selectSegmentOption(segmentOption2);
                changeListData(lmDtB);
                break;
            case R.id.segment_option_3:     // 判断题
                selectSegmentOption(segmentOption3);
                changeListData(lmDtC);
                break;
            case R.id.llBottom1:    // 问题反馈
                // Only shows a toast. No request is made here.
                showShortToast("反馈成功！我们会尽快核实并优化~");
                break;
            case R.id.llBottom2:    // 开通会员
                showBottomMember();
                break;
            // Both this button and back simply finish, returning to whatever screen launched the
            // search.
            case R.id.llBottom3:    // 返回，重新搜索
                finish();
                break;
        }
    }


    /**
     * Agreement flag shared by three toggles in showBottomMember (the row, the checkbox icon and
     * the first text span) and checked by the open button. It starts true and, as a field, keeps
     * its value between sheets.
     */
    private boolean bChecked = true;    // 默认阅读了

    // 开通会员弹窗
    public void showBottomMember() {
        // Each call inflates a fresh sheet with fresh listeners. Plan taps write iPriceID and
        // agreement taps write bChecked; the open button reads both.
        final View sheetView1 = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
        final BottomSheetDialog bSheetDlg = new BottomSheetDialog(this);
        final TextView tvPrice = sheetView1.findViewById(R.id.tvPrice);
        final TextView tvOringPrice1 = sheetView1.findViewById(R.id.tvOrginPrice);
        final TextView tvOringPrice2 = sheetView1.findViewById(R.id.tvOrginPrice2);
        final TextView tvPrivacyPolicy = sheetView1.findViewById(R.id.tvPrv);
        final TextView tvTimer1 = sheetView1.findViewById(R.id.tvTimer1);
        final TextView tvTimer2 = sheetView1.findViewById(R.id.tvTimer2);

        final ImageView ivCheckYes = sheetView1.findViewById(R.id.iv_check);
        final LinearLayout llPrice1 = sheetView1.findViewById(R.id.llPrice1);    // 0
        final LinearLayout llPrice2 = sheetView1.findViewById(R.id.llPrice2);    // 1
        final LinearLayout lPriceBottom1 = sheetView1.findViewById(R.id.llPriceBottom1);    // 0
        final LinearLayout lPriceBottom2 = sheetView1.findViewById(R.id.llPriceBottom2);    // 1

        // Tapping a plan card highlights it and its bottom strip and greys out the other pair, so
        // exactly one plan looks chosen.
        llPrice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 36元
                iPriceID = 4;
                llPrice1.setBackgroundResource(R.drawable.round_linelayout);   // 白色
                lPriceBottom1.setBackgroundResource(R.drawable.rl1);
                llPrice2.setBackgroundResource(R.drawable.round_linelayout_u);    // 灰色
                lPriceBottom2.setBackgroundResource(R.drawable.rl2);
            }
        });
        llPrice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 49元
                iPriceID = 5;
                llPrice2.setBackgroundResource(R.drawable.round_linelayout);   // 白色
                lPriceBottom2.setBackgroundResource(R.drawable.rl1);
                llPrice1.setBackgroundResource(R.drawable.round_linelayout_u);    // 灰色
                lPriceBottom1.setBackgroundResource(R.drawable.rl2);
            }
        });


        // 隐藏窗口
        sheetView1.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only closes the sheet; the plan choice stays in iPriceID.
                bSheetDlg.dismiss();
            }
        });

        // 开通会员
        sheetView1.findViewById(R.id.btnOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without agreement the sheet stays open and no order is requested.
                if (!bChecked) {
                    showShortToast("请先阅读并同意《用户协议》 ");
                    return;
                }
                // The sheet closes before the order request, so any later failure is reported only
                // by toast.
                bSheetDlg.dismiss();

                // 创建会员订单
                String iPrice = "3600";
                // Plan 4 sends amount "3600" with type "4"; every other value sends "4900" with
                // type "5". The initial "3600" is always overwritten.
                if (iPriceID == 4) {
                    iPrice = "3600";
                } else {
                    iPrice = "4900";
                }
                // The result of the order request must carry partnerId, prepayId, nonceStr,
                // timestamp and sign. All five are converted to strings and handed unchanged to
                // toWXPay.
                HttpRequest.createTypeOrder(iPrice, iPriceID == 4 ? "4" : "5", new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int i, String s, Exception e) {
                        JSONObject object = JSON.parseObject(s);
                        Map<String, Object> mapObject = JSON.parseObject(object == null ? null : object.getJSONObject("result"), Map.class);
                        // A missing result object stops here with a toast, and payment is never
                        // started.
                        if (mapObject == null) {
                            showShortToast("创建订单失败，请稍后重试");
                            return;
                        }
                        String partnerId = mapObject.get("partnerId").toString();
                        String prepayId = mapObject.get("prepayId").toString();
                        String nonceStr = mapObject.get("nonceStr").toString();
                        String timeStamp = mapObject.get("timestamp").toString();
                        String sign = mapObject.get("sign").toString();
                        // 调起支付
                        toWXPay(partnerId, prepayId, nonceStr, timeStamp, sign);
                    }
                });
            }
        });


        // 点击阅读协议按钮
        sheetView1.findViewById(R.id.llAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips agreement and swaps the checkbox image so the icon always mirrors
                // bChecked.
                bChecked = (!bChecked);
                if (bChecked) {
                    ivCheckYes.setImageResource(R.drawable.checkbox_checked);
                } else {
                    ivCheckYes.setImageResource(R.drawable.checkbox_unchecked);
                }
            }
        });

        // 设置删除线
        tvOringPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Draws both original prices with a strike-through line.
        tvOringPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // 复选框
        ivCheckYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the agreement row, so tapping either one keeps the icon and
                // bChecked in step.
                bChecked = (!bChecked);
                if (bChecked) {
                    ivCheckYes.setImageResource(R.drawable.checkbox_checked);
                } else {
                    ivCheckYes.setImageResource(R.drawable.checkbox_unchecked);
                }
            }
        });

        // 倒计时
        new CountDownTimer(1800000, 1000) {  // 1800000 毫秒 = 30 分钟
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds: 1,754,321 ms gives 29 minutes, and the
                // leftover 14,321 ms gives 14 seconds. Values are not zero-padded, so 5 seconds
                // shows as "5".
                long minutes = millisUntilFinished / 60000;
                long seconds = (millisUntilFinished % 60000) / 1000;
                tvTimer1.setText("" + minutes);
                tvTimer2.setText("" + seconds);
            }

            @Override
            public void onFinish() {
                // When 30 minutes run out the display is set to 29 and 59 again, but the timer
                // itself does not restart.
                tvTimer1.setText("29");
                tvTimer2.setText("59");
            }
        }.start();


        // 数字字体
        Typeface customFont = Typeface.createFromAsset(getAssets(), "d_din_pro_700_bold.otf");
        // Loads the font from assets on every sheet and applies it to the price digits only.
        tvPrice.setTypeface(customFont);


        // 限制点击阅读协议内容
        SpannableStringBuilder spannableString = new SpannableStringBuilder("我已阅读并同意《用户协议》");
        // 跳转协议链接
        View.OnClickListener onClickAgreeTerms = (view) -> {
            // Opens the terms page titled 用户协议 in the library's WebViewActivity.
            pushToWebViewActivity("用户协议", "https://cdn.example/protocal/xf_user.html");
        };
        // 选择协议
        View.OnClickListener onClickAgreeAgree = new View.OnClickListener() {
            // Third copy of the agreement toggle; the first text span calls it.
            @Override
            public void onClick(View v) {
                bChecked = (!bChecked);
                if (bChecked) {
                    ivCheckYes.setImageResource(R.drawable.checkbox_checked);
                } else {
                    ivCheckYes.setImageResource(R.drawable.checkbox_unchecked);
                }
            }
        };

        // 点击阅读协议本身
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClickAgreeAgree.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.gray_3)); // 设置超链接颜色
                ds.setUnderlineText(false); // 去除下划线
            }
        };
        // In the 13-character sentence this span covers indices 0–5 (我已阅读并同). A tap there toggles
        // agreement; the text is drawn grey with no underline.
        spannableString.setSpan(clickableSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置超链接


        // 点击 点击阅读协议
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClickAgreeTerms.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.c2C66A8)); // 设置超链接颜色
                ds.setUnderlineText(false); // 去除下划线
            }
        };
        // Indices 7–12 cover 《用户协议》 including the brackets. A tap there opens the terms page; the
        // text is drawn in the link colour with no underline.
        spannableString.setSpan(clickableSpan1, 0 + 7, 6 + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置超链接

        tvPrivacyPolicy.setText(spannableString, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps at all.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance()); // 设置链接可点击

        // 底部弹出动画效果
        bSheetDlg.setContentView(sheetView1);
        // Shows the sheet with the view built above; nothing is reused between calls.
        bSheetDlg.show();
    }


    // 选中题目
    private void selectSegmentOption(TextView textView) {
        // Clears all three tabs first so only the passed one ends up selected.
        segmentOption1.setSelected(false);
        segmentOption2.setSelected(false);
        segmentOption3.setSelected(false);

        textView.setSelected(true);
    }

    // 更新 recycler 的内容
    private void changeListData(List<Map<String, Object>> lm) {
        // Posting to the UI thread lets this be called from the search callback as well as from
        // clicks. The list swap happens on a later pass of the main loop, not at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRecyclerView(lm);
            }
        });
    }

    // 跳转 Web 页面
    private void pushToWebViewActivity(String title, String url) {
        toActivity(WebViewActivity.createIntent(context, title, url));
    }

    // 调起微信支付
    private void toWXPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        // Creates the API with the app id and registers it on every payment attempt.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        //是否安装微信，
        boolean b = api.isWXAppInstalled();
        // If WeChat is missing, payment stops with a toast even though the order has already been
        // created.
        if (!b) {
            showShortToast("未安装微信");
            return;
        }
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                final PayReq request = new PayReq();
                request.appId = "YOUR_WECHAT_APP_ID";
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                // Fixed package value used in every request. The remaining fields come from the
                // server's order response.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;

                api.sendReq(request);
            }
        };

        // sendReq runs on a new background thread rather than the caller's.
        new Thread(payRunnable).start();
    }


    /**
     * 适配器 Recycler 中，根据 ViewHolder 填充数据
     */
    static class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
        /**
         * List shown by the adapter. It is the same object the activity passes in, and null counts
         * as empty.
         */
        private List<Map<String, Object>> mDataList; // 数据列表
        /**
         * Used for colour and font-size lookups while binding rows.
         */
        private Context context;

        public ResultAdapter(Context context, List<Map<String, Object>> mapList) {
            this.mDataList = mapList;
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result_list, parent, false);
            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Builds one card from one map: the question and explanation as HTML in WebViews, a
            // numbered title, an optional match-rate badge, the answer text and one row per
            // non-empty option.
            Map<String, Object> mapItem = mDataList.get(position);
            int ii = position;
            // The display number is 1-based, so position 0 reads 结果1.
            ii = ii + 1;
            // 1 dp in pixels. The row height, margins and icon size below are multiples of it,
            // e.g. density 2.0 makes rows 108 px tall.
            int dp1px = StatusBarUtil.dpToPx(1);

            String qType = (String) mapItem.get("questionType");           // 题型
            // Missing fields become "", so the length checks below treat them as absent.
            String answer = mapItem == null ? "" : (mapItem.get("answer") == null ? "" : (String) mapItem.get("answer"));            // 答案
            String option1 = mapItem == null ? "" : (mapItem.get("option1") == null ? "" : (String) mapItem.get("option1")); // 选项1
            String option2 = mapItem == null ? "" : (mapItem.get("option2") == null ? "" : (String) mapItem.get("option2")); // 选项2
            String option3 = mapItem == null ? "" : (mapItem.get("option3") == null ? "" : (String) mapItem.get("option3")); // 选项3
            String option4 = mapItem == null ? "" : (mapItem.get("option4") == null ? "" : (String) mapItem.get("option4")); // 选项4
            // 匹配率
            String qPercent = mapItem == null ? "" : (mapItem.get("rateStr") == null ? "" : (String) mapItem.get("rateStr")); // 匹配率
            String explain = mapItem == null ? "" : (mapItem.get("explain") == null ? "" : (String) mapItem.get("explain")); // 解析

            // Loads the question HTML with a null base URL, so relative links in it have no base
            // to resolve against.
            holder.textView.loadDataWithBaseURL(null, mapItem.get("question").toString(), "text/html",
                    "UTF-8", null);

            // Fixed 100% text zoom keeps the system font-scale setting from resizing the question.
            holder.textView.getSettings().setTextZoom(100);
            // Sets 15px on every p element present in the document when the script runs.
            holder.textView.evaluateJavascript(
                    "document.querySelectorAll('p').forEach(function(el) { el.style.fontSize = '15px'; });", null);


            // Title shows the 1-based number and the question type, e.g. 结果2： 多选题.
            holder.txtTitle.setText("结果" + ii + "： " + mapItem.get("questionType").toString());
            // 如果匹配率存在，则显示匹配率
            if (qPercent != null && qPercent.length() > 0) {
                holder.txtPercentage.setText("匹配度：" + qPercent);
                holder.llPercent.setVisibility(View.VISIBLE);
            } else {
                holder.txtPercentage.setText("");
                holder.llPercent.setVisibility(View.GONE);
            }

            // Badge outline: 1 px stroke in the link colour, transparent fill and 4 dp corners.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE); // 矩形
            gradientDrawable.setStroke(1, context.getResources().getColor(R.color.c2C66A8)); // 边框颜色和宽度
            gradientDrawable.setColor(context.getResources().getColor(R.color.transparent)); // 背景颜色
            gradientDrawable.setCornerRadius(StatusBarUtil.dpToPx(4)); // 圆角半径

            holder.llPercent.setBackground(gradientDrawable);
            holder.llPercent.setBackground(gradientDrawable);

            holder.tvNEEAnswer.setText(answer);
            // The explanation is HTML and loads like the question, with a null base URL.
            holder.tvNEEExplain.loadDataWithBaseURL(null, explain, "text/html", "UTF-8", null);
            // 根据 问题类型，决定不同的显示
            if (qType.equals("单选题")) {
                holder.llMulTip.setVisibility(View.GONE);
                holder.txtMulTip.setVisibility(View.GONE);
            } else if (qType.equals("多选题")) {
                // Only multi-choice cards show the tip. The single and true/false branches hide
                // it, and any other type leaves whatever visibility the recycled holder already
                // had.
                holder.llMulTip.setVisibility(View.VISIBLE);
                holder.txtMulTip.setVisibility(View.VISIBLE);
            } else if (qType.equals("判断题")) {
                holder.llMulTip.setVisibility(View.GONE);
                holder.txtMulTip.setVisibility(View.GONE);
            }

            // 移除所有已存在的子视图
            if (holder.llCell != null) {
                // Holders are reused, so rows built for an earlier item must be removed first or
                // options would pile up across items.
                holder.llCell.removeAllViews();
            }


            // 第一个选项
            if (option1 != null && option1.length() > 0) {
                // An empty or missing option adds no row, e.g. an item with only option1 and
                // option2 set gets two rows.
                LinearLayout linearLayout = new LinearLayout(holder.llCell.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.white));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dp1px * 54
                );
                // Each row is full width and 54 dp tall, with a 10 dp top margin and no side
                // margins.
                layoutParams.setMargins(dp1px * 0, dp1px * 10, dp1px * 0, 0);

                linearLayout.setLayoutParams(layoutParams);

                TextView textView = new TextView(holder.llCell.getContext());
                textView.setText(option1);
                // Text size is given in pixels from calculateFontSize with a base of 15.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 15));
                textView.setTextColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.black));

                // The default icon depends on type: the single icon for single-choice and
                // true/false, the multi icon for multi-choice.
                ImageView imageView = new ImageView(holder.llCell.getContext());
                // 图片

                // 根据题型设置默认图片：单选、多选、判断题
                if (qType.equals("单选题")) {        // 单选题
                    imageView.setImageResource(R.drawable.cme_single_un);
                } else if (qType.equals("多选题")) { // 多选题
                    imageView.setImageResource(R.drawable.cme_mul_un);
                } else if (qType.equals("判断题")) { // 判断题
                    imageView.setImageResource(R.drawable.cme_single_un);
                }
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                // Both children get weight 1, and the icon has a fixed 48 dp square size.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(dp1px * 48, dp1px * 48, 1.0f));

                // 设置答案图片和背景颜色
                if (answer.length() > 0) {
                    // An option equal to the answer gets the highlighted background and the
                    // selected icon, whatever the type.
                    if (answer.equals(option1)) { // 普通题型

                        linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                        if (qType.equals("单选题")) {        // 单选题
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        } else if (qType.equals("多选题")) { // 多选题
                            imageView.setImageResource(R.drawable.cme_mul_ss);
                        } else if (qType.equals("判断题")) { // 判断题
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        }

                    } else {
                        // Otherwise a true/false option that contains the answer is highlighted,
                        // e.g. option "A. 对" with answer "对". A multi-choice option contained in
                        // the answer, e.g. "B" in "ABD", gets only the selected icon and keeps the
                        // white background.
                        if (qType.equals("判断题")) {        // 判断题
                            if (option1.contains(answer)) {
                                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                                imageView.setImageResource(R.drawable.cme_single_ss);
                            }
                        } else if (qType.equals("多选题")) {
                            if (answer.contains(option1)) {
                                imageView.setImageResource(R.drawable.cme_mul_ss);
                            }
                        }
                    }
                }
                linearLayout.addView(textView);
                // The icon is added after the text, so it sits at the row's end.
                linearLayout.addView(imageView);

                // Rows are appended in option order, so option1 is always on top.
                holder.llCell.addView(linearLayout);
            }

            // 第二个选项
            if (option2 != null && option2.length() > 0) {
                // Same row building and answer matching as option1, applied to option2.
                LinearLayout linearLayout = new LinearLayout(holder.llCell.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.white));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dp1px * 54
                );
                layoutParams.setMargins(dp1px * 0, dp1px * 10, dp1px * 0, 0);

                linearLayout.setLayoutParams(layoutParams);

                TextView textView = new TextView(holder.llCell.getContext());
                textView.setText(option2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 15));
                textView.setTextColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.black));

                ImageView imageView = new ImageView(holder.llCell.getContext());
                // 图片

                // 根据题型设置默认图片：单选、多选、判断题
                if (qType.equals("单选题")) {        // 单选题
                    imageView.setImageResource(R.drawable.cme_single_un);
                } else if (qType.equals("多选题")) { // 多选题
                    imageView.setImageResource(R.drawable.cme_mul_un);
                } else if (qType.equals("判断题")) { // 判断题
                    imageView.setImageResource(R.drawable.cme_single_un);
                }
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(dp1px * 48, dp1px * 48, 1.0f));

                // 设置答案图片和背景颜色
                if (answer.length() > 0) {
                    // Exact match for option2; the contains rules in the else branch follow
                    // option1.
                    if (answer.equals(option2)) { // 普通题型

                        linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                        if (qType.equals("单选题")) {        // 单选题
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        } else if (qType.equals("多选题")) { // 多选题
                            imageView.setImageResource(R.drawable.cme_mul_ss);
                        } else if (qType.equals("判断题")) { // 判断题
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        }

                    } else {
                        if (qType.equals("判断题")) {        // 判断题
                            // True/false match by containment, checked against option2.
                            if (option2.contains(answer)) {
                                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                                imageView.setImageResource(R.drawable.cme_single_ss);
                            }
                        } else if (qType.equals("多选题")) {
                            if (answer.contains(option2)) {
                                imageView.setImageResource(R.drawable.cme_mul_ss);
                            }
                        }
                    }
                }
                linearLayout.addView(textView);
                linearLayout.addView(imageView);

                holder.llCell.addView(linearLayout);
            }


            // 第三个选项
            if (option3 != null && option3.length() > 0) {
                // Same row building and answer matching as option1, applied to option3.
                LinearLayout linearLayout = new LinearLayout(holder.llCell.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.white));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dp1px * 54
                );
                layoutParams.setMargins(dp1px * 0, dp1px * 10, dp1px * 0, 0);

                linearLayout.setLayoutParams(layoutParams);

                TextView textView = new TextView(holder.llCell.getContext());
                textView.setText(option3);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 15));
                textView.setTextColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.black));

                ImageView imageView = new ImageView(holder.llCell.getContext());
                // 图片
                // 根据题型设置默认图片：单选、多选、判断题
                if (qType.equals("单选题")) {        // 单选题
                    imageView.setImageResource(R.drawable.cme_single_un);
                } else if (qType.equals("多选题")) { // 多选题
                    imageView.setImageResource(R.drawable.cme_mul_un);
                } else if (qType.equals("判断题")) { // 判断题
                    imageView.setImageResource(R.drawable.cme_single_un);
                }
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(dp1px * 48, dp1px * 48, 1.0f));

                // 设置答案图片和背景颜色
                if (answer.length() > 0) {
                    // Exact match for option3; highlight and icon rules are the same as for
                    // option1.
                    if (answer.equals(option3)) {
                        linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                        if (qType.equals("单选题")) {        // 单选题
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        } else if (qType.equals("多选题")) { // 多选题
                            imageView.setImageResource(R.drawable.cme_mul_ss);
                        } else if (qType.equals("判断题")) { // 判断题
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        }
                    } else {
                        if (qType.equals("判断题")) {        // 判断题
                            // True/false containment check for option3.
                            if (option3.contains(answer)) {
                                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                                imageView.setImageResource(R.drawable.cme_single_ss);
                            }
                        } else if (qType.equals("多选题")) {
                            if (answer.contains(option3)) {
                                imageView.setImageResource(R.drawable.cme_mul_ss);
                            }
                        }
                    }
                }
                linearLayout.addView(textView);
                linearLayout.addView(imageView);

                holder.llCell.addView(linearLayout);
            }


            // 第四个选项
            if (option4 != null && option4.length() > 0) {
                // Same row building and answer matching as option1, applied to option4.
                LinearLayout linearLayout = new LinearLayout(holder.llCell.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.white));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dp1px * 54
                );
                layoutParams.setMargins(dp1px * 0, dp1px * 10, dp1px * 0, 0);

                linearLayout.setLayoutParams(layoutParams);

                TextView textView = new TextView(holder.llCell.getContext());
                textView.setText(option4);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StatusBarUtil.calculateFontSize(context, 15));
                textView.setTextColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.black));

                ImageView imageView = new ImageView(holder.llCell.getContext());
                // 图片

                // 根据题型设置默认图片：单选、多选、判断题
                if (qType.equals("单选题")) {        // 单选题
                    imageView.setImageResource(R.drawable.cme_single_un);
                } else if (qType.equals("多选题")) { // 多选题
                    imageView.setImageResource(R.drawable.cme_mul_un);
                } else if (qType.equals("判断题")) { // 判断题
                    imageView.setImageResource(R.drawable.cme_single_un);
                }
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(dp1px * 48, dp1px * 48, 1.0f));

                // 设置答案图片和背景颜色
                if (answer.length() > 0) {
                    // Exact match for option4; highlight and icon rules are the same as for
                    // option1.
                    if (answer.equals(option4)) {
                        linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                        if (qType.equals("单选题")) {        // 单选题
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        } else if (qType.equals("多选题")) { // 多选题
                            imageView.setImageResource(R.drawable.cme_mul_ss);
                        } else if (qType.equals("判断题")) { // 判断题
                            imageView.setImageResource(R.drawable.cme_single_ss);
                        }
                    } else {
                        if (qType.equals("判断题")) {        // 判断题
                            if (option4.contains(answer)) {
                                linearLayout.setBackgroundColor(ContextCompat.getColor(holder.llCell.getContext(), R.color.cFFEDFAF3));
                                imageView.setImageResource(R.drawable.cme_single_ss);
                            }
                        } else if (qType.equals("多选题")) {
                            // For multi-choice the answer must contain option4's full text to
                            // select its icon.
                            if (answer.contains(option4)) {
                                imageView.setImageResource(R.drawable.cme_mul_ss);
                            }
                        }
                    }
                }
                linearLayout.addView(textView);
                linearLayout.addView(imageView);

                // The fourth row, when present, is the last one added to the card.
                holder.llCell.addView(linearLayout);
            }
        }


        @Override
        public int getItemCount() {
            // A null list counts as zero items, which covers the adapter built in initView before
            // results exist.
            return mDataList != null ? mDataList.size() : 0;
        }

        // 更新 list View
        public void updateData(List<Map<String, Object>> newData) {
            // Keeps the passed list itself, not a copy. notifyDataSetChanged then rebinds every
            // visible row, so each card rebuilds its option rows.
            this.mDataList = newData;
            notifyDataSetChanged();         // 通知数据刷新
        }

        /**
         * Caches the views one card needs. Two of them are WebViews, for the question and the
         * explanation HTML.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Question WebView, looked up by R.id.txtContent.
             */
            WebView textView;
            WebView tvNEEExplain;
            TextView txtTitle;
            TextView txtPercentage; // 文本匹配率
            LinearLayout llPercent; // 匹配率背景

            /**
             * Container that onBindViewHolder empties and then refills with one row per option.
             */
            LinearLayout llCell;     // 单元格

            /**
             * Multi-select tip row and text, shown only for multi-choice items.
             */
            LinearLayout llMulTip;
            TextView txtMulTip;

            // 答案
            TextView tvNEEAnswer;

            /**
             * All lookups run once per holder, and the fields are reused for every item bound to
             * it.
             */
            ViewHolder(View view) {
                super(view);
                textView = view.findViewById(R.id.txtContent);
                txtTitle = view.findViewById(R.id.txtTitle);
                txtPercentage = view.findViewById(R.id.txtPercent);
                llPercent = view.findViewById(R.id.llPercent);

                llCell = view.findViewById(R.id.llCell);

                llMulTip = view.findViewById(R.id.llMulTip);
                txtMulTip = view.findViewById(R.id.tvMulTip);

                // 答案与解析
                tvNEEAnswer = view.findViewById(R.id.tvNEEAnswer);
                tvNEEExplain = view.findViewById(R.id.txtExplain);
            }
        }
    }

}
