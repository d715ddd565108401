// Stand-in for the Android support library's ViewCompat, which the build does not fetch: the two calls, handed to View.
package android.support.v4.view;

import android.view.View;

/**
 * The two ViewCompat calls the web shell makes, handed straight to the View (API 20 and up).
 */
public final class ViewCompat {
    private ViewCompat() {
    }

    public static void setFitsSystemWindows(View view, boolean fitSystemWindows) {
        view.setFitsSystemWindows(fitSystemWindows);
    }

    /**
     * Calls View.requestApplyInsets directly, so it needs API 20; the support library falls back
     * to requestFitSystemWindows below that.
     */
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
