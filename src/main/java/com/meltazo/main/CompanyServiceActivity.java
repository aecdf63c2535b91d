/*
 * Edits a store's customer-service contacts: a phone number, QQ and WeChat for pre-sale and again
 * for after-sale. On create it builds the form and requests the store info, filling the first set
 * of fields from live_presales and the second from live_aftersales. The submit button sends all
 * six field values in an edit request and shows the server's error or message in a dialog. Each
 * request is built from a timestamp, a token derived from it and the current member key. Each
 * request's task is registered with addTask and removed again in onResult or onCanceled.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybezo.R;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.Store;
import com.meltazo.bean.req.EditCompanyServiceReq;
import com.meltazo.bean.resp.EditStoreInfoResp;
import com.meltazo.bean.resp.GetStoreInfoResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;
import com.google.gson.Gson;

import java.util.HashMap;

public class CompanyServiceActivity extends BaseActivity {
    /**
     * Fields ending in 1 hold pre-sale contacts and fields ending in 2 hold after-sale contacts,
     * matching the maps read in fillStoreInfo.
     */
    private EditText mEtServicePhone1, mEtServicePhone2, mEtServiceQQ1, mEtServiceQQ2, mEtServiceWx1, mEtServiceWx2;
    private Button mBtnInfoSubmit;

    /**
     * Shared by both requests; each ProgressDialog.show call overwrites it with the newest dialog.
     */
    private ProgressDialog waitDialog;
    private AlertDialog upAccDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        // initView must run first because the info result writes into the EditText fields it looks
        // up.
        getServiceInfo();
    }

    private void initView() {
        setContentView(R.layout.activity_company_service);
        TitleBar tb_main = (TitleBar) findViewById(R.id.tb_company_service);
        tb_main.setTitleText(R.string.str_user_service_title);
        tb_main.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        tb_main.setTitleTextColor(R.color.color_text_black);

        mEtServicePhone1 = (EditText) findViewById(R.id.et_user_service_phone1);
        mEtServiceQQ1 = (EditText) findViewById(R.id.et_user_service_qq1);
        mEtServiceWx1 = (EditText) findViewById(R.id.et_user_service_wx1);

        mEtServicePhone2 = (EditText) findViewById(R.id.et_user_service_phone2);
        mEtServiceQQ2 = (EditText) findViewById(R.id.et_user_service_qq2);
        mEtServiceWx2 = (EditText) findViewById(R.id.et_user_service_wx2);

        mBtnInfoSubmit = (Button) findViewById(R.id.btn_company_service_submit);
        mBtnInfoSubmit.setOnClickListener(this);
    }

    private boolean checkForm() {
        // Returns true for every input, so a submit click always sends the request.
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_company_service_submit:
                if (checkForm()) {
                    submitApply();
                }
                break;
            case R.id.btn_titlebar_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void submitApply() {
        // Shown before the request starts and dismissed when onResult runs.
        waitDialog = ProgressDialog.show(this, "提示", "请稍候");

        long timestamp = PublicUtils.getCurrentTimestamp();
        // The token is derived from the same timestamp that is passed into the request.
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        EditCompanyServiceReq editCompanyInfoReq = new EditCompanyServiceReq(timestamp, token, key);
        String url = "https://shop.example//m/index.php?act=store&op=lbs_services_edit";

        // A field is copied whenever getText is non-null, so a blank field is sent as an empty
        // string rather than left out.
        if (mEtServicePhone1.getText() != null) {
            editCompanyInfoReq.setPhone_1(mEtServicePhone1.getText().toString());
        }
        if (mEtServicePhone2.getText() != null) {
            editCompanyInfoReq.setPhone_2(mEtServicePhone2.getText().toString());
        }
        if (mEtServiceQQ1.getText() != null) {
            editCompanyInfoReq.setQq_1(mEtServiceQQ1.getText().toString());
        }
        if (mEtServiceQQ2.getText() != null) {
            editCompanyInfoReq.setQq_2(mEtServiceQQ2.getText().toString());
        }
        if (mEtServiceWx1.getText() != null) {
            editCompanyInfoReq.setWechat_1(mEtServiceWx1.getText().toString());
        }
        if (mEtServiceWx2.getText() != null) {
            editCompanyInfoReq.setWechat_2(mEtServiceWx2.getText().toString());
        }

        HttpAsyncTask companyInfoSubmitTask = new HttpAsyncTask<>();
        companyInfoSubmitTask.execute(url, editCompanyInfoReq, EditStoreInfoResp.class, new HttpAsyncTask.Callback<EditStoreInfoResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                // Both completion paths remove the task from the activity's tracked tasks,
                // balancing the addTask call below.
                CompanyServiceActivity.this.removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, EditStoreInfoResp result) {
                CompanyServiceActivity.this.removeTask(task);
                waitDialog.dismiss();

                if (result != null) {
                    Object data = result.getDatas();

                    if (data != null) {
                        String dialogMsg = null;
                        // A plain string in datas is shown as the message directly. Any other
                        // value is re-serialized to JSON and parsed as BaseData so that error and
                        // msg can be read whatever object type it arrived as.
                        if (data instanceof String) {
                            dialogMsg = data.toString();
                        } else {
                            String dataString = new Gson().toJson(data);
                            BaseData resp = new Gson().fromJson(dataString, BaseData.class);
                            // Error takes priority over msg. If both are empty, dialogMsg stays
                            // null and the dialog shows only its title and button.
                            if (!StringUtils.isEmpty(resp.getError())) {
                                dialogMsg = resp.getError();
                            } else if (!StringUtils.isEmpty(resp.getMsg())) {
                                dialogMsg = resp.getMsg();
                            }
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(CompanyServiceActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(dialogMsg);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        upAccDialog = builder.create();
                        upAccDialog.show();

                    } else {
                        // A response without datas gets this toast, while a null response falls
                        // through to the generic error message below.
                        showShortToast("无提示信息");
                    }
                } else {
                    showShortToast(R.string.error_msg);
                }
            }
        });
        // Registering the task lets the activity track it until a callback removes it.
        addTask(companyInfoSubmitTask.getTask());

    }

    private void getServiceInfo() {
        long timestamp = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(timestamp);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        BaseReq baseReq = new BaseReq(timestamp, token, key);

        HttpAsyncTask getStoreInfoAsyncTask = new HttpAsyncTask<>();
        waitDialog = ProgressDialog.show(this, "提示", "请稍候");
        getStoreInfoAsyncTask.execute("https://shop.example//m/index.php?act=store&op=info", baseReq, GetStoreInfoResp.class, new HttpAsyncTask.Callback<GetStoreInfoResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                CompanyServiceActivity.this.removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, GetStoreInfoResp result) {
                CompanyServiceActivity.this.removeTask(task);
                waitDialog.dismiss();

                // Both the response and its datas must be present. Either being null gives the
                // generic error toast, and the fields are left as they are.
                if (result != null && result.getDatas() != null) {


                    GetStoreInfoResp.GetStoreInfoData data = result.getDatas();
                    // A non-empty error is shown in a dialog instead of filling the form, so
                    // existing field contents stay.
                    if (!StringUtils.isEmpty(data.getError())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CompanyServiceActivity.this);
                        builder.setTitle("提示").setMessage(data.getError()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        upAccDialog = builder.create();
                        upAccDialog.show();
                    } else {
                        fillStoreInfo(data.getStoreInfo());
                    }
                } else {
                    showShortToast(R.string.error_msg);
                }
            }
        });
        addTask(getStoreInfoAsyncTask.getTask());
    }

    private void fillStoreInfo(Store storeInfo) {
        // Each map is checked separately. A null map leaves its three fields unchanged, while a
        // missing key passes null to setText, which clears that field.
        HashMap<String, String> preSale = storeInfo.live_presales;
        if (preSale != null) {
            mEtServicePhone1.setText(preSale.get("phone"));
            mEtServiceQQ1.setText(preSale.get("qq"));
            mEtServiceWx1.setText(preSale.get("wechat"));
        }

        HashMap<String, String> afterSale = storeInfo.live_aftersales;
        if (afterSale != null) {
            mEtServicePhone2.setText(afterSale.get("phone"));
            mEtServiceQQ2.setText(afterSale.get("qq"));
            mEtServiceWx2.setText(afterSale.get("wechat"));
        }
    }

}
