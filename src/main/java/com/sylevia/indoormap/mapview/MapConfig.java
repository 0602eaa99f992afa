/*
 * Holds global flags for the map library and loads the native "glmap" library when the class is
 * first initialised, recording the outcome in loadSuccess, which the engine wrappers check before
 * native calls.
 */
package com.sylevia.indoormap.mapview;

import android.content.Context;

public class MapConfig {

    public static final boolean isReleaseMode = false;

    public static boolean useCompass = true;

    /**
     * 是否为jar包
     */
    public static final boolean isJar = true;

    /**
     * 是否加载SDK中的 so 文件
     */
    public static boolean loadSoLibInSdk = true;

    /**
     * 加载 so 是否成功
     * @warning 当loadSoLibInSdk 为 false 的时候，loadSuccess=true 不真实
     */
    public static boolean loadSuccess = false;

    public static Context sContext = null;

    static {
        // Read only during class initialisation, so changing loadSoLibInSdk later leaves
        // loadSuccess as it is; when it is false, loadSuccess becomes true without loading
        // anything.
        if (MapConfig.loadSoLibInSdk) {
            // 如下静态块用于加载so文件
            try {
                System.loadLibrary("glmap");
                loadSuccess = true;
            } catch (Throwable ex) {
                loadSuccess = false;
            }
        }else{
            loadSuccess = true;
        }
    }

    /**
     * 初始化配置
     * @param ctx
     */
    public static void init(Context ctx) {
        // Keeps the application context rather than the one passed in.
        sContext = ctx.getApplicationContext();
    }
}
