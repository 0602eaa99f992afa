/*
 * Shows a bookshelf screen with two tabs from the host activity's title bar, an edit-done bar and
 * a drag-and-drop sub-view. onCreateView inflates the layout once and reuses it. onActivityCreated
 * then runs initData before initView, because initView reads the tab labels that initData builds.
 * initView attaches one shared click listener to the edit-done button and three title tabs, and
 * marks the first listed tab as selected. It then either opens LoginActivity when no session is
 * stored or queries the list. A Handler toggles the edit-done bar and the drag-drop edit state, or
 * shows an error toast and hides the loading dialog.
 */
package com.telrofen.activity.bookshelf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrelin.DragdropFragment;
import com.fenrelin.LauncherApplication;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.base.TelroFenDefines;

import java.util.ArrayList;
import java.util.List;

public class BookShelfFragment2 extends Fragment {

    /**
     * Cached root view, kept across onCreateView calls so the views and listeners set in initView
     * stay attached to it.
     */
    private View mView = null;
    private LayoutInflater mLayoutInflater = null;

    private List<String> mTabTextList = null;
    /**
     * Holds only the second and third title tabs, index-aligned with mTabTextList. The first tab
     * has the click listener but is not listed, so clicking it leaves both listed tabs unselected.
     */
    private ArrayList<LinearLayout> mLinearLayoutArrayList = null;

    private Button mEditDoneBtn = null;
    private RelativeLayout mEditDoneRelativeLayout = null;
    private DragdropFragment mDragdropFragment = null;

    private LauncherApplication mApplication = null;

    private Dialog mLoadingDialog = null;

    /**
     * Handles three message codes. The first shows an error toast, the second shows the edit-done
     * bar and turns editing on, and the third does the same as onEditDone.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4098:
                    // msg.obj must be a String here, or the cast throws. mLoadingDialog must
                    // already exist, which initView ensures.
                    String errString = (String) msg.obj;
                    Toast.makeText(getActivity(), errString, Toast.LENGTH_SHORT).show();
                    mLoadingDialog.hide();

                    break;
                case 4354:

                    mEditDoneRelativeLayout.setVisibility(View.VISIBLE);
                    mDragdropFragment.setEditDone(false);
                    break;
                case 4356:

                    mEditDoneRelativeLayout.setVisibility(View.INVISIBLE);
                    mDragdropFragment.setEditDone(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the same view is returned instead of inflating a new one.
        if (null != mView) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (null != parent) {
                // A view can have only one parent, so it is detached first; the new container
                // would throw when adding a view that is still attached elsewhere.
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
            // The inflater is stored only on the first inflate.
            mLayoutInflater = inflater;
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must come first, because initView indexes mTabTextList.
        initData();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        //每次显示时刷新dragdropFragment的数据
        mDragdropFragment.updateData();
    }

    private void initData() {
        mTabTextList = new ArrayList<String>();
        mTabTextList.add("期刊");
        mTabTextList.add("文献");
        // Runs on every onActivityCreated, asking the DataStoreOpt singleton to create the
        // bookshelf store.
        DataStoreOpt.getInstance().createDataStore("DataStoreId_BookShelf", "ArrayList");
    }

    private void initView() {
        mApplication = (LauncherApplication) getActivity().getApplication();

        mEditDoneRelativeLayout = (RelativeLayout) mView.findViewById(R.id.fragement_bookshelf_relativelayout_editdone);
        mEditDoneBtn = (Button) mView.findViewById(R.id.fragement_bookshelf_button_editdone);
        mEditDoneBtn.setOnClickListener(mOnClickListener);

        // The tabs are looked up in the activity rather than in mView because they sit in the
        // host's title bar. The activity's layout is in place by onActivityCreated.
        LinearLayout tushuLinearLayout = (LinearLayout) getActivity().findViewById(R.id.title_com_tab1);
        LinearLayout qikanLinearLayout = (LinearLayout) getActivity().findViewById(R.id.title_com_tab2);
        LinearLayout wenxianLinearLayout = (LinearLayout) getActivity().findViewById(R.id.title_com_tab3);
        tushuLinearLayout.setOnClickListener(mOnClickListener);
        qikanLinearLayout.setOnClickListener(mOnClickListener);
        wenxianLinearLayout.setOnClickListener(mOnClickListener);

        mLinearLayoutArrayList = new ArrayList<LinearLayout>();
        mLinearLayoutArrayList.add(qikanLinearLayout);
        mLinearLayoutArrayList.add(wenxianLinearLayout);

        int selectedColor = getActivity().getResources().getColor(R.color.color_white);
        int unselectColor = getActivity().getResources().getColor(R.color.textcolor_selector);

        // The bound is the tab list size (2), so mTabTextList needs at least two labels. For
        // example, i=0 gives qikan the first label in white with the indicator shown, and i=1
        // gives wenxian the second label in the unselected color with the indicator hidden.
        for (int i = 0; i < mLinearLayoutArrayList.size(); i++) {
            TextView textView = (TextView) mLinearLayoutArrayList.get(i).findViewById(R.id.tabitem_vertical_textimage_textview);
            ImageView imageView = (ImageView) mLinearLayoutArrayList.get(i).findViewById(R.id.tabitem_vertical_textimage_imageview);
            textView.setText(mTabTextList.get(i));
            textView.setTextColor(unselectColor);
            imageView.setImageResource(R.drawable.com_tabitem_indicator);
            imageView.setVisibility(View.INVISIBLE);
            if (0 == i) {
                textView.setTextColor(selectedColor);
                imageView.setVisibility(View.VISIBLE);
            }
        }


        // Created here so the handler's error case has a dialog to hide.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());

        String sessionID = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.Session_Key);
        // With no session stored under TelroFenDefines.Session_Key, nothing is queried. The login
        // screen opens in manual mode instead.
        if (null == sessionID) {
            //未登录时跳转到LoginActivity进行手动登录
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("IntentParam_User1", "StartMode_Manual");
            startActivity(intent);
        } else {
            //查询期刊列表
            queryQiKanList();
        }
    }

    /**
     * Hides the edit-done bar and turns editing off in the drag-drop view, matching the handler's
     * third case.
     */
    private void onEditDone() {
        mEditDoneRelativeLayout.setVisibility(View.INVISIBLE);
        mDragdropFragment.setEditDone(true);
    }

    /**
     * Shared by the edit-done button and all three tabs. The button returns early, and any other
     * view is treated as a tab click.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //编辑完成按钮
            if (v == mEditDoneBtn) {
                onEditDone();
                return;
            }

            int selectedColor = getActivity().getResources().getColor(R.color.color_white);
            int unselectColor = getActivity().getResources().getColor(R.color.textcolor_selector);

            for (int i = 0; i < mLinearLayoutArrayList.size(); i++) {
                TextView textView = (TextView) mLinearLayoutArrayList.get(i).findViewById(R.id.tabitem_vertical_textimage_textview);
                ImageView imageView = (ImageView) mLinearLayoutArrayList.get(i).findViewById(R.id.tabitem_vertical_textimage_imageview);

                // Compares by identity, so only the clicked listed tab is highlighted and every
                // other listed tab is reset.
                if (mLinearLayoutArrayList.get(i) == v) {
                    textView.setTextColor(selectedColor);
                    imageView.setVisibility(View.VISIBLE);

                } else {
                    textView.setTextColor(unselectColor);
                    imageView.setVisibility(View.INVISIBLE);

                }

            }
        }
    };

    private void queryQiKanList() {
    }

    private void queryWenXianList() {
    }

    private void updateQiKanList() {
    }

    private void updateWenXianList() {
    }
}
