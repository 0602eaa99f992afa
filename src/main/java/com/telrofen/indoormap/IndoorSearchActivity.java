/*
 * Runs a live search over the building's shops. onCreate takes the search manager out of the data
 * store. Every edit of the query runs afterTextChanged, which rebuilds mResults and the list's
 * rows in the same order. A tap turns the row's position back into its entry in mResults and
 * finishes with it as the result, so row i of mAdapter must always show entry i of mResults.
 */
package com.telrofen.indoormap;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.sylevia.indoormap.model.TypeData;
import com.sylevia.indoormap.sdk.binary.v3.ClassInfo;
import com.sylevia.indoormap.searchengine.IndoorE;
import com.sylevia.indoormap.searchengine.IndoorSearchManager;
import com.telrofen.indoormap.view.IndoorEditTextWatcherEventListener;
import com.telrofen.indoormap.view.IndoorSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the shops of the loaded building as their name (or an alias) or their type's name is
 * typed, through the building's IndoorSearchManager, which the map hands over in the data store
 * under the key of the extra "IntentParam_User1". A picked shop goes back to the map as an
 * IndoorSearchResult.
 */
public class IndoorSearchActivity extends MapBaseActivity implements IndoorEditTextWatcherEventListener {
    /**
     * Extra key under which the picked IndoorSearchResult is put into the result intent; the map
     * reads it back with the same key.
     */
    public static final String BundleId_SearchResult = "BundleId_SearchResult";
    private IndoorSearchManager mSearchManager;
    private List<IndoorE> mResults = new ArrayList<IndoorE>();
    private ArrayAdapter<String> mAdapter;
    private TextView mNoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aliglmap_layout_search);
        ((TextView) findViewById(R.id.title_textview_title)).setText(R.string.indoormap_search_title);
        ImageView back = (ImageView) findViewById(R.id.title_imagebutton_left);
        back.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.com_title_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The extra holds only the data-store key, and the manager itself is looked up there. If
        // nothing is stored under that key, mSearchManager stays null and every search lists
        // nothing.
        mSearchManager = (IndoorSearchManager) DataStoreOpt.getInstance().getDataStore(
                getIntent().getStringExtra("IntentParam_User1"));
        mNoneView = (TextView) findViewById(R.id.aliglmap_search_none);
        ListView list = (ListView) findViewById(R.id.aliglmap_search_list);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndoorE e = mResults.get(position);
                IndoorSearchResult result = new IndoorSearchResult();
                result.mName = e.mName;
                result.mFindId = e.mId;
                result.mFloor = e.mFloor;
                // The numeric type travels as its decimal string; for example, type 12 becomes
                // "12".
                result.mSndtType = String.valueOf(e.mType);
                setResult(RESULT_OK, new Intent().putExtra(BundleId_SearchResult, result));
                finish();
            }
        });
        final EditText edit = (EditText) findViewById(R.id.aliglmap_search_edit);
        // The anonymous watcher only forwards each callback, adding the edit box, to the
        // activity's own listener methods; of these, only afterTextChanged does any work.
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                IndoorSearchActivity.this.beforeTextChanged(edit, s, start, count, after);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                IndoorSearchActivity.this.onTextChanged(edit, s, start, before, count);
            }

            public void afterTextChanged(Editable s) {
                IndoorSearchActivity.this.afterTextChanged(edit, s);
            }
        });
    }

    @Override
    public void beforeTextChanged(View editText, CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(View editText, CharSequence s, int start, int before, int count) {
    }

    /**
     * The hits by name come first, then the shops of each type of the building whose name from
     * searchtype.txt holds the text, each shop once. Each hit is listed with its type's name.
     */
    @Override
    public void afterTextChanged(View editText, Editable s) {
        // Trimming makes a query of spaces count as empty: it hides the no-result text and skips
        // the type pass below.
        String key = s.toString().trim();
        mResults = mSearchManager != null ? mSearchManager.search(key) : new ArrayList<IndoorE>();
        // The non-empty check matters because every type name contains the empty string, so
        // without it an empty query would add every shop of every type.
        if (mSearchManager != null && key.length() > 0) {
            for (ClassInfo info : mSearchManager.getClassList()) {
                for (int type : info.getSubTypeList()) {
                    if (mSearchManager.getTypeData(type).getName().contains(key)) {
                        for (IndoorE e : mSearchManager.searchType(type)) {
                            // A shop already listed, by name or by an earlier type, is matched on
                            // id and floor together and skipped, so a shop in two matching types
                            // appears once.
                            if (!isListed(e)) {
                                mResults.add(e);
                            }
                        }
                    }
                }
            }
        }
        // The rows are rebuilt from mResults in its order, which lets a tap's position index
        // mResults directly. A shop whose type has no data is shown by its name alone.
        mAdapter.clear();
        for (IndoorE e : mResults) {
            TypeData type = mSearchManager.getTypeData(e.mType);
            mAdapter.add(type != null ? e.mName + "  " + type.getName() : e.mName);
        }
        mNoneView.setVisibility(key.length() > 0 && mResults.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Scans all current results on each call. Two entries count as the same shop only when both id
     * and floor match, so one id on two floors stays as two rows.
     */
    private boolean isListed(IndoorE e) {
        for (IndoorE r : mResults) {
            if (r.mId.equals(e.mId) && r.mFloor == e.mFloor) {
                return true;
            }
        }
        return false;
    }
}
