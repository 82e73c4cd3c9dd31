package cn.torsalio.kindergarten.testsupport;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost shadow keeps the tabs to itself and never puts their indicators into the
 * TabWidget, so the tab bar would not show. This one lets Android's TabHost run as on a device. Registered for every
 * test in src/test/resources/robolectric.properties, with {@link Spec}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabHost.TabSpec run as on a device. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
