/*
 * Small static helpers: null-tolerant string lookups and removals on arrays and lists, and two
 * ways of handing off to another app, each showing a toast when no app can take the Intent.
 */
package com.gallabex.cmnobject.bll;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class CmnObjectFuncs {

	public static boolean isArrayContainsString(String[] array, String str) {
		if (array == null) {
			return false;
		}
		for (String item : array) {
			// Null items are skipped, and a null str never matches.
			if (item != null && item.equals(str)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isArrayListContainsString(ArrayList<String> arrayList, String str) {
		return arrayList != null && arrayList.contains(str);
	}

	public static void removeStringFromArrayList(ArrayList<String> arrayList, String str) {
		// remove drops only the first equal item, so the loop repeats until none is left; a null
		// list does nothing.
		while (arrayList != null && arrayList.remove(str)) {
		}
	}

	/**
	 * Opens the file in an app that views its type, found from the file name's extension.
	 */
	public static void openFile(Context context, File file) {
		String name = file.getName();
		// A name with no dot gives index -1, so the whole name is taken as the extension: readme
		// gives readme.
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed when context is not an Activity, such as an Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts the installed app; when it is missing, opens its page in a market app instead.
	 */
	public static void openAppByPackageName(Context context, String packageName) {
		// Null when the package is not installed or has no launcher Activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "请先安装此应用", Toast.LENGTH_SHORT).show();
		}
	}
}
