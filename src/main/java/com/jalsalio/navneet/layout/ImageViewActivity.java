/*
 * Shows a swipeable set of images starting at a given index, swapping in a copy under the
 * Navneet/SE folder of external storage for any URL whose copy exists.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import com.jalsalio.navneet.R;
import com.jalsalio.navneet.util.ImagePagerAdapter;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity extends Activity {

    /**
     * Maps a URL to its cached file by its last segment: a URL ending in /img/a.jpg gives the name
     * /a.jpg, slash included, so the file is <external>/Navneet/SE/a.jpg. Creates the folder when
     * it is absent. Each URL needs a slash, since lastIndexOf returns -1 otherwise.
     */
    private File localFileFor(String sUrl) {
        String sFileName = sUrl.substring(sUrl.lastIndexOf("/"), sUrl.length());
        String sdCardPath = Environment.getExternalStorageDirectory()
                .toString();
        File file = new File(sdCardPath + "/" + "Navneet" + "/" + "SE");
        if (!file.exists())
            file.mkdirs();
        return new File(file, sFileName);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        int position = getIntent().getIntExtra("pos", 0);
        ArrayList<String> imgUrls = getIntent().getStringArrayListExtra(
                "imgUrls");

        ArrayList<String> imgUrls1 = new ArrayList<String>();
        for (int i = 0; i < imgUrls.size(); i++) {

            File file = localFileFor(imgUrls.get(i));
            if (file.exists()) {
                imgUrls1.add(file.getAbsolutePath());
            } else {
                imgUrls1.add(imgUrls.get(i));
            }
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imgUrls1);
        ViewPager pager = (ViewPager) findViewById(R.id.myfivepanelpager);
        pager.setAdapter(adapter);

        pager.setCurrentItem(position);
    }
}
