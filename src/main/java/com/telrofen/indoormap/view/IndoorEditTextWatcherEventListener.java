package com.telrofen.indoormap.view;

import android.text.Editable;
import android.view.View;

/**
 * Mirrors the three TextWatcher callbacks but passes the originating view first. One listener can
 * then serve several EditText fields and tell which one changed.
 */
public interface IndoorEditTextWatcherEventListener {

	/**
	 * TextWatcher.beforeTextChanged()の中で呼ばれる
	 * 
	 * @param if_editText   対象EditText
	 * @param s            	実行時のテキスト文字列
	 * @param start        	開始位置
	 * @param count        	開始位置から始まる文字列数
	 * @param after        	置き換え後の文字列数
	 */
	void beforeTextChanged(View if_editText,//対象EditText
			CharSequence s,//実行時のテキスト文字列
			int start,//開始位置
			int count,//開始位置から始まる文字列数
			int after);//置き換え後の文字列数
	/**
	 * TextWatcher.onTextChanged()の中で呼ばれる
	 * 
	 * @param if_editText   対象EditText
	 * @param s            	実行時のテキスト文字列
	 * @param start        	開始位置
	 * @param before       	置き換え前の文字列数
	 * @param count        	置き換え後の文字列数
	 */
	void onTextChanged(View if_editText,//対象EditText
			CharSequence s,//実行時のテキスト文字列
			int start,//開始位置
			int before,//置き換え前の文字列数
			int count);//置き換え後の文字列数

	/**
	 * TextWatcher.afterTextChanged()の中で呼ばれる
	 * 
	 * @param if_editText   対象EditText
	 * @param s            	実行時のテキスト文字列
	 */
	void afterTextChanged(View if_editText,//対象EditText
			Editable s);//実行時のテキスト文字列

}
