/*
 * Shows images in a RecyclerView, one per ThreePartRecord, loading each record's third part with
 * Glide into the row's ImageView. Clicks on a row's remove button or image go to the
 * ImageItemSizeListener with the bound position and an action code: 0 for remove, 1 for the image.
 * After a remove, the adapter redraws every row.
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
import com.jalsalio.navneet.util.ImageItemSizeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    private List<ThreePartRecord> items = new ArrayList<>();

    private Context context;
    ImageItemSizeListener actionListener;

    public ImageListAdapter(Context context, List<ThreePartRecord> list, ArrayList<File> arrayList, ImageItemSizeListener actionListener) {
        // Keeps the caller's list itself rather than a copy, so changes the listener makes to that
        // list show after notifyDataSetChanged.
        this.items = list;
        this.context = context;
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        List<ThreePartRecord> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder imageViewHolder, final int i) {
        String thirdPart = this.items.get(i).getThirdPart();
        if (thirdPart.contains("http://")) {
            thirdPart = thirdPart.replace("http://", "https://");
        }

        // Glide shows the placeholder while loading and first draws a thumbnail at half the target
        // size. It skips the fade-in and caches both the source and the resized result on disk.
        DrawableTypeRequest<String> request = Glide.with(this.context).load(thirdPart);
        request.dontAnimate();
        request.thumbnail(0.5f);
        request.diskCacheStrategy(DiskCacheStrategy.ALL);
        request.placeholder(R.drawable.ic_add_a_photo);
        // Both callbacks return false, so Glide still completes each request on the target itself;
        // on success the drawable is also set on the view directly.
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable drawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                imageViewHolder.image.setImageDrawable(drawable);
                return false;
            }
        });
        request.into(imageViewHolder.image);

        imageViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // i is the position at bind time. The adapter removes nothing itself; it relies on
                // the listener, then redraws all rows.
                ImageListAdapter.this.actionListener.onImageItemSized(imageViewHolder, i, 0);
                ImageListAdapter.this.notifyDataSetChanged();
            }
        });
        imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImageListAdapter.this.actionListener.onImageItemSized(imageViewHolder, i, 1);
            }
        });
        imageViewHolder.itemView.setTag(imageViewHolder);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_fors_hope_item, viewGroup, false));
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        Button removeButton;
        /**
         * Field initializers run after super(view), so itemView is already set when this lookup
         * runs.
         */
        ImageView image = ((ImageView) this.itemView.findViewById(R.id.iv_image_shop));

        public ImageViewHolder(View view) {
            super(view);
            this.removeButton =  this.itemView.findViewById(R.id.btnRemoveImg);
        }
    }
}
