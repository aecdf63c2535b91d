/*
 * Shows a string list on a wheel picker with confirm and cancel buttons. onCreate inflates the
 * layout, looks up the views, attaches the wheel and button listeners, then installs a list
 * adapter showing seven items. selectedPosition tracks the wheel through onChanged and can be
 * preset with setCurrentPosition. onStart scrolls the wheel to it each time the dialog starts.
 * Confirm passes the selected string and its index to the listener before dismissing, and cancel
 * just dismisses.
 */
package com.meltazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cybezo.R;
import com.meltazo.widget.wheel.OnWheelChangedListener;
import com.meltazo.widget.wheel.WheelView;
import com.meltazo.widget.wheel.adapters.ListWheelAdapter;

import java.util.List;

/**
 * 简单的wheelView，只包含picker和确定取消操作，没有具体逻辑
 *
 */
public class SimpleWheelDialog extends Dialog implements View.OnClickListener,
        OnWheelChangedListener {

    // 当前选中的位置
    private int selectedPosition = 0;

    // 选择器
    private WheelView wheelView;

    /**
     * Confirm reports the selection, and cancel closes the dialog without a callback.
     */
    private Button mBtnConfirm;
    private Button mBtnCancel;

    /**
     * 点击确认按钮的回调接口
     *
     *
     */
    public interface OnConfirmListener {
        /**
         * @param dialog
         * @param selectedStr 选中的汉字
         * @param selectedPosition 选中的汉字对应的位置
         */
        void onConfirm(DialogInterface dialog, String selectedStr,
                       int selectedPosition);
    }

    /**
     * Called only from getCurrentString, and only when both it and a non-empty data list are
     * present.
     */
    private OnConfirmListener mOnConfirmListener;

    // 数据源
    List<String> mDatasList;

    /**
     * 带样式的构造方法
     *
     * @param context
     * @param theme
     */
    public SimpleWheelDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The only constructor that sets the data list; with the others the list stays null, so
     * onChanged ignores scrolling and confirm sends nothing.
     */
    public SimpleWheelDialog(Context context, List<String> dataList,
                             OnConfirmListener onConfirmListener) {
        super(context, R.style.WheelDialogTheme);
        this.mOnConfirmListener = onConfirmListener;
        this.mDatasList = dataList;
    }

    /**
     * 带样式的构造方法
     *
     * @param context
     */
    public SimpleWheelDialog(Context context) {
        this(context, R.style.WheelDialogTheme);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AreaWheelDialog", "onCreate");
        View view = getLayoutInflater()
                .inflate(R.layout.layout_simple_wheel, null);
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Order matters: the views must be found before listeners and the adapter can be attached
        // to them.
        setUpViews();
        setUpListener();
        setUpData();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Re-applying the stored position here restores a value set before onCreate, or the last
        // choice when the dialog is shown again.
        wheelView.setCurrentItem(selectedPosition);
    }

    /**
     * 设置视图
     */
    private void setUpViews() {
        wheelView = (WheelView) findViewById(R.id.id_wheel);
        mBtnConfirm = (Button) findViewById(R.id.btn_wheel_confirm);
        mBtnCancel = (Button) findViewById(R.id.btn_wheel_cancel);
    }

    /**
     * 设置监听器事件
     */
    private void setUpListener() {
        // 使用wheelview
        wheelView.addChangingListener(this);
        // 确定、取消按钮
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * 设置数据
     */
    private void setUpData() {
        // The adapter reads the same list that getCurrentString indexes, so the wheel positions
        // and list indexes match.
        wheelView.setViewAdapter(new ListWheelAdapter(getContext(), mDatasList));
        // 设置可见个数
        wheelView.setVisibleItems(7);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // 记录滚动后选中的位置
        if (mDatasList != null && newValue >= 0 && newValue < mDatasList.size()) {
            selectedPosition = newValue;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wheel_cancel:
                dismiss();
                break;
            case R.id.btn_wheel_confirm:
                // The listener is called before dismissing, so it still receives the dialog while
                // it is showing.
                getCurrentString();
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前Wheelview的中心item的str
     */
    public void getCurrentString() {
        // With a null or empty list the confirm button just closes the dialog without a callback.
        if (null != mDatasList && mDatasList.size() > 0) {
            if (null != mOnConfirmListener) {
                mOnConfirmListener.onConfirm(this,
                        mDatasList.get(selectedPosition), selectedPosition);
            }
        }
    }

    /**
     * May be called before the dialog has been created; the position is then applied in onStart,
     * since wheelView is looked up only in onCreate.
     */
    public void setCurrentPosition(int currentPosition) {
        // Positions outside the list are ignored; for a list of 5, values 0 to 4 are accepted and
        // 5 or -1 leave the selection unchanged.
        if (mDatasList != null && currentPosition < mDatasList.size()
                && currentPosition >= 0) {
            this.selectedPosition = currentPosition;
            if (wheelView != null) {
                wheelView.setCurrentItem(selectedPosition);
            }
        }
    }

    /**
     * 设置点击确定按钮后的监听器
     *
     * @param onConfirmListener
     * @return
     */
    public SimpleWheelDialog setOnConfirmListener(
            OnConfirmListener onConfirmListener) {
        this.mOnConfirmListener = onConfirmListener;
        return this;
    }

}
