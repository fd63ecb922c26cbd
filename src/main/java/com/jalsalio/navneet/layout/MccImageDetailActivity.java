/*
 * Shows a swipeable, zoomable viewer for a list of images passed in the starting intent.
 * loadImages reads the imageList extra, a list of maps whose FilePathName entry gives each image
 * location, along with the start position. It collects those locations into imagePaths and gives
 * them to ImagePagerAdapter on the ViewPager. A page-change listener keeps the "n / total" counter
 * in step, and each page loads its image into a PhotoView through Glide, hiding a progress bar
 * once the drawable arrives.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.github.chrisbanes.photoview.PhotoView;
import com.jalsalio.navneet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MccImageDetailActivity extends Activity {
	
	private ViewPager pager;
	private ArrayList<HashMap<String,Object>> imageItems=new ArrayList<HashMap<String,Object>>();
	private List<String> imagePaths = new ArrayList<String>();
	private	TextView countText;
	private int startPosition = 0;
	private Context context;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_image_detail);
		context = MccImageDetailActivity.this;
		pager = (ViewPager) findViewById(R.id.imgPager);
		countText = (TextView) findViewById(R.id.txtCount);
		loadImages();
	}

	private void loadImages() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			if(extra.containsKey("imageList")) {
				imageItems = (ArrayList<HashMap<String, Object>>) extra.getSerializable("imageList");
			}
			// Bundle.getInt returns 0 when the key is missing, so the viewer then opens on the
			// first image.
			startPosition = extra.getInt("imagePosition");
			if (imageItems != null && imageItems.size() > 0) {
				imagePaths = new ArrayList<String>();
				for (int i = 0; i < imageItems.size(); i++) {
					// Every item must carry a FilePathName entry, because toString is called on it
					// directly.
					Uri imgUri = Uri.parse(imageItems.get(i).get("FilePathName").toString());
					if (imgUri != null) {
						imagePaths.add(String.valueOf(imgUri));
					}
				}
			}
		}
		// With no paths the pager gets no adapter and the counter stays hidden, although the page
		// listener is still attached below.
		if (imagePaths != null && imagePaths.size() > 0) {
			pager.setAdapter(new ImagePagerAdapter(context, imagePaths));
			pager.setCurrentItem(startPosition);
			updateCount(startPosition);
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override 
			public void onPageScrolled(int i, float v, int i1) {
			}
			@Override 
			public void onPageScrollStateChanged(int i) {
			  
			 }
			 @Override 
			 public void onPageSelected(int position) {
				 updateCount(position);
			 }
		});
	}

	private void updateCount(int position) {
		countText.setVisibility(View.VISIBLE);
		// Positions are zero-based and shown one-based: position 2 of 5 images shows "3 / 5".
		countText.setText((position+1) + " / " + imagePaths.size());
	}

	public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
		Context context;
		LayoutInflater inflater;
		List<String> paths;

		public ImagePagerAdapter(Context context, List<String> paths) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.paths = paths;
		}

		@Override
		public int getCount() {
			// The size of the list passed in, which is the same list instantiateItem reads through
			// imagePaths.
			return paths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Reads the outer imagePaths, which is the same list given as paths. The page is added
			// to container here and returned, so isViewFromObject can match it by identity.
			View imgContainer = inflater.inflate(R.layout.view_image_items, container, false);
			final PhotoView photoView = (PhotoView) imgContainer.findViewById(R.id.photoView);
			final ProgressBar progressBar = (ProgressBar) imgContainer.findViewById(R.id.progressBar);
			TextView previewText = (TextView) imgContainer.findViewById(R.id.tv_img_preview);
			if (imagePaths != null && imagePaths.size() > 0) {
				progressBar.setVisibility(View.VISIBLE);
				previewText.setVisibility(View.GONE);
				// Both listener methods return false, so Glide also carries out its normal
				// handling and into() receives the drawable. On failure the progress bar stays
				// visible.
				com.bumptech.glide.DrawableTypeRequest<String> builder = Glide.with(context).load(imagePaths.get(position));
				builder.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
						return false;
					}
					@Override
					public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						progressBar.setVisibility(View.GONE);
						photoView.setImageDrawable(resource);
						return false;
					}
				});
				builder.into(photoView);
			} else{
				previewText.setVisibility(View.VISIBLE);
			}
			container.addView(imgContainer);
			return imgContainer;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Pages are matched by identity with the view returned from instantiateItem; the cast
			// requires the root of view_image_items to be a RelativeLayout.
			return view == RelativeLayout.class.cast(o);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added, using the same RelativeLayout
			// cast.
			container.removeView(RelativeLayout.class.cast(object));
		}
	}
}
