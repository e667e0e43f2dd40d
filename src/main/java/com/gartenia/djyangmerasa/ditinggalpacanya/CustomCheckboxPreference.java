/*
 * A checkbox preference that lets its title wrap over several lines instead of staying on one.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {

    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass binds the row first; the title is changed only afterwards so the change
        // is not overwritten.
        super.onBindViewHolder(holder);
        // Let long titles wrap over several lines
        TextView titleTextView = (TextView)holder.findViewById(android.R.id.title);
        // A row layout without android.R.id.title is left as bound.
        if(titleTextView != null) {
            titleTextView.setSingleLine(false);
        }
    }
}
