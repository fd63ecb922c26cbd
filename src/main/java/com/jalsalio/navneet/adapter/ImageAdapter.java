/*
 * Shows a list of image records in a RecyclerView, one row per record, loading each record's third
 * part as an image URL through Glide into the row's image view. Each row holder finds its image
 * view and remove button once, when it is created. Binding wires both views to the shared
 * ProductItemSizeListener with the row's position and an action code: 0 for the remove button and
 * 1 for the image. After a remove tap the adapter rebinds every row.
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
import com.jalsalio.navneet.util.ProductItemSizeListener;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    ProductItemSizeListener clickListener;
    /**
     * Replaced by the constructor's list, which is kept by reference and may be null.
     */
    private List<ThreePartRecord> items = new ArrayList();
    private Context context;

    public ImageAdapter(Context context, List<ThreePartRecord> list, ProductItemSizeListener onProductItemSizeListener) {
        this.items = list;
        this.context = context;
        this.clickListener = onProductItemSizeListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list of rows rather than an exception.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        String threePartUrl = this.items.get(position).getThirdPart();
        if (threePartUrl.contains("http://")) {
            threePartUrl = threePartUrl.replace("http://", "https://");
        }
        DrawableTypeRequest<String> request = Glide.with(this.context).load(threePartUrl);
        request.dontAnimate();
        // Glide first shows a copy at half the target size while the full image loads. The
        // add-photo drawable shows until an image arrives, and results are disk-cached in all
        // forms.
        request.thumbnail(0.5f);
        request.diskCacheStrategy(DiskCacheStrategy.ALL);
        request.placeholder(R.drawable.ic_add_a_photo);
        request.listener(new RequestListener<String, GlideDrawable>() {
            // Returning false lets Glide go on with its normal handling, so the drawable set here
            // is also delivered by into(); failures are likewise left to Glide.
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.imageView.setImageDrawable(resource);
                return false;
            }

            @Override
            public boolean onException(Exception exc, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });
        request.into(holder.imageView);
        // The position is captured at bind time. Rebinding every row after the listener runs
        // refreshes each row's captured position, so if the listener removed an item, the rows
        // below it get their new, smaller positions.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageAdapter.this.clickListener.onProductItemSized(holder, position, 0);
                ImageAdapter.this.notifyDataSetChanged();
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageAdapter.this.clickListener.onProductItemSized(holder, position, 1);
            }
        });
        // The tag points back to the holder, so code that has only the row view can reach its
        // fields.
        holder.itemView.setTag(holder);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching to RecyclerView.
        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_fors_visit_card_item, viewGroup, false));
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * These initializers run after super(view) has set itemView, so the lookups see the
         * inflated row.
         */
        ImageView imageView = ((ImageView) this.itemView.findViewById(R.id.iv_image_shop));
        Button removeButton = ((Button) this.itemView.findViewById(R.id.btnRemoveImg));

        public ImageViewHolder(View view) {
            super(view);
        }
    }
}
