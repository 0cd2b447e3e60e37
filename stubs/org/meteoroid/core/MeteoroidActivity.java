// Stand-in for the Android host's activity (org.meteoroid.core.MeteoroidActivity); compiled against android-all.
package org.meteoroid.core;

public class MeteoroidActivity extends android.app.Activity {
    public MeteoroidActivity() {
    }
}
