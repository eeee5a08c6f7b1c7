package com.lordarex.sdk.plugin.listener;

import android.view.animation.Animation;

/** The pay screen's slides need no hook: visibility is set before they start. */
public class XAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
