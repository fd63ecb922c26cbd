/*
 * Shows a grid of retailer images, each taken from the "FilePathName" value of its map, rewritten
 * from http to https and loaded with Glide. It serves as the nested list in each
 * MccRetailerAdapter row. A tap sends the holder, the bound position and the whole image list to
 * the ActivityCallback, so the receiver gets the tapped image together with the rest of that row's
 * images.
 */
package com.jalsalio.navneet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.util.ActivityCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class RetailerImageAdapter extends RecyclerView.Adapter<RetailerImageAdapter.RetailerImageHolder> {
    private ArrayList<HashMap<String, Object>> images = new ArrayList<HashMap<String, Object>>();
    private ActivityCallback listener;
    private Context context;

    public RetailerImageAdapter(Context context, ArrayList<HashMap<String, Object>> images, ActivityCallback listener) {
        this.images = images;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RetailerImageHolder holder, final int position) {
        // toString is called on the value, so each image map must hold a "FilePathName" entry.
        String url = images.get(position).get("FilePathName").toString();
        if (url.contains("http://"))
            url = url.replace("http://", "https://");

        // The request takes its options before into() starts the load: no fade, a half-size
        // thumbnail first, full disk caching, and a camera icon while loading.
        DrawableTypeRequest<String> request = Glide.with(context).load(url);
        request.dontAnimate();
        request.thumbnail(0.5f);
        request.diskCacheStrategy(DiskCacheStrategy.ALL);
        request.placeholder(R.drawable.ic_add_a_photo);
        // Returning false from both callbacks leaves Glide's own error handling and target
        // delivery in place; the drawable is also set directly when ready.
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable drawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.image.setImageDrawable(drawable);
                return false;
            }
        });
        request.into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shared list itself, so the receiver sees the same maps this adapter
                // shows.
                listener.onImageClick(holder, position, images);
            }
        });

        // Tagging lets code that has only the row view reach its holder.
        holder.itemView.setTag(holder);
    }

    @Override
    public RetailerImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.mcc_retailer_list_image_item, parent, false);
        return new RetailerImageHolder(listItem);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (images != null) {
            return images.size();
        }
        return 0;
    }

    /**
     * Caches the one image view of a grid cell.
     */
    public static class RetailerImageHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public RetailerImageHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv_image_retailer_list);
        }
    }
}
