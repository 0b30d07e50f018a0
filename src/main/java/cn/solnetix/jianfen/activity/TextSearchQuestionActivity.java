/*
 * Screen where the user types up to 100 characters to search, sees a live character count, and can
 * either start a search or open a membership purchase sheet. initData chains two HTTP calls: the
 * user-info reply sets iVipType, and only inside that callback is the remaining-search count
 * fetched, after which the UI thread shows or hides the free-user quota rows. A search with at
 * least four characters passes the text to TextResultActivity and closes this screen. The bottom
 * sheet's click handlers share iPriceID and bChecked, and its open button turns them into an order
 * request whose signed reply is passed to toWXPay.
 */
package cn.solnetix.jianfen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solnetix.jianfen.R;
import cn.solnetix.jianfen.util.HttpRequest;
import cn.solnetix.jianfen.util.StatusBarUtil;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.ui.WebViewActivity;
import zuo.biao.library.util.JSON;

/**
 * 文本检测主界面类
 */

public class TextSearchQuestionActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {


	private static final String          TAG            = "TextSearchQuestionActivity";
	/**
	 * Remaining searches taken from the server's xfjfCount field; stays 0 when the reply, its
	 * result object or the field is missing.
	 */
	protected            int             iRemainCount   = 0;
	/**
	 * 0 hides nothing; any value above 0 hides both the quota text and the upgrade banner in
	 * initData's UI update.
	 */
	protected            int             iVipType       = 0;
	/**
	 * Selected plan in the sheet, set to 4 or 5 by the two price rows; when the order is placed,
	 * any value other than 4 is sent as plan 5.
	 */
	protected            int             iPriceID       = 4;
	private              TextView        tvOpen;
	private              EditText        editText; // 获取输入的文本字段
	private              Button          clearButton;
	private              TextView        textCount;
	private              TextView        txtBottom3;
	private              LinearLayout    llMidTop;
	private              LinearLayout    llSearch;
	private              List<Map<String, Object>> lmDtA;
	private              List<Map<String, Object>> lmDatas;
	/**
	 * Agreement checkbox state; as a field it keeps its value across openings of the sheet, and an
	 * order is only requested while it is true.
	 */
	private              boolean         bChecked       = true;
	/**
	 * Reassigned on every toWXPay call, so it holds the instance used by the latest payment
	 * attempt.
	 */
	private              IWXAPI          api;
	private              List<Map<String, Object>> lmDtB;
	private              List<Map<String, Object>> lmDtC;

	public static Intent createIntent(Context context) {
		return new Intent(context, TextSearchQuestionActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.text_search_activity, this);

		// Views must be bound before initData's callbacks and initEvent's listeners touch them.
		initView();
		initData();
		initEvent();

		StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
		StatusBarUtil.toggleStatusBarTextColor(true, this);

	}

	@Override
	public void initView() {

		tvOpen = findViewById(R.id.tvOpenTS1);
		editText  = findViewById(R.id.editText);
		clearButton = findViewById(R.id.clearButton);
		textCount = findViewById(R.id.textCount);
		txtBottom3 =  findViewById(R.id.tvTSBottom1);
		llMidTop = findViewById(R.id.llTSTop);
		llSearch = findViewById(R.id.llTSBottom1);
		SpannableString spanString = new SpannableString("立即开通");
		UnderlineSpan span = new UnderlineSpan();
		spanString.setSpan(span, 0, spanString.length(), 0);
		tvOpen.setText(spanString);

		// Caps input at 100 characters, the same limit that updateTextCount prints as the
		// denominator.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

		// Rounded backgrounds are built in code, one for the search bar and one for the clear
		// button.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(getResources().getColor(R.color.c2C66A8)); // 设置背景颜色
		drawable.setCornerRadius(16); // 设置圆角半径
		llSearch.setBackground(drawable);

		GradientDrawable drawable2 = new GradientDrawable();
		drawable2.setShape(GradientDrawable.RECTANGLE);
		drawable2.setColor(getResources().getColor(R.color.cF5F9FA)); // 设置背景颜色
		drawable2.setCornerRadius(16); // 设置圆角半径
		clearButton.setBackground(drawable2);

	}

	@Override
	public void initData() {
		//获取用户会员信息
		HttpRequest.getUserInfo(new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {

				com.alibaba.fastjson.JSONObject jsonResp = JSON.parseObject(resultJson);

				// The result object is re-parsed into a plain Map; result ends up null when the
				// reply can't be parsed or has no result object.
				Map result = JSON.parseObject( jsonResp == null ?  null : jsonResp.getJSONObject("result"), Map.class);


				// A missing reply or vipType field falls back to 0, the ordinary-user value.
				iVipType = (result == null || result.get("vipType") == null) ? 0 : (int)result.get("vipType");    //vip类型，0 普通会员，1高级会员

				String strEndDate = (result == null ? "" : (result.get("endDate") == null ? "" :result.get("endDate").toString()));

				// A non-empty endDate counts as membership even if vipType is 0 or absent; for
				// example, vipType 0 with any end date gives iVipType 1.
				if (strEndDate.length() > 0)
				{
					iVipType = 1;
				}

				//获取检测条数

				HttpRequest.getRemainSearchInfo(new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestCode, String resultJson, Exception e) {
						JSONObject jsonResp = JSON.parseObject(resultJson);
						Map result = JSON.parseObject( jsonResp == null ?  null : jsonResp.getJSONObject("result"), Map.class);
						iRemainCount = result == null || result.get("xfjfCount") == null ? 0 : (int)result.get("xfjfCount"); //剩余检测条数

						// View changes are posted to the UI thread because the response listener
						// is not assumed to run there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int i = iRemainCount;

								// A negative iVipType matches neither branch, so the layout's own
								// visibility is left as it is.
								if (iVipType == 0) {
									txtBottom3.setText(" 剩余次数：" + iRemainCount + " 次");
									txtBottom3.setVisibility(View.VISIBLE);
									llMidTop.setVisibility(View.VISIBLE);

								}else if (iVipType > 0)
								{
									txtBottom3.setVisibility(View.GONE);
									llMidTop.setVisibility(View.GONE);
								}
							}
						});
					}
				});
			}
		});

	}

	@Override
	public void initEvent() {
		tvOpen.setOnClickListener(this);

		setupEditTextListeners();

		llSearch.setOnClickListener(this);

	}
	@Override
	public void onDragBottom(boolean rightToLeft) {
		finish();
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view ID: the search bar starts a search and the underlined link opens the
		// membership sheet.
		switch (view.getId()) {
			case R.id.llAboutMainTabActivity:

				finish();
				break;
			case R.id.llTSBottom1:

				btnSearchAction();
				break;
			case R.id.tvOpenTS1:

				showBottomMember();

				break;
		}
	}

	private void setupEditTextListeners() {
		// Only onTextChanged does work, so the count refreshes on every edit, including the one
		// that clearEditText makes.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateTextCount();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearEditText();
			}
		});
	}

	/**
	 * Example: 95 characters show "95/100" in red, while exactly 90 stays gray because the test is
	 * strictly greater than 90.
	 */
	private void updateTextCount() {
		int currentCount = editText.getText().length();
		textCount.setText(currentCount + "/100");

		// 根据字数变化改变颜色
		if (currentCount > 90) {
			textCount.setTextColor(getResources().getColor(R.color.red));
		} else {
			textCount.setTextColor(getResources().getColor(R.color.gray_3));
		}
	}

	private void toggleClearButton() {
		if (editText.getText().length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
	}

	private void clearEditText() {
		// Setting empty text fires the TextWatcher, which resets the counter to "0/100".
		editText.setText("");
	}

	private void btnSearchAction() {

		// Length counts UTF-16 units, so each Chinese character counts as one toward the
		// four-character minimum.
		int len = editText.getText().length();

		// A search needs at least 4 characters. Shorter input only shows a toast.
		if (len < 4) {
			showShortToast("请至少输入四个字");
		} else {
			// finish() removes this screen, so pressing Back on the result screen skips the input
			// page.
			toActivity(TextResultActivity.createIntent(context, editText.getText().toString()));
			finish();

		}
	}


	/**
	 * Inflates a new sheet on every call, so views and listeners are fresh each time, while
	 * iPriceID, bChecked and the font asset load are repeated or carried over.
	 */
	public void showBottomMember() {

		View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);
		BottomSheetDialog bSheetDlg = new BottomSheetDialog(this);

		TextView tvPrice = dialogView.findViewById(R.id.tvPrice);
		TextView tvPrice2 = dialogView.findViewById(R.id.tvPrice2);
		TextView tvOrginPrice = dialogView.findViewById(R.id.tvOrginPrice);
		TextView tvOrginPrice2 = dialogView.findViewById(R.id.tvOrginPrice2);

		TextView tvPrv = dialogView.findViewById(R.id.tvPrv);
		TextView tvT1 = dialogView.findViewById(R.id.tvTimer1);
		TextView tvT2 = dialogView.findViewById(R.id.tvTimer2);
		TextView tvMidT1 = dialogView.findViewById(R.id.tvMidCheep);
		TextView tvBa = dialogView.findViewById(R.id.tvBottomOpen);

		ImageView ivCheck = dialogView.findViewById(R.id.iv_check);

		LinearLayout llPrice1 = dialogView.findViewById(R.id.llPrice1);
		LinearLayout llPrice2 = dialogView.findViewById(R.id.llPrice2);
		LinearLayout lPriceBottom1 = dialogView.findViewById(R.id.llPriceBottom1);
		LinearLayout lPriceBottom2 = dialogView.findViewById(R.id.llPriceBottom2);


		// Picking the first row sets plan 4, swaps both row and bottom backgrounds, highlights its
		// price and rewrites the button and coupon labels to match.
		llPrice1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				iPriceID = 4;

				llPrice1.setBackgroundResource(R.drawable.round_linelayout);
				lPriceBottom1.setBackgroundResource(R.drawable.rl1);
				llPrice2.setBackgroundResource(R.drawable.round_linelayout_u);
				lPriceBottom2.setBackgroundResource(R.drawable.rl2);

				tvPrice.setTextColor(getResources().getColor(R.color.cFFE6A117));
				tvPrice2.setTextColor(getResources().getColor(R.color.gray_4));
				tvBa.setText("确定协议并以 36 元开通");
				tvMidT1.setText("36.0元限时优惠券");
			}
		});
		llPrice2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				iPriceID = 5;

				llPrice2.setBackgroundResource(R.drawable.round_linelayout);
				lPriceBottom2.setBackgroundResource(R.drawable.rl1);
				llPrice1.setBackgroundResource(R.drawable.round_linelayout_u);
				lPriceBottom1.setBackgroundResource(R.drawable.rl2);

				tvPrice2.setTextColor(getResources().getColor(R.color.cFFE6A117));
				tvPrice.setTextColor(getResources().getColor(R.color.gray_4));
				tvBa.setText("确定协议并以 49 元开通");
				tvMidT1.setText("167.0元限时优惠券");
			}
		});


		// Confirm only closes the sheet and places no order.
		dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bSheetDlg.dismiss();
			}
		});

		dialogView.findViewById(R.id.btnOpen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The sheet closes before the order request, so a payment failure leaves no sheet
				// open.
				if (bChecked == false) {
					showShortToast("请先阅读并同意《用户协议》 ");
				} else {
					// 打开微信支付
					bSheetDlg.dismiss();

					// Plan 4 sends amount "3600" with type "4", and any other id sends "4900" with
					// "5", which pairs with the 36 and 49 figures in the button labels.
					HttpRequest.createTypeOrder((iPriceID == 4) ? "3600" : "4900", (iPriceID == 4) ? "4" : "5", new OnHttpResponseListener() {
						@Override
						public void onHttpResponse(int requestCode, String resultJson, Exception e) {
							com.alibaba.fastjson.JSONObject jsonResp = JSON.parseObject(resultJson);

							Map result = JSON.parseObject( jsonResp == null ?  null : jsonResp.getJSONObject("result"), Map.class);

							// The five signed fields in the order reply are converted to strings
							// and handed to toWXPay unchanged.
							String strPartnerId = result.get("partnerId").toString();
							String strPrepayId = result.get("prepayId").toString();
							String strNonceStr = result.get("nonceStr").toString();
							String strTimestamp = result.get("timestamp").toString();
							String strSign = result.get("sign").toString();

							toWXPay(strPartnerId, strPrepayId, strNonceStr, strTimestamp, strSign );


						}
					});
				}

			}
		});

		// The agreement row, the checkbox image and the first text span all flip the same bChecked
		// field and redraw ivCheck, so they stay in step whichever one is tapped.
		dialogView.findViewById(R.id.llAgree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bChecked = !bChecked;
				if (bChecked == true)
				{
					ivCheck.setImageResource(R.drawable.checkbox_checked);
				}else{
					ivCheck.setImageResource(R.drawable.checkbox_unchecked);
				}
			}
		});

		ivCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bChecked = !bChecked;
				if (bChecked == true)
				{
					ivCheck.setImageResource(R.drawable.checkbox_checked);
				}else{
					ivCheck.setImageResource(R.drawable.checkbox_unchecked);
				}
			}
		});


		// Counts down 1,800,000 ms, or 30 minutes, ticking each second. For example, with 125,000
		// ms left it shows 2 and 5, because seconds are not zero-padded.
		new CountDownTimer(1800000, 1000) { // 30分钟的计时器
			@Override
			public void onTick(long millisUntilFinished) {
				long minutes = (millisUntilFinished / (1000 * 60));
				long seconds = (millisUntilFinished % (1000 * 60)) / 1000;

				tvT1.setText("" + minutes);
				tvT2.setText("" + seconds);
			}

			// When the countdown ends, the timer stops and the display is reset to 29 and 59
			// without restarting.
			@Override
			public void onFinish() {
				// 计时到达后的操作
				tvT1.setText("29");
				tvT2.setText("59");
			}
		}.start(); // 启动计时器



		Typeface typeface = Typeface.createFromAsset(getAssets(), "d_din_pro_700_bold.otf");
		tvPrice.setTypeface(typeface);
		tvPrice2.setTypeface(typeface);
		// Strikes through the two original-price labels so they read as crossed-out list prices.
		tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 添加删除线
		tvOrginPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 添加删除线

		// 创建一个 SpannableStringBuilder 对象，并设置要添加点击事件的文字内容
		SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意《用户协议》");

		// 定义点击事件的回调接口
		View.OnClickListener clickListener = v -> {
			// 在这里处理点击事件 跳转界面
			pushToWebViewActivity("用户协议", "https://cdn.vendor.example/protocal/xf_user.html");
		};

		View.OnClickListener clickListener2 = v -> {
			// 切换同意协议的勾选状态

			bChecked = !bChecked;
			if (bChecked == true)
			{
				ivCheck.setImageResource(R.drawable.checkbox_checked);
			}else{
				ivCheck.setImageResource(R.drawable.checkbox_unchecked);
			}
		};

		// 在 SpannableStringBuilder 中设置要添加点击事件的文字，并为其设置 ClickableSpan
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				clickListener2.onClick(widget);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.gray_3)); // 设置文字颜色
				ds.setUnderlineText(false); // 设置是否有下划线
			}
		};
		// The span covers characters 0 to 5 and toggles agreement. Its exclusive flags keep the
		// span from growing when text is inserted at its edges.
		builder.setSpan(clickableSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 在 SpannableStringBuilder 中设置要添加点击事件的文字，并为其设置 ClickableSpan
		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				clickListener.onClick(widget);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.c2C66A8)); // 设置文字颜色
				ds.setUnderlineText(false); // 设置是否有下划线
			}
		};
		// Characters 7 to 12 are the bracketed agreement title, which opens the agreement page
		// instead of toggling the checkbox.
		builder.setSpan(clickableSpan2, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 将 SpannableStringBuilder 设置给 TextView
		tvPrv.setText(builder, TextView.BufferType.SPANNABLE);
		// Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick
		// handlers.
		tvPrv.setMovementMethod(LinkMovementMethod.getInstance());

		bSheetDlg.setContentView(dialogView);



		bSheetDlg.show();
	}

	private void btnOpenA() {
	}

	private void pushToWebViewActivity(String strTitle, String strUrl) {
		// Opens the library's in-app WebViewActivity with the given title and URL.
		toActivity(WebViewActivity.createIntent(context, strTitle, strUrl));
	}

	private void toWXPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {

		// The app id is registered with the SDK before any check or request is made through the
		// api.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

		// 检查微信是否安装
		if (!api.isWXAppInstalled()) {
			// If the app isn't installed, it returns after a toast and nothing is sent, although
			// the order request has already been made.
			showShortToast("未安装微信");
			return;
		}


		// The pay request is built and sent on a separate thread, so toWXPay returns right after
		// the thread starts.
		Runnable payRunnable = new Runnable() { // 这里runnable为需要执行的耗时的任务，如网络请求等

			@Override
			public void run() {

				PayReq req = new PayReq();
				req.appId = "YOUR_WECHAT_APP_ID";
				req.partnerId = partnerId;
				req.prepayId = prepayId;
				// Fixed package value sent with every app payment request; the other fields come
				// straight from the order reply.
				req.packageValue = "Sign=WXPay";
				req.nonceStr = nonceStr;
				req.timeStamp = timeStamp;
				req.sign = sign;

				// 发起微信支付请求
				api.sendReq(req);


			}
		};
		// 启动支付操作
		Thread payThread = new Thread(payRunnable);
		// The thread is neither joined nor tracked, and the payment result arrives outside this
		// method.
		payThread.start();
	}

}
