// Stand-in for the Android host's activity holder, obfuscated name org.meteoroid.core.l (plain Object types, loads without Android).
package org.meteoroid.core;

public final class l {
    private static volatile Object activity;

    public static Object getActivity() {
        return activity;
    }

    static void setActivity(Object a) {
        activity = a;
    }
}
