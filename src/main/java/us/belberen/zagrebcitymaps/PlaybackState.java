/*
 * Int codes 0 to 3 that choose when InterstitialHelperBase runs a waiting action; the private
 * constructor prevents instances.
 */
package us.belberen.zagrebcitymaps;

/** When InterstitialHelperBase runs the action that waits for an interstitial. */
public final class PlaybackState {
    public static final int RUN_BEFORE_SHOW = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_PAUSE = 2;
    public static final int RUN_ON_PAUSE_OR_STOP = 3;

    private PlaybackState() {
    }
}
