/*
 * Binds ItemData records to banner cards in a RecyclerView. Each card shows a name and a
 * description, and loads an image through UiUtils only when the image URL is non-empty. Holders
 * are inflated once and refilled on each bind, after which the row's view goes to
 * EntranceAnimations. Two fields control that animation: lastPosition, the highest position
 * animated so far, and animationEnabled, which the scroll listener clears at the first
 * scroll-state change and nothing sets again.
 */
package app.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConfig;
import app.util.EntranceAnimations;
import app.util.UiUtils;

import cylenor.com.pulsajepara.R;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    private Context context;
    private int animationType = 0;
    /**
     * Starts at -1 so that position 0 animates on the first bind, and it is never reset, even if
     * the list changes.
     */
    private int lastPosition = -1;
    private boolean animationEnabled = true;
    private List<ItemData> items;


    public BannerAdapter(Context context, AppConfig callback, List<ItemData> items, int type) {
        this.context = context;
        this.items = items;
        this.animationType = type;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;
        public ImageView image;

        public BannerViewHolder(View view) {
            super(view);
            // This id comes from the carousel library's R class; if the layout lacks it, title is
            // null and setText in onBindViewHolder throws.
            title = view.findViewById(com.synnapps.carouselview.R.id.title);
            subtitle = view.findViewById(R.id.description);
            image = view.findViewById(R.id.image);
        }
    }

    private void animateItem(View target, int position) {
        // Binding 0, 1 and 2 animates all three and leaves 2 here; scrolling back to 1 then
        // rebinds it without animation.
        if (position > lastPosition) {
            int mode = animationEnabled ? position : -1;
            EntranceAnimations.animateEntrance(target, mode, animationType);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Once the user scrolls, items are no longer animated in with a per-position delay
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animationEnabled = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        Log.e("onBindViewHolder", "onBindViewHolder : " + position);
        if (holder instanceof BannerViewHolder) {
            ItemData data = items.get(position);

            holder.title.setText(data.getName());
            holder.subtitle.setText(data.getDescription());
            // A null URL throws here; an empty one loads nothing, so the ImageView keeps whatever
            // the recycled holder showed before.
            if(!data.getImageUrl().isEmpty()) {
                UiUtils.loadUrl(this.context, holder.image, data.getImageUrl());
            }


            animateItem(holder.itemView, position);
        }
    }

    @Override
    public BannerAdapter.BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        view = layoutInflater.inflate(R.layout.activity_main_banner_layout, parent, false);
        return new BannerViewHolder(view);
    }
}
