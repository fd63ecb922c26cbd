package com.google.firebase.l.i;

/**
 * Fallback encoder used for types that have no registered encoder.
 */
final class a_2 implements com.google.firebase.l.d_2<Object> {
    private static final a_2 a = new a_2();

    private a_2() {
    }

    public static com.google.firebase.l.d_2<Object> b() {
        return a;
    }

    @Override
    public void a(Object obj, com.google.firebase.l.e_2 context) {
        // Always throws, naming the object's canonical name, which is null for anonymous or local
        // classes.
        throw new com.google.firebase.l.b_2("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }
}
