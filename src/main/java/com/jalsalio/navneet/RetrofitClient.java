package com.jalsalio.navneet;

import g.x;

import i.s;

import java.util.concurrent.TimeUnit;

public class RetrofitClient {
    public static final String BASE_URL = AppConstants.baseUrl;
    private static s retrofit=null;

    public static s getClient()
    {
        x.b_2 client=new x.b_2();
        client.b(3L, TimeUnit.MINUTES);
        client.c(50L, TimeUnit.SECONDS);
        client.d(50L, TimeUnit.SECONDS);
        x httpClient=client.a();
        // Only the first call builds the instance. Later calls return it, so the client, timeouts
        // and base URL from that first call stay in use.
        if(retrofit==null)
        {
            s.b_2 builder=new s.b_2();
            builder.f(httpClient);
            builder.b(BASE_URL);
            builder.a(i.v.a.a_2.f());
            retrofit=builder.d();
        }
        return retrofit;
    }
}
