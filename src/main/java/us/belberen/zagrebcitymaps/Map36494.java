/*
 * An activity that shows a bundled map page in a WebView and passes the device location to it
 * through a JavaScript bridge named andromomap. Each finished page load checks the location
 * permissions, asks for them (with a rationale dialog when the system wants one), and starts
 * location updates; onRequestPermissionsResult either continues that flow or tells the page to
 * hide the location. Fixes arrive in onLocationChanged, which keeps the better fix in lastLocation
 * and calls refreshCurrentLocationMarker on the page, then stops updates until the page asks
 * again. The initialLocationRequest flag, shared by the page callbacks, the bridge and the
 * location code, decides whether a fix is only stored or also shown.
 */
package us.belberen.zagrebcitymaps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Map36494 extends AndromoActivity
        implements LocationListener {
    /**
     * The request code for the permission prompts; onRequestPermissionsResult matches on it and
     * hands any other code to the superclass.
     */
    private static final int LOCATION_REQUEST = 1;
    private static final AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it only while it still holds
     * -1.
     */
    int themeId = -1;
    MenuItem refreshMenuItem;
    private int unusedIndex = -1;
    WebView webView = null;
    /**
     * Read by the bridge getters. It stays null until startLocationUpdates seeds it from the last
     * known fix or a new fix arrives.
     */
    private Location lastLocation = null;
    /**
     * Every location path checks this flag first, so when it is false the bridge reports no
     * location and no updates are requested.
     */
    boolean locationEnabled = true;
    boolean initialLocationRequest = true;
    static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Lets onCreateOptionsMenu start the refresh animation when the menu is created while a page
     * is still loading.
     */
    boolean pageLoading = false;
    /**
     * Set only by startLocationUpdates; until then stopLocationUpdates has nothing to remove.
     */
    private LocationManager locationManager = null;

    public Map36494() {
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @NonNull
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Nullable
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Map36494_activity_title);
    }

    @Nullable
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Map";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.map_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (themeId == -1) {
            themeId = ThemeResolver.getThemeId(this);
        }
        setToolbarTitle(R.string.Map36494_activity_title);
        // When the layout has no view with this id, the whole page and location setup is skipped;
        // only the content ad is still loaded.
        webView = findViewById(R.id.webViewMap);
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Page scripts reach JavaScriptInterface through the global object andromomap.
            webView.addJavascriptInterface(new JavaScriptInterface(), "andromomap");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Marks the load as in progress and expands the refresh item, if the menu
                    // exists yet.
                    pageLoading = true;
                    startRefreshAnimation();
                }

                @Override
                public final void onPageFinished(WebView view, String url) {
                    // Each page load sets initialLocationRequest again, so the first fix after it
                    // is only stored and not pushed to the marker.
                    initialLocationRequest = true;
                    pageLoading = false;
                    if (locationEnabled) {
                        // Both permissions must be granted; if either is missing, the user is
                        // asked instead of location updates being started.
                        if (ContextCompat.checkSelfPermission(Map36494.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(Map36494.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            // The rationale dialog is shown when the system says an explanation is
                            // due for either permission. OK asks for the permissions and Cancel
                            // hides the location marker.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Map36494.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Map36494.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                String message = getString(R.string.location_permission_request);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        webView.loadUrl("javascript:hideMyLocation()");
                                                    }
                                                });
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Map36494.this,
                                                        locationPermissions,
                                                        LOCATION_REQUEST);
                                                break;
                                        }
                                    }
                                };
                                // Dismissing the dialog without pressing a button is handled the
                                // same as Cancel.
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
                                new AlertDialog.Builder(Map36494.this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .setOnCancelListener(onCancelListener)
                                        .create().show();
                            } else {
                                // The answer arrives in onRequestPermissionsResult under
                                // LOCATION_REQUEST.
                                ActivityCompat.requestPermissions(Map36494.this,
                                        locationPermissions,
                                        LOCATION_REQUEST);
                            }
                        } else {
                            startLocationUpdates();
                        }
                    }
                    if (refreshMenuItem != null) {
                        // Collapsing the action view ends the refresh animation that onPageStarted
                        // began.
                        android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
                    }
                }
            });
            // Loading the asset page fires onPageStarted and then onPageFinished, which runs the
            // permission and location flow above.
            webView.loadUrl("file:///android_asset/Map36494/map.html");
        }
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public double getLatitude() {
            // Returns 0 when there is no fix or location is disabled, so the page cannot tell this
            // apart from a real zero coordinate without calling isLocationAvailable.
            if (locationEnabled &&
                    lastLocation != null) {
                return lastLocation.getLatitude();
            }
            return 0d;
        }

        @JavascriptInterface
        public double getLongitude() {
            if (locationEnabled &&
                    lastLocation != null) {
                return lastLocation.getLongitude();
            }
            return 0d;
        }

        @JavascriptInterface
        public void refreshCurrentLocation() {
            // This repeats the onPageFinished permission flow on the UI thread. The difference is
            // that the flag is cleared first, so the fix that follows moves the marker.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (locationEnabled) {
                        // Clearing initialLocationRequest makes the next fix update the marker
                        // instead of only being stored. It also makes startLocationUpdates choose
                        // fine accuracy.
                        initialLocationRequest = false;
                        if (ContextCompat.checkSelfPermission(Map36494.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(Map36494.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(Map36494.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Map36494.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                String message = getString(R.string.location_permission_request);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        webView.loadUrl("javascript:hideMyLocation()");
                                                    }
                                                });
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Map36494.this,
                                                        locationPermissions,
                                                        LOCATION_REQUEST);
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
                                new AlertDialog.Builder(Map36494.this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .setOnCancelListener(onCancelListener)
                                        .create().show();
                            } else {
                                ActivityCompat.requestPermissions(Map36494.this,
                                        locationPermissions,
                                        LOCATION_REQUEST);
                            }
                        } else {
                            startLocationUpdates();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void stopLocationRequest() {
            // Removes this activity's listener; updates resume only when startLocationUpdates runs
            // again.
            if (locationEnabled) {
                stopLocationUpdates();
            }
        }

        @JavascriptInterface
        public boolean isLocationAvailable() {
            if(locationEnabled &&
                    lastLocation != null) {
                return true;
            }
            return false;
        }

        @JavascriptInterface
        public boolean isNavigationAppAvailable(double latitude, double longitude) {
            boolean retVal = false;
            if(locationEnabled) {
                // The coordinates are joined with plain string concatenation, so latitude 45.81
                // and longitude 15.98 give "google.navigation:q=45.81,15.98".
                Intent navigationIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + latitude + "," + longitude));
                // MATCH_DEFAULT_ONLY limits the query to activities that can take an implicit
                // ACTION_VIEW intent; any match makes the result true.
                if (getPackageManager().queryIntentActivities(navigationIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    retVal = true;
                }
            }
            return retVal;
        }

        @JavascriptInterface
        public void navigateToLocation(double latitude, double longitude) {
            if(locationEnabled) {
                Intent navigationIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + latitude + "," + longitude));
                // This starts whichever activity handles the navigation URI; the check in
                // isNavigationAppAvailable is not repeated here.
                startActivity(navigationIntent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (webView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // A configuration change closes any open info window on the page.
                    webView.loadUrl("javascript:closeActiveInfoWindow()");
                }
            });
        }
    }

    protected final void startRefreshAnimation() {
        // This does nothing until onCreateOptionsMenu has set refreshMenuItem.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        // If the page began loading before the menu existed, onPageStarted could not expand the
        // item, so the animation is started here instead.
        if (pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.refresh:
                // Reloading fires the page callbacks again, which sets initialLocationRequest
                // again and reruns the permission and location flow.
                webView.reload();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pauses the WebView and stops location updates, so no fixes arrive while the
        // activity is in the background.
        callWebViewMethod("onPause");
        stopLocationUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed here, but location updates are not restarted; they start again
        // only on a page load or a refresh request from the page.
        callWebViewMethod("onResume");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The content ad is loaded again when a delayed ad load is triggered.
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on the current WebView. A
     * missing method and access errors are swallowed, and an exception thrown by the method itself
     * also just ends the call.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                final Method method = WebView.class.getMethod(name);
                if (method != null) {
                    method.invoke(webView);
                }
            } catch (NoSuchMethodException | IllegalAccessException e) {
            } catch (InvocationTargetException e) {
                return;
            }
        }
    }

    private void stopLocationUpdates() {
        // locationManager is null until startLocationUpdates has run, so a pause before any
        // request removes nothing.
        if (locationEnabled && locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                boolean granted = false;
                // Access counts as granted only if the array is not empty and every entry is
                // granted. For example, {GRANTED, DENIED} gives false, and an empty array from a
                // cancelled prompt also gives false.
                if (grantResults.length > 0) {
                    granted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }
                if (granted) {
                    startLocationUpdates();
                } else {
                    // On denial, the page is told to hide its location display.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            webView.loadUrl("javascript:hideMyLocation()");
                        }
                    });
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    final void startLocationUpdates() {
        if (locationEnabled) {
            // The LocationManager is fetched again on every call and kept so that
            // stopLocationUpdates can remove this listener.
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager != null) {
                Criteria criteria = new Criteria();
                // Coarse criteria apply while initialLocationRequest is set, which is the fix after
                // a page load that is only stored. Fine criteria apply to refreshes requested by
                // the page.
                if (initialLocationRequest) {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                } else {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                }
                // With enabledOnly set to true, the call returns null when no enabled provider
                // meets the criteria. In that case no updates are requested and lastLocation is
                // left unchanged.
                String bestProvider = locationManager.getBestProvider(criteria, true);
                if (bestProvider != null) {
                    // A minimum time and distance of zero deliver fixes as fast as the provider
                    // sends them; onLocationChanged stops updates once it has handled a fix.
                    locationManager.requestLocationUpdates(bestProvider, 0, 0f, this);
                    // Seeding from the provider's last known fix lets the bridge getters answer
                    // before a new fix arrives. The result may be null, which clears any earlier
                    // fix.
                    lastLocation = locationManager.getLastKnownLocation(bestProvider);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (locationEnabled && location != null) {
            // With initialLocationRequest set, the fix is stored and updates stop without
            // notifying the page. Clearing the flag makes later fixes refresh the marker.
            if (initialLocationRequest) {
                lastLocation = location;
                stopLocationUpdates();
                initialLocationRequest = false;
            } else if (webView != null) {
                // With no earlier fix, the new one is taken, and
                // refreshCurrentLocationMarker(true) tells the page the position changed.
                if (lastLocation == null) {
                    lastLocation = location;
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                        }
                    });
                } else if (location.hasAccuracy() && lastLocation.hasAccuracy()) {
                    // Accuracy is a radius, so smaller is better, and the difference is cut to an
                    // int before comparing. A new fix of 12.7 against an old 20.0 gives -7.3,
                    // which becomes -7, so the new fix replaces the old one. A new fix of 19.5
                    // gives -0.5, which becomes 0, so the old fix is kept and the page gets false.
                    float difference = location.getAccuracy() - lastLocation.getAccuracy();
                    if ((int) difference < 0) { // if more accurate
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
                                webView.loadUrl("javascript:refreshCurrentLocationMarker(false)");
                            }
                        });
                    }
                } else {
                    // When either fix has no accuracy value, the new fix replaces the old one
                    // without any comparison.
                    lastLocation = location;
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                        }
                    });
                }
                // Updates stop after each handled fix; the page gets another only by calling
                // refreshCurrentLocation.
                stopLocationUpdates();
            }
        }
    }

    /**
     * Provider and status changes are ignored; only fixes delivered to onLocationChanged affect
     * the map.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
