/*
 * Makes a dialog that acts like a spinner: it lays out one clickable text row per string in the
 * list and reports the tapped row's text and index to the listener. showAndAlign puts the anchor
 * view's centre into the window's x and y and then shows the dialog. onCreate builds the rows and
 * measures their total width. onAttachedToWindow then turns that centre x into a left edge,
 * clamped to the screen. The width read there relies on onCreate having run first, as Dialog.show
 * does before the window is attached.
 */
package com.meltazo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;

import java.util.List;

/**
 * 模拟 spinner控件的自定义 dialog
 *
 */
public class DropdownListDialog extends Dialog implements View.OnClickListener {

    /**
     * Called for every row tap and never null-checked, so a listener must be supplied before any
     * row can be clicked.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Only the list constructor sets this, and onCreate calls size() on it, so dialogs built with
     * the other constructors need a list from elsewhere before they are shown.
     */
    private List<String> mDataList;
    /**
     * Measured width of the whole list in pixels, set in setUpViews and used to centre and clamp
     * the window.
     */
    private int width;
    /**
     * Right limit for the window, replaced by the screen width when the context is an Activity;
     * otherwise the large default means the right-edge clamp in practice never moves the window.
     */
    private int screenRight = 10000;

    /**
     * 带样式的构造方法
     *
     * @param context
     * @param theme
     */
    public DropdownListDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 带样式和数据源、点击事件的构造方法
     *
     * @param context
     * @param dataList
     * @param OnItemClickListener
     */
    public DropdownListDialog(Context context, List<String> dataList,
                              OnItemClickListener OnItemClickListener) {
        super(context, R.style.DropdownDialogTheme);
        this.mDataList = dataList;
        this.mOnItemClickListener = OnItemClickListener;

        // Only an Activity exposes a WindowManager here, so other contexts keep the default right
        // limit.
        if (null != context && context instanceof Activity) {
            Display display = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            screenRight = point.x;
        }

    }

    /**
     * 带样式的构造方法
     *
     * @param context
     */
    public DropdownListDialog(Context context) {
        this(context, R.style.DropdownDialogTheme);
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
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_dropdown_list, null);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout, layoutParam);
        setUpViews(layout);
    }

    /**
     * 显示所为list视图
     *
     * @param layout
     */
    private void setUpViews(LinearLayout layout) {
        // An empty list adds no rows, and the window is then placed using the empty layout's
        // width.
        int size = mDataList.size();
        View v;
        TextView tv;
        LinearLayout.LayoutParams lp;
        LayoutInflater li = getLayoutInflater();
        for (int i = 0; i < size; i++) {
            v = li.inflate(R.layout.item_small_dropdown_list, null);
            tv = (TextView) v.findViewById(R.id.tv_dropdown_list_item);
            v.setOnClickListener(this);
            tv.setText(mDataList.get(i));
            // The index is kept as the row's tag, so onClick can report the position without
            // searching the list.
            v.setTag(i);
            lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 前面几个都加下间隔线
            if (i != size - 1) {
                // A 1px bottom margin on every row except the last lets the layout's background
                // show through as a divider line.
                lp.setMargins(0, 0, 0, 1);
            }
            layout.addView(v, lp);
        }
        // 测量留给Dialog的宽度，使其中居于 view
        layout.measure(0, 0);
        // measure(0, 0) passes an unspecified measure spec, so the result is the list's natural
        // width rather than a width limited by a parent.
        width = layout.getMeasuredWidth();
    }

    /**
     * Turns the anchor centre that showAndAlign stored in lp.x into a left edge. For example,
     * centre 300 and width 200 give a left of 200. Centre 50 gives -50, which is clamped to 0.
     * With screenRight 1080, centre 1050 gives 950, and since 950 + 200 > 1080 it is pulled back
     * to 880.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int targetLeft = lp.x - width / 2;
        if (targetLeft < 0) {
            targetLeft = 0;
        } else if (targetLeft + width > screenRight) {
            targetLeft = screenRight - width;
        }
        lp.x = targetLeft;
        getWindow().setAttributes(lp);
        onWindowAttributesChanged(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 设置点击事件的监听器
     *
     * @param OnItemClickListener
     * @return
     */
    public DropdownListDialog setOnItemClickListener(OnItemClickListener OnItemClickListener) {
        this.mOnItemClickListener = OnItemClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The text is read back from the row's own TextView and the index from its tag. The dialog
        // is not dismissed here; the listener receives it and can dismiss it.
        mOnItemClickListener.onItemClick(this,
                ((TextView) v.findViewById(R.id.tv_dropdown_list_item))
                        .getText().toString(), (Integer) v.getTag());
    }

    /**
     * Call this instead of show(): it positions the window on the anchor view and then shows it.
     */
    public void showAndAlign(View v) {
        Window dialogWindow = getWindow();
        // Zero padding on the decor view makes the window's edges match the list, so the measured
        // width is the real window width.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int[] p = {0, 0};
        v.getLocationOnScreen(p);
        // 设置窗口位置
        lp.x = p[0] + v.getWidth() / 2;
        // The stored y is the anchor's vertical centre, so the list's top edge starts halfway down
        // the anchor.
        lp.y = p[1] + v.getHeight() / 2;
        // LEFT|TOP gravity makes x and y absolute offsets from the screen's top-left corner, which
        // the clamping in onAttachedToWindow assumes.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        dialogWindow.setAttributes(lp);
        onWindowAttributesChanged(lp);
        show();
    }

    /**
     * 下拉框点击事件的回调接口
     *
     *
     */
    public interface OnItemClickListener {
        /**
         * 点击选中后的回调
         *
         * @param dialog       当前的dialog
         * @param selectedStr  选中的文本
         * @param position  选中项的位置
         */
        void onItemClick(DialogInterface dialog, String selectedStr,
                         int position);
    }

}
