/*
 * Cross-fades slider items. Before the change, the leaving item is set fully opaque and the
 * incoming one fully transparent. Then each is animated to the opposite alpha over 300 ms through
 * the nineoldandroids helpers.
 */
package com.solvelix.bizzypulse.utils;

import android.view.View;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * The news slider's animation: the slide leaving fades out, the slide coming in fades in.
 */
public class MyCustomAnimator implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        ViewHelper.setAlpha(current, 1f);
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        // Starting the incoming item at alpha 0 is what makes its later fade to 1 visible.
        ViewHelper.setAlpha(next, 0f);
    }

    @Override
    public void onCurrentItemDisappear(View view) {
        ViewPropertyAnimator.animate(view).alpha(0f).setDuration(300).start();
    }

    @Override
    public void onNextItemAppear(View view) {
        ViewPropertyAnimator.animate(view).alpha(1f).setDuration(300).start();
    }
}
