/*
 * Checks that CustomCheckboxPreference binds a title view that is not limited to a single line, so
 * a long title can wrap.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {

    @Test
    public void boundTitleWrapsOverSeveralLines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomCheckboxPreference preference = new CustomCheckboxPreference(activity);
        preference.setTitle("A title long enough to need more than one line on a phone screen");

        // With no view to reuse, getView inflates and binds a new row inside the given parent.
        View view = preference.getView(null, new FrameLayout(activity));

        TextView title = view.findViewById(android.R.id.title);
        assertFalse(title.isSingleLine());
    }
}
