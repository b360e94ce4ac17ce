/*
 * Drives each of the three map screens, opened the way the launcher opens them, through its
 * WebView page, the page's andromomap JavaScript bridge and the location flow. The @Before step
 * turns the shadow GPS provider on. fix() feeds one simulated location and idles the main looper
 * so listeners see it, and call() invokes a bridge method by name through reflection. The tests
 * cover the loading indicator and refresh item, permission requests and results, the rationale
 * dialog, when a fix replaces the stored one and refreshes the marker, navigation, orientation
 * change, pause and resume.
 */
package us.belberen.zagrebcitymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * Fine first, coarse second; the grant arrays below line up with this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int[] BUTTONS = {R.id.openMap36494, R.id.openMap36496, R.id.openMap36498};

    private ShadowLocationManager locations;

    @Before
    public void enableGps() {
        // Shadow of the application's LocationManager, shared by fix() and the checks on pending
        // GPS requests.
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void map36494LoadsItsPageAndFeedsItTheLocation() throws Exception {
        loadsItsPageAndFeedsItTheLocation(0);
    }

    @Test
    public void map36496LoadsItsPageAndFeedsItTheLocation() throws Exception {
        loadsItsPageAndFeedsItTheLocation(1);
    }

    @Test
    public void map36498LoadsItsPageAndFeedsItTheLocation() throws Exception {
        loadsItsPageAndFeedsItTheLocation(2);
    }

    private void loadsItsPageAndFeedsItTheLocation(int screen) throws Exception {
        ActivityController<Activity> controller = open(screen);
        // Only create() runs here, so the page-start callback can be fed before the later
        // lifecycle steps build the options menu.
        Activity map = controller.create().get();
        WebView webView = (WebView) map.findViewById(R.id.webViewMap);
        ShadowWebView page = shadowOf(webView);
        String url = page.getLastLoadedUrl();
        WebViewClient client = page.getWebViewClient();

        // The menu is created while the page is loading: its indicator shows until the page finishes.
        client.onPageStarted(webView, url, null);
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem refresh = shadowOf(map).getOptionsMenu().findItem(R.id.refresh);
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(webView, url);
        assertFalse(refresh.isActionViewExpanded());
        assertTrue(shadowOf(map).clickMenuItem(R.id.refresh));
        // The refresh item reloads the page exactly once.
        assertEquals(1, page.getReloadInvocations());

        // Without permissions they are asked for directly; once granted, a coarse fix is only stored.
        assertEquals(1, shadowOf(map).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        map.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        fix(45.8, 15.9, 30f);
        Object bridge = page.getJavascriptInterface("andromomap");
        assertEquals(true, call(bridge, "isLocationAvailable"));
        assertEquals(45.8, (double) call(bridge, "getLatitude"), 0);
        // With no request running, the 30 m fix is stored and reported by the bridge, yet the page
        // is not told and no GPS updates are requested.
        assertEquals(url, page.getLastLoadedUrl());
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // The page asks for the location from the bridge's own thread: the next fix refreshes the
        // marker, then updates stop.
        Thread pageThread = new Thread(() -> call(bridge, "refreshCurrentLocation"));
        pageThread.start();
        pageThread.join();
        // Idling the main looper lets work handed to it from the page thread run before the next
        // fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        fix(45.81, 15.98, 5f);
        // 5 m beats the stored 30 m by far more than 1 m, so the fix replaces it and the marker
        // refresh carries true.
        assertEquals("javascript:refreshCurrentLocationMarker(true)", page.getLastLoadedUrl());
        assertEquals(15.98, (double) call(bridge, "getLongitude"), 0);
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Navigation is offered only when an app handles it.
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=45.8,16.0"));
        // Nothing resolves the navigation intent yet, so the bridge says false. Once an activity
        // is registered for it, the bridge says true and navigateToLocation starts an intent with
        // the same URI.
        assertEquals(false, call(bridge, "isNavigationAppAvailable", 45.8, 16.0));
        ResolveInfo navigator = new ResolveInfo();
        navigator.activityInfo = new ActivityInfo();
        navigator.activityInfo.packageName = "navigator";
        navigator.activityInfo.name = "Navigator";
        shadowOf(map.getPackageManager()).addResolveInfoForIntent(navigation, navigator);
        assertEquals(true, call(bridge, "isNavigationAppAvailable", 45.8, 16.0));
        call(bridge, "navigateToLocation", 45.8, 16.0);
        assertEquals(navigation.getData(), shadowOf(map).getNextStartedActivity().getData());

        Configuration landscape = new Configuration(map.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The test keeps reading the same page after the change and expects it to have been told
        // to close its open info window.
        controller.configurationChange(landscape);
        assertEquals("javascript:closeActiveInfoWindow()", page.getLastLoadedUrl());

        // Pause stops a running request and pauses the page; resume resumes it.
        call(bridge, "refreshCurrentLocation");
        // With permission granted, a refresh does start GPS updates.
        assertFalse(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        controller.pause();
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(page.wasOnPauseCalled());
        controller.resume();
        assertTrue(page.wasOnResumeCalled());
    }

    /** A fix must be at least 1 m more accurate to replace the stored one; one without accuracy always does. */
    @Test
    public void markerRefreshFollowsAccuracy() throws Exception {
        // Permissions are granted up front so that refreshCurrentLocation can start updates on
        // every screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        for (int screen = 0; screen < BUTTONS.length; screen++) {
            Activity map = open(screen).setup().get();
            ShadowWebView page = shadowOf((WebView) map.findViewById(R.id.webViewMap));
            Object bridge = page.getJavascriptInterface("andromomap");
            // Updates stop after each fix, so every fix below follows a fresh
            // refreshCurrentLocation call.
            call(bridge, "refreshCurrentLocation");
            fix(45.8, 15.9, 10.2f);
            call(bridge, "refreshCurrentLocation");
            // 9.5 m is only 0.7 m better than 10.2 m, under the 1 m margin, so the refresh carries
            // false.
            fix(45.7, 15.7, 9.5f);
            assertEquals("javascript:refreshCurrentLocationMarker(false)", page.getLastLoadedUrl());
            call(bridge, "refreshCurrentLocation");
            // 8.0 m is more than 1 m better than either earlier fix, so it replaces the stored
            // one: true, and latitude 45.6.
            fix(45.6, 15.6, 8.0f);
            assertEquals("javascript:refreshCurrentLocationMarker(true)", page.getLastLoadedUrl());
            assertEquals(45.6, (double) call(bridge, "getLatitude"), 0);
            call(bridge, "refreshCurrentLocation");
            // An accuracy of 0 makes fix() leave accuracy unset, and such a fix replaces the
            // stored one regardless.
            fix(45.5, 15.5, 0f);
            assertEquals("javascript:refreshCurrentLocationMarker(true)", page.getLastLoadedUrl());
            assertEquals(45.5, (double) call(bridge, "getLatitude"), 0);
        }
    }

    /** A denied or empty result hides the user's position; a result for another request is left alone. */
    @Test
    public void deniedOrEmptyPermissionResultHidesMyLocation() {
        for (int screen = 0; screen < BUTTONS.length; screen++) {
            Activity map = open(screen).setup().get();
            WebView webView = (WebView) map.findViewById(R.id.webViewMap);
            ShadowWebView page = shadowOf(webView);
            // An empty results array counts as a denial.
            map.onRequestPermissionsResult(1, PERMISSIONS, new int[0]);
            assertEquals("javascript:hideMyLocation()", page.getLastLoadedUrl());
            // Loading about:blank resets the last URL, so each check sees only what the next
            // result loads.
            webView.loadUrl("about:blank");
            // One denied permission out of the two is enough.
            map.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
            assertEquals("javascript:hideMyLocation()", page.getLastLoadedUrl());
            webView.loadUrl("about:blank");
            // A result under code 2 belongs to another request and leaves the page alone.
            map.onRequestPermissionsResult(2, PERMISSIONS, new int[0]);
            assertEquals("about:blank", page.getLastLoadedUrl());
        }
    }

    /** With a rationale due, a dialog comes first: OK requests, Cancel and dismissing hide the position. */
    @Test
    public void rationaleDialogRequestsOrHidesMyLocation() {
        // With a rationale due for fine location, the screen explains before asking.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        for (int screen = 0; screen < BUTTONS.length; screen++) {
            Activity map = open(screen).setup().get();
            WebView webView = (WebView) map.findViewById(R.id.webViewMap);
            ShadowWebView page = shadowOf(webView);
            String url = page.getLastLoadedUrl();
            // Finishing the page load is what brings up the dialog.
            page.getWebViewClient().onPageFinished(webView, url);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Idling lets whatever the click handed to the main looper finish before the URL is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:hideMyLocation()", page.getLastLoadedUrl());

            webView.loadUrl(url);
            page.getWebViewClient().onPageFinished(webView, url);
            // A second page load brings a new dialog, and cancelling it hides the position too.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:hideMyLocation()", page.getLastLoadedUrl());

            // A refresh from the page also brings up the dialog, and OK leads on to the real
            // permission request.
            call(page.getJavascriptInterface("andromomap"), "refreshCurrentLocation");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shadowOf(map).getLastRequestedPermission());
        }
    }

    /** Starts the launcher, taps the screen's button and builds the activity it starts. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> open(int screen) {
        // Goes through the launcher so the screen gets the same intent a tap produces; the
        // launcher's helper starts it at once, since no ad ever shows.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(BUTTONS[screen]).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        try {
            // The started class is loaded by name; a name that does not load fails the test with
            // an AssertionError.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A Location without setAccuracy reports no accuracy, so 0 or less here means a fix with
        // none.
        if (accuracy > 0) {
            location.setAccuracy(accuracy);
        }
        locations.simulateLocation(location);
        // Idling delivers the simulated fix to listeners on the main looper before the caller
        // looks at the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object call(Object bridge, String name, Object... args) {
        try {
            // Covers public methods only, inherited ones included. The first method with a
            // matching name is invoked, so overloads are not told apart. A failing call, or no
            // such method, fails the test. Primitive results come back boxed, hence the casts to
            // double and the comparisons with true and false.
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(name)) {
                    return method.invoke(bridge, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no bridge method " + name);
    }
}
