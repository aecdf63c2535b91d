/*
 * Runs the account recharge screen. The user types an amount, taps the payment-type row to load
 * the server's payment list into a picker, then taps next. The next button checks the input, posts
 * a recharge request and, on a code 200 reply with no message, stores the order number, notify URL
 * and amount in fields. It then starts either an Alipay payment or a WeChat payment. Both payment
 * results reach `mHandler`: Alipay's from a background thread and WeChat's through `onWxCallBack`.
 * A success refreshes member info and closes the screen.
 */
package com.meltazo.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.meltazo.bean.req.RechargeReq;
import com.meltazo.bean.resp.RechargeResp;
import com.meltazo.entity.PaymentInfo;
import com.meltazo.entity.ResultForPaymentList;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.net.GetPaymentListAsyTask;
import com.meltazo.utils.CzbApplication;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.wxpayutil.OnWxCallbackListener;
import com.meltazo.wxpayutil.WeChatPayService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class SetCashActivity extends BaseActivity implements View.OnClickListener,OnWxCallbackListener {

	protected static final String TAG = "SetCashActivity";
	//支付宝
	private static final int ALIPAY_SDK_FLAG = 1;
	/**
	 * Used by `sign()` to sign the Alipay order string; `pay()` stops with a warning dialog if it
	 * is empty.
	 */
	public static final String RSA_PRIVATE = Config.privatekey;;
	public static final String RSA_PUBLIC = Config.publickey;
	/**
	 * Filled from the recharge reply's Alipay payment info just before `pay()` runs; `pay()` shows
	 * the warning dialog and finishes when this or `SELLER` is empty.
	 */
	private String PARTNER = "";
	private String SELLER = "";
	/**
	 * Set from the recharge reply and read later by `getOrderInfo` and `wxPay`, so it must be
	 * assigned before either runs.
	 */
	private String notify_url = "";//支付结果异步通知地址
	private String pdr_sign = "";//商品订单号
	//微信支付
	public static final int WX_PAY_SDK_FLAG = 2;
	private CzbApplication application;
	
	private Dialog dialog;
	/**
	 * Parallel arrays rebuilt by `selectpayway` on every successful list fetch; the same index
	 * links a shown name to the code sent with the recharge request.
	 */
	private String[] codelist;	//支付方式代码集合
	private String[] namelist;  //支付方式集合
	/**
	 * Set by the lookup in the next-button branch; if no name matches, it keeps its previous
	 * value, which starts at 0.
	 */
	private int index;			//选择到哪个支付方式
	/**
	 * Holds the validated amount text once the server accepts the recharge; Alipay sends it as
	 * `total_fee` and WeChat receives it as the price.
	 */
	private String cash;		//充值金额
	
	private ImageView iv_back;
	private EditText et_howmuch;
	private RelativeLayout rl_type;
	private TextView tv_type;
	private Button btn_next;
	/**
	 * Only a text of length 1 is checked, so a lone "0" typed into the empty field is cleared at
	 * once, while longer text such as "10" is left alone.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, 
				int before, int count) { 
		}        
		public void beforeTextChanged(CharSequence s, int start, 
				int count, int after) { }        
		public void afterTextChanged(Editable s) { 
			int len =s.toString().length();
			String text = s.toString();
			//以0开头或默认值是否为0
			 if(len==1){
				if(text.equals("0")){
					s.clear(); 
			 	}
			 }
		}
	};
	 
	/**
	 * The application is cached after the views exist, because `wxPay` later takes the WeChat API
	 * object from it.
	 */
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉系统标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setcash);
		initViews();
		this.application = ((CzbApplication)this.getApplication());
	}

	
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_howmuch = (EditText) findViewById(R.id.et_howmuch);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		tv_type = (TextView) findViewById(R.id.tv_type);
		btn_next = (Button) findViewById(R.id.btn_next);

		iv_back.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		et_howmuch.addTextChangedListener(mTextWatcher);
	
	}



	/**
	 * Handles three views: back finishes, the type row opens the payment picker, and next runs the
	 * recharge flow.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_type:
			selectpayway();			
			break;
		case R.id.btn_next:
			String amount = et_howmuch.getText().toString().trim();					//充值金额
			String payname = tv_type.getText().toString();								//支付方式名称
			
			// Checks run in order: empty amount, then a parsed amount of zero or less, then no
			// payment name chosen. The first failing check shows a toast and stops.
			if (amount.equals("")) {
				showShortToast("请输入充值金额");
				return;
			} else if (PublicUtils.parseAmount(amount) <= 0) {
				showShortToast("充值金额必须大于0");
				return;
			} else if (payname.equals("")) {
				showShortToast("请选择支付方式");
				return;
			} else {
				//获取支付方式
				for (int i = 0; i < namelist.length; i++) {
					if (namelist[i].equals(payname)) {
						index = i;
					}
				}
				String code = codelist[index];
				// The request carries the key plus a token derived from the same timestamp it
				// sends.
				String key = util.getKey(this);
                long timestamp = PublicUtils.getCurrentTimestamp();
                String token = util.getToken(String.valueOf(timestamp));
                RechargeReq rechargeReq = new RechargeReq(timestamp, token, key);
                rechargeReq.setPayment_code(code);
                rechargeReq.setPdr_amount(amount);
                HttpAsyncTask<RechargeResp> task = new HttpAsyncTask<>();
                task.execute("https://app.recharge-service.example//m/index.php?act=predeposit&op=recharge_add",rechargeReq,RechargeResp.class,new HttpAsyncTask.Callback<RechargeResp>() {
					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCanceled(AsyncTask task) {

					}

					@Override
					public void onResult(AsyncTask task, RechargeResp result) {
						//判断支付方式,如果是支付宝
                        if(result != null && result.getDatas() != null) {
                            switch (result.getCode()) {
                                case 200: {
                                    // Message precedence is the top-level message, then `data`
                                    // error, then `data` message. Any non-empty one is shown as a
                                    // toast and blocks payment.
                                    String msg = null;
                                    RechargeResp.RechargeData data = result.getDatas();
                                    if(!StringUtils.isEmpty(result.getMsg())) {
                                        msg = result.getMsg();
                                    } else if(!StringUtils.isEmpty(data.getError())){
                                        msg = data.getError();
                                    } else if(!StringUtils.isEmpty(data.getMsg())) {
                                        msg = data.getMsg();
                                    }

                                    if(msg != null) {
                                        showShortToast(msg);
                                    } else {
                                        // These fields are read later by `pay()`/`getOrderInfo`
                                        // and `wxPay`, so they are saved before either payment
                                        // starts.
                                        notify_url = result.getDatas().getNotify_url();
                                        pdr_sign = result.getDatas().getPdr_sn();
                                        cash = amount;
                                        // An Alipay account in the payment info selects Alipay.
                                        // Otherwise a WeChat key selects WeChat. With neither,
                                        // nothing further happens.
                                        if (data.getPayment_info().getAlipay_account() != null) {
                                            Log.e(TAG, "支付宝支付:" + result.getDatas().getNotify_url());
                                            PARTNER = result.getDatas().getPayment_info().getAlipay_partner();
                                            SELLER = result.getDatas().getPayment_info().getAlipay_account();

                                            Log.e(TAG, "PARTNER:" + PARTNER + ",SELL:" + SELLER + "cash:" + cash + "pdr_sign:" + pdr_sign + "notifyurl:" + notify_url);
                                            pay(null);
                                        } else if (data.getPayment_info().getWxpay_key() != null) {
                                            //微信支付
                                            Log.e(TAG, "微信支付");
                                            wxPay(data.getPayment_info());
                                        }
                                    }
                                }
                                break;
                                default:
                                    showShortToast(R.string.str_phone_error_or_send_failed);
                                break;
                            }
                        } else {
                            showShortToast(R.string.error_msg);
                        }
					}
				});
                addTask(task.getTask());
			}
		}

	}

	/**
	 * Builds the WeChat payment from the saved order number, notify URL and amount. The body is
	 * the app name followed by the pay-body string, and the merchant id and key come from the
	 * reply. The outcome returns later through `onWxCallBack`.
	 */
	private void wxPay(PaymentInfo payment_info) {
		Log.e(TAG,
                "wxpay_appid:" + payment_info.getWxpay_appid() + ",wxpay_mch_id:" + payment_info.getWxpay_mch_id()
                        + ",pdr_sign:"
                        + pdr_sign + ",notifyurl:" + notify_url);
		WeChatPayService weChatPay = new WeChatPayService(this,
                pdr_sign,
                notify_url,
                getString(R.string.app_name)+getString(R.string.str_pay_body),
                this.cash,
                payment_info.getWxpay_mch_id(),
                payment_info.getWxpay_key(),
                this.application.getIWXAPI());
		weChatPay.pay();
	}
	/**
	 * Wraps the WeChat result code in `arg1` of a `WX_PAY_SDK_FLAG` message, so the reaction runs
	 * in `mHandler.handleMessage` on the handler's thread.
	 */
	@Override
	public void onWxCallBack(int code) {
		Message msg = new Message();
		msg.what =WX_PAY_SDK_FLAG;
		msg.arg1=code;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Builds the order string, RSA-signs it, URL-encodes only the signature, then appends `sign`
	 * and `sign_type`. `PayTask.pay` is called on a new thread and its result string is posted to
	 * `mHandler` as `ALIPAY_SDK_FLAG`.
	 */
	public void pay(View v) {
		
		
		// 订单
		
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER)) {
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
		
		
		// Subject and body are fixed texts; the price is the amount saved when the server accepted
		// the recharge.
		String orderInfo = getOrderInfo("充值", "充值到账户中", this.cash);

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// If encoding throws, the unencoded signature is still appended.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(SetCashActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = ALIPAY_SDK_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * Created during field initialisation, so the no-argument `Handler()` binds to the looper of
	 * the thread constructing the activity; both payment paths report here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_SDK_FLAG: {
				// `PayResult` parses the raw string returned by the Alipay SDK; only its status
				// decides the branch below.
				PayResult payResult = new PayResult((String) msg.obj);
				Log.e(TAG,payResult.getResult().toString());

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(SetCashActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					
					String key = util.getKey(SetCashActivity.this);
	                String timestamp = String.valueOf(util.toUnix(new Date()));
	                String token = util.getToken(timestamp);
					
					showShortToast("充值成功");
                    // Member data is refreshed before the screen closes so the new balance can be
                    // loaded.
                    MemberInfoManager.getInstance().refreshMemberInfo();
					finish();
					
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(SetCashActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// Any status other than the two checked ones is treated as failure;
						// closing the dialog's button finishes the screen.
						Toast.makeText(SetCashActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
		        		AlertDialog.Builder builder = new AlertDialog.Builder(SetCashActivity.this);
		        		builder.setTitle("提示")			
		        		.setMessage("支付失败")
		        		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialoginterface, int i) {
		        				SetCashActivity.this.finish();
		        			}
		        		});
		        		builder.create().show();

					}
				}
				break;
			}
		// Only code 0 refreshes member info and finishes; other codes leave the screen open.
		// Control then drops into the default case, which just breaks.
		case WX_PAY_SDK_FLAG:
			if (msg.arg1 == 0) {
                MemberInfoManager.getInstance().refreshMemberInfo();
				finish();
			}
		default:
			break;
	}
	};
};

/**
 * get the sdk version. 获取SDK版本号
 *
 */
public void getSDKVersion() {
	// Shows the Alipay SDK version string as a toast.
	PayTask payTask = new PayTask(this);
	String version = payTask.getVersion();
	Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
}

/**
 * create the order info. 创建订单信息
 *
 */
private String getOrderInfo(String subject, String body, String price) {

	// 合作者身份ID
	String orderInfo = "partner=" + "\"" + PARTNER + "\"";

	// 卖家支付宝账号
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
	orderInfo += "&notify_url=" + "\"" + notify_url
			+ "\"";

	// 服务接口名称， 固定值
	orderInfo += "&service=\"mobile.securitypay.pay\"";

	// 支付类型， 固定值
	orderInfo += "&payment_type=\"1\"";

	// 参数编码， 固定值
	orderInfo += "&_input_charset=\"utf-8\"";

	// 设置未付款交易的超时时间：30分钟
	orderInfo += "&it_b_pay=\"30m\"";

	// 支付完成后跳转的页面路径
	orderInfo += "&return_url=\"m.alipay.com\"";

	// The result is `key="value"` pairs joined by `&`, for example
	// `partner="P"&seller_id="S"&out_trade_no="N"...`. Values are inserted as they are, and
	// `pay()` signs exactly this string before appending the signature.
	return orderInfo;
}


/**
 * get out trade no.生成商户订单号
 *
 */
@SuppressLint("SimpleDateFormat")
private String getOutTradeNo() {
	// The ten-digit month-to-second stamp is followed by `Random.nextInt()` in decimal, which may
	// start with a minus sign. The whole is then cut to 15 characters, so the random part
	// contributes its first five characters.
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
	// Delegates to `SignUtils` with `RSA_PRIVATE`; `pay()` URL-encodes the returned signature.
	return SignUtils.sign(content, RSA_PRIVATE);
}

/**
 * get the sign type we use. 获取签名方式
 *
 */
private String getSignType() {
	// Appended last in `pay()`, after the quoted signature.
	return "sign_type=\"RSA\"";
}


	/*
     * 支付方式选择
	 */
	private void selectpayway() {
        // Fetches the payment list on every tap. The arrays are rebuilt in `onSuccess`, and
        // choosing an item only writes its name into `tv_type`, which the next button later maps
        // back to a code.
        String key = util.getKey(this);
        String timestamp = String.valueOf(util.toUnix(new Date()));
        String token = util.getToken(timestamp);
        new GetPaymentListAsyTask(key, timestamp, token, new GetPaymentListAsyTask.SuccessCallback() {
			@Override
			public void onSuccess(ResultForPaymentList result) {
				int count = result.getDatas().getPayment_list().size();
				codelist = new String[count];
				namelist = new String[count];
				for (int i = 0; i < count; i++) {
					codelist[i] = result.getDatas().getPayment_list().get(i).getPayment_code();
					namelist[i] = result.getDatas().getPayment_list().get(i).getPayment_name();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SetCashActivity.this);
				builder.setTitle("选择支付方式");
				builder.setIcon(R.drawable.ic_launcher);

				builder.setItems(namelist, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tv_type.setText(namelist[which]);
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whick) {
						dialog.dismiss();
					}
				});
				// Kept in the `dialog` field; the item and cancel handlers dismiss it.
				dialog = builder.create();
				dialog.show();
			}
        }, null);
	}

	/**
	 * Clears the WeChat callback listener on the application so results no longer reach this
	 * finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CzbApplication)getApplicationContext()).setOnWxCallbackListener(null);
	}
}
