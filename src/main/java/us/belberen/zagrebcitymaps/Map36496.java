/*
 * Shows a map page bundled with the app in a WebView and supplies it with the device location
 * through a JavaScript bridge. When the page finishes loading, the activity checks location
 * permissions, asks for them or explains first, and then registers with the best enabled provider;
 * a denial or a cancel calls the page's hideMyLocation function instead. Fixes are stored in
 * currentLocation, which the bridge getters read. The first fix after each page load is only
 * stored; later fixes call refreshCurrentLocationMarker with true when the new fix replaced the
 * stored one and false when it did not. The refresh menu item expands while the page loads and
 * reloads the page when chosen.
 */
package us.belberen.zagrebcitymaps;

import android.Manifest;
import android.content.Context;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Map36496 extends AndromoActivity implements LocationListener {
    /**
     * Both permissions are requested together, here and from the rationale dialog, always with
     * request code 1.
     */
    static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * The value -1 means not yet resolved; onCreate fills it only while it is still -1.
     */
    int themeId = -1;
    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshItem;
    private int reservedIndex = -1;
    private WebView webView = null;
    /**
     * The last stored fix. The bridge getters read it and report no location while it is null.
     */
    private Location currentLocation = null;
    private LocationManager locationManager = null;
    /**
     * Gates every location path, including each bridge method.
     */
    boolean locationEnabled = true;
    // While set, the next fix is taken with coarse accuracy and only stored, without updating the marker.
    boolean initialLocationRequest = true;
    /**
     * Set in onPageStarted and cleared in onPageFinished. It lets onCreateOptionsMenu show the
     * loading state when the menu is built after loading has already begun.
     */
    boolean pageLoading = false;

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Map36496_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.map_main);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.getThemeId(this);
        }
        setToolbarTitle(R.string.Map36496_activity_title);
        this.webView = findViewById(R.id.webViewMap);
        if (this.webView != null) {
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Page scripts reach the JavaScriptInterface methods under this name.
            this.webView.addJavascriptInterface(new JavaScriptInterface(), "andromomap");
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Map36496.this.pageLoading = true;
                    Map36496.this.updateRefreshItem();
                }

                @Override
                public final void onPageFinished(WebView view, String url) {
                    // Re-arms the coarse, store-only first fix after every load or reload, so the
                    // first fix after a reload does not go through the marker comparison.
                    Map36496.this.initialLocationRequest = true;
                    Map36496.this.pageLoading = false;
                    // The permission check runs only after the page has loaded, so the javascript:
                    // calls that follow it find the page's functions defined.
                    Map36496.this.requestLocationPermission();
                    if (Map36496.this.refreshItem != null) {
                        // Ends the loading state that updateRefreshItem started in onPageStarted.
                        MenuItemCompat.collapseActionView(Map36496.this.refreshItem);
                    }
                }
            });
            this.webView.loadUrl("file:///android_asset/Map36496/map.html");
        }
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    private void requestLocationPermission() {
        if (this.locationEnabled) {
            // If either permission is missing, both are requested again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                boolean showFineRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                boolean showCoarseRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                // With no rationale needed, the system prompt is shown at once; otherwise the
                // explanation dialog comes first and its OK button makes the same request.
                if (!showFineRationale && !showCoarseRationale) {
                    ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 1);
                } else {
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                // Declining hides the location UI in the page.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Map36496.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Map36496.this.webView.loadUrl("javascript:hideMyLocation()");
                                        }
                                    });
                                    return;
                                // Request code 1 must match the check in
                                // onRequestPermissionsResult.
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Map36496.this, Map36496.LOCATION_PERMISSIONS, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            Map36496.this.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    Map36496.this.webView.loadUrl("javascript:hideMyLocation()");
                                }
                            });
                        }
                    };
                    // Both buttons share clickListener. Dismissing the dialog with back or an
                    // outside touch goes to cancelListener, which hides the location UI just as
                    // Cancel does.
                    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
                }
            } else {
                // Both permissions are already held, so updates start without a prompt.
                startLocationUpdates();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.webView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Any configuration change delivered here closes the page's open info window.
                    Map36496.this.webView.loadUrl("javascript:closeActiveInfoWindow()");
                }
            });
        }
    }

    /**
     * The expanded action view serves as the loading indicator; onPageFinished collapses it again.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Map";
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
        this.refreshItem = menu.findItem(R.id.refresh);
        // The page may have started loading before the menu existed, so the loading state is
        // applied late here.
        if (this.pageLoading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(menuItem);
        }
        // A reload fires onPageStarted and onPageFinished again, which resets the first-fix flag
        // and repeats the permission check.
        this.webView.reload();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates are not restarted in onResume; they start again on the next page load
        // or bridge refresh.
        invokeWebViewMethod("onPause");
        stopLocationUpdates();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    // Calls a no-argument WebView method by name through reflection, ignoring failures.
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                // getMethod finds only public methods, inherited ones included. An unknown name
                // throws NoSuchMethodException, which is ignored below.
                Method method = WebView.class.getMethod(methodName);
                if (method != null) {
                    method.invoke(this.webView);
                }
            } catch (NoSuchMethodException | IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the superclass.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, which is what a cancelled request returns, counts as denied.
        // Otherwise every entry must be PERMISSION_GRANTED.
        boolean granted = grantResults.length > 0;
        // After the first entry that is not granted, granted stays false. For example, with
        // [GRANTED, DENIED] it goes true, then false.
        for (int result : grantResults) {
            if (granted) {
                granted = result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            startLocationUpdates();
        } else {
            // On a denial the page hides its location UI.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Map36496.this.webView.loadUrl("javascript:hideMyLocation()");
                }
            });
        }
    }

    final void startLocationUpdates() {
        if (this.locationEnabled) {
            // The manager is fetched again on each start, and stopLocationUpdates uses the most
            // recent one.
            this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (this.locationManager != null) {
                Criteria criteria = new Criteria();
                if (this.initialLocationRequest) {
                    // Coarse is used only for the initial fix.
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                } else {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                }
                // With enabledOnly set to true, only providers that are on right now count. A null
                // result means nothing is requested and currentLocation stays as it is.
                String bestProvider = this.locationManager.getBestProvider(criteria, true);
                if (bestProvider != null) {
                    // A zero time and zero distance ask for every fix. onLocationChanged removes
                    // the listener after each fix it handles, so each request in practice yields
                    // one fix.
                    this.locationManager.requestLocationUpdates(bestProvider, 0, 0.0f, this);
                    // Gives the bridge a value before any fix arrives. This may be null, which
                    // clears a previously stored fix until a new one comes in.
                    this.currentLocation = this.locationManager.getLastKnownLocation(bestProvider);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Null fixes are ignored, and so are all fixes while location is disabled.
        if (this.locationEnabled && location != null) {
            // The first fix is stored and updates stop. Later requests then use fine accuracy, and
            // no marker call is made for this fix.
            if (this.initialLocationRequest) {
                this.currentLocation = location;
                stopLocationUpdates();
                this.initialLocationRequest = false;
            } else if (this.webView != null) {
                // With no stored fix, the new one is accepted and the marker is refreshed with
                // true.
                if (this.currentLocation == null) {
                    this.currentLocation = location;
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Map36496.this.webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                        }
                    });
                } else if (!(location.hasAccuracy() && this.currentLocation.hasAccuracy())) {
                    // If either fix lacks an accuracy value, the new one replaces the stored one
                    // without any comparison.
                    this.currentLocation = location;
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Map36496.this.webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                        }
                    });
                } else if (((int) (location.getAccuracy() - this.currentLocation.getAccuracy())) < 0) {
                    // The new fix wins only when the accuracy difference, truncated toward zero,
                    // is negative. For example, 10.5 against 12.0 gives -1.5, which becomes -1, so
                    // it is accepted; 11.5 against 12.0 gives -0.5, which becomes 0, so it is
                    // rejected.
                    this.currentLocation = location;
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Map36496.this.webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
                        }
                    });
                } else {
                    // The stored fix is kept, and the marker is still refreshed, with false.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Map36496.this.webView.loadUrl("javascript:refreshCurrentLocationMarker(false)");
                        }
                    });
                }
                // Every fix handled after the first one ends the current request.
                stopLocationUpdates();
            }
        }
    }

    /**
     * Provider state changes are not tracked; a disabled provider simply delivers no further
     * fixes.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle) {
    }

    private void stopLocationUpdates() {
        // The manager is null until startLocationUpdates has run, so calling this early does
        // nothing.
        if (this.locationEnabled && this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
    }

    /**
     * Each public annotated method is callable from page scripts.
     */
    public class JavaScriptInterface {
        public JavaScriptInterface() {
        }

        @JavascriptInterface
        public boolean isLocationAvailable() {
            // True only when a fix is stored, whether it came from the last known location or from
            // a live update.
            return Map36496.this.locationEnabled && Map36496.this.currentLocation != null;
        }

        @JavascriptInterface
        public double getLatitude() {
            if (Map36496.this.locationEnabled && Map36496.this.currentLocation != null) {
                return Map36496.this.currentLocation.getLatitude();
            }
            // 0.0 is also a real coordinate, so page scripts can tell that no fix exists only
            // through isLocationAvailable.
            return 0.0d;
        }

        @JavascriptInterface
        public double getLongitude() {
            if (Map36496.this.locationEnabled && Map36496.this.currentLocation != null) {
                return Map36496.this.currentLocation.getLongitude();
            }
            return 0.0d;
        }

        @JavascriptInterface
        public void refreshCurrentLocation() {
            // The page calls this on the bridge's thread; the flag, the dialog and the location
            // request belong to the UI thread.
            Map36496.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Map36496.this.locationEnabled) {
                        // Clearing the flag sends the next fix through the marker comparison path
                        // and requests fine accuracy.
                        Map36496.this.initialLocationRequest = false;
                        Map36496.this.requestLocationPermission();
                    }
                }
            });
        }

        @JavascriptInterface
        public void stopLocationRequest() {
            // Unlike refreshCurrentLocation, this runs directly on the calling thread without
            // posting to the UI thread.
            if (Map36496.this.locationEnabled) {
                Map36496.this.stopLocationUpdates();
            }
        }

        @JavascriptInterface
        public boolean isNavigationAppAvailable(double latitude, double longitude) {
            if (Map36496.this.locationEnabled) {
                // The result is true only if some activity handles a URI such as
                // google.navigation:q=45.8,16.0.
                return Map36496.this.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude)), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            }
            return false;
        }

        @JavascriptInterface
        public void navigateToLocation(double latitude, double longitude) {
            if (Map36496.this.locationEnabled) {
                // isNavigationAppAvailable checks this same URI. If no app handles it,
                // startActivity throws ActivityNotFoundException.
                Map36496.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude)));
            }
        }
    }
}
