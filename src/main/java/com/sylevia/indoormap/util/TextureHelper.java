package com.sylevia.indoormap.util;

import android.content.Context;

/**
 * Holds the context of the map view, for loading textures.
 */
public class TextureHelper {
	public static Context ctx;
}
