/*
 * A compound view that inflates an image with a delete button and keeps the button hidden until a
 * click listener is set. It records whether its content came from a bitmap or a URI. setImageResId
 * leaves the recorded type as it was, and setImageUri records URL without loading anything into
 * the image view.
 */
package com.jalsalio.navneet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalsalio.navneet.R;

public class ImageHolderView extends FrameLayout {
	
	public enum ImageType { BITMAP, URL }
	
	private ImageType imageType = ImageType.BITMAP;
	
	private Button deleteButton = null;
	private ImageView imageView = null; 
	
	public ImageHolderView(Context context) {
		this(context, null);
	}
	
	public ImageHolderView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Any inflation or lookup error is swallowed, which leaves imageView and deleteButton
		// null.
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.image_view_holder, this, true);
			
			imageView = (ImageView)findViewById(R.id.imageView);
			deleteButton = (Button)findViewById(R.id.btnRemoveImg);
			deleteButton.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	
	public ImageType getImageType() {
		return imageType;
	}
	
	/**
	 * Setting a listener is what makes the delete button visible.
	 */
	public void setDeleteClickeListener(OnClickListener listener) {
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(listener);
	}
	
	public void setImageBitmap(Bitmap bm) {
		imageType = ImageType.BITMAP;
		imageView.setImageBitmap(bm);
	}

	public void setImageResId(int resId){
		imageView.setImageResource(resId);
	}
	
	public void setImageUri(Uri rui) {
		imageType = ImageType.URL;
	}
}
