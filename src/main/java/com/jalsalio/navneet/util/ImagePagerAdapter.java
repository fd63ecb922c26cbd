package com.jalsalio.navneet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.github.chrisbanes.photoview.PhotoView;
import com.jalsalio.navneet.R;

import java.util.List;

/**
 * The count and page creation both read the list passed in. ImageDetailActivity and
 * ImageViewActivity pass their list once and never reassign it afterwards.
 */
public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    List<String> imageUrls;
   
    public ImagePagerAdapter(Context context, List<String> files) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageUrls = files;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page root is cast to RelativeLayout, here and in isViewFromObject.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    /**
     * Inflates a page, starts loading its image into the PhotoView with the progress bar
     * showing, and adds the page to the container before returning it.
     */
    @Override public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.view_image_items, container, false);

        final PhotoView photoView = (PhotoView) itemView.findViewById(R.id.photoView);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        final TextView tv_preview = (TextView) itemView.findViewById(R.id.tv_img_preview);

        // The preview text shows only when there are no URLs.
        if(imageUrls != null && imageUrls.size() > 0){
            progressBar.setVisibility(View.VISIBLE);
            tv_preview.setVisibility(View.GONE);
            DrawableTypeRequest<String> request =  Glide.with(context).load(imageUrls.get(position));

            request.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Hides the progress bar once a drawable arrives; the other callback
                    // leaves the bar visible.
                    progressBar.setVisibility(View.GONE);
                    photoView.setImageDrawable(resource);
                    return false;
                }
            });

            request.into(photoView);
        }else{
            tv_preview.setVisibility(View.VISIBLE);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        // A page matches its key object only when both are the same view instance, since
        // instantiateItem returns the page view itself.
        return view == ((RelativeLayout) object);
    }
}
