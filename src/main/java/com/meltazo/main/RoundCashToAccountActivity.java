/*
 * Screen for transferring money to another member's account. The user enters the recipient
 * account, amount, pay password, optional note, phone and SMS code, and picks a payment type from
 * a list the server supplies. Choosing 余额 compares the amount with the cached available balance
 * and calls RoundCashAsyTask directly. Choosing 支付宝, or recharging after a shortfall, first gets
 * merchant data from RechargeAsyTask, signs an order string with RSA_PRIVATE and runs PayTask on a
 * worker thread; when mHandler receives status 9000 it calls RoundCashAsyTask with the same saved
 * fields. Form values, cachekey and payment settings live in fields because callbacks read them
 * later, and a Timer drives the SMS countdown through this activity's Handler.Callback.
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
import com.meltazo.utils.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Handler.Callback so that `handler` delivers countdown ticks from the timer thread to
 * handleMessage on the thread that created it.
 */
public class RoundCashToAccountActivity extends BaseActivity implements Handler.Callback {
    private ImageView iv_back;
    private EditText et_othername;
    private EditText et_count;
    private EditText et_paypassword;
    private RelativeLayout rl_round_type;
    private TextView tv_round_type;
    /**
     * Holds first the low-balance prompt, then the payment list dialog opened from it.
     */
    private Dialog dialog;
    /**
     * Kept in a field so the item and cancel listeners, which are built before the dialog exists,
     * can dismiss it.
     */
    private AlertDialog roundtypeDialog;

    /**
     * Parallel arrays filled in showToCashDialog from the payment list: codelist[i] is the code
     * for namelist[i], and no balance entry is added here.
     */
    private String[] codelist;                    //获取支付列表
    private String[] namelist;

    /**
     * Code of the entry last picked in the type dialog; it is null until a choice is made and is
     * passed to RechargeAsyTask in the 支付宝 branch.
     */
    private String roundcode;                    //提现方式code
    /**
     * Parallel to roundnamelist and one longer than the server list, with the last slot holding
     * the balance entry added in showRoundTypeDialog.
     */
    private String[] roundcodelist;              //提现方式List
    private String[] roundnamelist;              //提现方式

    private EditText et_note;
    private EditText et_phone_roundtoacc;
    private EditText et_message_roundtoacc;
    private Button btn_getmessage_roundtoacc;
    private Button btn_round;

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * Timer thread run handleMessage on the main thread, where the button may be touched.
     */
    private Handler handler=new Handler(this);
    private Timer timer;
    private AlertDialog messageDialog;
    private ProgressDialog progressDialog;


    /**
     * Form values are copied from the views on each submit click and kept as fields because
     * mHandler reads them again after PayTask returns.
     */
    private String phone;
    private String message;
    /**
     * Cache key returned by the SMS code request; RoundCashAsyTask sends it together with the
     * typed code, and it stays null if no request has succeeded.
     */
    private String cachekey;    //获取验证码biaoshi
    private String othername;
    private String count;
    private String paypassword;
    private String note;
    private String key;
    private String token;
    /**
     * timestamp and token are recomputed before every request, with token derived from timestamp
     * by util.getToken.
     */
    private String timestamp;
    public static final String TAG = "RoundCashActivity";
    /**
     * Seconds left in the SMS countdown; the timer thread decrements it and handleMessage resets
     * it to 60 when the countdown ends.
     */
    private int timeCount=60;

    // 商户PID
    private String PARTNER = "";
    // 商户收款账号
    private String SELLER = "";
    /**
     * PARTNER, SELLER, NOTIFY_URL and pdr_sign start empty and are overwritten from each
     * RechargeAsyTask response before pay() runs; pay() stops while PARTNER or SELLER is empty.
     */
    private String NOTIFY_URL = "";
    private String pdr_sign = "";
    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = Config.privatekey;
    // 支付宝公钥
    public static final String RSA_PUBLIC = Config.publickey;
    private static final int SDK_PAY_FLAG_FIRST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        setContentView(R.layout.activity_roundcashtoaccount);
        initViews();
    }

    /**
     * Looks up the views and wires the back, SMS, payment type and submit buttons; all network
     * work happens inside their listeners.
     */
    private void initViews() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        et_othername= (EditText) findViewById(R.id.et_othername);
        et_count= (EditText) findViewById(R.id.et_count);
        et_paypassword= (EditText) findViewById(R.id.et_paypassword);
        rl_round_type= (RelativeLayout) findViewById(R.id.rl_round_type);
        tv_round_type= (TextView) findViewById(R.id.tv_round_type);
        et_note= (EditText) findViewById(R.id.et_note);
        et_phone_roundtoacc= (EditText) findViewById(R.id.et_phone_roundtoacc);
        et_message_roundtoacc= (EditText) findViewById(R.id.et_message_roundtoacc);
        btn_getmessage_roundtoacc= (Button) findViewById(R.id.btn_getmessage_roundtoacc);
        btn_round= (Button) findViewById(R.id.btn_round);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取验证码按钮
        btn_getmessage_roundtoacc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request is sent, so the button is disabled even
                // when the phone field is empty or the request fails.
                timeMarker();
                phone = et_phone_roundtoacc.getText().toString();
                timestamp = String.valueOf(util.toUnix(new Date()));
                token = util.getToken(timestamp);
                // A null fail callback is passed, so only a success response is handled here.
                new GetCodeForPasswordAsyTask(phone, timestamp, token, new GetCodeForPasswordAsyTask.SuccessCallback() {
                    @Override
                    public void onSuccess(ResultForGetForgetpasswordMessage result) {
                        // There are three outcomes: an error text in datas is toasted; a cache key
                        // in datas is stored for the later transfer; a missing result or datas
                        // shows the generic error string. A datas with neither field shows
                        // nothing.
                        if (result != null && result.getDatas() != null) {
                            //如果返回的datas中带有KEY（error），返回请求失败
                            if (result.getDatas().getError() != null) {
                                Toast.makeText(RoundCashToAccountActivity.this, result.getDatas().getError(), Toast.LENGTH_SHORT).show();
                            }
                            //如果返回正常，保存cache_key并提示验证码已发送
                            else if (result.getDatas().getCache_key() != null) {
                                cachekey = result.getDatas().getCache_key();
                                AlertDialog.Builder builder = new AlertDialog.Builder(RoundCashToAccountActivity.this);
                                builder.setTitle("提示");
                                builder.setMessage("验证码已发送");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        messageDialog.dismiss();
                                    }
                                });
                                // messageDialog is stored in a field so the OK listener, built
                                // before it, can dismiss it.
                                messageDialog = builder.create();
                                messageDialog.show();
                            }
                        } else {
                            Toast.makeText(RoundCashToAccountActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);

            }
        });

        //选择支付方式按钮
        rl_round_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoundTypeDialog();
            }
        });

        //提现按钮
        btn_round.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read from the label that the type dialog wrote into tv_round_type,
                // not from roundcode, so the branches below match on the displayed name.
                final String selectedtype=tv_round_type.getText().toString();
                othername=et_othername.getText().toString().trim();
                count=et_count.getText().toString().trim();
                paypassword=et_paypassword.getText().toString().trim();
                note=et_note.getText().toString().trim();
                // Unlike the other fields the SMS code is not trimmed, but the checks below still
                // require it to be non-empty.
                message=et_message_roundtoacc.getText().toString();

                key=util.getKey(RoundCashToAccountActivity.this);
                timestamp = String.valueOf(util.toUnix(new Date()));
                token = util.getToken(timestamp);

                // Checks run in order and only the first missing value is reported: recipient,
                // amount, pay password, payment type, then SMS code. The note and phone are not
                // required here.
                if (othername.equals("")) {
                    Toast.makeText(RoundCashToAccountActivity.this, "请输入对方账号", Toast.LENGTH_SHORT).show();
                } else if (count.equals("")) {
                    Toast.makeText(RoundCashToAccountActivity.this, "请输入转账金额", Toast.LENGTH_SHORT).show();
                } else if (paypassword.equals("")) {
                    Toast.makeText(RoundCashToAccountActivity.this, "请输入支付密码", Toast.LENGTH_SHORT).show();
                } else if (selectedtype.equals("")) {
                    Toast.makeText(RoundCashToAccountActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                } else if (message.equals("")){
                    Toast.makeText(RoundCashToAccountActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                }

                //判断充值类型
                else if (selectedtype.equals("支付宝")){
                    Log.e(TAG, "当前type为支付宝,code为"+roundcode);
                    key=util.getKey(RoundCashToAccountActivity.this);
                    timestamp = String.valueOf(util.toUnix(new Date()));
                    token = util.getToken(timestamp);
                    new RechargeAsyTask(count, roundcode, key, timestamp, token, new RechargeAsyTask.SuccessCallback() {
                        @Override
                        public void onSuccess(ResultForSetCash result) {
                            // The merchant fields and order number are saved before pay() because
                            // pay() and getOrderInfo read them from fields.
                            PARTNER = result.getDatas().getPayment_info().getAlipay_partner();
                            SELLER = result.getDatas().getPayment_info().getAlipay_account();
                            NOTIFY_URL = result.getDatas().getNotify_url();
                            pdr_sign=result.getDatas().getPdr_sn();
                            Log.e(TAG, "PARTNER:" + PARTNER + ",SELL:" + SELLER + "count:" + count + "pdr_sign:" + pdr_sign + "notifyurl:" + NOTIFY_URL);
                            //订单数据从服务器端获取

                            pay(null);
                        }
                    }, null);
                }
                //判断提现类型
                else if (selectedtype.equals("微信")) {
                    // This label only shows a toast; no request is made.
                    Toast.makeText(RoundCashToAccountActivity.this,"微信",Toast.LENGTH_SHORT).show();
                }
                else if(selectedtype.equals("余额")){
                    // Balance path: the cached member's available_predeposit is compared with the
                    // amount before the server is called.
                    double avaliValue;
                    double countValue;
                    // Double.valueOf throws NumberFormatException for text such as "abc" and
                    // NullPointerException when the balance string is null; either one ends the
                    // click with a toast.
                    try {
                        String avali=util.getMemberinfo(RoundCashToAccountActivity.this).getAvailable_predeposit();
                        avaliValue=Double.valueOf(avali);
                        countValue=Double.valueOf(count);
                    } catch (NumberFormatException e) {
                        Toast.makeText(RoundCashToAccountActivity.this, "请输入正确的转账金额", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (NullPointerException e) {
                        Toast.makeText(RoundCashToAccountActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Example: a balance of "50.00" and an amount of "20" give 50.0 >= 20.0, so
                    // the transfer is sent; an amount of "80" opens the recharge prompt instead.
                    // An equal amount is allowed.
                    if (avaliValue>=countValue){
                        showProgressDialog();
                        key=util.getKey(RoundCashToAccountActivity.this);
                        timestamp = String.valueOf(util.toUnix(new Date()));
                        token = util.getToken(timestamp);
                        // Sends everything the server checks: amount, pay password, recipient,
                        // note, the stored SMS cache key and the typed code.
                        new RoundCashAsyTask(count, paypassword, othername, note, cachekey, message, key, timestamp, token, new RoundCashAsyTask.SuccessCallback() {
                            @Override
                            public void onSuccess(ResultForRoundCash result) {
                                // The progress dialog is closed before the result is examined,
                                // whichever branch follows.
                                progressDialog.dismiss();
                                if (result.getDatas().getError()!=null){
                                    Toast.makeText(RoundCashToAccountActivity.this,result.getDatas().getError(),Toast.LENGTH_SHORT).show();
                                }else{
                                    Log.e(TAG,"用余额转账成功后，已将本地用户信息进行更新");
                                    Toast.makeText(RoundCashToAccountActivity.this, "转账成功", Toast.LENGTH_SHORT).show();
                                    // Member info is refreshed because the cached balance used in
                                    // the comparison above no longer matches the server.
                                    MemberInfoManager.getInstance().refreshMemberInfo();
                                    finish();
                                }
                            }
                        }, null);
                    }else {
                        showToCashDialog();
                    }
                }
            }
        });
    }

    /**
     *  展示提现方式弹出框
     */
    protected void showRoundTypeDialog() {
        // Fetches the payment list each time the row is tapped, then shows it with one extra final
        // entry for paying from balance.
        key=util.getKey(RoundCashToAccountActivity.this);
        timestamp = String.valueOf(util.toUnix(new Date()));
        token = util.getToken(timestamp);
        new GetPaymentListAsyTask(key, timestamp, token, new GetPaymentListAsyTask.SuccessCallback() {
            @Override
            public void onSuccess(ResultForPaymentList result) {
                // Example: two server entries give arrays of length 3, with indices 0 and 1 from
                // the server and index 2 set to 余额 / yue. An empty list leaves only the balance
                // entry.
                int count=result.getDatas().getPayment_list().size();
                roundcodelist=new String[count+1];
                roundnamelist=new String[count+1];
                for (int i=0;i<count;i++){
                    roundcodelist[i]=result.getDatas().getPayment_list().get(i).getPayment_code();
                    roundnamelist[i]=result.getDatas().getPayment_list().get(i).getPayment_name();
                }
                roundnamelist[count]= "余额";
                roundcodelist[count]="yue";

                AlertDialog.Builder builder=new AlertDialog.Builder(RoundCashToAccountActivity.this);
                builder.setTitle("选择支付方式");
                builder.setIcon(R.drawable.ic_launcher);
                // `which` indexes both arrays, so the label shown in tv_round_type and roundcode
                // always come from the same entry.
                builder.setItems(roundnamelist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        roundtypeDialog.dismiss();
                        Log.e(TAG, "点击了:" + roundnamelist[which]);
                        tv_round_type.setText(roundnamelist[which]);
                        roundcode = roundcodelist[which];
                        Log.e(TAG,"round code:"+roundcodelist[which]);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whick) {
                        roundtypeDialog.dismiss();
                        Toast.makeText(RoundCashToAccountActivity.this, "取消", Toast.LENGTH_SHORT).show();
                    }
                });
                roundtypeDialog = builder.create();
                roundtypeDialog.show();

            }
        }, null);

    }

    /**
     * ProgressDialog.show already displays the dialog; the stored reference lets the transfer
     * callback dismiss it.
     */
    private void showProgressDialog() {
        progressDialog=ProgressDialog.show(this, "提示", "请稍后...");
        progressDialog.show();
    }

    /**
     * 当余额不足时，提示用户进行充值
     */
    private void showToCashDialog() {
        // Asks whether to recharge when the balance is short. The confirm dialog is kept in the
        // dialog field so its cancel button can close it.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("账户余额不足，是否进行充值？");
        builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Recharge path: loads the payment list without a balance entry and shows it as a
                // second dialog.
                key=util.getKey(RoundCashToAccountActivity.this);
                timestamp = String.valueOf(util.toUnix(new Date()));
                token = util.getToken(timestamp);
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

                        AlertDialog.Builder builder = new AlertDialog.Builder(RoundCashToAccountActivity.this);
                        builder.setTitle("选择支付方式");
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setItems(namelist, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String tname = namelist[which];
                                // Only 支付宝 starts a recharge; 微信 and any other name just close the
                                // list.
                                if (tname.equals("微信")) {

                                } else if (tname.equals("支付宝")) {
                                    key = util.getKey(RoundCashToAccountActivity.this);
                                    timestamp = String.valueOf(util.toUnix(new Date()));
                                    token = util.getToken(timestamp);
                                    // The recharge amount is the transfer amount from the form,
                                    // and the payment code is fixed to "alipay" instead of being
                                    // taken from the list.
                                    new RechargeAsyTask(RoundCashToAccountActivity.this.count, "alipay", key, timestamp, token, new RechargeAsyTask.SuccessCallback() {
                                        @Override
                                        public void onSuccess(ResultForSetCash result) {
                                            PARTNER = result.getDatas().getPayment_info().getAlipay_partner();
                                            SELLER = result.getDatas().getPayment_info().getAlipay_account();
                                            NOTIFY_URL = result.getDatas().getNotify_url();
                                            pdr_sign = result.getDatas().getPdr_sn();
                                            Log.e(TAG,"notifyurl:"+NOTIFY_URL);
                                            // After pay() succeeds, mHandler sends the same
                                            // transfer as the balance path, using the form fields
                                            // saved on the last submit click.
                                            pay(null);
                                        }
                                    }, null);

                                }

                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whick) {
                                dialog.dismiss();
                                Toast.makeText(RoundCashToAccountActivity.this, "取消", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Inside these anonymous classes `dialog` resolves to the activity field,
                        // so this replaces the confirm dialog reference with the list dialog.
                        dialog = builder.create();
                        dialog.show();
                    }
                }, new GetPaymentListAsyTask.FailCallback() {
                    @Override
                    public void onFail() {

                    }
                });

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the field, which at this point still holds the confirm dialog
                // created below.
                RoundCashToAccountActivity.this.dialog.dismiss();
            }
        });
        this.dialog=builder.create();
        this.dialog.show();
    }

    // 订单数据，由商家自行配置,商品标题，商品详情，商品价格
    public void pay(View v) {
        // Proceeds only when the server has supplied PARTNER and SELLER and a private key is
        // configured; otherwise a warning dialog closes the screen once confirmed.
        if (!TextUtils.isEmpty(PARTNER) && !TextUtils.isEmpty(RSA_PRIVATE) && !TextUtils.isEmpty(SELLER)) {
            // 订单
            String orderInfo = getOrderInfo("转账给用户", "转账给用户", count);
            // 对订单做RSA 签名
            String sign = sign(orderInfo);
            // Only the signature is URL-encoded, and the order string is sent as built. Java
            // always supports UTF-8, so the catch is not expected to run; if it did, the raw
            // signature would be used.
            try {
                // 仅需对sign 做URL编码
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 完整的符合支付宝参数规范的订单信息
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

            // PayTask.pay receives true as its second argument, and its result string is handed
            // back to the main thread through mHandler with `what` set to SDK_PAY_FLAG.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                // 构造PayTask 对象
                    PayTask alipay = new PayTask(RoundCashToAccountActivity.this);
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
        } else {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    finish();
                }
            }).show();
        }
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        // Creates a PayTask only to read the SDK's version string and show it in a toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Message code shared by the pay thread and mHandler; the pay result arrives under this value.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Bound to the main thread, this handler receives the raw PayTask result string and decides
     * whether to continue with the transfer.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what){
                case SDK_PAY_FLAG:{
                    // PayResult parses the raw string from PayTask; only resultStatus drives the
                    // branches below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.e(TAG,"使用支付宝支付成功");

                        //支付宝支付成功后继续调用余额转账接口，进行转账动作
                        key=util.getKey(RoundCashToAccountActivity.this);
                        // The transfer reuses count, pay password, recipient, note, cache key and
                        // SMS code stored on the submit click, so those fields must still hold the
                        // values from that click.
                        timestamp = String.valueOf(util.toUnix(new Date()));
                        token = util.getToken(timestamp);
                        // Member info is refreshed before the request and again after a successful
                        // transfer.
                        MemberInfoManager.getInstance().refreshMemberInfo();
                        new RoundCashAsyTask(count, paypassword, othername, note, cachekey, message, key, timestamp, token, new RoundCashAsyTask.SuccessCallback() {
                            @Override
                            public void onSuccess(ResultForRoundCash result) {
                                if (result.getDatas().getError() != null) {
                                    Toast.makeText(RoundCashToAccountActivity.this, result.getDatas().getError(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(RoundCashToAccountActivity.this, "转账成功", Toast.LENGTH_SHORT).show();
                                    Log.e(TAG, "支付宝支付成功后，用余额转账成功，会员信息更新成功");
                                    MemberInfoManager.getInstance().refreshMemberInfo();
                                    finish();
                                }
                            }
                        }, new RoundCashAsyTask.FailCallback() {
                            // Reached when the payment went through but the transfer request did
                            // not; the long toast tells the user this.
                            @Override
                            public void onFail() {
                                Toast.makeText(RoundCashToAccountActivity.this, "支付已成功，但转账失败，请联系客服处理", Toast.LENGTH_LONG).show();
                            }
                        });
                        // finish() is called as soon as the request is started, without waiting
                        // for either callback.
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RoundCashToAccountActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(RoundCashToAccountActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            // For any status other than 9000 and 8000, a dialog is shown and the
                            // screen closes on confirm; 8000 only shows a toast and leaves the
                            // screen open.
                            AlertDialog.Builder builder = new AlertDialog.Builder(RoundCashToAccountActivity.this);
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


    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo(String subject, String body, String price) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + pdr_sign + "\""; //这个是后台传递的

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

        // The result is one string of key="value" pairs joined by &, in the order above; for
        // example, a price of "20" yields &total_fee="20". sign() signs this exact string and
        // pay() places it before the signature, so the two must match.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
     */
    private String getOutTradeNo() {
        // Builds a 15-character number: 10 digits of month, day, hour, minute and second, followed
        // by the first five characters of a random int, including its minus sign when negative.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",Locale.getDefault());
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
        // Signs with the configured private key through SignUtils; pay() URL-encodes the returned
        // signature.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // Appended last to the pay string, after the signature, to name the signature algorithm.
        return "sign_type=\"RSA\"";
    }
    /**
     * Disables the SMS button and ticks every 1000 ms starting at once. Each tick above 1
     * decrements timeCount and sends message 5; the tick that finds it at 1 sends 6 and cancels
     * the timer.
     */
    private void timeMarker(){
        btn_getmessage_roundtoacc.setEnabled(false);
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Example from 60: the first tick shows 59, the fifty-ninth shows 1, and the
                // sixtieth resets the button, so the button stays disabled for about a minute.
                if (timeCount <= 1) {
                    Message msg=new Message();
                    msg.what=6;
                    handler.sendMessage(msg);
                    timer.cancel();
                } else {
                    timeCount=timeCount - 1;
                    Message msg=new Message();
                    msg.what=5;
                    handler.sendMessage(msg);
                }
            }
        },0,1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread. Message 5 shows the remaining seconds as the button text;
        // message 6 restores the label, re-enables the button and resets timeCount for the next
        // request.
        switch (msg.what){
            case 5:
                btn_getmessage_roundtoacc.setText(timeCount+"");
                break;
            case 6:
                timeCount=60;
                btn_getmessage_roundtoacc.setEnabled(true);
                btn_getmessage_roundtoacc.setText("获取验证码");
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

}
