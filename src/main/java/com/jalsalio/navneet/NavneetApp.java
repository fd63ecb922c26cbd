/*
 * Application subclass that stores itself in a static field when constructed, sets up session
 * preferences and the image loader at startup, and holds a mutable list of item maps shared
 * through the application instance. Its static helpers cover bitmap decoding, scaling and Base64
 * encoding, dp conversion, package version lookup, dd/MM/yyyy date strings and network state.
 * isNetworkConnected reads the static context, so it works only after the application object
 * exists.
 */
package com.jalsalio.navneet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.jalsalio.navneet.util.ImageLoaderConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NavneetApp extends MultiDexApplication {
    /**
     * Set in the constructor, so it stays null until Android creates the application object;
     * getAppContext and isNetworkConnected depend on it.
     */
    private static Context appContext = null;

    /**
     * Shared by getCurrentDate, getYesterdayDate and addDaysToDate, so all three produce and parse
     * the same day/month/year layout.
     */
    private static String datePattern = "dd/MM/yyyy";
    /**
     * Held by the application object, so any component that reaches it can read or replace this
     * list; setItems swaps the reference rather than copying.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    public ArrayList<HashMap<String, Object>> getItems() {
        return items;
    }

    public void setItems(ArrayList<HashMap<String, Object>> items) {
        this.items = items;
    }

    static {
        // Runs once when the class loads, before any activity inflates vector drawables from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public NavneetApp() {
        appContext = this;
    }


    /**
     * Method for sampling bitmap with approximation
     *
     * @param context   application's context
     * @param uri       uri of the image to decode
     * @param reqWidth  minimum size kept for both sides
     * @return Bitmap after approximation
     */

    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int width = options.outWidth;
            int height = options.outHeight;
            int scale = 1;
            // The scale doubles while both halved sides still reach reqWidth; for a 4000x3000
            // image and reqWidth 800, one halving gives 2000x1500, the next would make the height
            // 750, so scale stays 2.
            while (width / 2 >= reqWidth && height / 2 >= reqWidth) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            // The first stream was consumed reading bounds only, so a second stream is opened for
            // the real decode with the computed sample size.
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
        }

        // Null when the URI cannot be opened, an IOException occurs or the stream cannot be
        // decoded.
        return bitmap;
    }

    /**
     * Converting dp to pixel
     */

    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // Adding 0.5 before truncation rounds to the nearest pixel; for example dp 3 at density
        // 1.5 gives 4.5 + 0.5 = 5.
        int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
        return px;
    }


    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("NavneetApp","onCreate...");

        // Session preferences receive the context before the image loader is initialised.
        SessionPreferences.setApplicationContext(this);

        ImageLoaderConfig.init(getApplicationContext());

        MultiDex.install(this);
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int verCode = pInfo.versionCode;
            return verCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is turned into an unchecked exception, so callers get no checked
            // error to handle.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String verName = pInfo.versionName;
            return verName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
        Date date = new Date();
        return formatter.format(date);
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentMonth() {
        // Calendar.MONTH is zero-based, matching what formatDate expects before it adds one.
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String encodeBitmapToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 70, so any transparency is lost; NO_WRAP keeps the Base64
        // output on one line.
        image.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    public static String formatDate(int date, int month, int year) {
        String m = "/";
        // Day, month and year are each left-padded to at least two digits; formatDate(5, 0, 7)
        // gives "05/01/07", and a four-digit year is kept whole.
        String stringDate = String.valueOf(date).length() < 2 ? "0" + String.valueOf(date) + m : String.valueOf(date) + m;
        String stringMonth = String.valueOf(month + 1).length() < 2 ? stringDate + "0" + String.valueOf(month + 1) + m : stringDate + String.valueOf(month + 1) + m;
        String stringYear = String.valueOf(year).length() < 2 ? stringMonth + "0" + String.valueOf(year) : stringMonth + String.valueOf(year);
        return stringYear;
    }

    public static String getMonthEndDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // getActualMaximum gives the real length of the current month, so the result is its last
        // day whether that is 28, 29, 30 or 31.
        int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return formatDate(day, month, year);
    }

    public static String getMonthStartDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        return formatDate(1, month, year);
    }

    public static String getYesterdayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add rolls over month and year boundaries, so the day before the first of a
        // month is the last day of the previous one.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        date = cal.getTime();
        return dateFormat.format(date);
    }

    public static String addDaysToDate(String date, int i) {
        String datedata = date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(date));
            c.add(Calendar.DATE, i);//number of days to add
            datedata = sdf.format(c.getTime());
        } catch (Exception e) {
        }
        return datedata;
    }

    public static boolean isNotNumeric(String val){
        // The regex needs at least one digit, so an empty string, a sign or a decimal point all
        // count as not numeric; a null argument throws NullPointerException.
        return !val.matches("[0-9]+");
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network gives false instead of throwing.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
    }

    public static Bitmap scaleBitmap(Bitmap src, float maxDimension, boolean filter) {

        // Taking the smaller ratio fits the larger side to maxDimension and keeps the aspect
        // ratio; 400x200 with max 100 becomes 100x50, and a smaller source is scaled up.
        float scale = Math.min(maxDimension / src.getWidth(), maxDimension / src.getHeight());
        int width = Math.round(scale * src.getWidth());
        int height = Math.round(scale * src.getHeight());
        Bitmap dstBmp = Bitmap.createScaledBitmap(src, width, height, filter);
        return dstBmp;
    }

    public static void applyStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The status bar colour takes effect only when the window draws the system bar
            // backgrounds, so this flag is set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

}
