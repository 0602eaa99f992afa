package com.telrofen.indoormap;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Base of the map screens: shows a fragment in a container of the layout.
 */
public class MapBaseActivity extends FragmentActivity {

    protected void showFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
