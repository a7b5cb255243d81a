/*
 * Lists profile entries in a RecyclerView. Each row shows the name with the balance in
 * parentheses, the phone number, and a rounded photo loaded from a URL built from merchant and
 * username. Rows use the layout named in onCreateViewHolder and are filled in onBindViewHolder
 * from the list given at construction.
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
import app.util.PrefsHelper;
import app.util.UiUtils;

import cylenor.com.pulsajepara.R;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {
    private List<ProfileItem> items;
    private Context context;
    private boolean isScrolling;


    public ProfileAdapter(Context context, AppConfig appConfig, List<ProfileItem> items, int layoutResId) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A new scroll listener is added each time the adapter is attached; every scroll state
        // change sets isScrolling to false.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                isScrolling = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ProfileAdapter.ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ApkProtector_dup_0x7f0c0095, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        // Logs every bind at error level with its position.
        Log.e("onBindViewHolder", "onBindViewHolder : " + position);
        // The parameter is already typed ProfileViewHolder, so this check passes for any non-null
        // holder.
        if (holder instanceof ProfileViewHolder) {
            final ProfileItem item = items.get(position);
            // getBalance() must be non-null: it is shown in the name and compared with "0" below.
            // Example: name "Toko" with balance "3" shows "Toko (3)".
            holder.nameView.setText(item.getName() + " (" + item.getBalance() + ")");
            holder.detailView.setText(item.getPhoneNumber());


            // the count view is never looked up, so it may be null
            if (item.getBalance().equals("0") && holder.countView != null) {
                holder.countView.setVisibility(View.GONE);
            }

            // Example: merchant "agen" and username "12" load the base from getVpnUrl plus
            // "img_profile/agen_12.jpg".
            UiUtils.loadRoundedUrl(context, holder.photoView, PrefsHelper.getVpnUrl(context) + "img_profile/" + item.getMerchant() + "_" + item.getUsername() + ".jpg");
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;
        private TextView nameView;
        private TextView detailView;

        private TextView countView;

        /**
         * Caches the photo, name and detail views once per inflated row; the photo id comes from
         * the carousel library's R class.
         */
        public ProfileViewHolder(View v) {
            super(v);
            photoView = (ImageView) v.findViewById(com.synnapps.carouselview.R.id.image);
            nameView = (TextView) v.findViewById(R.id.ApkProtector_dup_0x7f0902f6);
            detailView = (TextView) v.findViewById(R.id.ApkProtector_dup_0x7f090390);
        }
    }
}
