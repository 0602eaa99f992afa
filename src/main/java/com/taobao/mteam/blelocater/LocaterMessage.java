/*
 * Holds a public, mutable map from strings to arbitrary values.
 */
package com.taobao.mteam.blelocater;

import java.util.HashMap;

public class LocaterMessage {
	public HashMap<String,Object> map = new HashMap<String, Object>();
}
