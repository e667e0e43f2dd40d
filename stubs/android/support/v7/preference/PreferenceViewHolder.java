// Stand-in for the support library's preference-v7 PreferenceViewHolder, which no registry serves:
// it wraps the framework preference's bound view and finds its children.
package android.support.v7.preference;

import android.view.View;

public class PreferenceViewHolder {
    public final View itemView;

    PreferenceViewHolder(View itemView) {
        this.itemView = itemView;
    }

    /**
     * Looks the view up on every call; the library's holder caches found views.
     */
    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
