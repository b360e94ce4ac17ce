/*
 * Checks that a DetachingRecyclerView removed from its window lets go of its adapter and keeps its
 * item views for reuse. A three-item list is set as the activity's content and laid out. After
 * removal from its parent, the adapter must be null, no children may remain and all three views
 * must sit in the recycled pool.
 */
package us.belberen.zagrebcitymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetachingRecyclerViewTest {

    @Test
    public void leavingTheWindowDropsTheAdapterAndRecyclesItsViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Item " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list);
        // Idling the main looper runs the pending layout, so the three rows exist before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());

        ((ViewGroup) list.getParent()).removeView(list);
        assertNull(list.getAdapter());
        assertEquals(0, list.getChildCount());
        // View type 0 is the default, since the adapter does not override getItemViewType.
        assertEquals(3, list.getRecycledViewPool().getRecycledViewCount(0));
    }
}
