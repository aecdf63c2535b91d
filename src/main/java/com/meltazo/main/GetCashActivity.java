/*
 * Lets the member withdraw from their predeposit balance to one of their bank cards. On creation
 * it loads the member's cards into a single-choice list and shows the available balance read from
 * shared preferences. Tapping the withdraw button validates the card, amount and pay password,
 * asks for confirmation, then posts a request signed with a timestamp, token and key. After a
 * successful response it asks MemberInfoManager to refresh member info. It closes once the success
 * dialog is dismissed and the refreshed info has arrived, in whichever order those two happen.
 * Adding a card from the title bar reloads the list when the add screen reports success.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.adapter.SelectBankCardAdapter;
import com.meltazo.bean.MemberInfo;
import com.meltazo.bean.req.GetCashReq;
import com.meltazo.bean.resp.GetCashResp;
import com.meltazo.entity.DataForLogin;
import com.meltazo.entity.Member_info;
import com.meltazo.entity.ResultForLogin;
import com.meltazo.entity.ResultForMyBankCard;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.net.MyCardAsyTask;
import com.meltazo.observer.MemberInfoObserver;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本类描述 正常提现
 */
public class GetCashActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "GetCashActivity";
	/**
	 * Id of the chosen card. A list tap sets it, and updateCardList can default it to the first
	 * card. checkNull refuses to send while it is empty.
	 */
	private String card_id;
	private TextView tv_available_balance_for_withdraw;
	private EditText et_getcachmount;//提现金额
	private EditText et_getcachpaypassword;//支付密码
	private EditText et_getcachnote;//提现备注
	private Button btn_normalgetcach;//提现按钮
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private String key;
	private String timestamp;
	private String token;

	private String bankno;
	private String amount;//提现金额
	private String password;//提现支付密码

	private Gson gson;

	private AlertDialog mSuccessDialog;
	private ListView lv_card_list;
	private SelectBankCardAdapter selectBankCardAdapter;
	/**
	 * Backing list handed to the adapter once; updateCardList clears and refills it in place, so
	 * the adapter keeps seeing the same list object.
	 */
	private ArrayList<ResultForMyBankCard.DataForMyBankCard.ItemForMyBankList> cardList = new ArrayList<>();

	/**
	 * When the whole amount text becomes exactly "0" it is cleared, so the amount cannot begin
	 * with a lone zero; "10" is kept because its length is 2.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.toString().length() == 1 && s.toString().equals("0")) {
				s.clear();
			}
		}
	};

	/**
	 * Used only to delay the loading dialog by one second after a request is sent.
	 */
	private Handler mHandler = new Handler();
	/**
	 * True from sending the withdrawal until onResult, so the delayed runnable shows the loading
	 * dialog only when the response takes longer than 1000 ms.
	 */
	private boolean isWaitingForResponse = false;
	/**
	 * Set after a successful withdrawal; the observer and the success dialog's button read it to
	 * decide which of them finishes the activity.
	 */
	private boolean isWaitingRefreshMemberInfoToFinish = false;
	private MemberInfoObserver mMemberInfoObserver = new MemberInfoObserver() {
		@Override
		public void onMemberInfoChanged(MemberInfo memberInfo) {
			// Only a non-null update that arrives while a refresh is awaited counts. Clearing the
			// flag makes the success dialog's button finish directly; if that dialog is still
			// showing, the activity stays open until it is confirmed.
			if (memberInfo != null && isWaitingRefreshMemberInfoToFinish) {
				isWaitingRefreshMemberInfoToFinish = false;
				dismissLoadingDialog();
				Log.d(TAG, "用户信息已刷新");
				if (mSuccessDialog != null && !mSuccessDialog.isShowing()) {
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_getcash);
		initViews();
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy.
		MemberInfoManager.getInstance().registerMemberInfoObserver(mMemberInfoObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MemberInfoManager.getInstance().unregisterMemberInfoObserver(mMemberInfoObserver);
	}

	private void initViews() {
		TitleBar titleBar = (TitleBar)findViewById(R.id.tb_getcash);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		titleBar.setTitleText(R.string.str_withdraw_title);
		// The right title button opens AddCardActivity, handled in onClick.
		titleBar.setRightButtonWithText(0, 0, R.string.str_add_card, this);
		titleBar.requestFocus();
		tv_available_balance_for_withdraw = (TextView) findViewById(R.id.tv_available_balance_for_withdraw);
		lv_card_list = (ListView) findViewById(R.id.lv_card_list);
		et_getcachmount = (EditText) findViewById(R.id.et_getcachmount);
		et_getcachpaypassword = (EditText) findViewById(R.id.et_getcachpaypassword);
		btn_normalgetcach = (Button) findViewById(R.id.btn_normalgetcach);
		btn_normalgetcach.setOnClickListener(this);

		et_getcachmount.addTextChangedListener(mTextWatcher);

		selectBankCardAdapter = new SelectBankCardAdapter(this, cardList);
		lv_card_list.setAdapter(selectBankCardAdapter);
		lv_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembers the tapped card's id and moves the adapter's highlight to that row.
				ResultForMyBankCard.DataForMyBankCard.ItemForMyBankList item = selectBankCardAdapter.getItem(position);
				card_id = item.getId();
				selectBankCardAdapter.setSelectedPosition(position);
				selectBankCardAdapter.notifyDataSetChanged();
			}
		});

		TextView tv_forgot_pay_pwd = (TextView) findViewById(R.id.tv_forgot_pay_pwd);
		tv_forgot_pay_pwd.setOnClickListener(this);


		// The card list arrives later through an async task, while the balance is read from
		// preferences at once.
		getMyCardList();
		getBalance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_forgot_pay_pwd: {
				Intent forgotPwdIntent = new Intent(this, ForgotPwdActivity.class);
				forgotPwdIntent.putExtra("extra_int", 1);
				startActivity(forgotPwdIntent);
				break;
			}
			case R.id.btn_normalgetcach: {
				//提现
				amount = et_getcachmount.getText().toString();
				password = et_getcachpaypassword.getText().toString();
				key = util.getKey(this);
				// Nothing is sent unless checkNull passes and the user confirms a dialog that
				// repeats the amount as typed; Cancel only closes the dialog.
				boolean check = checkNull();
				if (check) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.str_tips));
					builder.setMessage(String.format(getString(R.string.str_get_cash_confirm_msg), amount));
					builder.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							sendGetCashRequest();
						}
					});
					builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				break;
			}
			case R.id.btn_titlebar_left: { // back
				finish();
				break;
			}
			case R.id.btn_titlebar_right: {
				//添加银行卡
				Intent intent = new Intent(this, AddCardActivity.class);
				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(intent, 0);
				break;
			}
			default:
				break;
		}
	}
	/**
	 * 检查提现信息是否为空值
	 */
	private boolean checkNull() {
		// Checks run in order: card, amount text, parsed amount, password. The first failure shows
		// its own toast and returns false, so at most one message appears. An amount for which
		// parseAmount returns less than 0.01 is refused.
		boolean result = false;
		if(StringUtils.isEmpty(card_id)) {
			Toast.makeText(this, "请选择银行卡", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(amount)){
			Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
		} else if(PublicUtils.parseAmount(amount) < 0.01) {
			Toast.makeText(this, "提现金额必须不小于1元", Toast.LENGTH_SHORT).show();
		} else if(StringUtils.isEmpty(password)){
			Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private void sendGetCashRequest() {
		// Each request gets a fresh Unix timestamp, and util.getToken derives the token from it.
		long timestamp = util.toUnix(new Date());
		GetCashReq getCashReq = new GetCashReq(timestamp, util.getToken(String.valueOf(timestamp)), util.getKey(this));
		getCashReq.setPdc_amount(amount);
		getCashReq.setCardId(card_id);
		getCashReq.setPassword(password);
		// Set before the delayed post and cleared in onResult, so a reply within a second never
		// flashes the loading dialog.
		isWaitingForResponse = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isWaitingForResponse) {
					showLoadingDialog();
				}
			}
		}, 1000);
		// Disabled until onResult re-enables it, which blocks a second submission while one is in
		// flight.
		btn_normalgetcach.setEnabled(false);
		HttpAsyncTask task = new HttpAsyncTask<>();
		task.execute("https://app.example//m/index.php?act=predeposit&op=pd_cash_add", getCashReq, GetCashResp.class, new HttpAsyncTask.Callback<GetCashResp>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onResult(AsyncTask task, GetCashResp result) {
				// Clearing the flag first stops a still-pending delayed runnable from showing the
				// dialog after the result is in.
				isWaitingForResponse = false;
				dismissLoadingDialog();
				btn_normalgetcach.setEnabled(true);
				// A null result or null datas is a failed call and gets a generic toast. An empty
				// error means success, and any non-empty error text is shown in a dialog while the
				// screen stays open.
				if (result != null && result.getDatas() != null) {
					if(StringUtils.isEmpty(result.getDatas().getError())) {
						// Starts the member info refresh so the stored balance reflects the
						// withdrawal, and flags that the observer should finish the activity when
						// the new info arrives.
						MemberInfoManager.getInstance().refreshMemberInfo();
						isWaitingRefreshMemberInfoToFinish = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(GetCashActivity.this);
						builder.setTitle("提示");
						if (!StringUtils.isEmpty(result.getDatas().getMsg())) { // 若服务器返回了提示文字
							builder.setMessage(result.getDatas().getMsg());
						} else {
							builder.setMessage(getString(R.string.str_get_cash_success_msg));
						}
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// If the refresh has not arrived yet, a loading dialog covers the
								// wait and the observer finishes later; otherwise the refresh is
								// already done and the activity finishes here.
								if (isWaitingRefreshMemberInfoToFinish) {
									showLoadingDialog();
								} else {
									finish();
								}
							}
						});
						// Kept in a field so the observer can tell whether the dialog is still on
						// screen.
						mSuccessDialog = builder.create();
						mSuccessDialog.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(GetCashActivity.this);
						builder.setTitle("提示");
						builder.setMessage(result.getDatas().getError());
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				} else { // 请求不成功
					showShortToast(R.string.error_msg);
				}
			}

			@Override
			public void onCanceled(AsyncTask task) {

			}
		});
		// Hands the underlying AsyncTask to the base activity's addTask.
		addTask(task.getTask());
	}

	private void updateCardList(ResultForMyBankCard respon) {
		// The server's bank list replaces the previous entries in cardList.
		List<ResultForMyBankCard.DataForMyBankCard.ItemForMyBankList> list = respon.getDatas().getBank_list();
		cardList.clear();
		cardList.addAll(list);
		// With bankno set, the row whose id matches card_id (ignoring case) is highlighted.
		// Otherwise the first card is highlighted and its id adopted, and with an empty list
		// card_id is left as it was.
		if(bankno!=null){
			for (int i = 0; i < cardList.size(); i++) {
				if (card_id.equalsIgnoreCase(cardList.get(i).getId())) {
					selectBankCardAdapter.setSelectedPosition(i);
				}
			}
		}else{
			if(cardList.size()>0){
				selectBankCardAdapter.setSelectedPosition(0);
				card_id=cardList.get(0).getId();
			}
		}
		selectBankCardAdapter.notifyDataSetChanged();
		// The list height is recomputed after every data change to fit the new number of rows.
		reHeightHomeList(lv_card_list, selectBankCardAdapter);
	}

	private void getBalance() {
		ResultForLogin user = util.getUserFromSP(this);
		if (user != null) {
			DataForLogin data = user.getDatas();
			if (data != null) {
				Member_info memberInfo = data.getMember_info();
				if (memberInfo != null) {
					// available_predeposit is parsed as a double for the format string; nothing is
					// shown if the user, datas or member info is missing.
					tv_available_balance_for_withdraw.setText(String.format(getResources().getString(R.string.str_available_balance_format), Double.parseDouble(memberInfo.getAvailable_predeposit())));
				}
			}
		}
	}

	private void getMyCardList(){
		// Each load signs with a fresh timestamp and token and stores key, timestamp and token in
		// the fields.
		key = util.getKey(this);
		timestamp = String.valueOf(util.toUnix(new Date()));
		token = util.getToken(timestamp);
		new MyCardAsyTask(key, timestamp, token, new MyCardAsyTask.SuccessCallback() {
			@Override
			public void onSuccess(ResultForMyBankCard res) {
				// A null response or null datas shows the error toast and leaves the current list
				// untouched.
				if(res!=null&&res.getDatas()!=null){
					updateCardList(res);
				}else{
					Toast.makeText(GetCashActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
				}
			}
		}, new MyCardAsyTask.FailCallback() {
			@Override
			public void onFail() {
				Toast.makeText(GetCashActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 动态的设置listview的高度
	 */
	public void reHeightHomeList(ListView lv_Wiki, ListAdapter mAdapter) {
		// Sizes the ListView to show all rows without scrolling. The first row is measured with
		// unspecified specs (0, 0), and its height, plus the divider height when that is at least
		// 1 px, is multiplied by the row count. For example, 3 rows of 120 px with a 2 px divider
		// give (120 + 2) * 3 = 366. Rows are assumed as tall as the first, and an empty adapter
		// gives a height of 0.
		ViewGroup.LayoutParams listparams = lv_Wiki.getLayoutParams();
		// 算高度
		int showHeight = 0;
		int itemNo = mAdapter.getCount();
		if (itemNo > 0) {
			View listItem = mAdapter.getView(0, null, lv_Wiki);
			listItem.measure(0, 0);

			if (lv_Wiki.getDividerHeight() < 1) {
				showHeight = listItem.getMeasuredHeight() * itemNo;
			} else {
				showHeight = (listItem.getMeasuredHeight() + lv_Wiki
						.getDividerHeight()) * itemNo;

			}

		}
		listparams.height = showHeight;
		lv_Wiki.setLayoutParams(listparams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case 0:
				// Only result code 1 with the boolean extra "addcard" true reloads the cards; any
				// other outcome is ignored.
				if(resultCode==1){
					//添加成功
					boolean isupdate=data.getBooleanExtra("addcard",false);
					if(isupdate){
						getMyCardList();
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
