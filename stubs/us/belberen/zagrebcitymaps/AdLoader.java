/*
 * Stand-in for the ad network's loader. Ad services are not rebuilt here: no ad is ever served,
 * the content slot stays empty and nothing is fetched.
 */
package us.belberen.zagrebcitymaps;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
    }

    public static void loadNextAd() {
    }
}
