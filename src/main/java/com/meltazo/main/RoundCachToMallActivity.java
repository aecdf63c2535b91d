/*
 * The screen sends money from the user's account to another account given by the recipient field.
 * It collects the recipient, amount, payment password, note and SMS code, then posts them through
 * RoundCashAsyTask. The label in tv_round_type picks the path. With "余额" the amount is checked
 * against the locally stored balance, and a shortfall offers a recharge. With "支付宝" a recharge
 * order is requested first and paid with the Alipay SDK in pay(); mHandler then sends the transfer
 * using the fields captured at the last confirm click. A Timer drives the SMS button countdown
 * through handler messages 5 and 6, which share timeCount.
 */
package com.meltazo.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.meltazo.entity.ResultForGetForgetpasswordMessage;
import com.meltazo.entity.ResultForPaymentList;
import com.meltazo.entity.ResultForRoundCash;
import com.meltazo.entity.ResultForSetCash;
import com.meltazo.net.GetCodeForPasswordAsyTask;
import com.meltazo.net.GetPaymentListAsyTask;
import com.meltazo.net.RechargeAsyTask;
import com.meltazo.net.RoundCashAsyTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RoundCachToMallActivity extends BaseActivity implements
		View.OnClickListener,Handler.Callback {
	private ImageView iv_back;
	private EditText et_othermall,et_roundtomallmount,et_roundtomallpaypassword,et_note_roundtomall;
	private EditText et_phone_roundtomall,et_message_roundtomall;
	private TextView tv_round_type;
	private Button btn_getmessage_roundtomall,btn_confirmroundromall;
	/**
	 * These are captured from the inputs on each confirm click and read later by async callbacks
	 * and mHandler. cachekey is set only when the SMS request returns a cache key, so it stays
	 * null until then and is passed as-is to RoundCashAsyTask.
	 */
	private String roundcode,othermall,roundamount,paypassword,remark,cachekey,phone;
	/**
	 * Created while the activity is constructed, so it is bound to the main looper. It lets the
	 * timer thread change button state through messages 5 and 6.
	 */
	private Handler handler = new Handler(this);
	private Timer timer;
	/**
	 * codelist and namelist mirror the server payment list for the recharge dialog. roundcodelist
	 * and roundnamelist hold the same list plus a trailing "余额"/"yue" entry. In each pair, equal
	 * indices describe the same method.
	 */
	private String [] codelist,namelist,roundcodelist,roundnamelist;
	private RelativeLayout rl_roundtomall_type;
	private AlertDialog messageDialog,roundtypeDialog;
	/**
	 * Seconds left on the SMS countdown. The timer thread decrements it, and message 6 resets it
	 * to 60.
	 */
	private int timeCount=60;
	private String type,identifyingcode;
	/**
	 * Recomputed right before every request; the token is derived from the timestamp that is sent
	 * with it.
	 */
	private String key,timestamp,token;
	private Dialog dialog;
	private ProgressDialog progressDialog;
	public static final String TAG = "RoundCachToMallActivity";
	/**
	 * Used by sign(); pay() stops with a warning dialog when it is empty.
	 */
	public static final String RSA_PRIVATE = Config.privatekey;

	public static final String RSA_PUBLIC = Config.publickey;

	/**
	 * Message code the pay thread uses to hand the raw SDK result string to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

    /**
     * These start empty and are filled from a RechargeAsyTask response just before pay(null).
     * pay() refuses to run while PARTNER or SELLER is empty, and pdr_sign becomes the order's
     * out_trade_no.
     */
    private String PARTNER="";
    private String SELLER="";
    private String NOTIFY_URL="";
    private String pdr_sign="";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Log.e(TAG, "使用支付宝进行充值成功");
					key = util.getKey(RoundCachToMallActivity.this);
					timestamp = String.valueOf(util.toUnix(new Date()));
					token = util.getToken(timestamp);
					Log.e(TAG, "用支付宝充值成功，刷新了本地保存用户信息，接下来用余额直接去请求转账");
					MemberInfoManager.getInstance().refreshMemberInfo();
					new RoundCashAsyTask(roundamount,paypassword,othermall,remark,cachekey,identifyingcode,key,timestamp,token,
							new RoundCashAsyTask.SuccessCallback() {
								@Override
								public void onSuccess(ResultForRoundCash result) {
									// The server reports a refused transfer through a non-null
									// error inside datas, not through the fail callback.
									if(result.getDatas().getError() != null){
										Log.i(TAG, result.getDatas().getError());
										Toast.makeText(RoundCachToMallActivity.this, result.getDatas().getError(), Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(RoundCachToMallActivity.this, "转账成功", Toast.LENGTH_SHORT).show();
										MemberInfoManager.getInstance().refreshMemberInfo();
									}
								}
								
							}, new RoundCashAsyTask.FailCallback() {
								
								@Override
								public void onFail() {
									
									Toast.makeText(RoundCachToMallActivity.this, "转账失败", Toast.LENGTH_SHORT).show();
								}
							});
					// finish() runs right after the task is started, not after it answers, so the
					// result toasts appear after the screen is closing.
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(RoundCachToMallActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(RoundCachToMallActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						AlertDialog.Builder builder = new AlertDialog.Builder(RoundCachToMallActivity.this);
						builder.setTitle("提示").setMessage("支付失败").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						builder.create().show();
					}
				}
				break;
			}

			default:
				break;
			}
		};
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, and initViews needs the layout
		// inflated before its findViewById calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_roundcachtomall);
		initViews();
		super.onCreate(savedInstanceState);
	}
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_othermall = (EditText) findViewById(R.id.et_othermall);
		et_roundtomallmount = (EditText) findViewById(R.id.et_roundtomallmount);
		et_roundtomallpaypassword = (EditText) findViewById(R.id.et_roundtomallpaypassword);
		et_note_roundtomall = (EditText) findViewById(R.id.et_note_roundtomall);
		rl_roundtomall_type = (RelativeLayout) findViewById(R.id.rl_roundtomall_type);
		tv_round_type = (TextView) findViewById(R.id.tv_round_type);
		et_phone_roundtomall = (EditText) findViewById(R.id.et_phone_roundtomall);
		et_message_roundtomall = (EditText) findViewById(R.id.et_message_roundtomall);
		btn_getmessage_roundtomall = (Button) findViewById(R.id.btn_getmessage_roundtomall);
		btn_confirmroundromall = (Button) findViewById(R.id.btn_confirmroundromall);
		rl_roundtomall_type.setOnClickListener(this);
		btn_getmessage_roundtomall.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn_confirmroundromall.setOnClickListener(this);
		// When the launching intent carries "extra_data", it prefills the recipient account.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			String result = extras.getString("extra_data");
			et_othermall.setText(result);
		}
		// The default method is the balance, whose label and code match the entry
		// showRoundTypeDialog appends at the end of its lists.
		tv_round_type.setText("余额");
		roundcode = "yue";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirmroundromall:
			// Recipient, password and amount are trimmed; the note and SMS code are taken exactly
			// as typed.
			othermall = et_othermall.getText().toString().trim();
			paypassword = et_roundtomallpaypassword.getText().toString().trim();
			roundamount = et_roundtomallmount.getText().toString().trim();
			remark = et_note_roundtomall.getText().toString();
			type = tv_round_type.getText().toString();
			identifyingcode = et_message_roundtomall.getText().toString();
			key = util.getKey(RoundCachToMallActivity.this);
			timestamp = String.valueOf(util.toUnix(new Date()));
			token = util.getToken(timestamp);
			// The checks run in order, and the first failing one shows its toast and leaves the
			// switch. The amount passes only if PublicUtils.parseAmount yields more than 0.
			if(othermall.equals("")){
				Toast.makeText(this, "请输入对方账号", Toast.LENGTH_SHORT).show();
				break;
			}
			else if(PublicUtils.parseAmount(roundamount)<=0){
				Toast.makeText(this, "转账金额必须大于0", Toast.LENGTH_SHORT).show();
				break;
			}
			else if(paypassword.equals("")){
				Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
				break;
			}
			else if(type.equals("")){
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				break;
			}
			else if(identifyingcode.equals("")){
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			else {
				/**
				 * 进行余额转账
				 */
				if(type.equals("余额")){
					/**
					 * 转账先判断账户余额，然后输入金额是否大于余额，大于余额就需要强制进行充值
					 */
					String ali = util.getUserFromSP(RoundCachToMallActivity.this).getDatas().getMember_info().getAvailable_predeposit();
					Log.e(TAG, "当前可用余额:"+ali);
					Log.e(TAG, "要转账钱:"+roundamount);
					if(Double.valueOf(roundamount)>Double.valueOf(ali)){
						showToCashDialog();
					}else{
						key = util.getKey(RoundCachToMallActivity.this);
						timestamp = String.valueOf(util.toUnix(new Date()));
						token = util.getToken(timestamp);
						// No fail callback is given here, so only server answers reach the user.
						new RoundCashAsyTask(roundamount,paypassword,othermall,remark,cachekey,identifyingcode,key,timestamp,token,
								new RoundCashAsyTask.SuccessCallback() {
									@Override
									public void onSuccess(ResultForRoundCash result) {
										if(result.getDatas().getError() != null){
											Toast.makeText(RoundCachToMallActivity.this, result.getDatas().getError(), Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(RoundCachToMallActivity.this, "转账成功", Toast.LENGTH_SHORT).show();
											Log.e(TAG, "用余额转账成功后，已将本地用户信息进行更新");
											MemberInfoManager.getInstance().refreshMemberInfo();
											finish();
										}
									}
									
								}, null);
					}
				}
				/**
				 * 进行支付宝转账
				 */
				else if(type.equals("支付宝")){ 
					// The recharge request uses roundcode as the payment code. A response carrying
					// prepay_url is only logged; otherwise its Alipay partner, account, notify URL
					// and order number feed pay().
					Log.e(TAG, "当前type为支付宝,code为"+roundcode);
					key = util.getKey(RoundCachToMallActivity.this);
					timestamp = String.valueOf(util.toUnix(new Date()));
					token = util.getToken(timestamp);
					new RechargeAsyTask(roundamount, roundcode, key, timestamp,
							token, new RechargeAsyTask.SuccessCallback() {
								@Override
								public void onSuccess(ResultForSetCash result) {
									if (result.getDatas().getPrepay_url() != null) {
										Log.e(TAG, "微信支付:"+result.getDatas().getPrepay_url());
									} else {
										PARTNER = result.getDatas().getPayment_info().getAlipay_partner();
								        SELLER = result.getDatas().getPayment_info().getAlipay_account();
								        NOTIFY_URL = result.getDatas().getNotify_url();
								        pdr_sign = result.getDatas().getPdr_sn();
								        Log.e(TAG, "PARTNER:"+PARTNER+",SELL:"+SELLER+"roundamount:"+roundamount+"pdr_sign:"+pdr_sign+"notifyurl:"+NOTIFY_URL);
								        pay(null);
									}
								}
							},null);
				}
				/**
				 * 进行微信转账
				 */
				else if(type.equals("微信")){
					
				}		
			}
			break;
		// The countdown starts before the request is sent, so the button is disabled even if the
		// request fails.
		case R.id.btn_getmessage_roundtomall:
			phone = et_phone_roundtomall.getText().toString();
			if(phone.equals("")){
				Toast.makeText(RoundCachToMallActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
				break;
			}else{
				timeMarker();
				timestamp = String.valueOf(util.toUnix(new Date()));
				token = util.getToken(timestamp);
				new GetCodeForPasswordAsyTask(phone, timestamp, token,
						new GetCodeForPasswordAsyTask.SuccessCallback() {
							@Override
							public void onSuccess(
									ResultForGetForgetpasswordMessage result) {
								if (result != null && result.getDatas() != null) {
									if (result.getDatas().getError() != null) {
										Toast.makeText(
												RoundCachToMallActivity.this,
												result.getDatas().getError(),
												Toast.LENGTH_SHORT).show();
									} else if (result.getDatas().getCache_key() != null) {
										// The cache key pairs the typed SMS code with this request
										// and is sent along with the transfer.
										cachekey = result.getDatas()
												.getCache_key();
										AlertDialog.Builder builder = new AlertDialog.Builder(RoundCachToMallActivity.this);
										builder.setTitle("提示");
										builder.setMessage("验证码已发送");
										builder.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {

														// Confirming the "sent" dialog posts message 6 and
														// cancels the timer. For example, pressing it with
														// 45 seconds left re-enables the button at once and
														// resets timeCount to 60.
														Message msg = new Message();
														msg.what = 6;
														handler.sendMessage(msg);
														timer.cancel();
														messageDialog.dismiss();
													}
												});
										messageDialog = builder.create();
										messageDialog.show();
									}
								} else {
									Toast.makeText(RoundCachToMallActivity.this,
											getString(R.string.error_msg), Toast.LENGTH_SHORT)
											.show();
								}
							}

						}, null);
			}
			break;
		}
	}

	/**
	 * 
	 * 弹框确定是否进行充值
	 * 
	 */
	private void showToCashDialog() {
		// Two stages: this dialog asks to recharge, then the fetched payment list is shown for
		// picking. Both dialogs are stored in the same field, so the second replaces the first in
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(RoundCachToMallActivity.this);
		builder.setTitle("提示");
		builder.setMessage("账户余额不足，是否进行充值？");
		builder.setPositiveButton("充值",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						key = util.getKey(RoundCachToMallActivity.this);
						timestamp = String.valueOf(util.toUnix(new Date()));
						token = util.getToken(timestamp);
						new GetPaymentListAsyTask(key, timestamp, token,
								new GetPaymentListAsyTask.SuccessCallback() {
									@Override
									public void onSuccess(
											ResultForPaymentList result) {
										// Indices stay aligned, so namelist[which] in the click
										// handler matches codelist[which].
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
												RoundCachToMallActivity.this);
										builder.setTitle("选择支付方式");
										builder.setIcon(R.drawable.ic_launcher);
										builder.setItems(
												namelist,
												new DialogInterface.OnClickListener() {
													

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														// Only the "支付宝" entry acts here: it recharges the
														// current roundamount with the fixed code "alipay",
														// and the later SDK success triggers the transfer in
														// mHandler.
														String tname = namelist[which];
														if (tname
																.equals("微信")) {
															

														} else if (tname
																.equals("支付宝")) {

															key = util
																	.getKey(RoundCachToMallActivity.this);
															timestamp = String
																	.valueOf(util
																			.toUnix(new Date()));
															token = util
																	.getToken(timestamp);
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
																				NOTIFY_URL = result.getDatas().getNotify_url();
																				pdr_sign = result.getDatas().getPdr_sn();
																				Log.e(TAG, "notifyurl:"+NOTIFY_URL);
																				pay(null);
																			}
																		}
																	},
																	null);
														}
													}
												});
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int whick) {
														dialog.dismiss();
														Toast.makeText(
																RoundCachToMallActivity.this,
																"取消",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
										dialog = builder.create();
										dialog.show();
									}
								},
								new GetPaymentListAsyTask.FailCallback() {

									@Override
									public void onFail() {

									}
								});
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// At this point dialog still refers to this first dialog, so cancelling dismisses
				// it.
				dialog.dismiss();
			}
			
		});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 进行网络的访问，然后进行支付工具的点击事件
	 */
	private void showRoundTypeDialog() {
		// This fetches the server payment methods and appends the balance option at index count.
		// For example, two returned methods give arrays of length 3, with index 2 being
		// "余额"/"yue".
		key = util.getKey(RoundCachToMallActivity.this);
		timestamp = String.valueOf(util.toUnix(new Date()));
		token = util.getToken(timestamp);
		new GetPaymentListAsyTask(key, timestamp, token,
				new GetPaymentListAsyTask.SuccessCallback() {
					@Override
					public void onSuccess(ResultForPaymentList result) {
						int count = result.getDatas().getPayment_list()
								.size();
						roundcodelist = new String[count + 1];
						roundnamelist = new String[count + 1];
						for (int i = 0; i < count; i++) {
							roundcodelist[i] = result.getDatas()
									.getPayment_list().get(i)
									.getPayment_code();
							roundnamelist[i] = result.getDatas()
									.getPayment_list().get(i)
									.getPayment_name();
						}
						roundnamelist[count] = "余额";
						roundcodelist[count] = "yue";
						AlertDialog.Builder builder = new AlertDialog.Builder(
								RoundCachToMallActivity.this);
						builder.setTitle("选择支付方式");
						builder.setIcon(R.drawable.ic_launcher);

						builder.setItems(roundnamelist,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										roundtypeDialog.dismiss();
										Log.e(TAG, "点击了:"
												+ roundnamelist[which]);
										tv_round_type
												.setText(roundnamelist[which]);
										// The label chosen here decides the branch in onClick, and
										// roundcode is the payment code sent with the recharge.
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
										Toast.makeText(
												RoundCachToMallActivity.this,
												"取消",
												Toast.LENGTH_SHORT).show();
									}
								});
						roundtypeDialog = builder.create();
						roundtypeDialog.show();
					}
				}, null);
	}

	private void showProgressDialog() {
		// This shows a modal "please wait" dialog and keeps it in progressDialog.
		progressDialog = ProgressDialog.show(this, "提示", "请稍后...");
		progressDialog.show();
	}

	/**
	 * 时间计时器
	 */
	private void timeMarker() {
		// The button stays disabled until message 6 restores it.
		btn_getmessage_roundtomall.setEnabled(false);

		timer = new Timer();
		// The timer ticks every 1000 ms, starting immediately. Each tick with timeCount above 1
		// decrements it and posts 5, so the button shows 59 down to 1. The tick that finds 1 posts
		// 6 and cancels the timer, about 60 seconds after the start.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (timeCount <= 1) {
					Message msg = new Message();
					msg.what = 6;
					handler.sendMessage(msg);
					timer.cancel();
				} else {
					timeCount = timeCount - 1;
					Message msg = new Message();
					msg.what = 5;
					handler.sendMessage(msg);
				}
			}
		}, 0, 1000);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 5 paints the remaining seconds, and message 6 restores the idle state. Returning
		// false lets Handler also run its own handleMessage.
		switch (msg.what) {
		case 5:
			btn_getmessage_roundtomall.setText("" + timeCount);
			break;
		case 6:
			timeCount = 60;
			btn_getmessage_roundtomall.setEnabled(true);
			btn_getmessage_roundtomall.setText("获取验证码");
			break;
		}
		return false;
	}
	
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(View v) {
		// 检查有没有从服务器获取到PARTNER SELLER 签名，就来验证这三个是否可以为空。
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER)) {
			// No payment starts without these values; the dialog's button closes the activity.
			new AlertDialog.Builder(this)
					.setTitle("警告")
					.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									finish();
								}
							}).show();
			return;
		}
		// 创建订单
		String orderInfo = getOrderInfo("转账给商户", "转账给商户",
				roundamount);

		// 对订单做RSA 签名
		String sign = sign(orderInfo);  
		// Only the signature is URL-encoded. If UTF-8 is reported unsupported, the stack trace is
		// printed and the raw signature is appended.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until the user finishes the payment, so it runs on a new thread and
		// posts its result string to mHandler under SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(RoundCachToMallActivity.this);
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
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Shows the Alipay SDK version string in a toast.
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

		// 服务器异步通知页面
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		// The result is key="value" pairs joined by &, in a fixed order, and the signature covers
		// exactly this string. For example, roundamount "150" produces total_fee="150", and
		// pdr_sign from the recharge response is the out_trade_no.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private String getOutTradeNo() {
		// This takes ten date digits, appends the decimal form of a random int, and keeps the
		// first 15 characters. For example, "0312143005" plus "-12345678" gives "0312143005-1234",
		// and a negative int leaves a minus sign in the result.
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
		// The signing is done by SignUtils with RSA_PRIVATE over the exact order string built by
		// getOrderInfo.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the signature in payInfo so the SDK knows the signature is RSA.
		return "sign_type=\"RSA\"";
	}
}
