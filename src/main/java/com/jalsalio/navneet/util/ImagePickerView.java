/*
 * Shows a title, an add button and a horizontally scrolling row of thumbnails, and keeps
 * selectedUris as the list of chosen images. Tapping add starts ImagePickerUtil from the hosting
 * activity, so that activity must pass its result to handleActivityResult. That method loads the
 * returned file as a bitmap, appends its URI and adds a thumbnail. Remote images come in through
 * setImageUrl instead. Each thumbnail's tag holds its index in selectedUris, and the delete
 * listener keeps those tags in step when an item is removed.
 */
package com.jalsalio.navneet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;

import java.io.IOException;
import java.util.ArrayList;

public class ImagePickerView extends LinearLayout {

    private Context context = null;
    private LinearLayout pickerContainer = null;
    private LinearLayout imageRow = null;

    int imageSize = 60;
    int imageSpacing = 9;
    int maxImages = 10;

    /**
     * Holds the chosen images in the order they were added. The thumbnails show the same items
     * newest first, because each one is inserted at the start of the row.
     */
    ArrayList<Uri> selectedUris = new ArrayList<Uri>();
    /**
     * Holds the URIs of remote images the user deleted, kept apart from the camera and gallery
     * ones.
     */
    ArrayList<Uri> removedUrls = new ArrayList<Uri>();


    public ImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Replaces the field defaults with 50 dp thumbnails and 10 dp gaps, converted to pixels
        // for this display.
        imageSize = NavneetApp.dpToPx(context, 50);
        imageSpacing = NavneetApp.dpToPx(context, 10);

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.image_picker_view, this, true);

        TextView lblTitle = (TextView) getChildAt(0);

        // Expects the inflated layout's second child to be a LinearLayout holding the add button,
        // and the thumbnail row is appended below it.
        pickerContainer = (LinearLayout) getChildAt(1);

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.VERTICAL);

        initAddButton();

        // Must run after pickerContainer is set, because the scroll view is added to it.
        imageRow = createImageRow();
    }

    /**
     * initializeis Add Button...
     */
    private void initAddButton() {
        ImageView btnAddImage = (ImageView) pickerContainer.findViewById(R.id.imagePickView);

        btnAddImage.setOnClickListener(addImageClickListener);
    }

    View.OnClickListener addImageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A negative maximum refuses every add. Otherwise adds are allowed while fewer
            // thumbnails than maxImages are shown, so with maxImages 10 the eleventh tap shows the
            // message.
            if (maxImages > -1 && imageRow.getChildCount() < maxImages) {

                // The context is cast to Activity, so the result goes to that activity's
                // onActivityResult, not to this view.
                Intent popupOptionIntent = new Intent(context, ImagePickerUtil.class);
                ((Activity) context).startActivityForResult(popupOptionIntent, REQUEST_CAPTURE_IMAGE);

            } else {
                DialogUtil.showMessage(context, "You can select " + maxImages + " " + (maxImages > 1 ? "images" : "image"));
            }
        }
    };

    /**
     * handles the result returned by ImagePickerUtil...
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            if (requestCode == REQUEST_CAPTURE_IMAGE) {
                if (resultCode == Activity.RESULT_OK) {
                    /*get bitmap*/
                    Uri imageUri = data.getParcelableExtra("_ImageURI");

                    Bitmap posterBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);

                    // Runs only after getBitmap succeeds, so a file that fails to load leaves
                    // selectedUris unchanged.
                    selectedUris.add(imageUri);

                    // The new item's index is its position in selectedUris, which is the last one.
                    addBitmapView(posterBitmap, selectedUris.size() - 1);
                }
            }
        } catch (IOException e) {
            DialogUtil.showMessage(context, "Error: Could not set image!");
        }
    }

    /**
     * create horizontal image row...
     */
    private LinearLayout createImageRow() {
        LinearLayout mainContainer;
        android.widget.LinearLayout.LayoutParams layoutParams;
        HorizontalScrollView scrollView;

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView = new HorizontalScrollView(context);
        // fillViewport stretches the inner row to the scroll view's width when the thumbnails are
        // narrower than it.
        scrollView.setFillViewport(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainContainer = new LinearLayout(context);
        mainContainer.setOrientation(LinearLayout.HORIZONTAL);
        mainContainer.setLayoutParams(layoutParams);

        scrollView.addView(mainContainer);
        pickerContainer.addView(scrollView);

        return mainContainer;
    }

    /**
     * create horizontal image item...
     */
    private ImageHolderView createImageItem() {
        ImageHolderView child = new ImageHolderView(context);
        child.setBackground(context.getDrawable(R.drawable.edit_text_bg));

        LayoutParams params = new LayoutParams(imageSize, imageSize);
        // Each thumbnail gets only a right margin, so items are spaced by imageSpacing with none
        // before the first.
        params.setMargins(0, 0, imageSpacing, 0);

        child.setLayoutParams(params);
        child.setDeleteClickeListener(deleteClickListener);

        return child;
    }

    /**
     * add captured bitmap image ...
     */
    private void addBitmapView(Bitmap bitmap, int index) {
        if (bitmap != null) {
            ImageHolderView child = createImageItem();
            child.setImageBitmap(bitmap);
            child.setTag(index);
            // Inserting at index 0 puts the newest thumbnail at the left.
            imageRow.addView(child, 0);
        }
    }

    /**
     * add url image
     */
    private void addUriView(Uri imageUri, int index) {
        if (imageUri != null) {
            ImageHolderView child = createImageItem();
            child.setImageUri(imageUri);
            child.setTag(index);
            imageRow.addView(child, 0);
        }
    }

    /**
     * return image uris...
     */
    public ArrayList<Uri> getImageUris() {
        // Returns the live list, so changes the caller makes also alter this view's state.
        return selectedUris;
    }

    /**
     * add image url...
     */
    public void setImageUrl(String url) {

        // Only strings starting with "http", which includes "https", are accepted. Null and
        // anything else are silently ignored.
        if (url != null && url.startsWith("http")) {
            Uri imageUri = Uri.parse(url);

            selectedUris.add(imageUri);

            addUriView(imageUri, selectedUris.size() - 1);
        }
    }

    /**
     * set maximum allowed images...
     */
    public void setMax(int maxImages) {
        this.maxImages = maxImages;
    }

    /**
     * the listener is not used
     */
    public void setImagePickerViewListener(ImagePickerViewListener listener) {
    }

    /**
     * on child image delete listener...
     */
    OnClickListener deleteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects the clicked view to be a direct child of an ImageHolderView that sits in the
            // thumbnail row.
            ImageHolderView holder = (ImageHolderView) v.getParent();
            LinearLayout filRow = (LinearLayout) holder.getParent();
            filRow.removeView(holder);

            int index = Integer.parseInt(holder.getTag().toString());

            if (holder.getImageType() == ImageHolderView.ImageType.URL) {
                // Reads the URI before the remove below shifts the list.
                removedUrls.add(selectedUris.get(index));
            }

            // Because index is an int, this removes by position, not by value.
            selectedUris.remove(index);

            // keep the remaining items' tags in step with their list positions
            for (int n = 0; n < filRow.getChildCount(); n++) {
                View child = filRow.getChildAt(n);
                int childIndex = Integer.parseInt(child.getTag().toString());
                // With tags 0, 1 and 2, deleting the item tagged 1 removes list entry 1 and retags
                // the item that had 2 as 1, so the tags match the list again.
                if (childIndex > index) {
                    child.setTag(childIndex - 1);
                }
            }
        }
    };

    /**
     * The hosting activity must pass results with this request code to handleActivityResult. It
     * differs from ImagePickerUtil's own request codes.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 412;

    public interface ImagePickerViewListener {

    }

}
