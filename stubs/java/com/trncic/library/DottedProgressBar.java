// Stand-in for com.trncic.library.DottedProgressBar (DottedProgressBar library, not served by Maven Central):
// a row of dots across the view's width; while running, the highlighted dot steps from left to right.
package com.trncic.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DottedProgressBar extends View {

    private static final long STEP_MILLIS = 200;

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private boolean running;
    private int activeDot = -1;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            activeDot = (activeDot + 1) % dotCount();
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DottedProgressBar(Context context) {
        this(context, null);
    }

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot size, the two colours and the 200 ms step are fixed here. The library reads them
        // from its XML attributes, which this view ignores.
        dotSize = 8 * getResources().getDisplayMetrics().density;
        activePaint.setColor(0xFF3F51B5);
        inactivePaint.setColor(0xFFC5CAE9);
    }

    public void startProgress() {
        if (!running) {
            running = true;
            activeDot = -1;
            post(step);
        }
    }

    public void stopProgress() {
        running = false;
        removeCallbacks(step);
        activeDot = -1;
        invalidate();
    }

    private int dotCount() {
        // Dots and gaps of one dot size each fill the width.
        return Math.max(1, (int) ((getWidth() + dotSize) / (2 * dotSize)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) dotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = dotCount();
        float radius = dotSize / 2;
        float start = (getWidth() - (2 * count - 1) * dotSize) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * 2 * dotSize, y, radius, i == activeDot ? activePaint : inactivePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        running = false;
        super.onDetachedFromWindow();
    }
}
