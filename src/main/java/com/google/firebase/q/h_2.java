/*
 * Factory helpers producing components that publish one f_2 name and version entry: a uses a fixed
 * version, while b asks the supplied a_2 callback for the version from the container's Context
 * when the component is built.
 */
package com.google.firebase.q;

import android.content.Context;

import com.google.firebase.components.q;

public class h_2 {

    public interface a_2<T> {
        String a(T value);
    }

    public static com.google.firebase.components.d_2<?> a(final String name, final String version) {
        return com.google.firebase.components.d_2.g(f_2.a(name, version), f_2.class);
    }

    public static com.google.firebase.components.d_2<?> b(final String name, final a_2<Context> versionProvider) {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.h(f_2.class);
        builder.b(q.i(Context.class));
        builder.e(container -> f_2.a(name, versionProvider.a(container.a(Context.class))));
        return builder.d();
    }
}
