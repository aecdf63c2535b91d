/*
 * Runs the member-level upgrade screen, paying from the stored balance and, when the balance is
 * short, topping it up through Alipay first. A confirm click checks the member's name, ID card and
 * balance; a sufficient balance goes straight to the upgrade request, otherwise recharge, startPay
 * and aliPay chain a payment-method list, a server-side recharge order and a signed Alipay order.
 * The blocking Alipay call runs on its own thread and hands its result to mHandler, which sends
 * the same upgrade request on success. A successful upgrade registers mMemberInfoObserver and
 * refreshes member info, and the observer closes the screen with RESULT_OK. The key, timestamp and
 * token fields are recomputed before each request, and the partner fields must be filled before an
 * order is built.
 */
package com.meltazo.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cybezo.R;
import com.meltazo.alipay.PayResult;
import com.meltazo.alipay.SignUtils;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.req.VIPUpgradeReq;
import com.meltazo.bean.resp.VIPUpgradeResp;
import com.meltazo.entity.Member_info;
import com.meltazo.entity.ResultForPaymentList;
import com.meltazo.entity.ResultForSetCash;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.net.GetPaymentListAsyTask;
import com.meltazo.net.RechargeAsyTask;
import com.meltazo.observer.MemberInfoObserver;
import com.meltazo.utils.LogUtils;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;
import com.meltazo.widget.UserIntroView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class LevelUpActivity extends BaseActivity
{
	/**
	 * Private key handed to SignUtils.sign; an empty value makes aliPay stop at its warning dialog
	 * instead of paying.
	 */
	public static final String   RSA_PRIVATE        = Config.privatekey;

	public static final String   RSA_PUBLIC         = Config.publickey;

	/**
	 * Tag placed in msg.what by the payment thread so handleMessage can pick out Alipay results.
	 */
	private static final int     SDK_PAY_FLAG       = 1;

	private UserIntroView        mUserIntroView;

	/**
	 * PARTNER, SELLER, NOTIFY_URL and pdr_sign stay empty until the recharge order returns in
	 * startPay, and getOrderInfo reads them as they stand at that moment.
	 */
	private String               PARTNER            = "";
	private String               SELLER             = "";
	private String               NOTIFY_URL         = "";
	private String               pdr_sign           = "";
	/**
	 * Request credentials, recomputed from the current Unix time before each network call.
	 */
	private String               key;
	private String               timestamp;
	private String               token;
	/**
	 * Filled side by side from the payment list, so index i of each array describes the same
	 * payment method.
	 */
	private String[]             codelist;
	private String[]             namelist;
	/**
	 * Shared by the recharge prompt and the payment chooser; whichever was created last is the one
	 * this field refers to.
	 */
	private Dialog               dialog;

	/**
	 * Observer registered only by updateUserInfo; it ignores null updates and, on the first
	 * non-null one, unregisters itself so it fires once, then closes the loading dialog and
	 * finishes with RESULT_OK.
	 */
	private MemberInfoObserver   mMemberInfoObserver = new MemberInfoObserver()
	                                                 {

		                                                 @Override
		                                                 public void onMemberInfoChanged(MemberInfo memberInfo)
		                                                 {
			                                                 if (memberInfo != null)
			                                                 {
				                                                 MemberInfoManager.getInstance()
				                                                         .unregisterMemberInfoObserver(
				                                                                 mMemberInfoObserver);
				                                                 dismissLoadingDialog();
				                                                 setResult(RESULT_OK);
				                                                 finish();
			                                                 }
		                                                 }
	                                                 };

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may show toasts and dialogs for results posted from the payment thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler              mHandler           = new Handler()
	                                                {
		                                                @Override
		                                                public void handleMessage(Message msg)
		                                                {
			                                                switch (msg.what)
			                                                {
			                                                case SDK_PAY_FLAG:
			                                                {
				                                                // msg.obj holds the raw string returned by
				                                                // PayTask.pay.
				                                                PayResult payResult = new PayResult(
						                                                (String) msg.obj);
				                                                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				                                                payResult.getResult();

				                                                String resultStatus = payResult
						                                                .getResultStatus();

				                                                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				                                                if (TextUtils.equals(resultStatus,
						                                                "9000"))
				                                                {
					                                                Toast.makeText(
							                                                LevelUpActivity.this,
							                                                "支付成功", Toast.LENGTH_SHORT)
							                                                .show();

													//支付成功这个时候已经相应的用户充值成功了，接下来直接用余额去升级会员就行了
													key = util.getKey(LevelUpActivity.this);
													timestamp = String.valueOf(util.toUnix(new Date()));
													token = util.getToken(timestamp);
													MemberInfoManager.getInstance().refreshMemberInfo();

													Log.e(TAG,"支付宝充值成功，接下来直接用余额去升级会员");
													long t = PublicUtils.getCurrentTimestamp();
													// The request carries its own timestamp t and a
													// token derived from it, separate from the timestamp
													// field set just above.
													VIPUpgradeReq vipUpgradeReq = new VIPUpgradeReq(t, util.getToken(String.valueOf(t)), util.getKey(LevelUpActivity.this));
													vipUpgradeReq.setGrade_id("1");
													vipUpgradeReq.setPayment_code("predeposit");

													HttpAsyncTask task = new HttpAsyncTask<VIPUpgradeResp>();
													// The callback reports a null response or null datas
													// as a generic upgrade error and a non-empty server
													// error as a toast; only an empty error counts as
													// success.
													task.execute("https://app.carshop.example//m/index.php?act=predeposit&op=upgrade", vipUpgradeReq, VIPUpgradeResp.class, new HttpAsyncTask.Callback<VIPUpgradeResp>()
													{
														@Override
														public void onPreExecute() {}

														@Override
														public void onCanceled(AsyncTask asyncTask)
														{
															removeTask(asyncTask);
														}

														@Override
														public void onResult(AsyncTask asyncTask, VIPUpgradeResp vipUpgradeResp)
														{
															removeTask(asyncTask);
															if (vipUpgradeResp != null && vipUpgradeResp.getDatas() != null)
															{
																if (StringUtils.isEmpty(vipUpgradeResp.getDatas().getError()))
																{
																	updateUserInfo();
																}
																else
																{
																	showShortToast(vipUpgradeResp.getDatas().getError());
																}
															}
															else
															{
																showShortToast(R.string.str_vip_level_up_error);
															}
														}
													});
													// Tracked so that removeTask can drop it from the
													// callback on result or cancel.
													addTask(task.getTask());

													finish();
			                                                }
			                                                else if (TextUtils.equals(resultStatus,
					                                                "8000"))
			                                                {
				                                                Toast.makeText(
						                                                LevelUpActivity.this,
						                                                "支付结果确认中",
						                                                Toast.LENGTH_SHORT).show();
			                                                }
			                                                else
			                                                {
				                                                // 判断resultStatus 为非“9000”则代表可能支付失败
				                                                // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				                                                Toast.makeText(
						                                                LevelUpActivity.this,
						                                                "支付失败", Toast.LENGTH_SHORT)
						                                                .show();
				                                                // On payment failure, confirming this dialog closes
				                                                // the upgrade screen.
				                                                AlertDialog.Builder builder = new AlertDialog.Builder(
						                                                LevelUpActivity.this);
				                                                builder.setTitle("提示")
						                                                .setMessage("支付失败")
						                                                .setPositiveButton(
								                                                "确定",
								                                                new DialogInterface.OnClickListener()
								                                                {
									                                                public void onClick(
											                                                DialogInterface dialog,
											                                                int which)
									                                                {
										                                                LevelUpActivity.this
												                                                .finish();
									                                                }

								                                                });
				                                                AlertDialog alert = builder
						                                                .create();
				                                                alert.show();

			                                                }
			                                                break;
			                                                }
			                                                default:
				                                                break;
			                                                }
		                                                }
	                                                };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the platform rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_levelup);
		initViews();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_vip_level_up_confirm:
			// Fixed threshold: a balance of "850.5" parses to 850.5, which is below 1000, so the
			// recharge prompt opens with 1000 as the amount.
			double amount = 1000;
			Member_info member_info = util.getMemberinfo(this);
			String userName = member_info.getMember_truename();
			String userIdCard = member_info.getMember_idcard();

			// The upgrade needs both the real name and the ID card on file; a missing one sends
			// the user to the profile form rather than to payment.
			if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(userIdCard))
			{
				showCompleteUserInfoDialog();
				return;
			}

			String balanceStr = member_info.getAvailable_predeposit();
			double balance = 0;
			try
			{
				// Unparsable balance text is logged and leaves balance at 0, which routes the user
				// to recharge.
				balance = Double.valueOf(balanceStr);
			}
			catch (NumberFormatException e)
			{
				LogUtils.e(TAG, "Format user balance error: " + balanceStr + "\n"
						+ LogUtils.getStackTrace(e));
			}
			if (balance < amount)
			{
				showRechargeDialog(amount);
			}
			else
			{

				// 添加确认框
				new AlertDialog.Builder(this).setTitle(R.string.str_tips)
						.setMessage(R.string.str_vip_level_up_cost_tips)
						.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// Same upgrade request as the one sent after a successful Alipay
								// payment, paid from the stored balance with grade "1".
								long t = PublicUtils.getCurrentTimestamp();
								VIPUpgradeReq vipUpgradeReq = new VIPUpgradeReq(t, util.getToken(String.valueOf(t)), util.getKey(LevelUpActivity.this));
								vipUpgradeReq.setGrade_id("1");
								vipUpgradeReq.setPayment_code("predeposit");

								HttpAsyncTask task = new HttpAsyncTask<VIPUpgradeResp>();
								task.execute("https://app.carshop.example//m/index.php?act=predeposit&op=upgrade", vipUpgradeReq, VIPUpgradeResp.class, new HttpAsyncTask.Callback<VIPUpgradeResp>()
								{
									@Override
									public void onPreExecute() {}

									@Override
									public void onCanceled(AsyncTask asyncTask)
									{
										removeTask(asyncTask);
									}

									@Override
									public void onResult(AsyncTask asyncTask, VIPUpgradeResp vipUpgradeResp)
									{
										removeTask(asyncTask);
										if (vipUpgradeResp != null && vipUpgradeResp.getDatas() != null)
										{
											if (StringUtils.isEmpty(vipUpgradeResp.getDatas().getError()))
											{
												updateUserInfo();
											}
											else
											{
												showShortToast(vipUpgradeResp.getDatas().getError());
											}
										}
										else
										{
											showShortToast(R.string.str_vip_level_up_error);
										}
									}
								});
								addTask(task.getTask());
							}
						}).setNegativeButton(R.string.str_back, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								dialogInterface.dismiss();
							}
						}).show();

			}
			break;
		case R.id.tv_vip_level_up_rule:
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extra_title_res", R.string.str_vip_agreement);
			// Opens the upgrade rules in the in-app web view, passing the title resource and the
			// page address as extras.
			intent.putExtra("extra_url", "http://app.carshop.example//m/index.php?act=document&op=vip");
			startActivity(intent);
		}
			break;
		// The title bar back button uses this activity as its listener, set in initViews.
		case R.id.btn_titlebar_left:
		{
			finish();
		}
		break;
		default:
			break;
		}
	}

	private void showCompleteUserInfoDialog()
	{
		new AlertDialog.Builder(this).setTitle(R.string.str_tips).setMessage(R.string.str_user_info_need_complete).setPositiveButton(R.string.str_complete_right_now, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				Intent intent = new Intent(LevelUpActivity.this, ModifyMemberInfoActivity.class);
				startActivity(intent);
			}
		}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.dismiss();
			}
		}).show();
	}

	/**
	 * amount is captured so that the Recharge button can pass it on to recharge.
	 */
	private void showRechargeDialog(final double amount)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_tips);
		builder.setMessage(R.string.str_insufficient_balance);
		builder.setPositiveButton(R.string.str_recharge, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				recharge(amount);
			}
		});
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Dismisses through the shared field, which at this point holds the dialog created
				// below.
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	private void recharge(final double amount)
	{
		// Fresh credentials for the payment-list request; the success callback then builds the
		// chooser from the returned list.
		key = util.getKey(this);
		timestamp = String.valueOf(util.toUnix(new Date()));
		token = util.getToken(timestamp);
		new GetPaymentListAsyTask(key, timestamp, token, new GetPaymentListAsyTask.SuccessCallback()
		{

			@Override
			public void onSuccess(ResultForPaymentList result)
			{
				// With no datas, the server message is shown in a dialog if present, and otherwise
				// a generic error toast.
				if (result.getDatas() == null)
				{
					if (result.getMsg() != null)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LevelUpActivity.this);
						builder.setTitle(R.string.str_tips);
						builder.setMessage(result.getMsg());
						builder.setPositiveButton(R.string.str_confirm,
								new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
					{
						Toast.makeText(LevelUpActivity.this, R.string.error_msg, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					int count = result.getDatas().getPayment_list().size();
					codelist = new String[count];
					namelist = new String[count];
					for (int i = 0; i < count; i++)
					{
						codelist[i] = result.getDatas().getPayment_list()
								.get(i).getPayment_code();

						namelist[i] = result.getDatas().getPayment_list()
								.get(i).getPayment_name();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LevelUpActivity.this);
					builder.setTitle(R.string.str_choose_payment_type);
					builder.setIcon(R.drawable.ic_launcher);

					builder.setItems(namelist,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
									// The chosen display name, not its code, is what startPay
									// compares against the payment type strings.
									String tname = namelist[which];
									startPay(tname, amount);
								}
							});
					builder.setNegativeButton(R.string.str_cancel,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int whick)
								{
									dialog.dismiss();
									// Duration 0 is Toast.LENGTH_SHORT.
									Toast.makeText(LevelUpActivity.this,
											"取消", 0).show();
								}
							});

					dialog = builder.create();
					dialog.show();
				}
			}
		}, new GetPaymentListAsyTask.FailCallback()
		{

			@Override
			public void onFail()
			{
			}
		});
	}

	private void updateUserInfo()
	{
		key = util.getKey(this);
		timestamp = String.valueOf(util.toUnix(new Date()));
		token = util.getToken(timestamp);

		showShortToast(R.string.str_vip_level_up_success);
		showLoadingDialog();
		// The observer is registered before the refresh so the updated member info cannot arrive
		// unobserved.
		MemberInfoManager.getInstance().registerMemberInfoObserver(mMemberInfoObserver);
		MemberInfoManager.getInstance().refreshMemberInfo();
	}

	private void initViews()
	{
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_level_up);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		titleBar.setTitleText(R.string.str_vip_level_up);
		mUserIntroView = (UserIntroView) findViewById(R.id.view_level_up_user_intro);
		findViewById(R.id.iv_user_right_arrow).setVisibility(View.GONE);
		findViewById(R.id.btn_vip_level_up_confirm).setOnClickListener(this);

		MemberInfo memberInfo = MemberInfoManager.getInstance().getCurrentMemberInfo();
		// Cached member info, when present, is shown at once in the user intro view.
		if (memberInfo != null && memberInfo != null)
		{
			mUserIntroView.setUserInfo(memberInfo);
		}

		findViewById(R.id.tv_vip_level_up_rule).setOnClickListener(this);
	}

	/**
	 * 根据所选支付类型发起充值，支付宝的 PARTNER、SELLER 等信息由服务器返回
	 * 
	 * @param type
	 *            支付类型
	 * @param amount
	 *            充值金额
	 */
	private void startPay(String type, double amount)
	{
		/**
		 * 微信客户端支付
		 */
		if (type.equals(getString(R.string.str_payment_type_wxpay)))
		{
			// 微信支付暂不处理
		}

		/**
		 * 支付宝客户端支付
		 */
		else if (type.equals(getString(R.string.str_payment_type_alipay)))
		{
			// New credentials for the recharge order, whose amount is sent as
			// String.valueOf(amount), for example "1000.0".
			key = util.getKey(this);
			timestamp = String.valueOf(util.toUnix(new Date()));
			token = util.getToken(timestamp);

			new RechargeAsyTask(String.valueOf(amount), "alipay", key, timestamp, token, new RechargeAsyTask.SuccessCallback()
			{

				@Override
				public void onSuccess(ResultForSetCash result)
				{
					// A returned prepay URL is only logged; the app-side Alipay flow runs only
					// when it is null, using the partner details from the response.
					if (result.getDatas().getPrepay_url() != null)
					{
						LogUtils.i(TAG,
								"支付宝支付:" + result.getDatas().getPrepay_url());
					}
					else
					{
						// These fields must be set before aliPay, since getOrderInfo and the
						// PARTNER and SELLER check read them.
						PARTNER = result.getDatas().getPayment_info()
								.getAlipay_partner();
						SELLER = result.getDatas().getPayment_info()
								.getAlipay_account();
						NOTIFY_URL = result.getDatas().getNotify_url();
						pdr_sign = result.getDatas().getPdr_sn();
						Log.e(TAG, "notifyurl:" + NOTIFY_URL);

						aliPay(amount);
					}
				}
			}, null);

		}
	}

	public void aliPay(double amount)
	{
		// With any of the three values empty, no order is built; confirming the warning closes the
		// screen.
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE) || TextUtils.isEmpty(SELLER))
		{
			new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER").setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialoginterface, int i)
				{
					finish();
				}
			}).show();
			return;
		}

		// 订单
		String orderInfo = getOrderInfo("会员升级", "购买会员升级", String.valueOf(amount));

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// Only the signature is URL-encoded, after signing, so the signed text matches the order
		// string that is sent.
		try
		{
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// The pay call is run on its own thread and its result string is posted to mHandler under
		// SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				// 构造PayTask 对象
				PayTask alipay = new PayTask(LevelUpActivity.this);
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

	public void getSDKVersion()
	{
		// Shows the Alipay SDK version string in a short toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType()
	{
		// Appended after the signature in aliPay to state RSA signing.
		return "sign_type=\"RSA\"";
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String price)
	{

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

		// 设置未付款交易的超时时间为30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Every value is wrapped in double quotes and pairs are joined by "&"; an amount of 1000
		// arrives as price "1000.0" and becomes total_fee="1000.0".
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private String getOutTradeNo()
	{
		// Ten-character month-to-second stamp, followed by the text of a random int, which may
		// start with a minus sign.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		// Keeps the first 15 characters: the 10-character stamp plus the first 5 characters of the
		// random number.
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content)
	{
		// The result is URL-encoded by aliPay before it is appended as the sign parameter.
		return SignUtils.sign(content, RSA_PRIVATE);
	}
}
