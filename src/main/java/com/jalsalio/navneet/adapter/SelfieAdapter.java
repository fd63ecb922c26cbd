/*
 * Lists photo records in a RecyclerView, loading each record's third part as an image URL with
 * Glide into the row's image view. Each row has a remove button and a tappable photo; both report
 * through the ResultCallback with the holder, the position and an action code, 0 for the remove
 * button and 1 for a photo tap. After a remove, every row is rebound.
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
import com.jalsalio.navneet.util.ImageTransformation;
import com.jalsalio.navneet.util.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class SelfieAdapter extends RecyclerView.Adapter<SelfieAdapter.SelfieViewHolder> {

    private List<ThreePartRecord> items = new ArrayList<>();
    ResultCallback listener;
    private Context context;

    public SelfieAdapter(Context c, List<ThreePartRecord> data_items, ResultCallback listener) {
        this.items = data_items;
        this.context = c;
        this.listener = listener;
    }

    public static class SelfieViewHolder extends RecyclerView.ViewHolder {

       ImageView photoView;
       Button removeButton;

        public SelfieViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.sdvImage);
            removeButton = (Button) itemView.findViewById(R.id.btnRemoveImg);
        }
    }

    @Override
    public SelfieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selfie_row, parent, false);
        return new SelfieViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return (items!=null)?items.size():0;
    }

    @Override
    public void onBindViewHolder(final SelfieViewHolder holder, final int position) {

        // getThirdPart must return a non-null string, since contains is called on it.
        String url = items.get(position).getThirdPart();
        if(url.contains("http://")) {
            url = url.replace("http://","https://");
        }
        // The calls below all configure this one request; nothing loads until into is called at
        // the end.
        DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(url);
        requestBuilder.dontAnimate();
        // A half-size version is loaded first and shown until the full image arrives.
        requestBuilder.thumbnail(0.5f);
        // ALL caches both the downloaded original and the transformed result on disk, so rebinding
        // the same URL can skip the network.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
        // ic_add_a_photo shows while the image loads.
        requestBuilder.placeholder(R.drawable.ic_add_a_photo);
        requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure in its usual way.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The drawable is set here, and because this returns false Glide also sets it on
                // the target.
                holder.photoView.setImageDrawable(resource);
                return false;
            }
        });
        // ImageTransformation is applied to the loaded image before it is shown.
        requestBuilder.transform(new ImageTransformation(context));
        requestBuilder.into(holder.photoView);

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove button sends code 0; notifyDataSetChanged then rebinds every row, so
                // the list shows whatever the callback left in items.
                listener.onResult(holder, position, 0);
                notifyDataSetChanged();
            }
        });

        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo tap sends code 1 and no refresh follows.
                listener.onResult(holder, position, 1);
            }
        });

        holder.itemView.setTag(holder);
    }
}
