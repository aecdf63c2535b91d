/*
 * ImageButton that draws its content description as centered 12sp text over its image. It has only
 * the constructor that takes attributes, so it is built from layouts.
 */
package com.meltazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 没有图标（或只有占位图）的图片按钮：在按钮中间写出 android:contentDescription 的文字，
 * 随按钮一起显示和隐藏。
 */
public class WordImageButton extends ImageButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF222222);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Scaled density makes the text follow the user's font-size setting.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            // The baseline centers the glyph box vertically, since ascent is negative. Example:
            // height 100, ascent -30, descent 8 gives (100+30-8)/2 = 61.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
        }
    }
}
