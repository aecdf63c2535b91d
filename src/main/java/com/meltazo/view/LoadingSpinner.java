/*
 * Image view that shows a fixed loading drawable and spins it while visible. init starts the spin
 * if the view begins visible. The setVisibility override starts a fresh rotation for VISIBLE and
 * clears the animation for any other value.
 */
package com.meltazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cybezo.R;

/**
 * 加载中的旋转图标：可见时旋转，隐藏时停止。
 */
public class LoadingSpinner extends ImageView {

    public LoadingSpinner(Context context) {
        super(context);
        init();
    }

    public LoadingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(R.drawable.loading_bg);
        if (getVisibility() == VISIBLE) {
            startSpin();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each VISIBLE call replaces any running rotation with a new one starting at 0 degrees.
        if (visibility == VISIBLE) {
            startSpin();
        } else {
            clearAnimation();
        }
    }

    private void startSpin() {
        // One full turn per 1000 ms around the view's center, repeated forever at constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }
}
