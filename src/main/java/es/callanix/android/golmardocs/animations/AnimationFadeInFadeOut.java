/*
 * Builds one two-second linear fade from fully transparent to fully opaque, held in an
 * AnimationSet that callers get through getAnimation.
 */
package es.callanix.android.golmardocs.animations;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

public class AnimationFadeInFadeOut {

    AnimationSet animation;

    public AnimationFadeInFadeOut() {

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.setDuration(2000);

        // Passing false lets the fade keep its own linear interpolator instead of sharing one set
        // on the AnimationSet.
        animation = new AnimationSet(false);

        animation.addAnimation(fadeIn);

    }

    public AnimationSet getAnimation() {


        return animation;
    }
}
