/*
 * Shared base for the app's screens. onCreate asks the subclass for its layout. Then, when the
 * subclass enables a toolbar, it makes that toolbar the action bar and shows the up arrow only if
 * isParentReachable() allows. A home press goes through ParentChecker.findParent, which tries the
 * subclass's parent class names in order and keeps the first one the package manager knows as an
 * activity of this app. That activity is brought forward and this screen finishes.
 */
package us.belberen.zagrebcitymaps;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content view and the toolbar, and takes the up arrow to the
 * parent activity that the screen names.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    @Nullable
    protected abstract String getActivityTitleForAnalytics();

    @Nullable
    protected abstract String getActivityTypeForAnalytics();

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the toolbar lookup below searches it and would
        // find nothing before.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            String parent = ParentChecker.findParent(this);
            if (parent != null) {
                // CLEAR_TOP reuses the parent if it is already on the back stack and closes
                // whatever sits above it; finish() keeps this screen from remaining behind.
                startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ParentChecker {

        public boolean isReachable(AndromoActivity activity, String style) {
            return findParent(activity) != null;
        }

        /** The first class that the activity names as its parent and that is an activity of this app. */
        @Nullable
        static String findParent(AndromoActivity activity) {
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    // An unknown name throws NameNotFoundException and the loop tries the next
                    // one; when none resolves, the result is null.
                    activity.getPackageManager().getActivityInfo(new ComponentName(activity, name), 0);
                    return name;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            return null;
        }
    }
}
