/*
 * Drives a three-tab resource search screen for books, journals and documents. It builds the type
 * selector grid, a filter list (book kinds or document databases) and a per-tab search history,
 * then hands the chosen query parameters to a list activity. The adapters created in initView post
 * their clicks to mHandler, and the document-database request posts its result there too, so
 * list-driven and asynchronous changes reach the UI through that handler. mCurrentTab decides
 * which history list, preference key, filter options and search method apply. A search stores its
 * parameter map in DataStoreOpt for the next screen and, for non-blank text, saves a history entry
 * plus that map under the entry's text so a tapped history row can run it again.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimpleListAdapter;
import com.gallabex.cmnobject.bll.func.ConvertOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.NoScrollListView;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.activity.LoginActivity;
import com.telrofen.adapter.resource.BookKindListAdapter;
import com.telrofen.adapter.service.SelectorGridAdapter;
import com.telrofen.base.BaseFragment;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.service.SelectorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab-dependent state is kept in fields rather than passed as arguments, so the update methods
 * below must run after mCurrentTab holds the tab they should build for.
 */
public class SearchFragment extends BaseFragment {

    /**
     * Display labels for the type selector cells; the handler and the search methods compare a
     * cell's name against these to pick numeric type codes, so a label change changes which code
     * is sent.
     */
    private static final String Topic = "主题";
    private static final String Title = "题名";
    private static final String Author = "作者";
    private static final String ISBN = "ISBN";
    private static final String KeyWord = "关键字";
    private static final String All = "全部";
    private static final String Publisher = "出版社";

    /**
     * Type code used when a history search is replayed; grid taps set it through the handler, and
     * rebuilding the grid resets it to the preselected cell's code.
     */
    private String mCurType = "";
    /**
     * Source-type code (0, 1, 3, 5 or 7, or -1 for an unknown kind) that replaces src_type when a
     * book history search is replayed.
     */
    private int mCurBookKind = 0;
    /**
     * Database id that replaces db_id when a document history search is replayed; it comes from
     * the first loaded database or from the one picked in the filter list.
     */
    private String mCurPlatformId = "";

    /**
     * Indexes mTabTextList and mLinearLayoutArrayList, and picks the history list, preference key,
     * filter options and search method everywhere else.
     */
    private int mCurrentTab = 0; // 0:图书，1:期刊，2:文献
    private List<String> mTabTextList = null;
    private ArrayList<LinearLayout> mLinearLayoutArrayList = null;

    private EditText mSearchEditText = null;
    private Button mSearchBtn = null;
    private ImageButton mBackBtn = null;
    private ImageButton mClearHistoryBtn = null;

    private NoScrollListView mHistoryListView = null;
    private SimpleListAdapter mHistoryListAdapter = null;

    /**
     * Set once the document database list has arrived or was already cached; while false,
     * switching tabs shows mLoadingDialog until case 4097 or 4098 hides it.
     */
    private boolean bWebXianDBLoaded = false;
    private Dialog mLoadingDialog = null;

    private LinearLayout mFilterLinearLayout = null;
    private GridView mSelectorGridView = null;
    private SelectorGridAdapter mBookSelectorGridAdapter = null;

    // filter
    private ImageButton mSelectedFilterImageButton = null;
    private RelativeLayout mSelectedFilterLL = null;
    private TextView mSelectedFilterTextView = null;
    /**
     * Set to the first kind in initData; searchBook reads its id, so it must be non-null before a
     * fresh book search.
     */
    private SimpleListItem mSelectedBookKindItem = null;
    /**
     * Null until the database list loads, which makes searchWenXian request the list instead of
     * searching.
     */
    private SimpleListItem mSelectedBookWenXianDbItem = null;
    private NoScrollListView mSelectFilterListView = null;
    private BookKindListAdapter mSelectedFilterListAdapter = null;

    // 数据
    private ArrayList<SimpleListItem> mBookKindArrayList = new ArrayList<SimpleListItem>();
    /**
     * Filled by mWenXianDbCallBack and reused by searchWenXianDb, so the database list is
     * requested again only while it is empty.
     */
    private ArrayList<SimpleListItem> mWenXianDbArrayList = new ArrayList<SimpleListItem>();

    /**
     * Each entry is the tab's prefix followed by the space-stripped query, newest first; the same
     * string is also the preference key under which that search's parameter map is saved.
     */
    private ArrayList<String> mSearchTushuHistoryArrayList = new ArrayList<String>();
    private ArrayList<String> mSearchQiKanHistoryArrayList = new ArrayList<String>();
    private ArrayList<String> mSearchWenXianHistoryArrayList = new ArrayList<String>();

    /**
     * Receives clicks from the grid and list adapters plus the database request outcome: 4097
     * means the database list is ready, 4098 that the request failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Turns the tapped type name into the type code used when replaying a history search.
            // Documents (tab 2) use a different code set from books: All 3, Title 1, Author 2,
            // KeyWord 4, Topic 5, ISBN 3. Other tabs use Title 0, Author 1, Topic 2, ISBN 3,
            // Publisher 7, and All or KeyWord 0.
            case TelroFenDefines.Handler_SelectorItemClicked: { // 类型格子点击
                SelectorInfo vo = (SelectorInfo) msg.getData().getSerializable(
                        "com.tutor.objecttran.ser");
                // The test inside does not depend on i, so any number of passes gives the same
                // result as one; an empty grid or a name matching no label leaves mCurType
                // unchanged.
                for (int i = 0; i < mBookSelectorGridAdapter.getCount(); i++) {
                    if (All.equals(vo.getName())) {
                        if (2 == mCurrentTab) {
                            mCurType = "3";
                        } else {
                            mCurType = "0";
                        }
                    } else if (Title.equals(vo.getName())) {
                        if (2 == mCurrentTab) {
                            mCurType = "1";
                        } else {
                            mCurType = "0";
                        }

                    } else if (Author.equals(vo.getName())) {
                        if (2 == mCurrentTab) {
                            mCurType = "2";
                        } else {
                            mCurType = "1";
                        }
                    } else if (Topic.equals(vo.getName())) {
                        if (2 == mCurrentTab) {
                            mCurType = "5";
                        } else {
                            mCurType = "2";
                        }
                    } else if (KeyWord.equals(vo.getName())) {
                        if (2 == mCurrentTab) {
                            mCurType = "4";
                        } else {
                            mCurType = "0";
                        }
                    } else if (ISBN.equals(vo.getName())) {
                        if (2 == mCurrentTab) {
                            mCurType = "3";
                        } else {
                            mCurType = "3";
                        }
                    } else if (Publisher.equals(vo.getName())) {
                        // Publisher is offered only on the books tab, so it has a single code.
                        mCurType = "7";
                    }
                }
                break;
            }
            // Both list adapters send this what code, so the sending adapter, passed as msg.obj,
            // decides whether a history row or a filter row was tapped.
            case 1: { // 列表项点击
                if (msg.obj == mHistoryListAdapter) {
                    searchByHistory(msg);
                } else if (msg.obj == mSelectedFilterListAdapter) {
                    updateSearchFilterTextView(msg);
                }
                break;
            }
            case 4097: { // 文献数据库加载完成
                // An empty list keeps the previous selection, but the flag is still set and the
                // dialog hidden below, so the screen does not stay blocked.
                if (mWenXianDbArrayList.size() > 0) {
                    mSelectedBookWenXianDbItem = mWenXianDbArrayList.get(0);
                    // The filter list holds databases only on the documents tab; other tabs
                    // rebuild it from their own data when they are switched to.
                    if (mCurrentTab == 2) {
                        updateBookKindListAdapter();
                    }
                    mCurPlatformId = mSelectedBookWenXianDbItem.getId();
                }

                bWebXianDBLoaded = true;
                // The dialog may have been opened by searchWenXianDb on the documents tab or by a
                // tab switch made before loading finished.
                mLoadingDialog.hide();
                break;
            }
            case 4098: { // 请求失败
                String msgInfo = (String) msg.obj;
                // The failure text carried in msg.obj is not shown; bWebXianDBLoaded stays false
                // and the list stays empty, so a later searchWenXianDb call sends the request
                // again.
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                mLoadingDialog.hide();
                break;
            }
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Inflated once and kept for the fragment's lifetime, so the widgets looked up in initView
     * stay valid when the view is recreated.
     */
    private View mView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A kept view can still be attached to its previous container; Android throws if a view
        // that already has a parent is added again, so it is detached first.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else
            mView = inflater.inflate(R.layout.activity_resource_search,
                    container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first because initTitle, called from initView, reads mTabTextList;
        // updateData then needs the widgets and adapters that initView creates.
        initData();
        initView();
        updateData();
    }

    /**
     * Sets per-tab default type codes, fills the book-kind list and loads the three persisted
     * history lists; initTitle and updateFilterLinearLayout later overwrite mCurType again for the
     * tab shown.
     */
    private void initData() {
        if (mCurrentTab == 0) {
            // 当前的类型变化为题名
            mCurBookKind = 0;
            mCurType = "0";
        } else if (1 == mCurrentTab) { // 期刊

            mCurType = "0";
        } else if (2 == mCurrentTab) { // 文献

            mCurType = "3";
        }

        mTabTextList = new ArrayList<String>();
        mTabTextList.add("图书");
        mTabTextList.add("期刊");
        mTabTextList.add("文献");

        // This runs again whenever onActivityCreated does for the same fragment instance, so the
        // guard keeps the kind list from doubling and keeps its existing item objects and check
        // states.
        if (mBookKindArrayList.size() == 0) {
            mBookKindArrayList.add(new SimpleListItem(
                    TelroFenDefines.BookKind_All, "所有图书"));
            mBookKindArrayList.add(new SimpleListItem(
                    TelroFenDefines.BookKind_ChineseTuShu, "中文图书"));
            mBookKindArrayList.add(new SimpleListItem(
                    TelroFenDefines.BookKind_ForeignTuShu, "外文图书"));
            mBookKindArrayList.add(new SimpleListItem(
                    TelroFenDefines.BookKind_ChineseQiKan, "中文期刊"));
            mBookKindArrayList.add(new SimpleListItem(
                    TelroFenDefines.BookKind_ForeignQiKan, "外文期刊"));
        }
        // The choice is reset to the first kind each time, so after view recreation the book
        // filter starts from that kind again.
        mSelectedBookKindItem = mBookKindArrayList.get(0);

        // Kept in memory so searches can move and add entries without rereading preferences;
        // clearSearchHistoryListView empties these alongside the stored copies.
        mSearchTushuHistoryArrayList = SharedPrefsUtil.getValue(getActivity(),
                "SharedPreferences_SearchHistory_Book");
        mSearchQiKanHistoryArrayList = SharedPrefsUtil.getValue(getActivity(),
                "SharedPreferences_SearchHistory_QiKan");
        mSearchWenXianHistoryArrayList = SharedPrefsUtil.getValue(
                getActivity(),
                "SharedPreferences_SearchHistory_WenXian");
    }

    private void initView() {
        initTitle();

        mSearchEditText = (EditText) mView
                .findViewById(R.id.activity_resource_search_edittext_search);

        mSearchBtn = (Button) mView
                .findViewById(R.id.activity_resource_search_btn_search);
        mSearchBtn.setOnClickListener(mOnClickListener);

        // Normal and selected cells get separate size and color values; both sizes read the same
        // dimension here, so only the color marks the selected type.
        int itemHeightPx = (int) getResources().getDimension(
                R.dimen.value_30dp);
        int itemBgColor = getResources().getColor(
                R.color.color_white);
        int textSizeNormal = getResources().getDimensionPixelSize(
                R.dimen.textsize_26px);
        int textColorNormal = getResources().getColor(
                R.color.textcolor_737373);
        int textSizeSelected = getResources().getDimensionPixelSize(
                R.dimen.textsize_26px);
        int textColorSelected = getResources().getColor(
                R.color.textcolor_filter);
        mBookSelectorGridAdapter = new SelectorGridAdapter("Type_Simple",
                getActivity(), mHandler);
        mBookSelectorGridAdapter.updateDisplay(itemHeightPx, itemBgColor,
                textSizeNormal, textColorNormal, textSizeSelected,
                textColorSelected);
        mSelectorGridView = (GridView) mView
                .findViewById(R.id.activity_resource_search_gridview_type);
        mSelectorGridView.setAdapter(mBookSelectorGridAdapter);

        // Its rows come from updateBookKindListAdapter; a row tap reaches
        // updateSearchFilterTextView through the handler's case 1.
        mSelectedFilterListAdapter = new BookKindListAdapter(getActivity(),
                mHandler);

        mSelectFilterListView = (NoScrollListView) mView
                .findViewById(R.id.activity_resource_search_listview_selectsub);
        mSelectedFilterTextView = (TextView) mView
                .findViewById(R.id.activity_resource_search_textview_selectsub);
        mSelectedFilterImageButton = (ImageButton) mView
                .findViewById(R.id.activity_resource_search_imagebtn_expand);
        mSelectedFilterImageButton.setOnClickListener(mOnClickListener);
        mSelectedFilterLL = (RelativeLayout) mView
                .findViewById(R.id.activity_resource_search_layout_bookkind);
        mSelectedFilterLL.setOnClickListener(mOnClickListener);

        mFilterLinearLayout = (LinearLayout) mView
                .findViewById(R.id.activity_resource_search_linearlayout_type);

        // 历史
        int textSize = this.getResources().getDimensionPixelSize(
                R.dimen.textsize_24px);
        mHistoryListView = (NoScrollListView) mView
                .findViewById(R.id.activity_resource_search_listview_history);
        mHistoryListAdapter = new SimpleListAdapter(getActivity(), mHandler,
                "Normal");
        mHistoryListAdapter.updateTextStyle(textSize,
                Color.parseColor("#191919"));
        mHistoryListView.setAdapter(mHistoryListAdapter);
        mClearHistoryBtn = (ImageButton) mView
                .findViewById(R.id.activity_resource_search_imagebtn_clearhistory);
        mClearHistoryBtn.setOnClickListener(mOnClickListener);

        // Created once and shown or hidden by searchWenXianDb, tab switches and the handler's 4097
        // and 4098 cases.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
    }

    /**
     * updateBookKindListAdapter fills the filter list for the current tab straight away; when the
     * database list arrives later, the 4097 case refreshes it again if the documents tab is
     * showing.
     */
    private void updateData() {
        updateFilterLinearLayout();

        searchWenXianDb();
        updateBookKindListAdapter();

        updateSearchHistoryListView();
    }

    /**
     * Wires the three tab views and highlights the one at mCurrentTab; the list order matches the
     * tab index, which the click listener relies on when it finds the tapped tab.
     */
    private void initTitle() {
        LinearLayout ll = (LinearLayout) mView.findViewById(R.id.title_com_tab1);
        LinearLayout ll2 = (LinearLayout) mView.findViewById(R.id.title_com_tab2);
        LinearLayout ll3 = (LinearLayout) mView.findViewById(R.id.title_com_tab3);

        // Only the first tab is forced visible; the other two keep whatever visibility the layout
        // gives them.
        ll.setVisibility(View.VISIBLE);
        ll.setOnClickListener(mOnClickListener);
        ll2.setOnClickListener(mOnClickListener);
        ll3.setOnClickListener(mOnClickListener);

        mLinearLayoutArrayList = new ArrayList<LinearLayout>();
        mLinearLayoutArrayList.add(ll);
        mLinearLayoutArrayList.add(ll2);
        mLinearLayoutArrayList.add(ll3);

        int colorSelected = getResources().getColor(R.color.color_white);
        int colorNormal = getActivity().getResources().getColor(
                R.color.textcolor_selector);
        for (int i = 0; i < mLinearLayoutArrayList.size(); i++) {
            TextView textView = (TextView) mLinearLayoutArrayList.get(i)
                    .findViewById(R.id.tabitem_vertical_textimage_textview);
            ImageView imageView = (ImageView) mLinearLayoutArrayList.get(i)
                    .findViewById(R.id.tabitem_vertical_textimage_imageview);

            textView.setText(mTabTextList.get(i));
            textView.setTextColor(colorNormal);

            imageView.setImageResource(R.drawable.com_tabitem_indicator);
            imageView.setVisibility(View.INVISIBLE);

            if (i == mCurrentTab) {
                // 默认选中
                mCurrentTab = i;
                // Overrides the code set in initData: on tab 1 mCurType ends as "1" where initData
                // set "0", and updateFilterLinearLayout leaves it because the journals tab has no
                // grid, while tabs 0 and 2 are reset there again.
                if (mCurrentTab == 0) {
                    // 当前的类型变化为题名
                    mCurType = "0";
                } else if (1 == mCurrentTab) { // 期刊

                    mCurType = "1";
                } else if (2 == mCurrentTab) { // 文献

                    mCurType = "3";
                }

                textView.setTextColor(colorSelected);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 清空本地搜索历史
     */
    private void clearSearchHistoryListView() {
        // Writes an empty list under the current tab's key, then empties the in-memory list so the
        // next search does not write the old entries back.
        ArrayList<String> arrayList = new ArrayList<String>();
        if (mCurrentTab == 0) {
            SharedPrefsUtil.putValue(getActivity(),
                    "SharedPreferences_SearchHistory_Book",
                    arrayList);
        } else if (mCurrentTab == 1) {
            SharedPrefsUtil.putValue(getActivity(),
                    "SharedPreferences_SearchHistory_QiKan",
                    arrayList);
        } else if (mCurrentTab == 2) {
            SharedPrefsUtil.putValue(getActivity(),
                    "SharedPreferences_SearchHistory_WenXian",
                    arrayList);
        }
        if (mCurrentTab == 0) {
            mSearchTushuHistoryArrayList.clear();
        } else if (mCurrentTab == 1) {
            mSearchQiKanHistoryArrayList.clear();
        } else if (mCurrentTab == 2) {
            mSearchWenXianHistoryArrayList.clear();
        }
        // Setting the adapter again makes the list view redraw its now-empty rows.
        mHistoryListAdapter.removeAll();
        mHistoryListView.setAdapter(mHistoryListAdapter);
    }

    /**
     * 更新UI
     */
    private void updateSearchHistoryListView() {
        // Reads the current tab's history from preferences rather than the in-memory list, so the
        // view shows what is persisted; the full prefixed string stays as each row's id because
        // searchByHistory uses it as the preference key of the saved parameters.
        String SearchKey = "";
        ArrayList<String> arrayList = null;
        if (mCurrentTab == 0) {
            SearchKey = TelroFenDefines.Book_Tushu;
            arrayList = SharedPrefsUtil.getValue(getActivity(),
                    "SharedPreferences_SearchHistory_Book");
        } else if (mCurrentTab == 1) {
            SearchKey = TelroFenDefines.Book_QiKan;
            arrayList = SharedPrefsUtil.getValue(getActivity(),
                    "SharedPreferences_SearchHistory_QiKan");
        } else if (mCurrentTab == 2) {
            SearchKey = TelroFenDefines.Book_WenXian;
            arrayList = SharedPrefsUtil.getValue(getActivity(),
                    "SharedPreferences_SearchHistory_WenXian");
        }
        mHistoryListAdapter.removeAll();
        for (int i = 0; i < arrayList.size(); i++) {
            String id = arrayList.get(i);
            // replaceFirst treats SearchKey as a regular expression and removes only its first
            // match; for an entry made of the books prefix plus "java", the row shows "java".
            String displayName = id.replaceFirst(SearchKey, "");
            mHistoryListAdapter.addItem(new SimpleListItem(id, displayName));
        }
        mHistoryListAdapter.notifyDataSetChanged();
        mHistoryListView.setAdapter(mHistoryListAdapter);
    }

    /**
     * 期刊去掉类型选择
     */
    private void updateFilterLinearLayout() {
        // The journals tab always searches with type 0, so its grid is hidden instead of rebuilt.
        if (mCurrentTab == 1) {
            mFilterLinearLayout.setVisibility(View.GONE);
        } else {
            updateSearchFilterTypeGridView();
            mFilterLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the type cells for books or documents and resets mCurType to the code of the cell
     * preselected here, Title giving "0" on books and All giving "3" on documents, the same codes
     * the handler sets when those cells are tapped.
     */
    private void updateSearchFilterTypeGridView() {
        mBookSelectorGridAdapter.removeAll();

        if (mCurrentTab == 0) {
            mSelectorGridView.setNumColumns(5);
            mBookSelectorGridAdapter.addItem(new SelectorInfo(Title, -1, true));
            mBookSelectorGridAdapter.addItem(new SelectorInfo(Author, -1,
                    false));
            mBookSelectorGridAdapter
                    .addItem(new SelectorInfo(Topic, -1, false));
            mBookSelectorGridAdapter.addItem(new SelectorInfo(ISBN, -1, false));
            mBookSelectorGridAdapter.addItem(new SelectorInfo(Publisher, -1,
                    false));

            mCurType = "0";
        } else if (mCurrentTab == 2) {
            mSelectorGridView.setNumColumns(4);
            mBookSelectorGridAdapter.addItem(new SelectorInfo(All, -1, true));
            mBookSelectorGridAdapter.addItem(new SelectorInfo(Author, -1,
                    false));
            mBookSelectorGridAdapter
                    .addItem(new SelectorInfo(Topic, -1, false));
            mBookSelectorGridAdapter.addItem(new SelectorInfo(KeyWord, -1,
                    false));

            mCurType = "3";
        }

        mBookSelectorGridAdapter.notifyDataSetChanged();
    }

    /**
     * Handles a filter-row tap: on books it records the kind and its source code, on documents the
     * database and its id; for example choosing BookKind_ForeignTuShu gives mCurBookKind 3. On the
     * journals tab nothing changes.
     */
    private void updateSearchFilterTextView(Message msg) {
        if (mCurrentTab == 0) {
            mSelectedBookKindItem = (SimpleListItem) msg.getData()
                    .getSerializable("com.tutor.objecttran.ser");
            mSelectedFilterTextView.setText(mSelectedBookKindItem
                    .getDisplayName());
            int nBookKind = -1;
            if (mSelectedBookKindItem.getId().equals(
                    TelroFenDefines.BookKind_All)) {
                nBookKind = 0;
            } else if (mSelectedBookKindItem.getId().equals(
                    TelroFenDefines.BookKind_ChineseTuShu)) {
                nBookKind = 1;
            } else if (mSelectedBookKindItem.getId().equals(
                    TelroFenDefines.BookKind_ForeignTuShu)) {
                nBookKind = 3;
            } else if (mSelectedBookKindItem.getId().equals(
                    TelroFenDefines.BookKind_ChineseQiKan)) {
                nBookKind = 5;
            } else if (mSelectedBookKindItem.getId().equals(
                    TelroFenDefines.BookKind_ForeignQiKan)) {
                nBookKind = 7;
            }
            mCurBookKind = nBookKind;
        } else if (mCurrentTab == 2) {
            mSelectedBookWenXianDbItem = (SimpleListItem) msg.getData()
                    .getSerializable("com.tutor.objecttran.ser");
            mSelectedFilterTextView.setText(mSelectedBookWenXianDbItem
                    .getDisplayName());

            mCurPlatformId = mSelectedBookWenXianDbItem.getId();
        }
    }

    /**
     * Fills the filter list with the current tab's options and marks the current choice checked;
     * the journals tab gets an empty list. On books it also recomputes mCurBookKind from the
     * selected kind so a replayed history search uses it.
     */
    private void updateBookKindListAdapter() {
        mSelectedFilterListAdapter.removeAll();
        if (mCurrentTab == 0) {
            mSelectedFilterListAdapter.addItemArrayList(mBookKindArrayList);
            if (mSelectedBookKindItem != null) {
                mSelectedBookKindItem.setCheckState(true);

                int nBookKind = -1;
                if (mSelectedBookKindItem.getId().equals(
                        TelroFenDefines.BookKind_All)) {
                    nBookKind = 0;
                } else if (mSelectedBookKindItem.getId().equals(
                        TelroFenDefines.BookKind_ChineseTuShu)) {
                    nBookKind = 1;
                } else if (mSelectedBookKindItem.getId().equals(
                        TelroFenDefines.BookKind_ForeignTuShu)) {
                    nBookKind = 3;
                } else if (mSelectedBookKindItem.getId().equals(
                        TelroFenDefines.BookKind_ChineseQiKan)) {
                    nBookKind = 5;
                } else if (mSelectedBookKindItem.getId().equals(
                        TelroFenDefines.BookKind_ForeignQiKan)) {
                    nBookKind = 7;
                }
                mCurBookKind = nBookKind;

                mBookKindArrayList.set(
                        mBookKindArrayList.indexOf(mSelectedBookKindItem),
                        mSelectedBookKindItem);
                mSelectedFilterTextView.setText(mSelectedBookKindItem
                        .getDisplayName());
            }
        } else if (mCurrentTab == 2) {
            mSelectedFilterListAdapter.addItemArrayList(mWenXianDbArrayList);
            if (mSelectedBookWenXianDbItem != null) {
                mSelectedBookWenXianDbItem.setCheckState(true);
                mWenXianDbArrayList.set(
                        mWenXianDbArrayList.indexOf(mSelectedBookWenXianDbItem),
                        mSelectedBookWenXianDbItem);
                mSelectedFilterTextView.setText(mSelectedBookWenXianDbItem
                        .getDisplayName());
            }
        }
        // Setting the adapter again redraws the list after removeAll and the additions above.
        mSelectFilterListView.setAdapter(mSelectedFilterListAdapter);
    }

    /**
     * 查新文献的数据库
     */
    private void searchWenXianDb() {
        // A cached list is reused by selecting its first database, which resets any earlier
        // choice, and posting 4097, which also sets bWebXianDBLoaded and hides the dialog;
        // otherwise the request is queued, with the dialog shown only when the documents tab is
        // visible.
        if (mWenXianDbArrayList.size() > 0) {
            mSelectedBookWenXianDbItem = mWenXianDbArrayList.get(0);
            mHandler.sendEmptyMessage(4097);
        } else {
            if (mCurrentTab == 2) {
                mLoadingDialog.show();
            }
            // The outcome arrives in mWenXianDbCallBack, which reports to the UI only by posting
            // to mHandler.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("action", "get_doc_search");
            map.put("school_bh", TelroFenDefines.School_Key);
            HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
                    TelroFenDefines.HttpUrl, map, mWenXianDbCallBack);
            HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
        }
    }

    /**
     * The list is fetched only while it is empty, so appending here does not duplicate databases.
     * A nonzero error_code or bad JSON posts 4098, which hides the loading dialog.
     */
    private IHttpRequestListener mWenXianDbCallBack = new IHttpRequestListener() {
        @Override
        public void onSuccess(String backValue) {
            JSONObject dataJson;
            try {
                // error_code 0 means success; each object in content turns into a list item whose
                // id is db_id and whose display name is title.
                dataJson = new JSONObject(backValue);
                int error_code = dataJson.getInt("error_code");
                if (error_code == 0) {
                    // 更新界面
                    JSONArray contentJSONArray = dataJson
                            .getJSONArray("content");
                    for (int i = 0; i < contentJSONArray.length(); i++) {
                        SimpleListItem data = new SimpleListItem();
                        JSONObject jsonObject = (JSONObject) contentJSONArray
                                .get(i);
                        data.setId(jsonObject.getString("db_id"));
                        data.setDisplayName(jsonObject.getString("title"));
                        mWenXianDbArrayList.add(data);
                    }

                    mHandler.sendEmptyMessage(4097);
                } else {
                    mHandler.sendEmptyMessage(4098);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(4098);
            }
        }

        @Override
        public void onFailure(String msgStr) {
            // The failure text travels in msg.obj; the 4098 case shows a fixed toast instead of
            // it.
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = msgStr;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 搜索图书
     * 
     * @param params
     *            如果为null，则搜索VALUE由mSearchEditText决定，如果不为null，说明为历史记录搜索
     */
    @SuppressWarnings("unchecked")
    private void searchBook(HashMap<String, Object> params) {
        // On a history replay this holds the history display text, which searchByHistory put into
        // the search box just before calling.
        String value = mSearchEditText.getText().toString();
        HashMap<String, Object> searchParam = params;
        // Fresh search built from the filters on screen; for example BookKind_ForeignTuShu with
        // the Author cell selected gives src_type 3 and type 1, with page 1 and the text as typed
        // for param.
        if (params == null) {
            searchParam = new HashMap<String, Object>();
            int nSourceType = -1;
            if (mSelectedBookKindItem.getId().equals(
                    TelroFenDefines.BookKind_All)) {
                nSourceType = 0;
            } else if (mSelectedBookKindItem.getId().equals(
                    TelroFenDefines.BookKind_ChineseTuShu)) {
                nSourceType = 1;
            } else if (mSelectedBookKindItem.getId().equals(
                    TelroFenDefines.BookKind_ForeignTuShu)) {
                nSourceType = 3;
            } else if (mSelectedBookKindItem.getId().equals(
                    TelroFenDefines.BookKind_ChineseQiKan)) {
                nSourceType = 5;
            } else if (mSelectedBookKindItem.getId().equals(
                    TelroFenDefines.BookKind_ForeignQiKan)) {
                nSourceType = 7;
            }

            int noType = -1;
            SelectorInfo curSelected = mBookSelectorGridAdapter
                    .getSelectedSelectorInfo();
            if (curSelected.getName().equals(Title))
                noType = 0;
            else if (curSelected.getName().equals(Author))
                noType = 1;
            else if (curSelected.getName().equals(Topic))
                noType = 2;
            else if (curSelected.getName().equals(ISBN))
                noType = 3;
            else if (curSelected.getName().equals(Publisher))
                noType = 7;

            searchParam.put("action", "get_book_search_detail");
            searchParam.put("school_bh", TelroFenDefines.School_Key);
            searchParam.put("src_type", nSourceType);
            searchParam.put("type", noType);
            searchParam.put("page", 1);
            searchParam.put("param", value);
        } else {
            // On replay the stored map is changed in place: its saved src_type and type are
            // replaced by mCurBookKind and mCurType, so the current filter decides them, while
            // action, page and param come from the saved map.
            searchParam.put("src_type", mCurBookKind);
            searchParam.put("type", mCurType);
        }

        // 保存到本地，方便下次进行搜索
        String strValue = value;
        // Spaces are removed only for the history entry; the search itself sends the text as
        // typed, so "deep learning" is saved as the books prefix plus "deeplearning".
        strValue = strValue.replace(" ", "");
        if (!strValue.isEmpty()) {
            strValue = TelroFenDefines.Book_Tushu + strValue;
            // Removing an existing copy before inserting at index 0 moves a repeated query to the
            // top instead of listing it twice.
            if (CmnObjectFuncs.isArrayListContainsString(
                    mSearchTushuHistoryArrayList, strValue)) {
                CmnObjectFuncs.removeStringFromArrayList(
                        mSearchTushuHistoryArrayList, strValue);
            }
            mSearchTushuHistoryArrayList.add(0, strValue);
            SharedPrefsUtil
                    .putValue(getActivity(),
                            "SharedPreferences_SearchHistory_Book",
                            mSearchTushuHistoryArrayList);

            // The parameter map is saved under the history string itself, which is the row id
            // searchByHistory later uses to load it.
            SharedPrefsUtil.putValue(getActivity(), strValue,
                    ConvertOpt.getInstance().convertHashMapToString(searchParam));
        }

        // 保存搜索条件
        DataStoreOpt.getInstance().createDataStore(
                "DataStoreId_SearchParam_Book", "Object");
        // The intent below carries no extras, so the parameters reach the next screen only through
        // this data store entry.
        DataStoreOpt.getInstance().updateDataStore(
                "DataStoreId_SearchParam_Book", searchParam);

        Intent intent = new Intent(getActivity(), BookListActivity.class);
        startActivity(intent);
    }

    /**
     * 搜索期刊
     * 
     * @param params
     *            如果为null，则搜索VALUE由mSearchEditText决定，如果不为null，说明为历史记录搜索
     */
    @SuppressWarnings("unchecked")
    private void searchQiKan(HashMap<String, Object> params) {
        String value = mSearchEditText.getText().toString();
        HashMap<String, Object> searchParam = params;
        // Journals always search with type 0 and ten results per page; on replay the saved map is
        // used unchanged because this tab has no filters.
        if (params == null) {
            searchParam = new HashMap<String, Object>();
            searchParam.put("action", "get_jour_search_detail");
            searchParam.put("school_bh", TelroFenDefines.School_Key);
            searchParam.put("p_num", 10);
            searchParam.put("type", 0);
            searchParam.put("page", 1);
            searchParam.put("param", value);
        }

        // 保存搜索条件
        DataStoreOpt.getInstance().createDataStore(
                "DataStoreId_SearchParam_QiKan", "Object");
        DataStoreOpt.getInstance().updateDataStore(
                "DataStoreId_SearchParam_QiKan", searchParam);

        // 保存到本地，方便下次进行搜索
        value = value.replace(" ", "");
        // From here on value holds the prefixed history key rather than the query text.
        if (!value.isEmpty()) {
            value = TelroFenDefines.Book_QiKan + value;
            if (CmnObjectFuncs.isArrayListContainsString(
                    mSearchQiKanHistoryArrayList, value)) {
                CmnObjectFuncs.removeStringFromArrayList(
                        mSearchQiKanHistoryArrayList, value);
            }
            mSearchQiKanHistoryArrayList.add(0, value);
            SharedPrefsUtil
                    .putValue(getActivity(),
                            "SharedPreferences_SearchHistory_QiKan",
                            mSearchQiKanHistoryArrayList);

            SharedPrefsUtil.putValue(getActivity(), value,
                    ConvertOpt.getInstance().convertHashMapToString(searchParam));
        }

        Intent intent = new Intent(getActivity(), QiKanListActivity.class);
        intent.putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_QiKan);
        startActivity(intent);
    }

    /**
     * 搜索文献
     * 
     * @param params
     *            如果为null，则搜索VALUE由mSearchEditText决定，如果不为null，说明为历史记录搜索
     */
    @SuppressWarnings("unchecked")
    private void searchWenXian(HashMap<String, Object> params) {
        // Document search needs a stored user; without one the login screen opens in manual mode
        // and the method returns without searching or saving history.
        String user = (String) DataStoreOpt.getInstance().getDataStore(
                TelroFenDefines.User_Key);
        if (user == null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("IntentParam_User1",
                    "StartMode_Manual");
            startActivity(intent);
            return;
        }

        // With no database selected yet, the database list is requested again instead.
        if (mSelectedBookWenXianDbItem == null) {
            searchWenXianDb();
            return;
        }

        String value = mSearchEditText.getText().toString();

        HashMap<String, Object> searchParams = params;
        // Fresh search: the selected cell maps to the document method code, for example Topic
        // gives 5, and the id of the selected database is sent as db_id.
        if (params == null) {
            searchParams = new HashMap<String, Object>();
            int nSearchMethod = -1;
            SelectorInfo curSelected = mBookSelectorGridAdapter
                    .getSelectedSelectorInfo();
            if (curSelected.getName().equals(All))
                nSearchMethod = 3;
            else if (curSelected.getName().equals(Title))
                nSearchMethod = 1;
            else if (curSelected.getName().equals(Author))
                nSearchMethod = 2;
            else if (curSelected.getName().equals(Topic))
                nSearchMethod = 5;
            else if (curSelected.getName().equals(KeyWord))
                nSearchMethod = 4;

            searchParams.put("action", "get_doc_search_detail");
            searchParams.put("school_bh", TelroFenDefines.School_Key);
            searchParams.put("db_id", mSelectedBookWenXianDbItem.getId());
            searchParams.put("type", nSearchMethod);
            searchParams.put("page", 1);
            searchParams.put("param", value);
        } else {
            // Replay keeps the saved action, page and param but takes db_id and type from the
            // database and type currently selected.
            searchParams.put("db_id", mCurPlatformId);
            searchParams.put("type", mCurType);
        }

        // 保存搜索条件
        DataStoreOpt.getInstance().createDataStore(
                "DataStoreId_SearchParam_WenXian", "Object");
        DataStoreOpt.getInstance().updateDataStore(
                "DataStoreId_SearchParam_WenXian", searchParams);

        // 保存到本地，方便下次进行搜索
        value = value.replace(" ", "");
        if (!value.isEmpty()) {
            value = TelroFenDefines.Book_WenXian + value;
            if (CmnObjectFuncs.isArrayListContainsString(
                    mSearchWenXianHistoryArrayList, value)) {
                CmnObjectFuncs.removeStringFromArrayList(
                        mSearchWenXianHistoryArrayList, value);
            }
            mSearchWenXianHistoryArrayList.add(0, value);
            SharedPrefsUtil
                    .putValue(getActivity(),
                            "SharedPreferences_SearchHistory_WenXian",
                            mSearchWenXianHistoryArrayList);

            SharedPrefsUtil.putValue(getActivity(), value,
                    ConvertOpt.getInstance().convertHashMapToString(searchParams));
        }

        Intent intent = new Intent(getActivity(), WenXianListActivity.class);
        intent.putExtra(TelroFenDefines.Book_Key, TelroFenDefines.Book_WenXian);
        // The database display name is passed as DB_Name alongside the parameters held in the data
        // store.
        intent.putExtra("DB_Name", mSelectedBookWenXianDbItem.getDisplayName());
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    private void searchByHistory(Message msg) {
        // Triggered by a history row tap; the row id is the preference key under which the
        // search's map was saved, and an id with no saved map yields the empty-string default,
        // which is what gets converted.
        SimpleListItem selectedData = (SimpleListItem) msg.getData()
                .getSerializable("com.tutor.objecttran.ser");
        mSearchEditText.setText(selectedData.getDisplayName());
        String paramStr = SharedPrefsUtil.getValue(getActivity(),
                selectedData.getId(), "");
        HashMap hashMap = ConvertOpt.getInstance()
                .convertHashMapFromString(paramStr);
        // 进入列表界面
        if (mCurrentTab == 0) {
            // The tab in focus picks the search method, and it is also the tab whose history list
            // is showing.
            searchBook(hashMap);
        } else if (mCurrentTab == 1) {
            searchQiKan(hashMap);
        } else if (mCurrentTab == 2) {
            searchWenXian(hashMap);
        }
    }

    /**
     * Shared by the clear button, the search button, the filter toggle and the three tab views, so
     * the final branch handles only tab taps.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mClearHistoryBtn) {
                clearSearchHistoryListView();
            } else if (v == mSearchBtn) {
                String value = mSearchEditText.getText().toString();
                // Only empty text is rejected; text made only of spaces still runs a search but is
                // not saved to history, because its stripped key is empty.
                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(getActivity(), "请输入搜索内容",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 进入列表界面
                    if (mCurrentTab == 0) {
                        searchBook(null);
                    }
                    // A separate if rather than else-if, but only one branch runs because
                    // mCurrentTab holds a single value.
                    if (mCurrentTab == 1) {
                        searchQiKan(null);
                    } else if (mCurrentTab == 2) {
                        searchWenXian(null);
                    }
                }
            } else if (v == mSelectedFilterImageButton
                    || v == mSelectedFilterLL) {
                // Flips the filter list between GONE and VISIBLE; an INVISIBLE list is left as it
                // is.
                if (mSelectFilterListView.getVisibility() == View.GONE) {
                    mSelectFilterListView.setVisibility(View.VISIBLE);
                } else if (mSelectFilterListView.getVisibility() == View.VISIBLE) {
                    mSelectFilterListView.setVisibility(View.GONE);
                }
            } else {
                int colorSelected = getResources().getColor(R.color.color_white);
                int colorNormal = getActivity().getResources().getColor(
                        R.color.textcolor_selector);

                // Every tab view is recolored in one pass: the tapped one as selected, the others
                // as normal.
                for (int i = 0; i < mLinearLayoutArrayList.size(); i++) {
                    TextView textView = (TextView) mLinearLayoutArrayList
                            .get(i).findViewById(
                                    R.id.tabitem_vertical_textimage_textview);
                    ImageView imageView = (ImageView) mLinearLayoutArrayList
                            .get(i).findViewById(
                                    R.id.tabitem_vertical_textimage_imageview);
                    if (mLinearLayoutArrayList.get(i) == v) {
                        // Tapping the tab already shown returns early, leaving filters and history
                        // untouched.
                        if (mCurrentTab == i) {
                            // 不需要更新
                            return;
                        } else {
                            // 需要更新
                            if (!bWebXianDBLoaded) {
                                // Shown for any tab switch while the database list has not
                                // arrived; the 4097 or 4098 case hides it.
                                mLoadingDialog.show();
                            }
                        }
                        textView.setTextColor(colorSelected);
                        imageView.setVisibility(View.VISIBLE);

                        // mCurrentTab must change before the rebuilds, which all read it;
                        // updateFilterLinearLayout also resets mCurType for books and documents,
                        // and the filter list is collapsed on every switch.
                        mCurrentTab = i;
                        updateBookKindListAdapter();
                        mSelectFilterListView.setVisibility(View.GONE);

                        updateFilterLinearLayout();
                        updateSearchHistoryListView();
                    } else {
                        textView.setTextColor(colorNormal);
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        // Refreshes history each time the fragment starts, so queries saved before a list screen
        // opened appear when the user comes back.
        super.onStart();
        updateSearchHistoryListView();
    }
}
