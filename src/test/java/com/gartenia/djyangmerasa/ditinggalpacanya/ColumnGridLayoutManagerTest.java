/*
 * Checks how ColumnGridLayoutManager picks its span count after a real layout pass: on a large
 * screen it fits as many columns of the screen width divided by the minimum count as the list
 * width holds, and on other screens it keeps the minimum of two.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    private int laidOutSpanCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The list is laid out 1200 px wide; at mdpi one dp is one px, so the 800 dp screen is 800
        // px.
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(1200, 600));
        // Idling the main looper runs the layout pass that sets the span count.
        ShadowLooper.idleMainLooper();
        return layoutManager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-large-mdpi")
    public void largeScreenFitsColumnsOfTheScreenWidthIntoTheListWidth() {
        // desired column width is 800 / 2 = 400 px; 1200 px holds three of them
        assertEquals(3, laidOutSpanCount());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-normal-mdpi")
    public void otherScreensKeepTheMinimumColumnCount() {
        // A normal screen with the same width and list size stays at the two columns given to the
        // constructor.
        assertEquals(2, laidOutSpanCount());
    }
}
