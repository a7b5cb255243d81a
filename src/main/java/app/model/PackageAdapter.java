/*
 * Shows package categories as tiles with a title and a local icon resource, inflated from a layout
 * the caller chooses. Tapping a tile maps its key to a product-category marker, stores the marker
 * through AppConfig and opens the matching purchase form activity without animation. The AppConfig
 * instance is fetched during each bind and read later by the click handler.
 */
package app.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConfig;
import app.util.UiUtils;

import cylenor.com.mdpayment.activity.FormBeliPaketData;
import cylenor.com.mdpayment.activity.FormBeliPaketDataOmni;

import com.synnapps.carouselview.R;

import app.data.PackageItem;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This empty list is replaced by the constructor's argument, which is kept as given.
     */
    private List<PackageItem> items = new ArrayList<>();
    private Context context;
    /**
     * Layout resource used for every tile; it must contain the image, title and container ids that
     * PackageViewHolder looks up.
     */
    private int layoutResId;
    private AppConfig session;

    public PackageAdapter(Context context, List<PackageItem> items, int layoutResId) {
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final PackageItem item = items.get(position);
        // Fetched on each bind, so the click handler below has an AppConfig before any tap.
        session = AppConfig.getInstance(context);

        // onCreateViewHolder creates only PackageViewHolder, so this check always passes.
        if (holder instanceof PackageViewHolder) {
            PackageViewHolder owner = (PackageViewHolder) holder;
            owner.titleView.setText(item.title);
            UiUtils.loadResource(context, owner.icon, item.iconRes);

            owner.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i;
                    // item.key must be non-null. Keys other than the three handled here make the
                    // tap do nothing. Each handled key stores its marker through setProductCategory
                    // before the activity starts.
                    if (item.key.equals("flashsale")) {
                        session.setProductCategory("flash_sale");
                        i = new Intent(context, FormBeliPaketData.class);

                    } else if (item.key.equals("digipost")) {
                        // This branch starts its own activity and returns, skipping the shared
                        // start at the end.
                        session.setProductCategory("paket_data_omni");
                        i = new Intent(context, FormBeliPaketDataOmni.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(i);
                        return;
                    } else if (item.key.equals("umrohdanhaji")) {
                        session.setProductCategory("paket_data_umroh");
                        i = new Intent(context, FormBeliPaketData.class);
                    } else {
                        return;
                    }
                    // Reached only from the flashsale and umrohdanhaji branches, which both open
                    // FormBeliPaketData.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(i);
                }
            });
        }
    }


    public class PackageViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView icon;
        public View container;

        public PackageViewHolder(View v) {
            super(v);
            // The R imported here is the carousel library's class, so image is that library's id,
            // while the other two ids are qualified with the app's R.
            icon = (ImageView) v.findViewById(R.id.image);
            titleView = (TextView) v.findViewById(cylenor.com.pulsajepara.R.id.ApkProtector_dup_0x7f0902fd);

            container = v.findViewById(cylenor.com.pulsajepara.R.id.ApkProtector_dup_0x7f09028d);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

}
