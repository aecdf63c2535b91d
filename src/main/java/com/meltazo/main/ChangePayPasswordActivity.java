/*
 * Lets the logged-in member change the payment password. initViews sets up the title bar and shows
 * the member name from the stored login result. The save button's own listener sends the three
 * trimmed fields with key, timestamp and token through ChangePasswordAsyTask using type "pp". The
 * result callback toasts a server error, a status "0" message, or any other status message and
 * then closes the screen; a null result shows a generic error. The title bar's right button opens
 * ForgotPwdActivity for the pay password.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.entity.ResultForChangePassword;
import com.meltazo.net.ChangePasswordAsyTask;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;

public class ChangePayPasswordActivity extends BaseActivity{
	private EditText et_oldpassword,et_newpassword,et_repassword;
	private TextView tv_account_show;
	private Button btn_savechange;
	private Dialog dialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepaypassword);
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_titlebar_left:
			
			ChangePayPasswordActivity.this.finish();
			
			break;
		case R.id.btn_titlebar_right:
			Intent toForget= new Intent(this,ForgotPwdActivity.class);
			// 1 selects the pay password in ForgotPwdActivity; the login screen passes 0.
			toForget.putExtra("extra_int", 1);
			startActivity(toForget);
			break;
		default:
			break;
		}
	}

	private void initViews() {	
		TitleBar titleBar=(TitleBar)findViewById(R.id.tb_change_pay_pwd);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		titleBar.setTitleText(R.string.str_change_pay_pwd);
		titleBar.setRightButtonWithText(0, 0, R.string.str_forgot_pwd, this);
		tv_account_show=(TextView)this.findViewById(R.id.tv_account_show);
		et_oldpassword=(EditText)this.findViewById(R.id.et_oldpassword);
		et_newpassword=(EditText)this.findViewById(R.id.et_newpassword);
		et_repassword=(EditText)this.findViewById(R.id.et_repassword);
		// Unlike the login screen, this button gets its own anonymous listener, so the save click
		// never reaches the activity's onClick.
		btn_savechange = (Button) this.findViewById(R.id.btn_savechange);	
		String account=util.getUserFromSP(ChangePayPasswordActivity.this).getDatas().getMember_info().getMember_name();
		tv_account_show.setText(account);
		
		btn_savechange.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						
						// No field is checked on the client here; even an empty old password is
						// sent as is.
						String oldpassword=et_oldpassword.getText().toString().trim();
						String newpassword=et_newpassword.getText().toString().trim();
						String repassword=et_repassword.getText().toString().trim();
						String key=util.getKey(ChangePayPasswordActivity.this);
						// The token is computed from this exact timestamp, which is also sent with
						// the request.
						String timestamp=String.valueOf(util.toUnix(new java.util.Date()));
						String token= util.getToken(timestamp);
						new ChangePasswordAsyTask(oldpassword, newpassword, repassword,"pp",key,timestamp,token, new ChangePasswordAsyTask.SuccessCallback() {
							@Override
							public void onSuccess(ResultForChangePassword result) {
								if (result!=null&&result.getDatas()!= null) {
									// A non-null error takes priority over status; status is read
									// only when error is null.
									if (result.getDatas().getError()!= null) {
										Log.e("ChangePayPassword", result.getDatas().getError());
										Toast.makeText(ChangePayPasswordActivity.this,result.getDatas().getError(),Toast.LENGTH_SHORT).show();
									} else {
										// Status "0" keeps the screen open for another try; any
										// other status is taken as success and closes it.
										if (result.getDatas().getStatus().equals("0")) {
											Toast.makeText(ChangePayPasswordActivity.this,result.getDatas().getMsg(),Toast.LENGTH_SHORT).show();
										} else{
											Toast.makeText(ChangePayPasswordActivity.this,result.getDatas().getMsg(),Toast.LENGTH_SHORT).show();
											ChangePayPasswordActivity.this.finish();
										}			
									}
								}else{
									Toast.makeText(ChangePayPasswordActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
								}
								
							}
						}, null);
						
					}

					private void showDialog() {
						AlertDialog.Builder builder = new AlertDialog.Builder(ChangePayPasswordActivity.this);
						builder.setMessage("使用原密码？");
						builder.setTitle("提示");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								dialog.dismiss();
								ChangePayPasswordActivity.this.finish();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								dialog.dismiss();
							}
						});
						dialog = builder.create();
						dialog.show();
					}});
	}
}
