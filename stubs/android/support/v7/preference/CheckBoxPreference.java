// Stand-in for the support library's preference-v7 CheckBoxPreference, which no registry serves:
// only the members this app calls, handing on to the framework's android.preference.CheckBoxPreference.
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends the framework preference; the library's class extends its own TwoStatePreference.
 */
public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        onBindViewHolder(new PreferenceViewHolder(view));
    }

    /** Binds the framework's preference view, wrapped in a holder, the way preference-v7 does. */
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindView(holder.itemView);
    }
}
