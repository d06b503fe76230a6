/*
 * Builds slide-in and slide-out translations for a crouton view and caches them in static fields
 * shared by every caller. Each direction keeps its own last measured height. A cached animation is
 * reused until the view's measured height differs or none exists yet, so the view should be
 * measured before either getter is called.
 */
package de.zenbeno.android.widget.crouton;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * This class is used to create InAnimations and OutAnimations for a Crouton.
 */
final class AnimationHelper {

    private static Animation inAnimation;

    private static Animation outAnimation;

    private static int lastInAnimationHeight;

    private static int lastOutAnimationHeight;

    static Animation getInAnimation(View croutonView) {
        // For example, with a view measured at 120px the animation slides from -120 to 0 over
        // 400ms. A second call at 120 returns that same object, while a call at 80 rebuilds it.
        // The null check covers the first call, when both heights are still 0.
        if (!isInAnimationHeightUnchanged(croutonView) || inAnimation == null) {
            inAnimation = new TranslateAnimation(0, 0, -croutonView
                    .getMeasuredHeight(), 0);
            inAnimation.setDuration(400);

            setLastInAnimationHeight(croutonView.getMeasuredHeight());
        }

        return inAnimation;
    }

    static Animation getOutAnimation(View croutonView) {
        if (!isOutAnimationHeightUnchanged(croutonView) || outAnimation == null) {

            outAnimation = new TranslateAnimation(0, 0, 0,
                    -croutonView.getMeasuredHeight());

            outAnimation.setDuration(400);

            setLastOutAnimationHeight(croutonView.getMeasuredHeight());
        }

        return outAnimation;
    }

    private static boolean isInAnimationHeightUnchanged(View croutonView) {
        return isSameHeight(lastInAnimationHeight, croutonView);
    }

    private static boolean isOutAnimationHeightUnchanged(View croutonView) {
        return isSameHeight(lastOutAnimationHeight, croutonView);
    }

    private static boolean isSameHeight(int lastHeight, View croutonView) {
        return lastHeight == croutonView.getMeasuredHeight();
    }

    private static void setLastInAnimationHeight(int lastInAnimationHeight) {
        AnimationHelper.lastInAnimationHeight = lastInAnimationHeight;
    }

    private static void setLastOutAnimationHeight(int lastOutAnimationHeight) {
        AnimationHelper.lastOutAnimationHeight = lastOutAnimationHeight;
    }

}
