package com.torrizo.hilolive;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its real code under Robolectric. Robolectric's own ShadowTabHost keeps the tab
 * specs in a list and adds the indicators to the TabHost instead of its TabWidget, so
 * MainActivity's tab bar (getTabWidget().getChildTabViewAt) would be empty. Named in
 * robolectric.properties with its TabSpec, so they replace ShadowTabHost in every test.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /** Lets TabHost.TabSpec run its real code (Robolectric's keeps the indicator to itself). */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
