/*
 * Lets a member withdraw commission as cash by entering an amount and a payment password. onCreate
 * reads the member key once, and initViews wires the back and confirm controls to onClick. On
 * confirm, the amount and password are read into fields, validate checks the amount, and
 * doComissionToCash sends them with a fresh timestamp and token. The callback shows a server error
 * or a success message; on success it refreshes member info and closes the screen.
 */
package com.meltazo.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.entity.ResultForLogin;
import com.meltazo.net.ComissionToCashAsyTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.util;

import java.util.Date;
import java.util.Timer;

public class ComissionToCashActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ComissionToCashActivity";
    private ImageView iv_back;
    private EditText et_paypassword;
    private EditText et_cashAmount;
    private Button btn_confirm;
    private Timer timer;
    private String key;
    private String timestamp;
    private String token;
    private String password;
    private String distill_amount;//提现金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comissiontocash);
        // Read once here and reused by every later submission from this screen.
        key = util.getKey(this);
        initViews();
    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        et_paypassword = (EditText) findViewById(R.id.et_paypassword);
        et_cashAmount = (EditText) findViewById(R.id.et_cashAmount);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Both inputs are copied into fields at click time, so validate and
                // doComissionToCash see the values current at this click.
                distill_amount = et_cashAmount.getText().toString().trim();
                password = et_paypassword.getText().toString().trim();
                if (validate()) {
                    doComissionToCash();
                }
                break;
        }
    }

    /**
     * Accepts only a whole positive number: "100" passes, while "0", "-5" and "10.5" fail. An
     * empty string makes Integer.valueOf throw, and the exception is logged. Every failing case
     * falls through to the same toast and returns false.
     */
    public boolean validate() {
        try {
            if (distill_amount != null && Integer.valueOf(distill_amount) > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        Toast.makeText(this, "请输入正确的提现金额", Toast.LENGTH_SHORT).show();
        return false;
    }

    public void doComissionToCash() {
        // The timestamp is regenerated on each submission, and the token is derived from it, so
        // repeated taps never reuse an older pair.
        timestamp = String.valueOf(util.toUnix(new Date()));
        token = util.getToken(timestamp);
        new ComissionToCashAsyTask(key, distill_amount, password, timestamp, token, new ComissionToCashAsyTask.SuccessCallback() {
            @Override
            public void onSuccess(ResultForLogin resultForLogin) {
                // A null result or null datas gets the generic error toast. A non-null error
                // string is shown as it stands. Only the no-error branch refreshes member info and
                // finishes the activity.
                if (resultForLogin != null && resultForLogin.getDatas() != null) {
                    if (resultForLogin.getDatas().getError() != null) {
                        //获取返回的错误
                        Toast.makeText(ComissionToCashActivity.this, resultForLogin.getDatas().getError(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ComissionToCashActivity.this, "提现成功", Toast.LENGTH_SHORT).show();
                        MemberInfoManager.getInstance().refreshMemberInfo();
                        ComissionToCashActivity.this.finish();
                    }
                } else {
                    Toast.makeText(ComissionToCashActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }

            }
        }, null);

    }
}
