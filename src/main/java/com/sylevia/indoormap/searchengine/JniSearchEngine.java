/*
 * Declares the native search entry points; being static synchronized, each call also locks the
 * JniSearchEngine class object, on top of any lock the caller holds.
 */
package com.sylevia.indoormap.searchengine;

public class JniSearchEngine {

    protected native static synchronized boolean onNativeInit(
            String searchResourceFilePath);

    protected native static synchronized void onNativeFree();

    protected native static synchronized IndoorE[] onNativeSearch(
            String strkey, int floorid, float fx, float fy, int nLimit);

    protected native static synchronized IndoorE[] onNativeSearchtype(int type,
                                                                      int floorid, float fx, float fy, int nLimit);

    protected native static synchronized int[] onNativegetTypeList();

    protected native static synchronized String onNativegetEngineVersion();

}
