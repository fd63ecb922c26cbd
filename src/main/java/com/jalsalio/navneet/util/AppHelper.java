/*
 * Keeps one Volley request queue per helper, built from the context given to the constructor. That
 * constructor also stores the context statically. getInstance creates the shared instance lazily
 * from that stored context, so a constructor call must come first.
 */
package com.jalsalio.navneet.util;

import android.content.Context;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppHelper {
    static Context appContext;
    private static AppHelper instance;
    private Context context;
    private RequestQueue manager;

    public AppHelper(Context context) {
        this.context = context;
        appContext = context;
        manager = Volley.newRequestQueue(this.context);
    }

    public static AppHelper getInstance() {
        if (instance == null)
            instance = new AppHelper(appContext);

        return instance;
    }

    public RequestQueue getManager() {
        return manager;
    }
}
