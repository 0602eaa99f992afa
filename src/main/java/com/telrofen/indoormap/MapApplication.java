/*
 * Application subclass whose onCreate only calls the platform method and adds no setup.
 */
package com.telrofen.indoormap;

import android.app.Application;

public class MapApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
