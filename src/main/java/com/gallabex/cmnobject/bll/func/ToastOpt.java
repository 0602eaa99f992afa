package com.gallabex.cmnobject.bll.func;

import android.content.Context;
import android.widget.Toast;

public class ToastOpt {

	public static void CreateToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
