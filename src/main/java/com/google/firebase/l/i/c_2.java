/*
 * Stateless singleton value encoder for Boolean: a passes the value unchanged to the context's d
 * method, and b returns the shared instance.
 */
package com.google.firebase.l.i;

import com.google.firebase.l.f_2;
import com.google.firebase.l.g_2;

import java.io.IOException;

final class c_2 implements f_2<Boolean> {
    private static final c_2 a = new c_2();

    private c_2() {
    }

    public static f_2<Boolean> b() {
        return a;
    }

    @Override
    public void a(Boolean bool, g_2 context) throws IOException {
        context.d(bool);
    }
}
