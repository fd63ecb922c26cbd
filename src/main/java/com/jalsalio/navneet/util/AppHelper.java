package com.jalsalio.navneet.util;

import android.content.Context;

public class AppHelper {
    static Context appContext;
    private static AppHelper instance;
    private Context context;
    private c.a.a.i_2 manager;

    public AppHelper(Context context) {
        this.context = context;
        appContext = context;
        manager = c.a.a.r.g_2.a(this.context);
    }

    public static AppHelper getInstance() {
        if (instance == null)
            instance = new AppHelper(appContext);

        return instance;
    }

    public c.a.a.i_2 getManager() {
        return manager;
    }
}
