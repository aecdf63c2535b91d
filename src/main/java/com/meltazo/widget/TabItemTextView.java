/*
 * Styles a TextView as one button of a tab group. It applies a state-dependent text colour and
 * background, a resource text size, centred text and padding scaled to the text size.
 */
package com.meltazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.cybezo.R;

/**
 * 一组button的切换类型的textview.
 *
 */
public class TabItemTextView extends TextView {

    public TabItemTextView(Context context) {
        super(context);
        init(context);
    }

    public TabItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabItemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 颜色状态、背景状态等
        setTextColor(context.getResources().getColorStateList(R.color.color_list_text_white_black));
        setBackgroundResource(R.drawable.selector_bg_green_white);
        // The pixel size divided by density gives a dp value, which is then set as SP so the
        // user's font scale still applies; for example 42px at density 3 gives 14sp.
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.textSize_level3) / context.getResources().getDisplayMetrics().density;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        setGravity(Gravity.CENTER);
        // getTextSize returns pixels, so with 42px text the horizontal padding is 28 and the
        // vertical padding is twice that, 56.
        int padding = (int) getTextSize() * 2 / 3;
        setPadding(padding, padding * 2, padding, padding * 2);
    }

}
