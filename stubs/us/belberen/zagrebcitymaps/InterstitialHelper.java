/*
 * Stand-in for the ad network's interstitial. Ad services are not rebuilt here: no interstitial is
 * ever loaded or shown, so InterstitialHelperBase runs each pending action at once.
 */
package us.belberen.zagrebcitymaps;

import android.app.Activity;
import android.content.Context;

public class InterstitialHelper extends InterstitialHelperBase {

    public InterstitialHelper(Context context) {
        super(context);
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected int getState() {
        return PlaybackState.RUN_AFTER_SHOW;
    }

    @Override
    protected boolean shouldAutoShow() {
        return false;
    }

    @Override
    protected boolean tryShow() {
        return false;
    }

    @Override
    protected void loadAd() {
    }

    @Override
    protected boolean canShowOn(Activity activity) {
        return false;
    }
}
