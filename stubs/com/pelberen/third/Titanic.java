package com.pelberen.third;

import android.animation.ValueAnimator;

/**
 * Stand-in for a small third-party animation: moves a TitanicTextView's wave sideways and lets
 * its water rise, both repeating, until cancel().
 */
public class Titanic {
    private ValueAnimator wave, rise;

    public void start(final TitanicTextView textView) {
        cancel();
        wave = repeat(200, 1000, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setMaskX((Float) animation.getAnimatedValue());
            }
        });
        rise = repeat(1, 10000, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setMaskY((Float) animation.getAnimatedValue());
            }
        });
    }

    private static ValueAnimator repeat(float to, long duration, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, to);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(listener);
        animator.start();
        return animator;
    }

    public void cancel() {
        if (wave != null) {
            wave.cancel();
            rise.cancel();
            wave = null;
            rise = null;
        }
    }
}
