/*
 * A single-row grid of text items sized to the total natural width of its items. One adapter is
 * created in the constructor and reused, with each updateView replacing its contents. Item clicks
 * arrive as messages on mHandler and are forwarded to the registered OnTextHListViewClick.
 */
package com.gallabex.cmnobject.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gallabex.cmnobject.bll.adapter.TextHListAdapter;
import com.gallabex.cmnobject.vo.TextHListItem;

import java.util.ArrayList;

public class TextHListView extends NoScrollGridView {
    private TextHListAdapter mTextHListAdapter = null;
    private OnTextHListViewClick mOnTextHListViewClick = null;
    /**
     * Runs on the thread that built the view; it acts only on what=1 messages whose obj is this
     * view's adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://listview里的位置被点击
                    if (msg.obj == mTextHListAdapter) {
                        // Items travel as a Parcelable here, unlike ImageHListView, which reads a
                        // Serializable under the same key.
                        TextHListItem imageTextHttpListItem = (TextHListItem) msg.getData().getParcelable("com.tutor.objecttran.ser");
                        if (mOnTextHListViewClick != null) {
                            mOnTextHListViewClick.clicked(imageTextHttpListItem);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public TextHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created once in the constructor, so updateTextStyle works before any updateView call.
        mTextHListAdapter = new TextHListAdapter(getContext(), mHandler);

        addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
            }
        });
    }

    public void setOnTextHListViewClick(OnTextHListViewClick onImageHListViewClick) {
        mOnTextHListViewClick = onImageHListViewClick;
    }

    public void updateTextStyle(int textSize, int textColor) {
        mTextHListAdapter.updateTextStyle(textSize, textColor);
    }

    public void updateView(ArrayList<TextHListItem> arrayList) {
        // The adapter's old items are cleared before the new list is added, so items do not pile
        // up across calls.
        mTextHListAdapter.removeAll();//清理数据
        mTextHListAdapter.addItemArrayList(arrayList);
        setAdapter(mTextHListAdapter);
        setNumColumns(arrayList.size());
        //适应其长度
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        ViewGroup.LayoutParams params = getLayoutParams();//里面有整个控件
        //获取宽度
        DisplayMetrics dm = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(dm);
        int totalWidth = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            // Views are built fresh with a null convertView purely for measuring; they are not the
            // views the grid displays.
            View listItem = mTextHListAdapter.getView(i, null, TextHListView.this);
            // A spec of 0 is UNSPECIFIED, so each item reports its natural width without any
            // constraint.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalWidth += listItem.getMeasuredWidth(); // 累加所有子项的宽度
        }
        // The view is exactly as wide as its items: widths of 80, 120 and 100px give 300px.
        params.width = totalWidth;
        setLayoutParams(params);
    }
}
