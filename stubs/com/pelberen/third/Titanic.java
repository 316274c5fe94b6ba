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
        wave = ValueAnimator.ofFloat(0, 200);
        wave.setDuration(1000);
        wave.setRepeatCount(ValueAnimator.INFINITE);
        wave.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setMaskX((Float) animation.getAnimatedValue());
            }
        });
        rise = ValueAnimator.ofFloat(0, 1);
        rise.setDuration(10000);
        rise.setRepeatCount(ValueAnimator.INFINITE);
        rise.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setMaskY((Float) animation.getAnimatedValue());
            }
        });
        wave.start();
        rise.start();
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
