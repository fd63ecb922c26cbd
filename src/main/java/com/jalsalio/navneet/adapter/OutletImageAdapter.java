/*
 * Shows a list of records as image tiles, each loaded with Glide from the record's third part used
 * as a URL and each carrying a remove button. Taps are not handled here. The remove button and the
 * image both report the holder, the bound position and an action code to the OutletImageListener,
 * which owns any change to the list. After a remove tap every row is rebound, so the positions
 * captured in the click handlers match the list again.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.ThreePartRecord;
import com.jalsalio.navneet.util.OutletImageListener;

import java.util.ArrayList;
import java.util.List;

public class OutletImageAdapter extends RecyclerView.Adapter<OutletImageAdapter.OutletImageHolder> {

    private List<ThreePartRecord> items = new ArrayList<>();

    OutletImageListener listener;
    private Context context;

    public OutletImageAdapter(Context context, List<ThreePartRecord> items, OutletImageListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(OutletImageHolder holder, final int position) {

        String url = items.get(position).getThirdPart();
        if(url.contains("http://"))
            url = url.replace("http://","https://");

        // The request is configured step by step and only into() starts it: no fade, a half-size
        // thumbnail first, disk caching of both source and result, and a camera icon while
        // loading.
        DrawableTypeRequest<String> request = Glide.with(context).load(url);
        request.dontAnimate();
        request.thumbnail(0.5f);
        request.diskCacheStrategy(DiskCacheStrategy.ALL);
        request.placeholder(R.drawable.ic_add_a_photo);
        // Both callbacks return false, so Glide keeps its own error handling and still delivers
        // the drawable to the target; the holder's image is also set directly when the drawable is
        // ready.
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.image.setImageDrawable(resource);
                return false;
            }
        });
        request.into(holder.image);

        // action 0: remove button, action 1: image tapped
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value fixed at bind time. The full rebind after the callback
                // gives every handler a fresh position once the listener has changed the list.
                listener.onOutletImageAction(holder, position, 0);
                notifyDataSetChanged();
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An image tap only reports; the list and the rows are left unchanged.
                listener.onOutletImageAction(holder, position, 1);
            }
        });

        // Tagging lets code that has only the row view reach its holder.
        holder.itemView.setTag(holder);
    }

    @Override
    public OutletImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_outlet_image_fors_hope_item, parent, false);
        return new OutletImageHolder(listItem);
    }


    /**
     * Caches the tile's image view and remove button, looked up once per inflated row.
     */
    public static class OutletImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        Button removeButton;

        public OutletImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image_shop);
            removeButton = itemView.findViewById(R.id.btnRemoveImg);
        }
    }
}
