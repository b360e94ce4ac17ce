/*
 * Launcher screen: onCreate loads the main layout, creates one interstitial helper and binds three
 * buttons to the three map screens. A tap hands the helper a Runnable that starts the chosen
 * screen, leaving it to the helper to decide when that runs relative to its ad. onPause and onStop
 * are forwarded so that an action waiting for them can run.
 */
package us.belberen.zagrebcitymaps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: a button per map screen. Each screen opens through the interstitial helper.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The click listener reads this field at click time rather than capturing it, so a helper
     * assigned after onCreate handles later taps.
     */
    InterstitialHelperBase interstitialHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        interstitialHelper = new InterstitialHelper(this);
        openOnClick(R.id.openMap36494, Map36494.class);
        openOnClick(R.id.openMap36496, Map36496.class);
        openOnClick(R.id.openMap36498, Map36498.class);
    }

    private void openOnClick(int buttonId, final Class<? extends AndromoActivity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interstitialHelper.showWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, screen));
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        interstitialHelper.onActivityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        interstitialHelper.onActivityStopped();
    }
}
