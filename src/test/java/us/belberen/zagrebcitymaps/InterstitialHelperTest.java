/*
 * Tests InterstitialHelperBase through Helper, a subclass whose ad either shows or does not.
 * Helper logs each show attempt and each action into one list, so call order can be compared as a
 * space-joined string. The base class keeps a static context, audio flag and last audio item that
 * outlive any helper, so every test starts by clearing them.
 */
package us.belberen.zagrebcitymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperTest {

    /** Stands for an interstitial that is loaded, or not, and records the show attempt. */
    static class Helper extends InterstitialHelperBase {
        final int state;
        final boolean shows;
        final List<String> calls = new ArrayList<>();

        Helper(Context context, int state, boolean shows) {
            super(context);
            this.state = state;
            this.shows = shows;
        }

        /**
         * With shows false, isLoaded, canShowOn and tryShow all refuse, so no ad can appear;
         * auto-show is always off.
         */
        protected boolean isLoaded() { return shows; }
        protected int getState() { return state; }
        protected boolean shouldAutoShow() { return false; }
        protected boolean tryShow() { calls.add("show"); return shows; }
        protected void loadAd() { }
        protected boolean canShowOn(Activity activity) { return shows; }

        Runnable action(final String name) {
            return new Runnable() {
                @Override
                public void run() {
                    calls.add(name);
                }
            };
        }
    }

    @Before
    public void forgetSharedState() {
        InterstitialHelperBase.context = null;
        InterstitialHelperBase.audioPending = false;
        InterstitialHelperBase.lastAudioItem = null;
    }

    @Test
    public void launcherOpensMapsThroughItsHelper() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity launcher = controller.get();
        // Building the launcher's helper with the activity stores the application, not the
        // activity, as the shared context.
        assertSame(RuntimeEnvironment.getApplication(), InterstitialHelperBase.context);
        launcher.interstitialHelper = new Helper(launcher, PlaybackState.RUN_ON_PAUSE, true);
        launcher.findViewById(R.id.openMap36496).performClick();
        // The replacement helper is RUN_ON_PAUSE and shows, so the click only shows the ad; the
        // map screen starts once the launcher pauses and forwards that pause to the helper.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        controller.pause();
        assertEquals(Map36496.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void actionRunsOnceAtTheTimeItsStateGives() {
        Context context = RuntimeEnvironment.getApplication();
        // RUN_BEFORE_SHOW runs the action before the show attempt and RUN_AFTER_SHOW straight
        // after it, while the two pause-bound states hold it until the pause. The action runs only
        // once, so the stop adds nothing.
        String[][] expected = {
                // state, shown: calls after showWhenReady, after pause, after stop
                {"action show", "action show", "action show"},
                {"show action", "show action", "show action"},
                {"show", "show action", "show action"},
                {"show", "show action", "show action"},
        };
        int[] states = {PlaybackState.RUN_BEFORE_SHOW, PlaybackState.RUN_AFTER_SHOW, PlaybackState.RUN_ON_PAUSE, PlaybackState.RUN_ON_PAUSE_OR_STOP};
        for (int i = 0; i < states.length; i++) {
            Helper shown = new Helper(context, states[i], true);
            assertTrue(shown.showWhenReady(shown.action("action")));
            assertEquals(expected[i][0], String.join(" ", shown.calls));
            shown.onActivityPaused();
            assertEquals(expected[i][1], String.join(" ", shown.calls));
            shown.onActivityStopped();
            assertEquals(expected[i][2], String.join(" ", shown.calls));

            Helper notShown = new Helper(context, states[i], false);
            // With nothing shown, every state runs the action at once: before the attempt for
            // RUN_BEFORE_SHOW, after it otherwise. Pause and stop then add nothing.
            assertFalse(notShown.showWhenReady(notShown.action("action")));
            notShown.onActivityPaused();
            notShown.onActivityStopped();
            assertEquals(i == 0 ? "action show" : "show action", String.join(" ", notShown.calls));
        }

        Helper onStop = new Helper(context, PlaybackState.RUN_ON_PAUSE_OR_STOP, true);
        // A second request replaces the waiting first one, so only second runs, and for
        // RUN_ON_PAUSE_OR_STOP a stop alone releases it.
        onStop.showWhenReady(onStop.action("first"));
        onStop.showWhenReady(onStop.action("second"));
        onStop.onActivityStopped();
        assertEquals("show show second", String.join(" ", onStop.calls));

        Helper onPauseOnly = new Helper(context, PlaybackState.RUN_ON_PAUSE, true);
        onPauseOnly.showWhenReady(onPauseOnly.action("action"));
        // RUN_ON_PAUSE ignores the stop, so the action still waits.
        onPauseOnly.onActivityStopped();
        assertEquals("show", String.join(" ", onPauseOnly.calls));
        // A null action still shows and replaces the waiting one, so the pause that follows runs
        // nothing.
        onPauseOnly.showWhenReady(null);
        onPauseOnly.onActivityPaused();
        assertEquals("show show", String.join(" ", onPauseOnly.calls));
    }

    @Test
    public void receiverRecordsTheFirstPauseAfterAudioIsPending() {
        // Building the launcher readies the static localBroadcastManager and the receiver that the
        // broadcasts below reach.
        Robolectric.buildActivity(MainActivity.class).setup();
        AudioItem earlier = new AudioItem();
        InterstitialHelperBase.lastAudioItem = earlier;
        InterstitialHelperBase.audioPending = true;

        // A broadcast with another action, and one with a Playing state, both leave the pending
        // flag and the item as they were.
        InterstitialHelperBase.localBroadcastManager.sendBroadcastSync(new Intent("other").putExtra("", "Paused"));
        InterstitialHelperBase.localBroadcastManager.sendBroadcastSync(new Intent("").putExtra("", "Playing"));
        assertTrue(InterstitialHelperBase.audioPending);
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);

        Intent paused = new Intent("").putExtra("", "Paused");
        // The first Paused broadcast with the listened-for action clears the flag and replaces the
        // last item with the one the intent carries, as getParcelableExtra reads it.
        InterstitialHelperBase.localBroadcastManager.sendBroadcastSync(paused);
        assertFalse(InterstitialHelperBase.audioPending);
        assertSame(paused.getParcelableExtra(""), InterstitialHelperBase.lastAudioItem);

        InterstitialHelperBase.lastAudioItem = earlier;
        // With the flag already cleared, a repeated Paused broadcast leaves the item alone.
        InterstitialHelperBase.localBroadcastManager.sendBroadcastSync(paused);
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);
    }
}
