/*
 * A horizontal loading indicator made of three circular dots that bounce up and down one after
 * another. The constructor builds the dots in setupDots. The first onLayout sizes them from the
 * view's width and calls startAnimations, and onDetachedFromWindow stops the animators. The dot
 * color comes from the view's background color, if it has one, read before that background is
 * cleared.
 */
package cylenor.com.mdpayment.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewLoadingDotsBounce extends LinearLayout {

    private ImageView[] dotViews;
    private GradientDrawable dotDrawable;
    private ObjectAnimator[] dotAnimators;
    private Context context;
    /**
     * Set on the first layout and never cleared, so the sizing and the animation start happen once
     * per view instance.
     */
    boolean animating;

    public  ViewLoadingDotsBounce(Context context, AttributeSet attrs){
        super(context, attrs);
        dotDrawable = new GradientDrawable();
        animating = false;
        this.context = context;
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setupDots();
    }


    private void startAnimations(){
        int DOT_COUNT = 3;
        dotAnimators = new ObjectAnimator[DOT_COUNT];
        for (int i = 0; i < DOT_COUNT; i++) {
            // Integer division: with a height of 300, each dot starts 50 pixels down, animates to
            // 50 pixels up, and REVERSE brings it back.
            dotViews[i].setTranslationY(getHeight() / 6);
            dotAnimators[i] = ObjectAnimator.ofPropertyValuesHolder(dotViews[i],
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -getHeight() / 6),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f));
            dotAnimators[i].setRepeatCount(ObjectAnimator.INFINITE);
            dotAnimators[i].setRepeatMode(ObjectAnimator.REVERSE);
            dotAnimators[i].setDuration(500);
            // Start delays of 0, 166 and 332 ms offset the three dots by about a third of the 500
            // ms swing, which makes the wave.
            dotAnimators[i].setStartDelay(166 * i);
            dotAnimators[i].start();
        }
    }

    private void setupDots(){
        int DOT_COUNT = 3;
        Drawable background = getBackground();
        // This is read before setBackgroundColor below replaces the background; a background that
        // is not a plain color, or no background, gives gray dots.
        int dotColor = background instanceof ColorDrawable ? ((ColorDrawable)background).getColor() : Color.GRAY;
        setBackgroundColor(Color.TRANSPARENT);
        removeAllViews();
        LinearLayout[] layout = new LinearLayout[DOT_COUNT];
        dotViews = new ImageView[DOT_COUNT];
        this.dotDrawable.setShape(GradientDrawable.OVAL);
        this.dotDrawable.setColor(dotColor);
        // The 200 by 200 size is only the drawable's intrinsic size; onLayout later sets each
        // dot's layout size from the view's width.
        this.dotDrawable.setSize(200, 200);
        // One params object with weight 1 is shared by all three holders, so each holder takes a
        // third of the width; all the dots also share one drawable.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0; i < DOT_COUNT; i++) {
            layout[i] = new LinearLayout(this.context);
            layout[i].setGravity(Gravity.CENTER);
            layout[i].setLayoutParams(params);
            dotViews[i] = new ImageView(this.context);
            dotViews[i].setBackgroundDrawable(dotDrawable);
            layout[i].addView(dotViews[i]);
            addView(layout[i]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Animators only exist once the view has been laid out
        if (dotAnimators == null) {
            return;
        }
        int DOT_COUNT = 3;
        for (int i = 0; i < DOT_COUNT; i++){
            if (dotAnimators[i].isStarted()) {
                // Started includes a dot still in its start delay. Listeners are dropped first so
                // end() fires no callbacks. Stopping these infinite animators keeps them from
                // running after detach.
                dotAnimators[i].removeAllListeners();
                dotAnimators[i].end();
                dotAnimators[i].cancel();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(!animating){
            animating = true;
            int DOT_COUNT = 3;
            // Each dot becomes a square one fifth of the width, for example 100 by 100 pixels in a
            // 500-pixel-wide view; the one params object is reused for all three.
            LayoutParams dotParams = new LayoutParams(getWidth() / 5, getWidth() / 5);
            for (int i = 0; i < DOT_COUNT; i++) {
                dotViews[i].setLayoutParams(dotParams);
            }
            startAnimations();
        }
    }
}
