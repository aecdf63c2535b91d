/*
 * Lets the logged-in member change the login password. initViews fills the title bar and shows the
 * member name read from the stored login result. The save button calls submit, which either asks
 * about keeping the old password when that field is blank, or sends old, new and repeated
 * passwords with a key, timestamp and token through ChangePasswordAsyTask. On status "1" the
 * stored password is cleared, the new one is handed to MemberInfoManager and the screen closes;
 * otherwise the server message or a generic error is toasted.
 */
package com.meltazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.entity.ResultForChangePassword;
import com.meltazo.entity.ResultForLogin;
import com.meltazo.net.ChangePasswordAsyTask;
import com.meltazo.utils.util;
import com.meltazo.widget.TitleBar;

public class ChangePasswordActivity extends BaseActivity{
	private EditText et_oldpassword,et_newpassword,et_repassword;
	private TextView tv_account_show;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepassword);
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_titlebar_left:
			ChangePasswordActivity.this.finish();
			break;
		case R.id.btn_titlebar_right:
			Intent toForget= new Intent(this,ForgotPwdActivity.class);
			// 0 tells ForgotPwdActivity to handle the login password; the pay-password screen
			// sends 1.
			toForget.putExtra("extra_int", 0);
			startActivity(toForget);
			break;
		case R.id.btn_savechange:
			submit();
			break;
		default:
			break;
		}
	}

	private void initViews() {	
		TitleBar titleBar=(TitleBar)findViewById(R.id.tb_change_pwd);
		titleBar.setLeftButton(R.drawable.ic_title_back, this);
		titleBar.setTitleText(R.string.str_change_login_pwd);
		titleBar.setRightButtonWithText(0, 0, R.string.str_forgot_pwd, this);
		tv_account_show=(TextView)this.findViewById(R.id.tv_account_show);
		et_oldpassword=(EditText)this.findViewById(R.id.et_oldpassword);
		et_newpassword=(EditText)this.findViewById(R.id.et_newpassword);
		et_repassword=(EditText)this.findViewById(R.id.et_repassword);
		findViewById(R.id.btn_savechange).setOnClickListener(this);	
		// Relies on a stored login result with member info; the name is shown read-only above the
		// fields.
		String account=util.getUserFromSP(this).getDatas().getMember_info().getMember_name();
		tv_account_show.setText(account);
	}
	
	private void submit(){
		String oldpassword=et_oldpassword.getText().toString().trim();
		final String newpassword=et_newpassword.getText().toString().trim();
		final String repassword=et_repassword.getText().toString().trim();
		// Only the old password is checked here; new and repeated values are passed on trimmed but
		// are not compared on the client.
		if (oldpassword.equals("")) {
			showDialog();
		}else{
			// The token is derived from this same timestamp, which is also sent, so both must come
			// from this one value.
			String timestamp = String.valueOf(util.toUnix(new java.util.Date()));
			String token = util.getToken(timestamp);
			String key=util.getKey(this);
			// "mp" selects the login password; ChangePayPasswordActivity reuses this task with
			// "pp".
			new ChangePasswordAsyTask(oldpassword, newpassword, repassword, "mp",key,timestamp,token, new ChangePasswordAsyTask.SuccessCallback() {
				@Override
				public void onSuccess(ResultForChangePassword result) {
					if (result!=null&&result.getDatas()!= null) {
						// Any status other than "1" is treated as failure and its msg is shown.
						if (result.getDatas().getStatus().equals("1")) {
							SharedPreferences sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor=sp.edit();
							// The saved entry under "password" in the "data" preferences is
							// dropped, and the new password is kept through MemberInfoManager
							// instead.
							editor.remove("password");
							editor.commit();
							com.meltazo.utils.MemberInfoManager.getInstance().saveCurrentMemberPwd(newpassword);
							
							Toast.makeText(ChangePasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
							ChangePasswordActivity.this.finish();
						}else{
							Toast.makeText(ChangePasswordActivity.this, result.getDatas().getMsg(), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
					}
					
				}
			}, null);
			
			// Runs right after the request is started, not after it finishes, and refreshes the
			// account name from storage.
			ResultForLogin user =util.getUserFromSP(this);
			String account=user.getDatas().getMember_info().getMember_name();
			tv_account_show.setText(account);			
		}		
	}
	
	/**
	 * Confirming keeps the old password by closing the screen without a request; cancelling leaves
	 * the form open.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("使用原密码？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ChangePasswordActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
