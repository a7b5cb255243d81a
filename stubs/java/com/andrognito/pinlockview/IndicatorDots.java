// Stand-in for com.andrognito.pinlockview.IndicatorDots (PinLockView library, not served by Maven Central):
// a row of dots showing how many digits of the pin are typed, driven by the PinLockView it is attached to.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {

    /** All dots of the pin length are shown, the typed ones filled. */
    private static final int FIXED = 0;

    private static final int DOT_COLOR = 0xFF424242;

    private int indicatorType = FIXED;
    private int pinLength = 4;
    private int typed;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        // Unlike the library's IndicatorDots, this one reads no XML attributes such as dot
        // diameter, spacing or backgrounds. The 14 dp size, 6 dp margin and colour are fixed, and
        // dots change without animation.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        redraw();
    }

    public void setIndicatorType(int type) {
        indicatorType = type;
        redraw();
    }

    void setPinLength(int length) {
        pinLength = length;
        redraw();
    }

    void updateDot(int length) {
        typed = length;
        redraw();
    }

    private void redraw() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (14 * density);
        int margin = (int) (6 * density);
        int count = indicatorType == FIXED ? pinLength : typed;
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke((int) (2 * density), DOT_COLOR);
            dot.setColor(i < typed ? DOT_COLOR : Color.TRANSPARENT);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(view, params);
        }
    }
}
