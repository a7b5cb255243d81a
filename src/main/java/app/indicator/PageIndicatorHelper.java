/*
 * Adds a scroll listener to the pager snap behaviour. Each time the list stops, the listener finds
 * the snapped child and reports its adapter position if it differs from the last position
 * reported. The last position is kept in the helper, so repeated settles on the same page produce
 * only one callback.
 */
package app.indicator;

import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal RecyclerView one page at a time and reports the page it settles on, so that
 * a page indicator can follow it. As a SnapHelper it is the list's fling listener, so the list
 * must have no other fling listener when it is attached.
 */
public class PageIndicatorHelper extends PagerSnapHelper {

    public interface OnPageChangeCallback {
        void onPageChanged(View view, int position);
    }

    private OnPageChangeCallback callback;
    /**
     * Starts as NO_POSITION, so the first settle is reported even when it is page 0. Until the
     * list has scrolled once, no page is reported at all.
     */
    private int currentPosition = RecyclerView.NO_POSITION;

    public void setOnPageChangeCallback(OnPageChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        // The superclass handles a null list by detaching; there is then no list to listen to.
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // The page is read once the list comes to rest, after a swipe or a programmatic
                // scroll alike.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || rv.getLayoutManager() == null) {
                    return;
                }
                // This is the child the snap helper centres; it can be null when the list has no
                // children laid out.
                View snapView = findSnapView(rv.getLayoutManager());
                if (snapView == null) {
                    return;
                }
                int position = rv.getLayoutManager().getPosition(snapView);
                if (position != currentPosition) {
                    currentPosition = position;
                    if (callback != null) {
                        callback.onPageChanged(snapView, position);
                    }
                }
            }
        });
    }
}
