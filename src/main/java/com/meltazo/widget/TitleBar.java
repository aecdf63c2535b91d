/*
 * Title bar inflated from a layout with a centered title and three buttons. Every public button
 * setter calls setButton, which sets icons, text and listener and then makes the button visible.
 * Nothing here hides a button again, so later calls only replace its content and listener.
 */
package com.meltazo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.R;

/**
 * 标题栏：左侧两个按钮、居中标题、右侧按钮（R.layout.layout_title_bar）。
 * 按钮默认隐藏，调用对应的 set 方法后显示；监听器直接设置在按钮上，
 * 所以调用者的 onClick 可以按 R.id.btn_titlebar_left / left2 / right 区分。
 * 图标参数为 0 表示不显示图标。
 */
public class TitleBar extends RelativeLayout {

    private Button mBtnLeft;
    private Button mBtnLeft2;
    private Button mBtnRight;
    private TextView mTvTitle;

    public TitleBar(Context context) {
        super(context);
        initView(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_title_bar, this);
        // 布局里没有指定背景时使用标题栏的主题色
        if (getBackground() == null) {
            setBackgroundResource(R.color.color_title);
        }
        mBtnLeft = (Button) findViewById(R.id.btn_titlebar_left);
        mBtnLeft2 = (Button) findViewById(R.id.btn_titlebar_left2);
        mBtnRight = (Button) findViewById(R.id.btn_titlebar_right);
        mTvTitle = (TextView) findViewById(R.id.tv_titlebar_title);
    }

    public void setTitleText(int resId) {
        mTvTitle.setText(resId);
    }

    public void setTitleText(String title) {
        mTvTitle.setText(title);
    }

    /**
     * @param colorResId 颜色资源id，例如 R.color.color_text_black
     */
    public void setTitleTextColor(int colorResId) {
        // Takes a color resource id and resolves it; a raw ARGB value here would be looked up as a
        // resource id.
        mTvTitle.setTextColor(getResources().getColor(colorResId));
    }

    /** 返回按钮：图标只是占位图，所以同时显示“返回”。 */
    public void setLeftButton(int drawableResId, View.OnClickListener listener) {
        // Left icon only, no right icon, and the text is always the back string.
        setButton(mBtnLeft, drawableResId, 0, R.string.str_back, listener);
    }

    public void setLeftButtonWithText(int drawableResId, int drawable2ResId, int textResId,
                                      View.OnClickListener listener) {
        setButton(mBtnLeft, drawableResId, drawable2ResId, textResId, listener);
    }

    public void setLeftButton2WithText(int drawableResId, int textResId,
                                       View.OnClickListener listener) {
        setButton(mBtnLeft2, drawableResId, 0, textResId, listener);
    }

    /** 分享或搜索（R.drawable.ic_search）按钮：占位图标旁同时显示“分享”或“搜索”。 */
    public void setRightButton(int drawableResId, View.OnClickListener listener) {
        setButton(mBtnRight, drawableResId, 0,
                drawableResId == R.drawable.ic_search ? R.string.str_search : R.string.str_share, listener);
    }

    public void setRightButtonWithText(int drawableResId, int drawable2ResId, int textResId,
                                       View.OnClickListener listener) {
        setButton(mBtnRight, drawableResId, drawable2ResId, textResId, listener);
    }

    /**
     * drawableResId 显示在文字左侧，drawable2ResId 显示在文字右侧，图标按 title_bar_button_iconSize 缩放。
     */
    private void setButton(Button button, int drawableResId, int drawable2ResId, int textResId,
                           View.OnClickListener listener) {
        // Dimension resource in pixels; both icons are drawn as squares of this size.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.title_bar_button_iconSize);
        Drawable left = null;
        Drawable right = null;
        // An id of 0 leaves that slot null, so any icon set earlier is removed.
        if (drawableResId != 0) {
            left = getResources().getDrawable(drawableResId);
            left.setBounds(0, 0, iconSize, iconSize);
        }
        if (drawable2ResId != 0) {
            right = getResources().getDrawable(drawable2ResId);
            right.setBounds(0, 0, iconSize, iconSize);
        }
        button.setCompoundDrawables(left, null, right, null);
        // A textResId of 0 clears the text instead of keeping the old text.
        if (textResId != 0) {
            button.setText(textResId);
        } else {
            button.setText("");
        }
        // Passing null leaves the button with no click listener.
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
