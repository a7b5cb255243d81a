/*
 * Shows NewsItem records as cards in a RecyclerView. Each card gets a title, a date, an
 * HTML-rendered description and an optional image, and each bound item's image URL is then
 * reported to the AppConfig callback. Holders are inflated once and refilled on each bind.
 * Entrance animation depends on lastPosition and on animationEnabled, which the first scroll-state
 * change clears permanently.
 */
package app.model;

import android.content.Context;
import android.text.Html;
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

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    private Context context;
    private int animationType = 0;
    private int lastPosition = -1;
    private boolean animationEnabled = true;
    /**
     * Receives setLicenseKey on every bind, so the last value it holds comes from the most
     * recently bound item, not necessarily the top visible one.
     */
    private AppConfig callback;
    private List<NewsItem> items;


    public NewsAdapter(Context context, AppConfig callback, List<NewsItem> items, int type) {
        this.context = context;
        this.callback = callback;
        this.items = items;
        this.animationType = type;
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView title, description, date;
        public ImageView image;

        public NewsViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_primary);
            description = view.findViewById(R.id.news_description);
            date = view.findViewById(R.id.text_secondary);
            image = view.findViewById(R.id.app_logo);
        }
    }

    private void animateItem(View target, int position) {
        // Positions at or below the highest already animated are skipped; for example, once 0 to 4
        // have animated, rebinding 2 on a scroll back does nothing.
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
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        Log.e("onBindViewHolder", "onBindViewHolder : " + position);
        if (holder instanceof NewsViewHolder) {
            NewsItem news = items.get(position);

            holder.title.setText(news.getTitle());
            holder.date.setText(news.getDate());
            // The description is parsed as HTML, so its markup is rendered rather than shown as
            // text, while the title and date stay raw.
            holder.description.setText(Html.fromHtml(news.getDescription()));
            // A null image URL throws here; an empty one skips loading and sends an empty string
            // to the callback instead of the URL.
            if(!news.getImageUrl().isEmpty()) {
                UiUtils.loadUrl(this.context, holder.image, news.getImageUrl());
                callback.setLicenseKey(news.getImageUrl());
            } else {
                callback.setLicenseKey("");
            }


            animateItem(holder.itemView, position);
        }
    }

    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;

        view = layoutInflater.inflate(R.layout.activity_main_news_layout, parent, false);
        return new NewsAdapter.NewsViewHolder(view);
    }
}
