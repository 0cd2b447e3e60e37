// Stand-in for the Android host's activity holder org.meteoroid.core.l, which AppDirectory finds by that name (plain Object types, loads without Android).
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
