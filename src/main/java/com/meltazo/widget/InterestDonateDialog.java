/*
 * Runs a donation dialog with two pages in one window. The first page offers two preset amounts
 * and an "other" amount field. The second asks for a payment password, and its title shows the
 * amount being confirmed. All views are found and wired in the constructor, so the setters work
 * before show(). Radio selection keeps mAmount in step with the presets, while a typed amount is
 * only parsed when the first confirm button is pressed. The second confirm button hands the amount
 * and the trimmed password to the listener and closes the dialog.
 */
package com.meltazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.R;
import com.meltazo.utils.StringUtils;

/**
 * 捐赠对话框，二合一，先选择金额，然后输入交易密码确认支付
 *
 */
public class InterestDonateDialog extends Dialog implements View.OnClickListener {

    /**
     * 点击确定按钮的回调接口
     *
     *
     */
    public interface OnDonateConfirmListener {
        /**
         * The amount is the value in mAmount at the moment the password page is confirmed, and
         * payPwd has surrounding whitespace trimmed.
         */
        void onDonateConfirm(DialogInterface dialog, int amount, String payPwd);
    }

    // 两个默认选项的金额
    private int mAmount1 = 20;
    /**
     * Preset amounts shown on the two radio buttons; both can be replaced through setAmount1 and
     * setAmount2.
     */
    private int mAmount2 = 50;
    // 点击选择的金额，默认选择20元
    private int mAmount = mAmount1;
    // 金额选项、密码输入
    private View mViewAmount;
    /**
     * Amount page and password page; confirmPage hides the first and shows the second.
     */
    private View mViewPwd;
    // 标题
    private TextView mTvTitle;
    // 两个默认选项对应的radiobutton
    private RadioButton mRbAmount1;
    private RadioButton mRbAmount2;
    // 其它金额的输入框、可选择
    private EditText mEtAmount;
    // 支付密码
    private EditText mEtPwd;
    /**
     * Radio group whose change listener, set in initView, keeps mAmount and the other-amount
     * field's enabled state in step.
     */
    private RadioGroup mRgAmount;

    /**
     * Optional; when it is null the password confirm button only dismisses the dialog.
     */
    private OnDonateConfirmListener mDonateConfirmListener;

    /**
     * 金额的格式，如："%s元"
     */
    private String mAmountFormat = "%s元";
    /**
     * 确认的格式，如："确认捐赠%s元"
     */
    private String mConfirmFormat = "确认捐赠%s元";

    /**
     * 带样式的构造方法
     *
     * @param context
     * @param theme
     */
    public InterestDonateDialog(Context context, int theme) {
        super(context, theme);
        // Views are built here rather than in onCreate, so mTvTitle, mRgAmount and the radio
        // buttons exist as soon as the constructor returns.
        initView(context);
    }

    /**
     * 带样式的构造方法
     *
     * @param context
     */
    public InterestDonateDialog(Context context) {
        this(context, R.style.DonateDialogTheme);
    }

    /**
     * Same as the one-argument constructor, then applies the given cancelable flag and cancel
     * listener.
     */
    public InterestDonateDialog(Context context, boolean cancelable,
                                OnCancelListener cancelListener) {
        this(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_donate_dialog_close:
                dismiss();
                break;
            case R.id.btn_donate_dialog_donate_confirm:
                confirmPage();
                break;
            case R.id.btn_donate_dialog_pwd_confirm:
                if (null != mDonateConfirmListener) {
                    // The dialog is dismissed after the callback whether or not a listener is set.
                    mDonateConfirmListener.onDonateConfirm(this, mAmount, mEtPwd.getText().toString().trim());
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置对话框的标题文本
     *
     * @param title
     * @return
     */
    public InterestDonateDialog setTitleText(CharSequence title) {
        mTvTitle.setText(title);
        return this;
    }

    /**
     * 设置对话框的标题
     *
     * @param resId
     * @return
     */
    public InterestDonateDialog setTitleText(int resId) {
        mTvTitle.setText(resId);
        return this;
    }

    /**
     * 设置第一个默认选项的金额
     *
     * @param amount
     * @return
     */
    public InterestDonateDialog setAmount1(int amount) {
        this.mAmount1 = amount;
        // mAmount is updated only when option 1 is the checked one, so a later confirm uses the
        // new preset.
        if (R.id.rb_donate_dialog_amount_1 == mRgAmount.getCheckedRadioButtonId()) {
            mAmount = mAmount1;
        }
        mRbAmount1.setText(String.format(mAmountFormat, mAmount1));
        return this;
    }

    /**
     * 设置第2个默认选项的金额
     *
     * @param amount
     * @return
     */
    public InterestDonateDialog setAmount2(int amount) {
        // This only relabels option 2; mAmount takes the new value when the option-2 button is
        // next checked.
        this.mAmount2 = amount;
        mRbAmount2.setText(String.format(mAmountFormat, mAmount2));
        return this;
    }

    /**
     * 设置确定按钮的监听事件
     *
     * @param listener
     * @return
     */
    public InterestDonateDialog setOnDonateConfirmListener(
            OnDonateConfirmListener listener) {
        mDonateConfirmListener = listener;
        return this;
    }

    /**
     * 初始化界面，主要是一些点击事件的设置等
     *
     * @param context
     */
    private void initView(Context context) {
        setContentView(R.layout.layout_interest_donate_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window fills the screen width and wraps its content height, and these attributes
        // must be set before the window is shown.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 50f;
        getWindow().setAttributes(lp);
        mViewAmount = findViewById(R.id.ll_donate_dialog_amount);
        mViewPwd = findViewById(R.id.ll_donate_dialog_pay_pwd);
        mTvTitle = (TextView) findViewById(R.id.tv_donate_dialog_title);
        findViewById(R.id.ibtn_donate_dialog_close).setOnClickListener(this);
        mEtAmount = (EditText) findViewById(R.id.et_donate_dialog_amount_input);
        // The other-amount field starts disabled and is enabled only while the "other" option is
        // checked.
        mEtAmount.setEnabled(false);
        findViewById(R.id.btn_donate_dialog_donate_confirm).setOnClickListener(
                this);
        mRgAmount = ((RadioGroup) findViewById(R.id.rg_donate_dialog_amount));
        mRgAmount
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Option 2 and the default branch (option 1, or nothing checked) lock and
                        // clear the text field and set mAmount to the matching preset. "Other"
                        // unlocks and focuses the field but leaves mAmount alone until confirmPage
                        // parses the text.
                        switch (checkedId) {
                            case R.id.rb_donate_dialog_amount_2:
                                mEtAmount.setEnabled(false);
                                mEtAmount.setFocusable(false);
                                mEtAmount.setFocusableInTouchMode(false);
                                mAmount = mAmount2;
                                mEtAmount.setText("");
                                break;
                            case R.id.rb_donate_dialog_amount_other:
                                mEtAmount.setEnabled(true);
                                mEtAmount.setFocusable(true);
                                mEtAmount.setFocusableInTouchMode(true);
                                mEtAmount.requestFocus();
                                break;
                            default:
                                mEtAmount.setEnabled(false);
                                mEtAmount.setFocusable(false);
                                mEtAmount.setFocusableInTouchMode(false);
                                mAmount = mAmount1;
                                mEtAmount.setText("");
                                break;
                        }
                    }
                });
        // Checking option 1 here already fires the listener above, whose default branch sets
        // mAmount to mAmount1.
        mRgAmount.check(R.id.rb_donate_dialog_amount_1);
        mAmount = mAmount1;
        mRbAmount1 = ((RadioButton) findViewById(R.id.rb_donate_dialog_amount_1));
        mRbAmount2 = ((RadioButton) findViewById(R.id.rb_donate_dialog_amount_2));
        mEtPwd = (EditText) findViewById(R.id.et_donate_dialog_pwd_input);
        findViewById(R.id.btn_donate_dialog_pwd_confirm).setOnClickListener(
                this);
        // The resource strings replace the field defaults, so labels and the title follow the
        // app's localized formats, each filled with an int amount.
        mAmountFormat = context.getResources().getString(
                R.string.str_donate_amount_format);
        mConfirmFormat = context.getResources().getString(
                R.string.str_donate_confirm_format);
        // Labels are filled only after both formats are loaded, so the preset buttons use the
        // resource format.
        mRbAmount1.setText(String.format(mAmountFormat, mAmount1));
        mRbAmount2.setText(String.format(mAmountFormat, mAmount2));
    }

    /**
     * 点击确认按钮跳转至密码输入框
     */
    private void confirmPage() {
        // 判断输入是否合法
        if (R.id.rb_donate_dialog_amount_other == mRgAmount
                .getCheckedRadioButtonId()) {
            // Empty, decimal, out-of-int-range, zero or negative input shows a toast and stays on
            // the amount page.
            String amountStr = mEtAmount.getText().toString().trim();
            // Only the "other" option needs checking; the presets are already valid amounts in
            // mAmount.
            if (StringUtils.isEmpty(amountStr)) {
                Toast.makeText(getContext(), R.string.str_please_input_valid_amount, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            try {
                // Integer.valueOf rejects text like "12.5" or "abc" by throwing
                // NumberFormatException. Text like " 30 " is trimmed above and gives 30.
                int amount = Integer.valueOf(amountStr);
                if (amount <= 0) {
                    Toast.makeText(getContext(), R.string.str_please_input_valid_amount, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // A valid typed amount replaces the preset, so the password callback reports, for
                // example, 30.
                mAmount = amount;
            } catch (NumberFormatException nfe) {
                Toast.makeText(getContext(), R.string.str_please_input_valid_amount, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        mViewAmount.setVisibility(View.GONE);
        mViewPwd.setVisibility(View.VISIBLE);
        // The title becomes the confirm format filled with the amount, so an amount of 30 shows
        // mConfirmFormat with 30 in place of %s.
        mTvTitle.setText(String.format(mConfirmFormat, mAmount));
    }

}
