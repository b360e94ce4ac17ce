/*
 * Gives the theme resource an activity runs with. It calls getThemeResource() on the activity's
 * own manifest entry, which falls back to the application theme, or reads the application theme
 * directly if the component is unknown. The context must be an Activity, else the cast throws.
 */
package us.belberen.zagrebcitymaps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeResolver {

    private ThemeResolver() {
    }

    /** The theme resource id that the activity runs with: its own, else the application's. */
    public static int getThemeId(Context context) {
        try {
            return context.getPackageManager()
                    .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return context.getApplicationInfo().theme;
        }
    }
}
