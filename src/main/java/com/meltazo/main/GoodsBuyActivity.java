/*
 * Checkout screen that pays a store for one goods item, either from the member's stored balance or
 * by first topping up through the Alipay SDK and then transferring. The form is filled from the
 * "goods" and "store" intent extras; the confirm click captures the form into fields and branches
 * on the payment label shown. A balance payment that fits the cached available balance goes
 * straight to RoundCashAsyTask; otherwise showToCashDialog fetches payment methods and starts a
 * recharge. A recharge response fills PARTNER, SELLER, NOTIFY_URL and pdr_sign, which pay() needs,
 * and pay() hands the SDK result to mHandler, whose success branch issues the transfer. key,
 * timestamp and token are shared fields, regenerated before each request.
 */
package com.meltazo.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cybezo.R;
import com.meltazo.alipay.PayResult;
import com.meltazo.alipay.SignUtils;
import com.meltazo.bean.Goods;
import com.meltazo.bean.Store;
import com.meltazo.entity.ItemForPaymentList;
import com.meltazo.entity.ResultForPaymentList;
import com.meltazo.entity.ResultForRoundCash;
import com.meltazo.entity.ResultForSetCash;
import com.meltazo.net.GetPaymentListAsyTask;
import com.meltazo.net.RechargeAsyTask;
import com.meltazo.net.RoundCashAsyTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 用户购物结账
 * 
 */
public class GoodsBuyActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "BuyGoodsActivity";
	private Dialog dialog;
	private ImageView iv_back;
	private EditText et_othermall;
	private EditText et_roundtomallmount;
	private EditText et_roundtomallpaypassword;
	private EditText et_note_roundtomall;
	private Button btn_confirmroundromall;
	/**
	 * Filled from the form on the confirm click, so the handler can reuse the same amount,
	 * password, store id and remark for the transfer after the Alipay round-trip.
	 */
	private String othermall, roundamount, paypassword, remark, type,
			identifyingcode, key, timestamp, token;
	/**
	 * cachekey stays an empty string here and is passed unchanged to every transfer request.
	 */
	private String phone = "", cachekey = "";
	private TextView tv_round_type;
	/**
	 * Index-aligned pair built by the recharge chooser: namelist[i] is the label shown and
	 * codelist[i] is its payment code.
	 */
	private String[] codelist, namelist;

	private RelativeLayout rl_roundtomall_type;
	/**
	 * Index-aligned like codelist and namelist, but with one extra last entry for the balance
	 * option.
	 */
	private String[] roundcodelist, roundnamelist;
	private Store mStore;
	private AlertDialog messageDialog, roundtypeDialog;
	private Goods mGoods;

	// 商户PID
	private String PARTNER = "";
	// 商户收款账号
	private String SELLER = "";
	/**
	 * Set from the RechargeAsyTask response; getOrderInfo uses NOTIFY_URL as notify_url and
	 * pdr_sign as out_trade_no.
	 */
	private String NOTIFY_URL = "";
	private String pdr_sign = "";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = Config.privatekey;
	public static final String RSA_PUBLIC = Config.publickey;
	/**
	 * Tags the message the payment thread sends to mHandler so handleMessage can tell it apart.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Parses the raw result string returned by PayTask.pay into its status and result
				// parts.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Log.e(TAG, "使用支付宝进行充值成功");
					// 支付成功后刷新下本地保存用户信息，接下来就会立即转账
					key = util
							.getKey(GoodsBuyActivity.this);
					timestamp = String.valueOf(util.toUnix(new Date()));// 时间戳
					token = util.getToken(timestamp);// token
					// 充值成功后，刷新获取用户信息
					Log.e(TAG, "用支付宝充值成功，刷新了本地保存用户信息，接下来用余额"
							+ "直接去请求转账");
					MemberInfoManager.getInstance().refreshMemberInfo();
					// 支付成功，调用转账接口，把支付的钱转给商户
					new RoundCashAsyTask(GoodsBuyActivity.this.roundamount,
							GoodsBuyActivity.this.paypassword,
							GoodsBuyActivity.this.othermall,
							GoodsBuyActivity.this.remark,
							GoodsBuyActivity.this.cachekey,
							GoodsBuyActivity.this.identifyingcode, key,
							timestamp, token,
							new RoundCashAsyTask.SuccessCallback() {

								@Override
								public void onSuccess(
										ResultForRoundCash result) {
									// 返回了错误信息则提示错误原因
									if (result.getDatas().getError() != null) {
										Log.i(TAG,
												result.getDatas()
														.getError());
										showShortToast(result.getDatas()
												.getError());
									} else {
										// 转账成功后刷新用户信息
										showShortToast("转账成功");
										MemberInfoManager.getInstance()
												.refreshMemberInfo();
									}
								}

							}, new RoundCashAsyTask.FailCallback() {

								@Override
								public void onFail() {

								}

							});
					// finish is called right after the transfer task is started, not from its
					// callback.
					GoodsBuyActivity.this.finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(GoodsBuyActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(GoodsBuyActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GoodsBuyActivity.this);
					builder.setTitle("提示").setMessage("支付失败")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									GoodsBuyActivity.this.finish();
								}
							});
					builder.create().show();
				}
			}
				break;
			default:
				break;

			}
		};
	};

	/**
	 * The window feature is requested and the layout set before initViews, because Android
	 * requires requestWindowFeature before setContentView and initViews needs the inflated views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_buy);
		initViews();
		super.onCreate(savedInstanceState);
	}

	// 初始化界面
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_othermall = (EditText) findViewById(R.id.et_othermall);
		et_roundtomallmount = (EditText) findViewById(R.id.et_roundtomallmount);
		et_roundtomallpaypassword = (EditText) findViewById(R.id.et_roundtomallpaypassword);
		et_note_roundtomall = (EditText) findViewById(R.id.et_note_roundtomall);
		rl_roundtomall_type = (RelativeLayout) findViewById(R.id.rl_roundtomall_type);
		tv_round_type = (TextView) findViewById(R.id.tv_round_type);
		btn_confirmroundromall = (Button) findViewById(R.id.btn_confirmroundromall);

		iv_back.setOnClickListener(this);
		btn_confirmroundromall.setOnClickListener(this);
		// 接收从商家详情页面传过来的数据
		Intent intent = getIntent();
		if (intent == null) {
			showShortToast(R.string.str_app_error);
			finish();
		} else {
			if (intent.hasExtra("goods")) {
				mGoods = (Goods) intent.getParcelableExtra("goods");
				if (mGoods == null) {
					showShortToast(R.string.str_app_error);
					finish();
					// Returns only when "goods" is present but null; the other error paths call
					// finish and keep going.
					return;
				}
			} else {
				showShortToast(R.string.str_app_error);
				finish();
			}
			// The shown store name prefers live_store_name and falls back to store_name when it is
			// null.
			if (intent.hasExtra("store") && intent.getParcelableExtra("store") != null) {
				mStore = (Store) intent.getParcelableExtra("store");
				if (mStore.live_store_name != null) {
					et_othermall.setText(mStore.live_store_name);
				} else {
					et_othermall.setText(mStore.store_name);
				}
				// The amount and note start as the goods price and name, and the payment type
				// starts as the balance label "余额" with code "yue", which onClick matches by that
				// label.
				et_roundtomallmount.setText(mGoods.getGoods_price());
				et_note_roundtomall.setText(mGoods.getGoods_name());
				tv_round_type.setText("余额");
				roundcode = "yue";
			} else {
				showShortToast(R.string.str_app_error);
				finish();
			}
		}

	}

	/**
	 * Payment code used in the 支付宝 branch of onClick; initViews sets it to "yue" and
	 * showRoundTypeDialog overwrites it with the chosen entry of roundcodelist.
	 */
	private String roundcode;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirmroundromall:
			// The payee sent to the server is the store id, not the name shown in et_othermall.
			othermall = mStore.store_id;
			// Password and amount are trimmed; the remark is sent as typed.
			paypassword = et_roundtomallpaypassword.getText().toString().trim();
			roundamount = et_roundtomallmount.getText().toString().trim();
			remark = et_note_roundtomall.getText().toString();
			type = tv_round_type.getText().toString();
			// No verification code is collected here, so an empty one is sent.
			identifyingcode = "";
			key = util.getKey(this);
			timestamp = String.valueOf(util.toUnix(new Date()));// 时间戳
			token = util.getToken(timestamp);// token
			// An empty password stops here before any request is made.
			if (paypassword.equals("")) {
				showShortToast("请输入支付密码");
			} else {
				// The branch is chosen by the label text in tv_round_type, so the labels must
				// match these literals exactly.
				if (type.equals("余额")) {
					// 首先判断用户输入的转帐的金额大于或小于账户金额,如果大于账户金额则提示充值，小于用余额进行转账
					String ali = util
							.getUserFromSP(this).getDatas()
							.getMember_info().getAvailable_predeposit();
					Log.e(TAG, "当前可用余额:" + ali);
					Log.e(TAG, "要转账钱:" + roundamount);
					double amount;
					// For example "12.5" parses to 12.5, while "abc" shows a toast and the break
					// leaves the switch without sending anything.
					try {
						amount = Double.valueOf(roundamount);
					} catch (NumberFormatException e) {
						showShortToast("请输入正确的金额");
						break;
					}
					// With a cached balance of "10.00", an amount of 12.5 opens the recharge
					// prompt and an amount of 8 is paid from the balance.
					if (amount > Double.valueOf(ali)) {
						// 账户余额不足
						showToCashDialog();
					} else {
						// 使用余额进行支付，直接去请求
						showLoadingDialog();
						key = util
								.getKey(this);
						timestamp = String.valueOf(util.toUnix(new Date()));// 时间戳
						token = util.getToken(timestamp);// token
						new RoundCashAsyTask(roundamount, paypassword,
								othermall, remark, cachekey, identifyingcode,
								key, timestamp, token,
								new RoundCashAsyTask.SuccessCallback() {

									@Override
									public void onSuccess(
											ResultForRoundCash result) {

										// 返回了错误信息则提示错误原因
										if (result.getDatas().getError() != null) {
											dismissLoadingDialog();
											showShortToast(result.getDatas()
													.getError());
										} else {
											dismissLoadingDialog();
											AlertDialog.Builder builder = new AlertDialog.Builder(
													GoodsBuyActivity.this);
											builder.setTitle(R.string.str_tips);
											builder.setMessage(result
													.getDatas().getMsg());
											builder.setPositiveButton(
													R.string.str_confirm,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															GoodsBuyActivity.this
																	.finish();
														}
													});
											builder.create().show();
											Log.e(TAG,
													"用余额转账成功后，已将本地用户信息进行更新");
											MemberInfoManager
													.getInstance()
													.refreshMemberInfo();// 刷新数据
										}

									}

								}, null);

					}
				} else if (type.equals("支付宝")) {
					Log.e(TAG, "当前type为支付宝,code为" + roundcode);
					key = util
							.getKey(this);
					timestamp = String.valueOf(util.toUnix(new Date()));// 时间戳
					token = util.getToken(timestamp);// token
					// Asks the server to create a recharge of the amount with the selected payment
					// code; the response carries the Alipay order data.
					new RechargeAsyTask(roundamount, roundcode, key, timestamp,
							token, new RechargeAsyTask.SuccessCallback() {

								@Override
								public void onSuccess(ResultForSetCash result) {
									// 返回了微信支付链接时只记录日志
									if (result.getDatas().getPrepay_url() != null) {
										Log.e(TAG,
												"微信支付:"
														+ result.getDatas()
																.getPrepay_url());
									} else {
										PARTNER = result.getDatas()
												.getPayment_info()
												.getAlipay_partner();
										SELLER = result.getDatas()
												.getPayment_info()
												.getAlipay_account();
										NOTIFY_URL = result.getDatas()
												.getNotify_url();
										pdr_sign = result.getDatas()
												.getPdr_sn();
										Log.e(TAG, "PARTNER:" + PARTNER
												+ ",SELL:" + SELLER
												+ "roundamount:" + roundamount
												+ "pdr_sign:" + pdr_sign
												+ "notifyurl:" + NOTIFY_URL);
										// 支付宝充值
										GoodsBuyActivity.this.pay(null);
									}

								}
							}, null);
				} else if (type.equals("微信")) {

				}
			}
			break;
		}
	}

	// 充值&转账对话框
	private void showToCashDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("账户余额不足，是否进行充值？");
		builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				key = util
						.getKey(GoodsBuyActivity.this);
				timestamp = String.valueOf(util.toUnix(new Date()));// 时间戳
				token = util.getToken(timestamp);// token
				new GetPaymentListAsyTask(key, timestamp, token,
						new GetPaymentListAsyTask.SuccessCallback() {

							@Override
							public void onSuccess(ResultForPaymentList result) {
								// Fills codelist and namelist in the same order as the server
								// list, so a chooser index maps to both arrays.
								int count = result.getDatas()
										.getPayment_list().size();
								codelist = new String[count];
								namelist = new String[count];
								for (int i = 0; i < count; i++) {
									codelist[i] = result.getDatas()
											.getPayment_list().get(i)
											.getPayment_code();
									namelist[i] = result.getDatas()
											.getPayment_list().get(i)
											.getPayment_name();
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(
										GoodsBuyActivity.this);
								builder.setTitle("选择支付方式");
								builder.setIcon(R.drawable.ic_launcher);
								builder.setItems(namelist,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												String tname = namelist[which];
												// The choice is matched by its shown name; only
												// "支付宝" starts a recharge, and the other names do
												// nothing.
												if (tname.equals("微信")) {

												} else if (tname.equals("支付宝")) {
													key = util
															.getKey(GoodsBuyActivity.this);
													timestamp = String
															.valueOf(util
																	.toUnix(new Date()));// 时间戳
													token = util
															.getToken(timestamp);// token
													// Uses the fixed code "alipay" instead of reading
													// codelist for the chosen index.
													new RechargeAsyTask(
															roundamount,
															"alipay",
															key,
															timestamp,
															token,
															new RechargeAsyTask.SuccessCallback() {

																@Override
																public void onSuccess(
																		ResultForSetCash result) {
																	// 返回了微信支付链接时只记录日志
																	if (result
																			.getDatas()
																			.getPrepay_url() != null) {
																		Log.e(TAG,
																				"微信支付:"
																						+ result.getDatas()
																								.getPrepay_url());
																	} else {
																		PARTNER = result
																				.getDatas()
																				.getPayment_info()
																				.getAlipay_partner();
																		SELLER = result
																				.getDatas()
																				.getPayment_info()
																				.getAlipay_account();
																		NOTIFY_URL = result
																				.getDatas()
																				.getNotify_url();
																		pdr_sign = result
																				.getDatas()
																				.getPdr_sn();
																		Log.e(TAG, "notifyurl:"
																				+ NOTIFY_URL);
																		// 支付宝充值
																		GoodsBuyActivity.this
																				.pay(null);
																	}
																}
															}, null);
												}
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int whick) {
												dialog.dismiss();
											}
										});
								// Replaces the dialog field, which until now held the yes/no
								// prompt, with the chooser.
								dialog = builder.create();
								dialog.show();
							}
						}, new GetPaymentListAsyTask.FailCallback() {

							@Override
							public void onFail() {
								// 获取支付方式列表失败
								showShortToast("获取支付方式失败");
							}
						});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Dismisses through the dialog field, which holds this prompt because it is
				// assigned just before the prompt is shown.
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	// 支付类型对话框
	private void showRoundTypeDialog() {
		key = util.getKey(this);
		timestamp = String.valueOf(util.toUnix(new Date()));// 时间戳
		token = util.getToken(timestamp);// token
		// 获取会员可用支付列表
		new GetPaymentListAsyTask(key, timestamp, token,
				new GetPaymentListAsyTask.SuccessCallback() {

					@Override
					public void onSuccess(ResultForPaymentList result) {
						int count = result.getDatas().getPayment_list().size();
						// One extra slot holds the balance entry; with two server methods, indices
						// 0 and 1 come from the server and index 2 is "余额" with code "yue".
						roundcodelist = new String[count + 1];
						roundnamelist = new String[count + 1];
						for (int i = 0; i < count; i++) {
							roundcodelist[i] = result.getDatas()
									.getPayment_list().get(i).getPayment_code();
							roundnamelist[i] = result.getDatas()
									.getPayment_list().get(i).getPayment_name();
						}

						roundnamelist[count] = "余额";
						roundcodelist[count] = "yue";
						AlertDialog.Builder builder = new AlertDialog.Builder(
								GoodsBuyActivity.this);
						builder.setTitle("选择支付方式");
						builder.setIcon(R.drawable.ic_launcher);
						builder.setItems(roundnamelist,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// Uses roundtypeDialog, which is assigned just before
										// show, so it refers to this chooser when clicked.
										roundtypeDialog.dismiss();
										Log.e(TAG, "点击了:"
												+ roundnamelist[which]);
										tv_round_type
												.setText(roundnamelist[which]);
										roundcode = roundcodelist[which];
										Log.e(TAG, "round code:"
												+ roundcodelist[which]);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whick) {
										roundtypeDialog.dismiss();
									}
								});
						roundtypeDialog = builder.create();
						roundtypeDialog.show();
					}
				}, null);
	}

	/**
	 * Builds, signs and sends an Alipay order for roundamount, refusing with a dialog that closes
	 * the activity when PARTNER, SELLER or the private key is empty.
	 */
	public void pay(View v) {
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER)) {
			new AlertDialog.Builder(this)
					.setTitle("警告")
					.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialoginterface, int i) {
									GoodsBuyActivity.this.finish();
								}
							}).show();
			return;
		}
		// Subject and body are fixed text and the price is the amount captured at confirm time.
		String orderInfo = getOrderInfo("转账给商户", "转账给商户", roundamount);

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until the payment flow ends, so it runs on a new thread and the
		// result string is posted to mHandler for the main thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(GoodsBuyActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 获取支付宝SDK版本号并提示
	 * 
	 */
	public void getSDKVersion() {
		// Reads the version from a new PayTask and shows it in a short toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + pdr_sign + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		// With PARTNER "p", SELLER "s", pdr_sign "n" and price "9.90" the result starts
		// partner="p"&seller_id="s"&out_trade_no="n" and then subject, body, total_fee="9.90",
		// notify_url and the fixed fields.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
	 * 
	 */
	private String getOutTradeNo() {
		// Builds a 15-character number from the month-to-second time plus a random int:
		// "0315142530" joined with "-123456789" gives "0315142530-1234" after truncation.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// Signs with the private key from Config through SignUtils; pay URL-encodes the result.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the signature so the receiver knows the signature is RSA.
		return "sign_type=\"RSA\"";
	}
}
