/*
 * Robolectric's own TabHost and TabSpec shadows keep tab specs in a list and add no indicator views, so
 * HomeActivity's FragmentTabHost would show no tabs and find none. These shadows, enabled for every run by
 * src/test/resources/robolectric.properties, take their place and implement nothing: the platform's TabHost runs as
 * on a device.
 */
package com.telrofen.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
