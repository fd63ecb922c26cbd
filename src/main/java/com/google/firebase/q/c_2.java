/*
 * Builds a space-separated list of name/version entries: b registers a factory that takes every
 * f_2 from the container and pairs it with d_2.a(), and a appends the registrar's current entries
 * to the fixed ones.
 */
package com.google.firebase.q;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i_2 {
    private final String a;
    private final d_2 b;

    c_2(Set<f_2> set, d_2 libraryRegistrar) {
        // The container's entries are joined once here; only the registrar's entries are re-read
        // on each call to a.
        this.a = d(set);
        this.b = libraryRegistrar;
    }

    public static com.google.firebase.components.d_2<i_2> b() {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(i_2.class);
        builder.b(q.j(f_2.class));
        builder.e(container -> new c_2(container.b(f_2.class), d_2.a()));
        return builder.d();
    }

    /**
     * Joins the entries as "name/version" separated by spaces.
     */
    private static String d(Set<f_2> set) {
        // For entries named x and y with versions 1 and 2 this gives "x/1 y/2"; an empty set gives
        // an empty string, and order follows the set's iterator.
        StringBuilder sb = new StringBuilder();
        Iterator<f_2> it = set.iterator();
        while (it.hasNext()) {
            f_2 next = it.next();
            sb.append(next.b());
            sb.append('/');
            sb.append(next.c());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String a() {
        // With no registrar entries the stored string is returned as is; otherwise a single space
        // joins the two lists.
        if (this.b.b().isEmpty()) {
            return this.a;
        }
        return this.a + " " + d(this.b.b());
    }
}
