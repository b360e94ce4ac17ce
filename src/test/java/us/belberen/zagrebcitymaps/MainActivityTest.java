/*
 * Walks the launcher flow. It prints the launcher's title and the text of every TextView on it,
 * then clicks each of the three buttons. For each, it checks that the started intent names the
 * matching map screen and builds that screen from the intent. It then checks that the action-bar
 * title equals the button text, that the WebView loaded the screen's map.html asset, and that home
 * starts the launcher again and finishes the map.
 */
package us.belberen.zagrebcitymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start: the launcher shows a button a map; each opens its screen, whose up arrow returns. */
    @Test
    public void launcherOpensEachMapScreenAndUpReturns() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder screen = new StringBuilder(launcher.getTitle());
        describe(launcher.findViewById(android.R.id.content), screen);
        System.out.println("Launcher shows: " + screen);

        int[] buttons = {R.id.openMap36494, R.id.openMap36496, R.id.openMap36498};
        Class<?>[] screens = {Map36494.class, Map36496.class, Map36498.class};
        for (int i = 0; i < buttons.length; i++) {
            TextView button = (TextView) launcher.findViewById(buttons[i]);
            button.performClick();
            // The launcher's InterstitialHelper never has an ad loaded, so the click starts the
            // screen at once.
            Intent opened = shadowOf(launcher).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());

            // The raw Class cast lets a Class<?> entry pass to buildActivity as an activity class.
            AndromoActivity map = (AndromoActivity) Robolectric.buildActivity((Class) screens[i], opened).setup().get();
            assertEquals(button.getText(), map.getSupportActionBar().getTitle());
            WebView webView = (WebView) map.findViewById(R.id.webViewMap);
            assertEquals("file:///android_asset/" + screens[i].getSimpleName() + "/map.html", shadowOf(webView).getLastLoadedUrl());
            System.out.println("Opened " + screens[i].getSimpleName() + ": title \"" + map.getSupportActionBar().getTitle() + "\", page " + shadowOf(webView).getLastLoadedUrl());

            assertTrue(shadowOf(map).clickMenuItem(android.R.id.home));
            assertEquals(MainActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
            assertTrue(map.isFinishing());
        }
    }

    /**
     * Depth-first: a TextView, buttons included, adds its text in brackets, a ViewGroup recurses
     * into its children in order, and any other view adds nothing.
     */
    private static void describe(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
