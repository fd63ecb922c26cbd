/*
 * Shows one notification passed in by the list screen as a serialized map, filling a title, date,
 * image, attachment link and either an HTML or plain-text body, and hiding each view whose value
 * is missing or empty. The action button's target is chosen from the "notetypeid" and
 * "notesubtypeid" pair: one pair starts an app download, and createIntent maps two other pairs to
 * other screens. For the HTML body, the WebView is resized once the page finishes so that its full
 * content height is shown. Square images loaded into the image view are made as tall as the view
 * is wide.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.util.AppUpdateDownloader;
import com.jalsalio.navneet.util.ImageLoaderConfig;

import java.util.HashMap;

public class NotificationDetailActivity extends Activity {

    /**
     * Map read from the "notification" intent extra; it stays null when the extra is missing or
     * cannot be cast, and then every view keeps its layout defaults.
     */
    private HashMap<String, String> notification = null;
    private TextView titleView = null;
    private TextView dateView = null;
    private TextView attachmentView = null;
    private TextView messageView = null;
    private ImageView imageView = null;
    private Button actionButton = null;
    private WebView webView;
    private LinearLayout attachmentLayout;

    private ImageLoader imageLoader = null;
    /**
     * Listener passed to every image load in this screen; see NotificationImageListener.
     */
    private ImageLoadingListener displayListener = new NotificationImageListener();

    /**
     * Returns the screen that a notification's type and subtype lead to, or null when the pair has
     * no target. The map must not be null. Because equalsIgnoreCase returns false for a null
     * argument, a missing type or subtype key also gives null.
     */
    public static final Intent createIntent(Context context, HashMap<String, String> notification) {
        Intent intent = null;
        // Type "2" with subtype "2" opens an order detail, but only when "referenceid" is present,
        // which is passed on as "order_id"; without it the result is null.
        if ("2".equalsIgnoreCase(notification.get("notetypeid")) && "2".equalsIgnoreCase(notification.get("notesubtypeid"))) {
            if (notification.get("referenceid") != null) {
                String orderId = notification.get("referenceid");
                intent = new Intent(context, DisRecOrderDetailActivity.class);
                intent.putExtra("order_id", orderId);
            }
        } else if ("4".equalsIgnoreCase(notification.get("notetypeid")) && "6".equalsIgnoreCase(notification.get("notesubtypeid"))) {
            intent = new Intent(context, RatingProductListActivity.class);
        }
        // A null result makes onCreate hide the action button.
        return intent;
    }

    /**
     * Renders the HTML body with no base URL and JavaScript disabled. When the page finishes, the
     * WebView is sized to the reported content height through resize.
     */
    private void loadHtml(String htmlMessage){
        webView.loadDataWithBaseURL(null, htmlMessage, "text/html", "UTF-8", null);
        webView.getSettings().setJavaScriptEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                resize(view.getContentHeight());
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_detail);

        try {
            imageLoader = ImageLoader.getInstance();
        } catch (NullPointerException npe) {
            Log.e("NotificationDetailAct", "onCreate " + npe.toString());
        }

        try {
            // The list screen's openDetail puts the map under the "notification" key; a failed
            // read is only logged.
            notification = (HashMap<String, String>) getIntent().getSerializableExtra("notification");
        } catch (Exception e) {
            Log.e("NotificationDetailAct", "onCreate " + e.toString());
        }

        Header header = (Header) findViewById(R.id.header);
        header.setButtonsVisibility(View.VISIBLE, View.VISIBLE);
        header.attachActivity(this, null, AppConstants.backLabel, AppConstants.menuLabel, "Notification");

        titleView = (TextView) findViewById(R.id.txtNotiTtl);
        dateView = (TextView) findViewById(R.id.txtNotiDate);
        attachmentView = (TextView) findViewById(R.id.txtNotiAttachment);
        messageView = (TextView) findViewById(R.id.txtNotiMessage);
        imageView = (ImageView) findViewById(R.id.imagNotiImage);
        actionButton = (Button) findViewById(R.id.btnNotificationAction);
        webView = (WebView)findViewById(R.id.webViewHtmlMsg);
        attachmentLayout = (LinearLayout)findViewById(R.id.linAttachmentView);

        if (notification != null) {
            String title = notification.get("title");
            if (title != null && title.length() > 0) {
                titleView.setText(title);
            }

            final String filePath, fileName;

            String date = notification.get("notifydate");
            if (date != null && date.length() > 0) {
                dateView.setText(date);
            }

            final String imageUrl = notification.get("imageurl");
            if (imageUrl != null && imageUrl.length() > 0) {
                // The image is loaded asynchronously, and the listener can later change the view's
                // height.
                imageLoader.displayImage(imageUrl, imageView, ImageLoaderConfig.displayOptions, displayListener);
            } else {
                imageView.setVisibility(View.GONE);
            }

            filePath = notification.get("filepath");
            fileName = notification.get("filename");
            // The attachment row is shown only when "filepath" is non-empty. The file name is
            // optional, so the row can appear with the layout's default text.
            if (filePath != null && filePath.length() > 0) {
                if (fileName != null && fileName.length() > 0) {
                    attachmentView.setText(fileName);
                }

                attachmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String url = filePath;
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(i);
                    }
                });
            } else {
                attachmentLayout.setVisibility(View.GONE);
            }

            String body = notification.get("html_message");
            String message = notification.get("message");
            // The HTML body takes priority over "message". In that branch messageView is left as
            // the layout defines it, and the WebView is hidden only when there is no HTML.
            if (body != null && body.length() > 0) {
                loadHtml(body);
            } else {
                webView.setVisibility(View.GONE);
                if (message != null && message.length() > 0) {
                    messageView.setText(message);
                } else {
                    messageView.setVisibility(View.GONE);
                }
            }

        }

        /*
        New app version available ("notetypeid": "4", "notesubtypeid": "8"):
        the action button offers the app download.
         */

        if (notification != null && "4".equalsIgnoreCase(notification.get("notetypeid")) && "8".equalsIgnoreCase(notification.get("notesubtypeid"))) {
            actionButton.setText("Download App");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new downloader is made on each tap, with this activity as the context that
                    // starts the download.
                    AppUpdateDownloader downloader = new AppUpdateDownloader();
                    downloader.startDownload(NotificationDetailActivity.this);
                }
            });

        } else {
            // Every pair other than "4"/"8" goes through createIntent. The intent is built once
            // here and reused on each tap.
            final Intent intent = notification != null ? createIntent(this, notification) : null;
            if (intent != null) {
                actionButton.setText("View");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(intent);
                    }
                });
            } else {
                actionButton.setVisibility(View.GONE);
            }

        }

    }

    @JavascriptInterface
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getContentHeight is in CSS pixels, so it is scaled by screen density and then
                // padded by 50 px. For example, a height of 300 at density 2 gives 650 px.
                int h = (int) (height * getResources().getDisplayMetrics().density) + 50;
                // The width is the full screen width minus 8 dp converted to pixels.
                int w = getResources().getDisplayMetrics().widthPixels - (NavneetApp.dpToPx(NotificationDetailActivity.this, 8));
                webView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            }
        });

    }

    /**
     * Resizes square images and calls FadeInBitmapDisplayer.animate only the first time a URL loads.
     */
    public static class NotificationImageListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap (failed decode) leaves both the layout and the animation untouched.
            if (loadedImage != null) {
                int w = view.getWidth();
                int bw = loadedImage.getWidth();
                int bh = loadedImage.getHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Only a square bitmap changes the height, which becomes the view's current width
                // so the image shows as a square. For example, a 400×400 bitmap in a 720 px wide
                // view gives a height of 720.
                if (bw == bh) {
                    params.height = w;
                }

                ImageView imageView = (ImageView) view;
                // ImageLoaderConfig.urlList is shared with the list screen's listener, so a URL
                // that has already faded in there shows here without the 500 ms fade.
                if (!ImageLoaderConfig.urlList.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    ImageLoaderConfig.urlList.add(imageUri);
                }
            }

        }
    }

}
