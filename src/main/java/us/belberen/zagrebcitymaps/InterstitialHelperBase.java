/*
 * An abstract base for interstitial ad helpers that runs a caller's pending action at a moment
 * chosen by the subclass's getState value: before the ad is shown, after it is shown, when showing
 * fails, or when the activity pauses or stops. Subclasses supply the loading, showing and state;
 * the base decides when the action runs and asks AdLoader for the next ad after each of these
 * steps. The static fields are shared by all helpers. The first constructor sets the application
 * context and registers a single AudioServiceReceiver, which records the paused audio item while
 * audioPending is set.
 */
package us.belberen.zagrebcitymaps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.annotation.Nullable;

public abstract class InterstitialHelperBase {
    /**
     * Only this class clears it. While it is true, the next Paused broadcast stores its audio item
     * in lastAudioItem and resets the flag.
     */
    static boolean audioPending;

    static Context context;

    @Nullable
    static AudioItem lastAudioItem;

    boolean enabled = true;

    /**
     * Held until runPendingAction runs it and clears it, so each action passed to showWhenReady
     * runs at most once.
     */
    @Nullable private Runnable pendingAction;

    /**
     * The first helper that the program creates sets the shared context and registers the audio
     * state receiver with the local broadcast manager.
     */
    InterstitialHelperBase(Context appContext) {
        if (context == null) {
            context = appContext.getApplicationContext();
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            audioServiceReceiver = new AudioServiceReceiver();
            localBroadcastManager.registerReceiver(audioServiceReceiver, new IntentFilter(""));
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null || !"".equals(intent.getAction())) {
                return;
            }
            // valueOf requires the extra to name a State constant exactly. Only Paused is acted
            // on; the other states fall through without doing anything.
            final AudioService.State playbackState = AudioService.State.valueOf(intent.getStringExtra(""));
            switch (playbackState) {
                case Preparing:
                    break;
                case Playing:
                    break;
                case Paused: {
                    if (audioPending) {
                        lastAudioItem = intent.getParcelableExtra("");
                        audioPending = false;
                    }
                    break;
                }
                case Stopped:
                    break;
            }
        }
    }

    static AudioServiceReceiver audioServiceReceiver;

    static LocalBroadcastManager localBroadcastManager;

    public final boolean showWhenReady(@Nullable Runnable action) {
        pendingAction = action;
        // With RUN_BEFORE_SHOW the action runs before the ad is tried. The later runPendingAction
        // call then finds null and does nothing.
        if (getState() == PlaybackState.RUN_BEFORE_SHOW) {
            runPendingAction();
            AdLoader.loadNextAd();
        }
        boolean shown = tryShow();
        // A failed show always runs the action. With RUN_AFTER_SHOW the action also runs right
        // after a successful show. The return value reports only whether tryShow succeeded.
        if (!shown || getState() == PlaybackState.RUN_AFTER_SHOW) {
            runPendingAction();
            AdLoader.loadNextAd();
        }
        return shown;
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract boolean isLoaded();

    protected abstract int getState();

    protected abstract boolean shouldAutoShow();

    protected abstract boolean tryShow();

    protected abstract void loadAd();

    protected abstract boolean canShowOn(Activity activity);

    protected void onActivityStarted(Activity activity) {
    }

    protected void onActivityResumed(Activity activity) {
    }

    protected final void onActivityPaused() {
        // Pause runs the action for both RUN_ON_PAUSE and RUN_ON_PAUSE_OR_STOP. Stop handles only
        // the latter, so for that state an action pending at pause has already run and been
        // cleared by the time stop is reached.
        if(getState() == PlaybackState.RUN_ON_PAUSE || getState() == PlaybackState.RUN_ON_PAUSE_OR_STOP) {
            runPendingAction();
        }
        AdLoader.loadNextAd();
    }

    protected final void onActivityStopped() {
        if(getState() == PlaybackState.RUN_ON_PAUSE_OR_STOP) {
            runPendingAction();
        }
        AdLoader.loadNextAd();
    }

    protected void onActivityDestroyed() {
    }
}
