/*
 * Shows a panel that can fade itself out once and then hide. The constructor reads the fade length
 * from the SlidingPanel XML attributes, applies it to the fade animation resource and attaches a
 * listener. fadeOut starts that animation, and the listener's end callback clears the busy flag
 * and sets the panel GONE. SavedState carries one int in a Parcel after the base view state.
 */
package com.gartenia.djyangmerasa.ditinggalpacanya;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout  {
    /**
     * Every run of fadeAnimation shares this listener. Resetting animating at the end lets a later
     * fadeOut work again once the panel is made VISIBLE, and GONE also frees the panel's layout
     * space.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener(){
        @Override
        public final void onAnimationStart(Animation animation) {
            // No op.
        }
        @Override
        public final void onAnimationRepeat(Animation animation) {
            // No op.
        }
        @Override
        public final void onAnimationEnd(Animation animation) {
            animating = false;
            setVisibility(GONE);
        }
    };

    private int duration = 300;
    /**
     * True from fadeOut's start call until onAnimationEnd, so a second fadeOut during a fade does
     * not restart the animation.
     */
    private boolean animating = false;
    private Animation fadeAnimation = null;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);

        // 300 ms applies when the XML leaves the duration unset.
        this.duration = attributes.getInt(R.styleable.SlidingPanel_duration, 300);

        attributes.recycle();

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
        // Overrides any duration in the animation resource, so with duration set to 500 in XML the
        // fade lasts 500 ms.
        fadeAnimation.setDuration(duration);
        fadeAnimation.setAnimationListener(animationListener);
    }

    /**
     * Fades the panel out and hides it; a panel that is hidden or already fading is left as it is.
     */
    public void fadeOut() {
        if (!animating && getVisibility() == VISIBLE) {
            animating = true;
            startAnimation(fadeAnimation);
        }
    }

    static class SavedState extends View.BaseSavedState {
        int savedValue;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>(){
            @Override
            public final SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public final SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel parcel) {
            super(parcel);
            this.savedValue = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            // Written after the base state, which is the same order the Parcel constructor reads
            // it back in.
            parcel.writeInt(this.savedValue);
        }
    }
}
