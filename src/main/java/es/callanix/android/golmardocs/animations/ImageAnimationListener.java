/*
 * Passes Android animation callbacks on to an ObjectListener. When an animation ends, it calls
 * onRemoteCallComplete and logs; start and repeat events are ignored.
 */
package es.callanix.android.golmardocs.animations;

import android.util.Log;
import android.view.animation.Animation;

import es.callanix.android.golmardocs.interfaces.ObjectListener;

public class ImageAnimationListener implements Animation.AnimationListener {

    ObjectListener listener;

    public ImageAnimationListener(ObjectListener mListener) {
        listener = mListener;
    }

    @Override
    public void onAnimationStart(Animation a) {

    }

    @Override
    public void onAnimationEnd(Animation a) {
        // The listener passed to the constructor must be non-null, because this is where it is
        // first used, when the animation ends.
        listener.onRemoteCallComplete();
        Log.d("STARTAGAIN", "AGAINAGAIN");
    }

    @Override
    public void onAnimationRepeat (Animation a) {

    }
}
