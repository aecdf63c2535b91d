/*
 * A compound view that inflates a title layout into itself and exposes its one TextView; the title
 * comes from the custom text attribute in XML or from the two setText overloads.
 */
package com.meltazo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;

public class SectionTitleView extends LinearLayout {

    private TextView titleView;

    public SectionTitleView(Context context) {
        super(context);
        initView(context, null);
    }

    public SectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SectionTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_section_title, this);
        titleView = (TextView) findViewById(R.id.tv_section_title);

        // attrs is null when the view is built in code, so no attribute is read, and the title
        // keeps whatever the inflated layout sets until setText is called.
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, com.cybezo.R.styleable.SectionTitleView);
            int count = arr.getIndexCount();
            for (int i = 0; i < count; ++i) {
                int attr = arr.getIndex(i);
                switch (attr) {
                    // 标题文字属性
                    case R.styleable.SectionTitleView_text:
                        // A resource reference gives a non-zero id and is set by id, so it
                        // resolves through resources; a literal string gives 0 and is set as text.
                        int strRsId = arr.getResourceId(attr, 0);
                        if (strRsId == 0) {
                            titleView.setText(arr.getString(attr));
                        } else {
                            titleView.setText(strRsId);
                        }
                        break;
                    default:
                        break;
                }
            }
            // recycle returns the TypedArray to its shared pool; it must not be read after this.
            arr.recycle();
        }
    }

    public void setText(String titleStr) {
        titleView.setText(titleStr);
    }

    public void setText(int titleStrResId) {
        titleView.setText(titleStrResId);
    }
}
