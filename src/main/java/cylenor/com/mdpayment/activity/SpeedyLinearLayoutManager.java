/*
 * A LinearLayoutManager that changes only how fast smoothScrollToPosition moves. Each call builds
 * a LinearSmoothScroller with a shorter time per pixel and starts it toward the requested
 * position. Layout is inherited unchanged, and both constructors just forward to the parent.
 */
package cylenor.com.mdpayment.activity;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    // layout manager with a faster smooth scroll speed
    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return super.computeScrollVectorForPosition(targetPosition);
            }
            @Override
            protected float calculateSpeedPerPixel (DisplayMetrics displayMetrics) {
                // Time per pixel is 5 divided by screen density. At 480 dpi that is about 0.0104
                // ms per pixel, so 1000 px take about 10 ms, five times faster than the scroller's
                // stock 25 ms per inch.
                return 5f/displayMetrics.densityDpi;
            }
        };

        // The target must be set before startSmoothScroll, which hands the scroller to the
        // RecyclerView.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
