/*
 * Collects the details for a new bank card, checks them, and submits them through AddCardAsyTask.
 * On success it hands a result back to the calling screen. Province and city names come from area
 * data loaded from assets. Picking a province fills the city arrays that the city dialog reads, so
 * the city picker only opens after a province has been chosen. Bank names are read from the "data"
 * SharedPreferences cache when it is flagged as filled. Otherwise they are fetched with
 * GetBankListAsyTask and then cached. On submit, onClick copies every field into member strings,
 * checkNull checks them in form order, and only then is a key, timestamp and token built for the
 * request.
 */
package com.meltazo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.entity.City;
import com.meltazo.entity.DataForLogin;
import com.meltazo.entity.Member_info;
import com.meltazo.entity.Province;
import com.meltazo.entity.ResultForAddBankCard;
import com.meltazo.entity.ResultForBankList;
import com.meltazo.entity.ResultForLogin;
import com.meltazo.entity.Root;
import com.meltazo.net.AddCardAsyTask;
import com.meltazo.net.GetBankListAsyTask;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "AddCardActivity";

    private ImageView iv_back;
    /**
     * Form values are copied here from the views only when the submit button is tapped. checkNull
     * reads these copies, not the views, so it must run after the copy.
     */
    private String sheng, shi, branchname, selectedtype, bankname, name,
            bankaccount, idcard, phone;
    private EditText et_branchname, et_name, et_bankaccount, et_idcard, et_phone;
    private TextView tv_account, tv_sheng, tv_shi, tv_bankname;
    private Button btn_addvisacard;
    /**
     * All three are rebuilt before each request: timestamp is the Unix time from util.toUnix, and
     * the token is derived from that timestamp by util.getToken.
     */
    private String key, timestamp, token;
    private Gson gson;
    private SharedPreferences sp;

    private RelativeLayout rl_sheng;
    private RelativeLayout rl_shi;
    private RelativeLayout rl_bankname;

    private RadioGroup rg_cardtype;
    private RadioButton rb_selected;

    private List<Province> provinceList;
    private Root root;
    /**
     * shengName and shengNum are parallel arrays in provinceList order, so one dialog index
     * selects both the shown name and its area id.
     */
    private String[] shengName;
    private String[] shengNum;
    private String shengId;
    private Dialog shengDialog;
    private String shiId;
    /**
     * shiName and shiNum are rebuilt each time a province is picked, from that province's cities.
     * They stay null until then.
     */
    private String[] shiName;
    private String[] shiNum;
    private Dialog shiDialog;

    /**
     * Stays null until a province is picked, and onClick relies on that to ignore taps on the city
     * row before then.
     */
    private List<City> shiList;

    private SharedPreferences.Editor editor;
    /**
     * Holds the bank names shown in the most recent bank dialog; the dialog's item listener looks
     * its choice up here by index.
     */
    private String[] typelist;

    private AlertDialog banklistdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addcard);
        initViews();

        initDatas();
        // BaseActivity's onCreate, which registers the activity and hides the keyboard, runs only
        // after the views and area data are ready.
        super.onCreate(savedInstanceState);
    }

    // 加载省市区域数据（从assets中取出）
    private void initDatas() {
        new Gson();
        root=PublicUtils.loadAreaDataFromAssets(this);
        provinceList=root.getProvince();

        // Fills one slot per province, in list order, so index i in both arrays refers to
        // provinceList.get(i).
        shengName=new String[provinceList.size()];
        shengNum=new String[provinceList.size()];
        for(int i=0;i<provinceList.size();i++){
            shengName[i]=provinceList.get(i).getArea_name();
            shengNum[i]=provinceList.get(i).getArea_id();
        }
    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_account = (TextView) findViewById(R.id.tv_account);

        et_branchname = (EditText) findViewById(R.id.et_branchname);
        rg_cardtype = (RadioGroup) findViewById(R.id.rg_cardtype);
        rl_bankname = (RelativeLayout) findViewById(R.id.rl_bankname);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_bankname = (TextView) findViewById(R.id.tv_bankname);
        et_bankaccount = (EditText) findViewById(R.id.et_bankaccount);
        et_idcard = (EditText) findViewById(R.id.et_idcard);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_addvisacard = (Button) findViewById(R.id.btn_addvisacard);

        rl_sheng = (RelativeLayout) findViewById(R.id.rl_sheng);
        rl_shi = (RelativeLayout) findViewById(R.id.rl_shi);

        tv_sheng = (TextView) findViewById(R.id.tv_sheng);
        tv_shi = (TextView) findViewById(R.id.tv_shi);

        iv_back.setOnClickListener(this);
        rl_sheng.setOnClickListener(this);
        rl_shi.setOnClickListener(this);

        rl_bankname.setOnClickListener(this);

        btn_addvisacard.setOnClickListener(this);

        // 将账户名（从本地读出）显示在界面上
        ResultForLogin result = util.getUserFromSP(this);
        // If any level of the stored login is missing, the account, name and ID card fields keep
        // their layout defaults. When present, name and ID card are pre-filled but remain
        // editable.
        if (result != null) {
            DataForLogin data = result.getDatas();
            if (data != null) {
                Member_info minfo = data.getMember_info();
                if (minfo != null) {
                    tv_account.setText(minfo.getMember_name());
                    et_name.setText(minfo.getMember_truename());//默认输入为登陆人姓名
                    et_idcard.setText(minfo.getMember_idcard());
                }

            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_sheng:
                showShengDialog();

                break;
            case R.id.rl_shi:
                if (shiList != null) {
                    showShiDialog();
                }
                break;

            case R.id.rl_bankname:
                // The flag and the JSON list share the "data" preferences. The flag is set only
                // after a successful fetch, so until then every tap on the bank row goes to the
                // network.
                sp=getSharedPreferences("data",MODE_PRIVATE);
                boolean iscache=sp.getBoolean("iscacheBankList",false);
                if(iscache){
                    Log.e(TAG,"缓存中有banklist，从缓存中读取");
                    String liststr=sp.getString("banklist","");
                    gson=new Gson();
                    // A TypeToken is needed because the generic List<String> type is erased at
                    // runtime and Gson could not otherwise rebuild the element type.
                    List<String> list=gson.fromJson(liststr,new TypeToken<List<String>>(){}.getType());
                    showBankListDialog(list);
                }else{
                    Log.e(TAG,"未缓存银行列表，将请求网络");
                    // 请求银行列表
                    key = util.getKey(this);
                    timestamp = String.valueOf(util.toUnix(new Date()));
                    token = util.getToken(timestamp);
                    new GetBankListAsyTask(key, timestamp, token, new GetBankListAsyTask.SuccessCallback() {
                        @Override
                        public void onSuccess(ResultForBankList result) {
                            // A null result or null datas shows the generic error toast and writes
                            // nothing to the cache, so the next tap tries the network again.
                            if (result != null && result.getDatas() != null) {
                                showBankListDialog(result.getDatas().getBank_list());
                                gson=new Gson();
                                String liststr=gson.toJson(result.getDatas().getBank_list());
                                //缓存银行列表
                                editor=getSharedPreferences("data", MODE_PRIVATE).edit();
                                // The dialog is shown before caching, and commit writes the flag
                                // and list together, synchronously, so a later tap sees both or
                                // neither.
                                editor.putBoolean("iscacheBankList",true);
                                editor.putString("banklist",liststr);
                                editor.commit();

                            } else {
                                Toast.makeText(AddCardActivity.this,getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, null);
                }
                break;

            case R.id.btn_addvisacard:
                // These TextViews are set only by the province and city dialogs, so they read as
                // empty until a choice has been made.
                sheng = tv_sheng.getText().toString();
                shi = tv_shi.getText().toString();
                branchname = et_branchname.getText().toString();

                // 获取用户选中的单选框text
                rb_selected = (RadioButton) findViewById(rg_cardtype
                        .getCheckedRadioButtonId());
                // With nothing checked, the id is -1 and the lookup yields null, so selectedtype
                // stays null and checkNull asks for a card type. A button whose text is "信用卡" maps
                // to "1", and any other checked button maps to "2".
                if(rb_selected==null){
                    selectedtype=null;
                }else if (rb_selected.getText().equals("信用卡")) {
                    selectedtype = "1";
                } else {
                    selectedtype = "2";
                }

                bankname = tv_bankname.getText().toString();
                name = et_name.getText().toString();
                bankaccount = et_bankaccount.getText().toString();
                idcard = et_idcard.getText().toString();
                phone = et_phone.getText().toString();
                boolean isComplete=checkNull();
                if (isComplete) {
                    // 调接口，添加银行卡
                    key = util.getKey(this);
                    timestamp = String.valueOf(util.toUnix(new Date()));
                    token = util.getToken(timestamp);
                    new AddCardAsyTask(selectedtype, bankname, name, bankaccount,
                            idcard, phone, sheng, shi, branchname, key, timestamp,
                            token, new AddCardAsyTask.SuccessCallback() {
                        @Override
                        public void onSuccess(ResultForAddBankCard result) {
                            if (result != null
                                    && result.getDatas() != null) {
                                // A non-null error string from the server is shown as a toast and
                                // the form stays open so the user can correct it.
                                if (result.getDatas().getError()!=null) {
                                    showShortToast(result.getDatas().getError());

                                } else {
                                    Log.e(TAG,
                                            "添加成功，id：" + result.getDatas().getId());
                                    // 返回添加成功
                                    AlertDialog.Builder builder=new AlertDialog.Builder(AddCardActivity.this);
                                    builder.setTitle("提示");
                                    builder.setMessage("添加银行卡成功");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //返回添加结果并关闭页面
                                            Intent intent = new Intent();
                                            intent.putExtra("addcard",
                                                    true);
                                            // The caller receives result code 1 with the boolean
                                            // extra "addcard" set to true, and only after the user
                                            // confirms the success dialog.
                                            setResult(1, intent);
                                            finish();
                                        }
                                    });
                                    builder.create().show();
                                }
                            } else {
                                // A null result or null datas gets the generic error toast, and
                                // nothing is returned to the caller.
                                Toast.makeText(AddCardActivity.this, getString(R.string.error_msg),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, null);

                }

                break;
            default:
                break;
        }

    }

    /**
     * Checks fields in form order and shows a toast only for the first problem found. For example,
     * an empty city and an empty branch produce only the city prompt. It returns true only when
     * every field is filled and the phone passes isMobilePhone.
     */
    private boolean checkNull() {
        if (sheng.equals("")) {
            showShortToast("请选择省份");

        } else if (shi.equals("")) {
            showShortToast("请选择城市");

        } else if (branchname.equals("")) {
            showShortToast("请填写支行名称");

        } else if (selectedtype==null) {
            showShortToast("请选择卡片类型");

        } else if (bankname.equals("")) {
            showShortToast("请选择银行名称");

        } else if (name.equals("")) {
            showShortToast("请填写开户姓名");

        } else if (bankaccount.equals("")) {
            showShortToast("请填写银行账号");

        } else if (idcard.equals("")) {
            showShortToast("请填写身份证号");

        } else if ( phone.equals("")) {
            showShortToast("请填写手机号码");

        } else if(isMobilePhone(phone)){
            return true;

        }else{
            showShortToast("请填写正确的手机号码");
        }
        return false;
    }

    // 选择银行
    private void showBankListDialog(final List<String> list) {
        // Copies the names into typelist for the item listener. An empty list produces a dialog
        // with no items.
        typelist=new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            typelist[i] = list.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setItems(typelist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_bankname.setText(typelist[which]);
                tv_bankname.setVisibility(View.VISIBLE);
                // The choice is written to the bank name TextView, which checkNull later reads as
                // the bank name.
                banklistdialog.dismiss();
            }
        });
        builder.setCancelable(true);
        banklistdialog = builder.create();

        // 点击对话框外部可关闭对话框
        banklistdialog.setCanceledOnTouchOutside(true);

        // 显示对话框
        banklistdialog.show();
    }

    // 从城市列表中选择市
    private void showShiDialog() {
        // Reads shiName and shiNum as left by the most recent province pick; onClick opens this
        // dialog only once shiList is set.
        AlertDialog.Builder shiBuilder=new AlertDialog.Builder(this);
        shiBuilder.setTitle("选择市");
        shiBuilder.setItems(shiName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //同时记录市的id
                tv_shi.setText(shiName[which]);
                // The city id is recorded alongside the name, while the submit request sends the
                // name text taken from tv_shi.
                shiId=shiNum[which];
                tv_shi.setVisibility(View.VISIBLE);
                shiDialog.dismiss();
            }
        });
        shiDialog=shiBuilder.create();
        shiDialog.show();
    }

    // 从省份列表中选择其归属区域
    private void showShengDialog() {
        AlertDialog.Builder shengBuilder=new AlertDialog.Builder(this);
        shengBuilder.setTitle("选择省");
        shengBuilder.setItems(shengName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_sheng.setText(shengName[which]);
                shengId=shengNum[which];
                //获取当前省的所有市
                shiList=provinceList.get(which).getCity();
                shiName=new String[shiList.size()];
                shiNum=new String[shiList.size()];
                for(int i=0;i<shiList.size();i++){
                    shiName[i]=shiList.get(i).getArea_name();
                    shiNum[i]=shiList.get(i).getArea_id();

                }
                //设置市的默认值为第一个
                tv_shi.setText(shiName[0]);
                shiId=shiNum[0];

                tv_sheng.setVisibility(View.VISIBLE);
                tv_shi.setVisibility(View.VISIBLE);
                shengDialog.dismiss();
            }
        });
        shengDialog=shengBuilder.create();
        shengDialog.show();

    }

    // 手机号码验证
    private boolean isMobilePhone(String phone) {
        // Eleven characters in total: a three-character prefix starting 13 to 19, then eight
        // digits. For example, 13812345678 matches, while 15412345678 fails on its prefix.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        // The matcher is run again for the return value. Both runs give the same result for the
        // same input, so the log always agrees with the return.
        Matcher m = p.matcher(phone);
        if (m.matches()) {
            Log.e(TAG, "是手机号");
        } else {
            Log.e(TAG, "不是手机号");
        }
        return m.matches();
    }

}
