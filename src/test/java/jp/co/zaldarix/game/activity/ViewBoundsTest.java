/*
 * Checks how ViewBounds turns the laid-out position of a view into a hit rectangle. A 40×40
 * ImageView with id 7 is placed at margin (10, 100) inside a FrameLayout. The test publishes that
 * layout through the static OnScreenGamepad.rootView and OnScreenGamepad.yOffset fields, so both
 * must be set before each updateBounds call. It then probes points just inside and just outside
 * every edge, moves yOffset, and removes the view to see what updateBounds keeps.
 */
package jp.co.zaldarix.game.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewBoundsTest {

    @Test
    public void edgesAreInsideAndTopWithinPadIndexMovesToZero() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        ImageView view = new ImageView(activity);
        view.setId(7);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(40, 40);
        params.leftMargin = 10;
        params.topMargin = 100;
        root.addView(view, params);
        activity.setContentView(root);
        // Runs the pending layout pass; until it runs, getLocationOnScreen has no real position to
        // report.
        shadowOf(Looper.getMainLooper()).idle();
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        // Converts the margins into screen coordinates. For example, a root at (0, 50) gives left
        // = 10 and top = 150.
        int left = origin[0] + 10, top = origin[1] + 100;
        OnScreenGamepad.rootView = root;
        // With yOffset one pixel above the view's top, the bounds stay in screen coordinates, and
        // both left..left+40 and top..top+40 count as inside.
        OnScreenGamepad.yOffset = top - 1;

        // The view is found by the id 7 set above. The second argument, 3, is passed as it stands.
        ViewBounds bounds = new ViewBounds(7, 3);
        bounds.updateBounds();
        assertTrue(bounds.contains(left, top));
        assertTrue(bounds.contains(left + 40, top + 40));
        assertFalse(bounds.contains(left - 1, top + 20));
        assertFalse(bounds.contains(left + 41, top + 20));
        assertFalse(bounds.contains(left + 20, top - 1));
        assertFalse(bounds.contains(left + 20, top + 41));

        // With yOffset equal to the view's top, the vertical range becomes 0..40 rather than
        // top..top+40, as the next three checks require.
        OnScreenGamepad.yOffset = top;
        bounds.updateBounds();
        assertTrue(bounds.contains(left + 20, 0));
        assertTrue(bounds.contains(left + 20, 40));
        assertFalse(bounds.contains(left + 20, 41));

        // After the view is gone, updateBounds leaves the last computed rectangle in place, so the
        // earlier 0..40 range still matches.
        root.removeView(view);
        bounds.updateBounds();
        assertTrue(bounds.contains(left + 20, 0));
    }
}
