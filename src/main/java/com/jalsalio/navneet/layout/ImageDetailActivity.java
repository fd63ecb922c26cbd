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

import c.b.a.a_2;
import c.b.a.e_2;
import c.b.a.l.k.f.b_2;
import c.b.a.p.d_2;
import c.b.a.p.h.j;

import com.github.chrisbanes.photoview.PhotoView;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.ThreePartRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the images passed in the intent, with a "current / total" counter.
 */
public class ImageDetailActivity extends Activity {

	private Context appContext;
    private ViewPager viewPager;
    private List<ThreePartRecord> imageList = new ArrayList<ThreePartRecord>();
    private TextView countView;
    private List<String> imageUrls = new ArrayList<String>();
    private int currentPosition = 0;

	private void loadImages() {
	    
	    final Bundle map = this.getIntent().getExtras();
    	
        if (map != null) {
            if(map.containsKey("imageList")){
            	// "imageList" carries records whose third part is the image URL. "imagePosition"
            	// is the page to open and is 0 when missing.
            	imageList = (ArrayList<ThreePartRecord>) map.getSerializable("imageList");
            }
            currentPosition = map.getInt("imagePosition");
            
            if(imageList != null && imageList.size() > 0){
                new ArrayList<>();

                imageUrls = new ArrayList<String>();
                for(int i=0; i <imageList.size(); i++){

                    String imgUrl = imageList.get(i).getThirdPart();
                    Uri uri;

                    if(imgUrl.contains("http://")){
                        imgUrl = imgUrl.replace("http://","https://");
                    }
                    uri = Uri.parse(imgUrl);
                    if(uri != null){
                        imageUrls.add(String.valueOf(uri));
                    }
                }
            }
        }

        // With no URLs the pager gets no adapter and the counter keeps its layout state.
        if(imageUrls != null && imageUrls.size() > 0){
        	ImagePagerAdapter adapter = new ImagePagerAdapter(appContext, imageUrls);
        	viewPager.setAdapter(adapter);
        	viewPager.setCurrentItem(currentPosition);
            updateCounter(currentPosition);
        }

        viewPager.c(new ViewPager.j() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int position) {

            }

            @Override
            public void c(int position) {
                // Keeps the counter in step with the page this callback reports.
                updateCounter(position);
            }
        });
	}

	private void updateCounter(int position) {
        countView.setVisibility(View.VISIBLE);
        // Shows a 1-based position, so position 0 of 5 images reads "1 / 5".
        countView.setText((position + 1) + " / " + imageUrls.size());
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_image_detail);
        
        appContext = this;
        
        viewPager = (ViewPager) findViewById(R.id.imgPager);        
        countView = (TextView) findViewById(R.id.txtCount);
                
        loadImages();
    }
    
       
    /**
     * The count comes from the list passed in, while page creation reads the activity's imageUrls.
     * Both are the same list, because loadImages passes it and never reassigns it afterwards.
     */
    public class ImagePagerAdapter extends androidx.viewpager.widget.a_2 {

        Context context;
        LayoutInflater inflater;
        List<String> imageUrls;
       
        public ImagePagerAdapter(Context context, List<String> files) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.imageUrls = files;
        }

        @Override
        public void b(ViewGroup container, int position, Object object) {
            // Each page root is cast to RelativeLayout, here and in j.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int e() {
            return imageUrls.size();
        }

        /**
         * Inflates a page, starts loading its image into the PhotoView with the progress bar
         * showing, and adds the page to the container before returning it.
         */
        @Override public Object i(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.view_image_items, container, false);

            final PhotoView photoView = (PhotoView) itemView.findViewById(R.id.photoView);
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            final TextView tv_preview = (TextView) itemView.findViewById(R.id.tv_img_preview);

            // The preview text shows only when the activity has no URLs.
            if(ImageDetailActivity.this.imageUrls != null && ImageDetailActivity.this.imageUrls.size() > 0){
                progressBar.setVisibility(View.VISIBLE);
                tv_preview.setVisibility(View.GONE);
                a_2 g =  e_2.q(context).t(ImageDetailActivity.this.imageUrls.get(position));

                g.F(new d_2<String, b_2>() {
                    @Override
                    public boolean b(Exception e, String model, j<b_2> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean a(b_2 resource, String model, j<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Hides the progress bar once a drawable arrives; the other callback
                        // leaves the bar visible.
                        progressBar.setVisibility(View.GONE);
                        photoView.setImageDrawable(resource);
                        return false;
                    }
                });

                g.l(photoView);
            }else{
                tv_preview.setVisibility(View.VISIBLE);
            }

            container.addView(itemView);
            return itemView;
        }

        @Override public boolean j(View view, Object object) {
            // A page matches its key object only when both are the same view instance, since i
            // returns the page view itself.
            return view == ((RelativeLayout) object);
        }
    }
}
