/*
 * Full-screen pager over a list of images passed in the launching intent, opened at a given
 * position with an "n / total" counter. onCreate finds the pager and counter, then loadImages
 * reads the extras and turns each record's third part into a URL. It hands the URLs to
 * ImagePagerAdapter and keeps the counter in step with page changes.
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

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.model.ThreePartRecord;
import com.jalsalio.navneet.util.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailActivity extends Activity {

	private Context appContext;
    private ViewPager viewPager;
    private List<ThreePartRecord> imageList = new ArrayList<ThreePartRecord>();
    private TextView countView;
    private List<String> imageUrls = new ArrayList<String>();
    private int currentPosition = 0;

	private void loadImages() {
	    
	    final Bundle map = this.getIntent().getExtras();
    	
        // Missing extras leave imageList empty, so no adapter is set. getInt returns 0 when
        // imagePosition is absent, so the pager starts at the first image.
        if (map != null) {
            if(map.containsKey("imageList")){
            	imageList = (ArrayList<ThreePartRecord>) map.getSerializable("imageList");
            }
            currentPosition = map.getInt("imagePosition");
            
            if(imageList != null && imageList.size() > 0){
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

        // The adapter and counter are set only when there is at least one URL; otherwise the
        // counter keeps its layout state.
        if(imageUrls != null && imageUrls.size() > 0){
        	ImagePagerAdapter adapter = new ImagePagerAdapter(appContext, imageUrls);
        	viewPager.setAdapter(adapter);
        	viewPager.setCurrentItem(currentPosition);
            updateCounter(currentPosition);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                updateCounter(position);
            }
        });
	}

	private void updateCounter(int position) {
        countView.setVisibility(View.VISIBLE);
        // Position is zero-based, so the first of three images shows "1 / 3".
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
    
}
