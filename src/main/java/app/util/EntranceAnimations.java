/*
 * Plays one of four entrance animations on a view, chosen by animateEntrance's type number. The
 * start delay grows with the view's list position, so items in a list appear one after another.
 * Each private helper first puts the view in its start state, offset and fully transparent. It
 * then animates the view back to its laid-out place at full opacity inside one AnimatorSet.
 */
package app.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class EntranceAnimations {
    private static void slideUpIn(View view, int position) {
        boolean noPosition;
        int delayIndex;
        // Position -1 takes a separate path: a larger 800 offset, no delay and a 450 ms slide. Any
        // other position waits (position + 1) × 150 ms, so position 2 waits 450 ms and then slides
        // for 150 ms.
        if (position == -1) {
            delayIndex = 1;
            noPosition = true;
        } else {
            noPosition = false;
            delayIndex = position + 1;
        }
        view.setTranslationY(noPosition ? 800.0f : 500.0f);
        view.setAlpha(0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "translationY", noPosition ? 800.0f : 500.0f, 0.0f);
        // Given only an end value, it fades from the alpha just set (0) up to 1, with no delay and
        // the animator's default duration. The view can therefore be opaque before the delayed
        // slide begins.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f);
        translateAnimator.setStartDelay(noPosition ? 0L : delayIndex * 150L);
        translateAnimator.setDuration((noPosition ? 3 : 1) * 150L);
        animatorSet.playTogether(translateAnimator, alphaAnimator);
        animatorSet.start();
    }

    private static void fadeIn(View view, int position) {
        boolean noPosition = position == -1;
        view.setAlpha(0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 0.5f, 1.0f);
        ObjectAnimator.ofFloat(view, "alpha", 0.0f).start();
        // Position -1 waits 250 ms. Otherwise the delay is (position + 1) × 500 / 3 in whole
        // milliseconds, for example 166 ms for position 0 and 500 ms for position 2.
        fadeAnimator.setStartDelay(noPosition ? 250L : (position + 1) * 500L / 3L);
        fadeAnimator.setDuration(500L);
        animatorSet.play(fadeAnimator);
        animatorSet.start();
    }

    private static void slideFromLeft(View view, int position) {
        boolean noPosition = position == -1;
        int delayIndex = position + 1;
        view.setTranslationX(-400.0f);
        view.setAlpha(0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "translationX", -400.0f, 0.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f);
        ObjectAnimator.ofFloat(view, "alpha", 0.0f).start();
        // Position -1 waits 150 ms and slides for 300 ms, while position 1 waits 300 ms and slides
        // for 150 ms.
        translateAnimator.setStartDelay(noPosition ? 150L : delayIndex * 150L);
        translateAnimator.setDuration((noPosition ? 2 : 1) * 150L);
        animatorSet.playTogether(translateAnimator, alphaAnimator);
        animatorSet.start();
    }

    private static void slideFromRight(View view, int position) {
        boolean noPosition = position == -1;
        int delayIndex = position + 1;
        // getX() is left plus the current translationX, so the start offset depends on where the
        // view sits. The getX() call on the animator line below reads the translation just set
        // here, so reordering these lines changes the start value.
        view.setTranslationX(view.getX() + 400.0f);
        view.setAlpha(0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "translationX", view.getX() + 400.0f, 0.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f);
        ObjectAnimator.ofFloat(view, "alpha", 0.0f).start();
        translateAnimator.setStartDelay(noPosition ? 150L : delayIndex * 150L);
        translateAnimator.setDuration((noPosition ? 2 : 1) * 150L);
        animatorSet.playTogether(translateAnimator, alphaAnimator);
        animatorSet.start();
    }

    // type: 1 slide up, 2 fade in, 3 slide from left, 4 slide from right; position -1 means no list position
    public static void animateEntrance(View view, int position, int type) {
        // Any type other than 1 to 4 falls through without touching the view.
        switch (type) {
            case 1:
                slideUpIn(view, position);
                break;
            case 2:
                fadeIn(view, position);
                break;
            case 3:
                slideFromLeft(view, position);
                break;
            case 4:
                slideFromRight(view, position);
                break;
        }
    }
}
