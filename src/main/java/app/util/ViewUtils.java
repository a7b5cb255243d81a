/*
 * Three animations share each view's single ViewPropertyAnimator for 200 ms. Slide in goes from
 * one view-height below and transparent to in place and opaque. Slide out does the reverse and
 * then sets GONE. Fade out changes opacity only and then sets GONE. A rotation serves the toggle
 * button. A view's animator keeps the last listener set on it, so the empty listeners in showIn
 * and rotateFab replace a GONE listener left by an earlier slide out or fade out. Without them,
 * that listener would hide the view again when the new animation ends.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Small view animations for the forms' floating option menus: the option rows start hidden (below their place,
 * transparent), slide in when the menu opens and slide out when it closes, while the toggle button turns.
 * The screens call these under several names; each name maps to one of the animations below.
 */
public class ViewUtils {

    /**
     * Milliseconds, shared by every animation here.
     */
    private static final int DURATION = 200;

    // ---- start hidden, without animation ----

    public static void initShowOut(final View v) {
        v.setVisibility(View.GONE);
        // getHeight is 0 before the view has been laid out, so a view prepared in onCreate starts
        // with no offset. A 48 px row that is already laid out starts 48 px below its place.
        v.setTranslationY(v.getHeight());
        v.setAlpha(0f);
    }

    public static void prepare(View v) {
        initShowOut(v);
    }

    public static void reset(View v) {
        initShowOut(v);
    }

    public static void init(View v) {
        initShowOut(v);
    }

    public static void initView(View v) {
        initShowOut(v);
    }

    public static void hideInitially(View v) {
        initShowOut(v);
    }

    public static void hideImmediately(View v) {
        initShowOut(v);
    }

    public static void setHidden(View v) {
        initShowOut(v);
    }

    public static void prepareHidden(View v) {
        initShowOut(v);
    }

    public static void collapseView(View v) {
        initShowOut(v);
    }

    public static void resetPanel(View v) {
        initShowOut(v);
    }

    // ---- slide in ----

    public static void showIn(final View v) {
        v.setVisibility(View.VISIBLE);
        // Alpha and offset are reset before animating, so the slide starts from the hidden pose
        // even if a slide out was still running.
        v.setAlpha(0f);
        v.setTranslationY(v.getHeight());
        // Setting translationY to 0 here cancels any running translation toward the hidden place.
        v.animate()
                .setDuration(DURATION)
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(1f)
                .start();
    }

    public static void show(View v) {
        showIn(v);
    }

    public static void expand(View v) {
        showIn(v);
    }

    public static void showView(View v) {
        showIn(v);
    }

    public static void expandPanel(View v) {
        showIn(v);
    }

    public static void showPanel(View v) {
        showIn(v);
    }

    public static void animateIn(View v) {
        showIn(v);
    }

    // ---- slide out ----

    public static void showOut(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(1f);
        v.setTranslationY(0);
        // The view is first made visible at its place, so the slide out always plays in full and
        // ends GONE. The offset uses the height at the moment of the call.
        v.animate()
                .setDuration(DURATION)
                .translationY(v.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                })
                .alpha(0f)
                .start();
    }

    public static void hide(View v) {
        showOut(v);
    }

    public static void collapse(View v) {
        showOut(v);
    }

    public static void hideView(View v) {
        showOut(v);
    }

    public static void collapsePanel(View v) {
        showOut(v);
    }

    public static void hidePanel(View v) {
        showOut(v);
    }

    public static void animateOut(View v) {
        showOut(v);
    }

    // ---- fade out (loading layouts) ----

    public static void fadeOut(final View v) {
        // Alpha is left at 0 afterwards. showIn resets alpha itself, but a caller that sets
        // VISIBLE directly must also restore alpha to 1.
        v.animate()
                .setDuration(DURATION)
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                })
                .start();
    }

    public static void hideLayout(View v) {
        fadeOut(v);
    }

    // ---- turn the toggle button; returns the state it was turned to ----

    public static boolean rotateFab(final View v, boolean rotate) {
        // There is no start() call because a ViewPropertyAnimator starts on its own on the next
        // frame. The rotation is absolute: 135 degrees when rotate is true and back to 0 when
        // false, whatever the current angle.
        v.animate().setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                })
                .rotation(rotate ? 135f : 0f);
        // Returns the argument unchanged, so callers can store it as the menu's state.
        return rotate;
    }

    public static boolean toggle(View v, boolean rotate) {
        return rotateFab(v, rotate);
    }

    public static boolean toggleState(View v, boolean rotate) {
        return rotateFab(v, rotate);
    }

    public static boolean rotate(View v, boolean rotate) {
        return rotateFab(v, rotate);
    }

    public static boolean toggleExpand(View v, boolean rotate) {
        return rotateFab(v, rotate);
    }

    public static boolean toggleView(View v, boolean rotate) {
        return rotateFab(v, rotate);
    }
}
