/*
 * A single-row grid of image items whose width is set to fit the item count, so it can scroll
 * sideways inside a parent. setType must be called first because updateView builds its adapter
 * from the stored type and default bitmap. updateView queues one image download per item and
 * refreshes the adapter when any download succeeds. Clicks and download results arrive as messages
 * on mHandler, which forwards clicks to the registered OnImageHListViewClick.
 */
package com.gallabex.cmnobject.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.bll.adapter.ImageHListAdapter;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.vo.ImageHListItem;

import java.util.ArrayList;

public class ImageHListView extends NoScrollGridView {
    public static final String Type_Image = "Type_Image";
    public static final String Type_ImageWithName = "Type_ImageWithName";
    public static final String Type_ImageWithDescribe = "Type_ImageWithDescribe";

    private ImageHListAdapter mImageTextListAdapter = null;
    private String mType = "";
    private OnImageHListViewClick mOnImageHListViewClick = null;
    private Bitmap mDefaultBitMap = null;
    /**
     * Created with no Looper argument, so it runs on the thread that built the view; both item
     * clicks and download callbacks are funnelled here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://listview里的位置被点击
                    // Identity check against the current adapter: after updateView replaces the
                    // adapter, late messages from an older one are dropped.
                    if (msg.obj == mImageTextListAdapter) {
                        // The clicked item is read as a Serializable from the message Bundle under
                        // the same fixed key used elsewhere in this package.
                        ImageHListItem imageTextHttpListItem = (ImageHListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
                        if (mOnImageHListViewClick != null) {
                            mOnImageHListViewClick.clicked(imageTextHttpListItem);
                        }
                    }
                    break;
                case 4099://下载成功
                    // Every download shares this one listener, so any single success refreshes the
                    // whole adapter rather than just one cell.
                    if (msg.obj == mDownLoadCallback) {
                        mImageTextListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public ImageHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 调用updateView前务必执行该函数
     *
     * @param type            看类里的Type常量
     * @param defaultBitMap   默认图标
     */
    public void setType(String type, Bitmap defaultBitMap) {
        mType = type;
        mDefaultBitMap = defaultBitMap;
    }

    public void setOnImageHListViewClick(OnImageHListViewClick onImageHListViewClick) {
        mOnImageHListViewClick = onImageHListViewClick;
    }

    public void updateView(ArrayList<ImageHListItem> arrayList) {
        //加载数据
        mImageTextListAdapter = new ImageHListAdapter(getContext(), mHandler, mType, mDefaultBitMap);
        for (int i = 0; i < arrayList.size(); i++) {
            ImageHListItem imageTextHttpListItem = arrayList.get(i);
            // One download per item, from its URL to its local image path, each reporting to
            // mDownLoadCallback.
            HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(imageTextHttpListItem.getImageUrl(), imageTextHttpListItem.getImagePath(), mDownLoadCallback);
            HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
        }
        mImageTextListAdapter.addItemArrayList(arrayList);
        setAdapter(mImageTextListAdapter);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        ViewGroup.LayoutParams params = getLayoutParams();//里面有整个控件
        //获取宽度
        DisplayMetrics dm = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Each column gets 1/3.5 of the screen width, so about three and a half items are visible:
        // on a 1080px-wide screen width0 is 308, and 4 items give a 1232px-wide view.
        int width0 = (int) (width / 3.5);
        params.width = arrayList.size() * width0;
        setLayoutParams(params);
        // One column per item keeps every item in a single row.
        setNumColumns(arrayList.size());
    }

    public void updateViewData(ArrayList<ImageHListItem> arrayList) {
        //加载数据
        mImageTextListAdapter = new ImageHListAdapter(getContext(), mHandler, mType, mDefaultBitMap, true);
        mImageTextListAdapter.addItemArrayList(arrayList);
        setAdapter(mImageTextListAdapter);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        ViewGroup.LayoutParams params = getLayoutParams();//里面有整个控件
        //获取宽度
        DisplayMetrics dm = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        float itemWidth = getResources().getDimension(R.dimen.value_120dp) + 2 * getResources().getDimension(R.dimen.value_10dp);
        // The cast applies to itemWidth before the multiplication: with 120dp+2*10dp = 420.0px at
        // density 3, five items give 2100px.
        params.width = (int) itemWidth * arrayList.size();
        setLayoutParams(params);
        setNumColumns(arrayList.size());
    }

    private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener() {

        @Override
        public void onSuccess(String url, String value) {
            // Posted to mHandler so notifyDataSetChanged runs on the view's thread, not on
            // whatever thread reports the download.
            Message message = new Message();
            message.what = 4099;
            message.obj = mDownLoadCallback;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(String url, String value) {
            Message message = new Message();
            message.what = 4100;
            message.obj = value;
            mHandler.sendMessage(message);
        }

        @Override
        public void onProgress(String url, int progress, int total, int downsize) {
        }
    };
}
