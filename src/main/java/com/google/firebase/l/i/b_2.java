/*
 * Stateless singleton value encoder for String: a hands the string unchanged to the context's c
 * method, and b returns the shared instance.
 */
package com.google.firebase.l.i;

import com.google.firebase.l.f_2;
import com.google.firebase.l.g_2;

import java.io.IOException;

final class b_2 implements f_2<String> {
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static f_2<String> b() {
        return a;
    }

    @Override
    public void a(String str, g_2 context) throws IOException {
        context.c(str);
    }
}
