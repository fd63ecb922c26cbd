/*
 * Builder holding a per-class registry of object encoders and value encoders, a fallback encoder
 * and a null-handling flag, which f turns into an encoder that writes to a Writer or a String. The
 * constructor registers value encoders for String, Boolean and Date; l, m and a add or replace
 * entries, and g lets a configurator register through this builder. Each encoding builds a fresh
 * e_2 context from the live maps, so registrations made after f still apply.
 */
package com.google.firebase.l.i;

import com.google.firebase.l.f_2;
import com.google.firebase.l.g_2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class d_2 implements com.google.firebase.l.h.b_2 {
    private static final com.google.firebase.l.d_2<Object> e = a_2.b();
    private static final f_2<String> f = com.google.firebase.l.i.b_2.b();
    private static final f_2<Boolean> g = c_2.b();
    private static final b_2 h = new b_2();
    private final Map<Class<?>, com.google.firebase.l.d_2<?>> a = new HashMap<>();
    private final Map<Class<?>, f_2<?>> b = new HashMap<>();
    /**
     * Starts as the shared fallback, which throws for any object whose class has no encoder; no
     * method here reassigns it.
     */
    private com.google.firebase.l.d_2<Object> c = e;
    private boolean d = false;

    private static final class b_2 implements f_2<Date> {
        /**
         * The pattern ends in a literal 'Z', so the zone is fixed to UTC in the static block below
         * to make that suffix true for every formatted date.
         */
        private static final DateFormat a = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            a.setTimeZone(timeZone);
        }

        b_2() {
        }

        @Override
        public void a(Date date, g_2 context) throws IOException {
            context.c(a.format(date));
        }
    }

    public d_2() {
        // Value encoders are registered with m, so any of these three can later be replaced by an
        // object encoder through l or a.
        m(String.class, f);
        m(Boolean.class, g);
        m(Date.class, h);
    }

    @Override
    public com.google.firebase.l.h.b_2 a(Class clazz, com.google.firebase.l.d_2 objectEncoder) {
        l(clazz, objectEncoder);
        return this;
    }

    public com.google.firebase.l.a_2 f() {
        return new com.google.firebase.l.a_2() {
            @Override
            public String a(Object obj) {
                StringWriter stringWriter = new StringWriter();
                try {
                    // An IOException is swallowed here, and whatever text was written so far is
                    // returned.
                    b(obj, stringWriter);
                } catch (IOException ignored) {
                }
                return stringWriter.toString();
            }

            @Override
            public void b(Object obj, Writer writer) throws IOException {
                // The maps are passed by reference and c and d are read now, so this encoding
                // reflects the builder's state at call time, not when f was called.
                e_2 context = new e_2(writer, d_2.this.a, d_2.this.b, d_2.this.c, d_2.this.d);
                context.i(obj, false);
                context.q();
            }
        };
    }

    public d_2 g(com.google.firebase.l.h.a_2 configurator) {
        configurator.a(this);
        return this;
    }

    public d_2 h(boolean ignoreNullValues) {
        this.d = ignoreNullValues;
        return this;
    }

    public <T> d_2 l(Class<T> clazz, com.google.firebase.l.d_2<? super T> objectEncoder) {
        // Removing the class from the value-encoder map keeps the two maps disjoint, so the latest
        // registration for a class wins whichever map it went into.
        this.a.put(clazz, objectEncoder);
        this.b.remove(clazz);
        return this;
    }

    public <T> d_2 m(Class<T> clazz, f_2<? super T> valueEncoder) {
        // Mirror of l: adds to the value-encoder map and drops any object encoder for the same
        // class.
        this.b.put(clazz, valueEncoder);
        this.a.remove(clazz);
        return this;
    }
}
