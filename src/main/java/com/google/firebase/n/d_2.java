/*
 * Heartbeat component that, for a given tag, decides which kind of heartbeat is due by querying a
 * g_2 storage obtained from a provider. b registers it as a component built from the container's
 * Context and its set of e_2 entries. The Context-based constructor wraps g_2.a(context) in a
 * provider and chains to the three-argument constructor, which keeps only that provider.
 */
package com.google.firebase.n;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
    /**
     * Threads from this factory carry a fixed name, which makes them identifiable in thread dumps.
     */
    private static final ThreadFactory b = runnable -> new Thread(runnable, "heartbeat-information-executor");
    private com.google.firebase.o.b_2<g_2> a;

    d_2(final Context context, Set<e_2> set) {
        // The storage comes from g_2.a(context) inside the provider's get, wrapped in w, rather
        // than being created in this constructor.
        this(new w(new com.google.firebase.o.b_2<g_2>() {
            @Override
            public g_2 get() {
                return g_2.a(context);
            }
        }), set, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), b));
    }

    public static com.google.firebase.components.d_2<f_2> b() {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(f_2.class);
        builder.b(q.i(Context.class));
        builder.b(q.j(e_2.class));
        builder.e(container -> new d_2(container.a(Context.class), container.b(e_2.class)));
        return builder.d();
    }

    @Override
    public f_2.a_2 a(String tag) {
        // One timestamp is read and passed to both checks, so both judge the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        boolean sendSdk = this.a.get().d(tag, currentTimeMillis);
        boolean sendGlobal = this.a.get().c(currentTimeMillis);
        // Both queries have already run before branching; for example, SDK due and global not due
        // gives SDK, and both due gives COMBINED.
        if (sendSdk && sendGlobal) {
            return f_2.a_2.COMBINED;
        }
        if (sendGlobal) {
            return f_2.a_2.GLOBAL;
        }
        if (sendSdk) {
            return f_2.a_2.SDK;
        }
        return f_2.a_2.NONE;
    }

    d_2(com.google.firebase.o.b_2<g_2> storageProvider, Set<e_2> set, Executor executor) {
        this.a = storageProvider;
    }
}
