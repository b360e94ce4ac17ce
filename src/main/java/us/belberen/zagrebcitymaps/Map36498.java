/*
 * Shows a map page bundled with the app in a WebView and feeds it the device location through a
 * JavaScript bridge. onCreate loads the page. When a load finishes, onPageFinished checks the
 * location permissions, asks for them (with an explanation dialog when Android advises one) or
 * starts updates at once. Fixes arrive in onLocationChanged, which stores them in lastLocation and
 * calls page functions to redraw the marker. The page reads lastLocation through
 * JavaScriptInterface and can ask for a fresh fix or start navigation. The flags pageLoading,
 * awaitingFirstFix and locationEnabled, plus lastLocation, are state shared by the page callbacks,
 * the location callbacks and the bridge.
 */
package us.belberen.zagrebcitymaps;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The activity is its own LocationListener, so the same object passed to requestLocationUpdates is
 * the one removeUpdates unregisters in stopLocationUpdates.
 */
public class Map36498 extends AndromoActivity implements LocationListener {


    ////////////////////
    //      DATA
    ////////////////////

    int themeId = -1;


    ////////////////////
    //      PARENT CHECKER
    ////////////////////

    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();


    ////////////////////
    //    myLocation WEBVIEW
    ////////////////////

    WebView webView = null;

    /**
     * Null until onCreateOptionsMenu runs. Page callbacks can fire before the menu exists, so
     * every use checks for null, and onCreateOptionsMenu re-applies the indicator from
     * pageLoading.
     */
    MenuItem refreshMenuItem;

    /**
     * Both permissions are always requested together with request code 1, and
     * onRequestPermissionsResult counts access as given only if every entry in the result is
     * granted.
     */
    static String[] permissions =
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private int requestCode = -1;
    /**
     * The fix the page sees through getLatitude, getLongitude and isLocationAvailable. It is set
     * by onLocationChanged and overwritten in startLocationUpdates by the cached last known
     * location, which may be null.
     */
    private Location lastLocation = null;
    private LocationManager locationManager = null;
    /**
     * Gates every location path in this class. When false, no updates are requested or stopped,
     * the bridge getters return 0.0, and the availability checks return false.
     */
    boolean locationEnabled = true;
    /**
     * True after each page load, so the first fix is stored silently and updates stop.
     * refreshCurrentLocation clears it so later fixes redraw the marker. It also selects coarse or
     * fine provider criteria in startLocationUpdates.
     */
    boolean awaitingFirstFix = true;

    /**
     * Tracks whether a page load is in progress, so a menu created mid-load still shows the
     * refresh indicator.
     */
    boolean pageLoading = false;


    ////////////////////
    //      PARENT ACTIVITY
    ////////////////////

    @Override
    protected boolean isParentReachable() {

        return parentChecker.isReachable(this, "material");

    }


    ////////////////////
    //      COMPONENT INTROSPECTION
    ////////////////////

    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);

    }


    ////////////////////
    //      ACTIVITY TITLE FOR ANALYTICS
    ////////////////////

    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Map36498_activity_title);

    }


    ////////////////////
    //      ACTIVITY TYPE FOR ANALYTICS
    ////////////////////

    protected String getActivityTypeForAnalytics() {

        return "Map";

    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;

    }

    protected boolean getHandleCustomWindowColor() {

        return false;

    }

    @Override
    protected boolean isDetailActivity() {

        return false;

    }


    ////////////////////
    //      SET CONTENT VIEW
    ////////////////////

    protected void setContentView() {

        setContentView(R.layout.map_main);

    }


    ////////////////////
    //      ON CREATE
    ////////////////////

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Guarded by the -1 sentinel so the theme is resolved at most once per activity instance.
        if (themeId == -1) {
            themeId = ThemeResolver.getThemeId(this);
        }

        setToolbarTitle(R.string.Map36498_activity_title);

        webView = findViewById(R.id.webViewMap);
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Exposes JavaScriptInterface to the page as the global object andromomap. Its methods
            // are invoked on a WebView background thread, which is why refreshCurrentLocation hops
            // to the UI thread.
            webView.addJavascriptInterface(new JavaScriptInterface(), "andromomap");
            webView.setWebViewClient(new WebViewClient() {

                public final void onPageStarted(WebView view, String url, Bitmap favicon) {

                    // Marks the load in progress and shows the refresh indicator; onPageFinished
                    // clears the flag and collapses the indicator.
                    pageLoading = true;
                    startRefreshIndicator();

                }

                public final void onPageFinished(WebView view, String url) {

                    // The first fix after loading is stored without refreshing the marker
                    awaitingFirstFix = true;

                    pageLoading = false;
                    // If either permission is missing, the user is asked and the outcome arrives
                    // in onRequestPermissionsResult under code 1. If both are held, updates start
                    // right away with coarse criteria, because awaitingFirstFix was just set.
                    if (locationEnabled) {
                        if (ContextCompat.checkSelfPermission(Map36498.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                ||
                                ContextCompat.checkSelfPermission(Map36498.this,
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {
                        // Either permission is not granted
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Map36498.this, // Activity
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(Map36498.this, // Activity
                                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                // A rationale should be shown before requesting
                                String message = getString(R.string.location_permission_request);
                                // OK requests the permissions. Cancel runs the page function
                                // hideMyLocation so the page stops showing the user's position.
                                DialogInterface.OnClickListener dialogClickListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {

                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Map36498.this,
                                                                permissions,
                                                                1);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public final void run() {

                                                                webView.loadUrl("javascript:hideMyLocation()");

                                                            }
                                                        });
                                                        break;
                                                }

                                            }
                                        };
                                // Dismissing the dialog without a button, such as with Back, is
                                // treated like Cancel and also hides the location on the page.
                                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {

                                                webView.loadUrl("javascript:hideMyLocation()");

                                            }
                                        });

                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Map36498.this);
                                builder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener);
                                builder.setOnCancelListener(onCancelListener);
                                // Permissions are requested only after the user taps OK in this
                                // dialog.
                                builder.create().show();
                            } else {
                                // Request the permissions directly
                                ActivityCompat.requestPermissions(Map36498.this, // Activity
                                        permissions,
                                        1);
                            }
                        } else {

                            //initialize LocationManager and start LocationListener
                            startLocationUpdates();

                        }
                    }
                    // Collapsing the action view ends the indicator that onPageStarted expanded.
                    if (refreshMenuItem != null) {
                        android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
                    }

                }

            });
            // Loading this asset triggers onPageStarted and then onPageFinished, which drives the
            // whole permission and location flow. A reload repeats it.
            webView.loadUrl("file:///android_asset/Map36498/map.html");
        }

            // Fills contentAdLayout with an ad; onDelayedAdLoad repeats the same call.
            AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));

    }


    ////////////////////
    //      ON CONFIGURATION CHANGED
    ////////////////////

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (webView != null) {

            // onConfigurationChanged already runs on the UI thread, so runOnUiThread executes this
            // at once. It asks the page to close any open info window after the configuration
            // change.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {

                    webView.loadUrl("javascript:closeActiveInfoWindow()");

                }
            });

        }

    }


    ////////////////////
    //      REFRESH MENU ITEM ACTION - START
    ////////////////////

    protected final void startRefreshIndicator() {

        // Expanding the refresh item's action view is how loading is indicated. MenuItemCompat is
        // used for support-library compatibility.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }

    }


    ////////////////////
    //      ON START - ACTIVITY LIFE-CYCLE
    ////////////////////

    public void onStart() {

        super.onStart();

    }


    ////////////////////
    //      ON STOP - ACTIVITY LIFE-CYCLE
    ////////////////////

    public void onStop() {

        super.onStop();

    }


    ////////////////////
    //      OPTIONS MENU
    ////////////////////

    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        getMenuInflater().inflate(R.menu.map_options_menu, menu);

        // Kept so page callbacks can expand and collapse this item later.
        refreshMenuItem = menu.findItem(R.id.refresh);

        // The page load starts in onCreate, usually before the menu is built, so an in-progress
        // load is reflected here.
        if (pageLoading) {
            startRefreshIndicator();
        }


        return super.onCreateOptionsMenu(menu);

    }

    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {

            case R.id.refresh: {

                // Reloading re-fires onPageStarted and onPageFinished. That resets
                // awaitingFirstFix and reruns the permission and update flow.
                webView.reload();
                return true;

            }

        }

        return super.onOptionsItemSelected(item);

    }


    ////////////////////
    //      ON PAUSE - ACTIVITY LIFECYCLE
    ////////////////////

    public void onPause() {

        super.onPause();
        // Pauses the WebView by invoking its method by name. Any failure to find or call the
        // method is silently ignored.
        invokeWebViewMethod("onPause");
        // Updates stop while paused and onResume does not restart them. They resume only via a
        // page load or the page's refreshCurrentLocation call.
        stopLocationUpdates();

    }


    ////////////////////
    //      ON DESTROY - ACTIVITY LIFE-CYCLE
    ////////////////////

    public void onDestroy() {

        super.onDestroy();

    }


    ////////////////////
    //      ON RESUME - ACTIVITY LIFE-CYCLE
    ////////////////////

    public void onResume() {

        super.onResume();
        // Mirrors onPause by resuming the WebView through the same reflective call.
        invokeWebViewMethod("onResume");

    }


    ////////////////////
    //      ON BACK PRESSED
    ////////////////////

    public void onBackPressed() {

        super.onBackPressed();

    }


    ////////////////////
    //      ON DELAYED AD LOAD - overriding AndromoActivity version
    ////////////////////

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));

    }


    /////////////////////
    //  Invoking WebView methods through reflection
    /////////////////////

    private void invokeWebViewMethod(String methodName) {

        if (webView != null) {

            /**
             * Forward the lifecycle call to the WebView, ignoring failures
             */
            try {
                // getMethod finds only a public method with no parameters. A missing method throws
                // NoSuchMethodException, which is caught below, leaving the WebView untouched.
                Method method = WebView.class.getMethod(methodName);
                if (method != null) {
                    method.invoke(webView);
                }
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }

        }

    }


    ////////////////////
    //      LOCATION UPDATES
    ////////////////////

    private void stopLocationUpdates() {

        // locationManager is null until startLocationUpdates has run, so stopping before any start
        // does nothing. Removing a listener that is not registered is harmless.
        if (locationEnabled && locationManager != null) {
            locationManager.removeUpdates(this);
        }

    }


    ////////////////////
    //      ON REQUEST PERMISSIONS RESULT
    ////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 1, used by both permission prompts here, is handled; any other code goes to
        // the superclass.
        if (requestCode == 1) {

            boolean permissionAccess = false;
            // An empty result, as Android returns when the request is interrupted, counts as
            // denied. For example, [GRANTED, DENIED] breaks out of the loop with false, and the
            // page is told to hide the location.
            if (grantResults.length > 0) {

                permissionAccess = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionAccess = false;
                        break;
                    }
                }

            }
            // On success, updates start with the current awaitingFirstFix deciding coarse or fine
            // accuracy.
            if (permissionAccess) {
                //initialize LocationManager and start LocationListener
                startLocationUpdates();

            } else {

                // On denial, the page hides the user's position, as it does when the rationale is
                // declined.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {

                        webView.loadUrl("javascript:hideMyLocation()");

                    }
                });
            }

        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }


    ////////////////////
    //      START LOCATION UPDATES
    ////////////////////

    final void startLocationUpdates() {

        if (locationEnabled) {

            // The manager is fetched again on every start and kept in the field so
            // stopLocationUpdates can unregister this listener.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {

                Criteria criteria = new Criteria();
                // Right after a page load a coarse provider is preferred. Once
                // refreshCurrentLocation clears the flag, a fine one is chosen.
                if (awaitingFirstFix) {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                } else {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                }
                // With enabledOnly true, only enabled providers qualify. A null result means no
                // updates are requested and lastLocation is left as it was.
                String provider = locationManager.getBestProvider(criteria, true);
                if (provider != null) {
                    // Zero minimum time and distance deliver every update. onLocationChanged stops
                    // them after the first fix it handles.
                    locationManager.requestLocationUpdates(provider,0, 0, this);
                    // Gives the page a position before any new fix arrives. A null cached value
                    // makes isLocationAvailable return false.
                    lastLocation = locationManager.getLastKnownLocation(provider);
                }

            }

        }

    }


    ////////////////////
    //      ON LOCATION CHANGED
    ////////////////////

    @Override
    public void onLocationChanged(Location location) {

        if (locationEnabled) {

            if (location != null) {

                // The first fix after a page load is only stored. The page can read it through the
                // bridge, but no marker refresh is pushed.
                if (awaitingFirstFix) {

                    lastLocation = location;
                    // Updates stop once this fix is stored. Later fixes come only after
                    // refreshCurrentLocation restarts them with awaitingFirstFix false.
                    stopLocationUpdates();
                    awaitingFirstFix = false;

                } else {

                    if (webView != null) {

                        // With no earlier fix, the new one is always kept and the page is told it
                        // changed.
                        if (lastLocation == null) {
                            lastLocation = location;
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {

                                    webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                                }
                            });
                        } else {
                            // Accuracy is a radius in metres, so smaller is better. The float
                            // difference is truncated to int. New 10.0 against old 25.0 gives -15,
                            // so the fix is replaced with true. New 12.5 against old 13.0 gives
                            // -0.5, which truncates to 0, so the old fix is kept.
                            if (location.hasAccuracy() && lastLocation.hasAccuracy()) {

                                int accuracyDiff = (int) (location.getAccuracy() - lastLocation.getAccuracy());
                                if (accuracyDiff < 0) {
                                    lastLocation = location;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {

                                            webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {

                                            // The page still gets a refresh call, but with false,
                                            // since lastLocation was not replaced.
                                            webView.loadUrl("javascript:refreshCurrentLocationMarker(false)");
                                        }
                                    });
                                }

                            } else {

                                // Without accuracy on both fixes they cannot be compared, so the
                                // newest one wins.
                                lastLocation = location;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {

                                        webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                                    }
                                });
                            }

                        }
                        // Stop location updates once a fix has been handled
                        stopLocationUpdates();

                    }

                }

            }

        }

    }

    /**
     * Provider status changes are ignored; these bodies exist to satisfy the LocationListener
     * interface.
     */
    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}


    ////////////////////
    //      JAVA SCRIPT INTERFACE
    ////////////////////

    public class JavaScriptInterface {

        /**
         * Returns 0.0 when there is no fix, which is indistinguishable from a real zero
         * coordinate. The page tells them apart with isLocationAvailable.
         */
        @JavascriptInterface
        public double getLatitude() {

            if (locationEnabled && lastLocation != null) {

                return (lastLocation.getLatitude());

            }

            return 0.0d;

        }

        /**
         * Same rules as getLatitude: 0.0 unless a fix is stored and location is enabled.
         */
        @JavascriptInterface
        public double getLongitude() {

            if (locationEnabled && lastLocation != null) {

                return (lastLocation.getLongitude());

            }

            return 0.0d;

        }

        /**
         * Called from the page on a bridge thread. The work is posted to the UI thread because it
         * may show a dialog and request permissions.
         */
        @JavascriptInterface
        public void refreshCurrentLocation() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {

                    if (locationEnabled) {

                        // Clearing the flag before starting makes startLocationUpdates choose fine
                        // accuracy and makes onLocationChanged push a marker refresh for the next
                        // fix.
                        awaitingFirstFix = false;

                        if (ContextCompat.checkSelfPermission(Map36498.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                ||
                                ContextCompat.checkSelfPermission(Map36498.this,
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {
                        // Either permission is not granted
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Map36498.this, // Activity
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(Map36498.this, // Activity
                                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            // A rationale should be shown before requesting
                                String message = getString(R.string.location_permission_request);
                                DialogInterface.OnClickListener dialogClickListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {

                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Map36498.this,
                                                                permissions,
                                                                1);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public final void run() {

                                                                webView.loadUrl("javascript:hideMyLocation()");

                                                            }
                                                        });
                                                        break;
                                                }

                                            }
                                        };
                                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {

                                                webView.loadUrl("javascript:hideMyLocation()");

                                            }
                                        });

                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Map36498.this);
                                builder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener);
                                builder.setOnCancelListener(onCancelListener);
                                builder.create().show();
                            } else {
                                // Request the permissions directly
                                ActivityCompat.requestPermissions(Map36498.this, // Activity
                                        permissions,
                                        1);
                            }
                        } else {

                            // Permissions are already held, so updates restart immediately, and
                            // the next fix reaches the page through refreshCurrentLocationMarker.
                            startLocationUpdates();

                        }

                    }

                }
            });
        }

        /**
         * Lets the page end an update session early; it does nothing when location is disabled.
         */
        @JavascriptInterface
        public void stopLocationRequest() {

            if (locationEnabled) {
                stopLocationUpdates();
            }

        }

        /**
         * True only when a fix has been stored, whether from an update or from
         * getLastKnownLocation.
         */
        @JavascriptInterface
        public boolean isLocationAvailable() {

            return (locationEnabled && lastLocation != null);

        }

        /**
         * MATCH_DEFAULT_ONLY limits the query to activities with CATEGORY_DEFAULT, the ones an
         * implicit startActivity can reach. Coordinates use Java's double formatting, so 45.8 and
         * 16.0 give "google.navigation:q=45.8,16.0".
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public boolean isNavigationAppAvailable(double lat, double lon) {

            if (locationEnabled) {
                 String geo = "google.navigation:q="+ lat + "," + lon;
                // Query an app available to handle supplied intent data
                List<ResolveInfo> activities = getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(geo)),
                        PackageManager.MATCH_DEFAULT_ONLY);

                // True when at least one activity on the device resolves this view intent.
                return (activities.size() > 0);
            }

            return false;

        }

        /**
         * Builds the same google.navigation URI as isNavigationAppAvailable. startActivity throws
         * ActivityNotFoundException when nothing handles it, so the page can check availability
         * first.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void navigateToLocation(double latitude, double longitude) {

            if (locationEnabled) {
                String url = "google.navigation:q="+ latitude + "," + longitude;
                Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(url));

                startActivity(i);
            }

        }

    }

}
