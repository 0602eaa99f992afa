/*
 * Runs keyword and type searches against a native search engine for one indoor building. init
 * opens the native side on the building's path and, only if that succeeds, reloads two asset
 * tables: integer type codes mapped to TypeData, and alias names mapped to the name to search for.
 * Each native call is made only when MapConfig.loadSuccess is set and while holding the shared
 * JniTools.obj lock, and searches and the type list also need the init flag, so they return null,
 * or an empty list, before init and after free. getClassList joins the native type list with the
 * type table to group codes by category.
 */
package com.sylevia.indoormap.searchengine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sylevia.indoormap.mapview.MapConfig;
import com.sylevia.indoormap.model.IndoorBuilding;
import com.sylevia.indoormap.model.TypeData;
import com.sylevia.indoormap.sdk.binary.v3.ClassInfo;
import com.sylevia.indoormap.util.JniTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IndoorSearchManager extends JniSearchEngine {

    private IndoorBuilding building;
    /**
     * Set from the result of onNativeInit and cleared by free; it gates every search and
     * getTypeList.
     */
    private boolean isInit = false;
    private Map<Integer, TypeData> searchTypeName; // 重载图层搜索类型
    /**
     * Alias to search name; as a map, an alias that appears on several lines keeps the name from
     * the last line read.
     */
    private Map<String, String> mAliasList; // 别名，可以重名

    public IndoorSearchManager() {
        building = null;
        isInit = false;
        searchTypeName = new TreeMap<Integer, TypeData>();
        mAliasList = new TreeMap<String, String>();
    }

    public boolean isInit() {
        return this.isInit;
    }

    /**
     * A null building returns false with no state changed; when the native library is not loaded,
     * the flag keeps whatever value it already had.
     */
    public boolean init(Context ctx, IndoorBuilding building) {

        if (null != building) {
            this.building = building;
        } else {
            return false;
        }

        if (MapConfig.loadSuccess) {
            // Every native call in this class takes the JniTools.obj lock, so they do not overlap
            // with one another or with other code that locks the same object.
            synchronized (JniTools.obj) {
                isInit = onNativeInit(building.getIndoorPath());
            }
        }

        if (isInit) {
            // The asset tables are rebuilt only after a successful native init, so a failed init
            // leaves the tables from any earlier call in place.
            searchTypeInit(ctx);
            AliasListInit(ctx);
        }
        return isInit;
    }

    /**
     * searchtype 重载图层搜索类型
     */
    private void searchTypeInit(Context ctx) {
        try {

            /**
             * 读取assets读取类型文件
             */
            searchTypeName.clear();
            // Lines are comma separated, with the integer code in the second column; they are
            // keyed by that code, so a later line with the same code replaces an earlier one. In
            // every form the code is trimmed before it is parsed.
            InputStream inputStream = ctx.getAssets().open(
                    "indoor3d/searchtype.txt");
            BufferedReader bufferreader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = bufferreader.readLine();
            while (null != line) {
                // split drops trailing empty fields, so "Cafe,101,," yields two columns and takes
                // the two-column branch.
                String[] type = line.split(",");
                if (null != type) {
                    try {
                        // The four-column test comes before the three-column one because a
                        // four-column line would also pass the three-column test; for example
                        // "Cafe,101,Food" becomes TypeData(101, "Cafe", "", "Food"), and the name
                        // in column 0 is used untrimmed.
                        if (type.length == 2)
                            searchTypeName.put(Integer.valueOf(type[1].trim()), new TypeData(Integer.valueOf(type[1].trim())
                                    .intValue(), type[0]));
                        else if (type.length >= 4)
                            searchTypeName.put(Integer.valueOf(type[1].trim()), new TypeData(Integer
                                    .valueOf(type[1].trim()).intValue(), type[0], type[3], type[2]));
                        else if (type.length >= 3)
                            searchTypeName.put(Integer.valueOf(type[1].trim()), new TypeData(Integer
                                    .valueOf(type[1].trim()).intValue(), type[0], "", type[2]));
                        else
                            Log.v("wmh", "type[1]" + type[1].trim()
                                    + "is error");
                    } catch (Exception e) {
                        // A code that does not parse only skips its own line; reading goes on with
                        // the next one.
                        e.printStackTrace();
                    }
                }
                line = bufferreader.readLine();

            }
            bufferreader.close();

        } catch (Exception e) {
            // If the asset cannot be opened, the table stays empty, because it was cleared before
            // the open.
            e.printStackTrace();
        }

    }

    /**
     * 别名列表初始化
     */
    private void AliasListInit(Context ctx) {
        try {

            /**
             * 读取assets中的别名文件
             */
            mAliasList.clear();
            InputStream inputStream = ctx.getAssets().open(
                    "indoor3d/alias.txt");
            BufferedReader bufferreader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = bufferreader.readLine();
            while (null != line) {
                String[] type = line.split(",");
                if (null != type && type.length >= 2) {
                    // A line "WC,Toilet,,Restroom" maps both "Toilet" and "Restroom" to "WC";
                    // column 0 is the target and is not itself added as a key.
                    for (int i = 1; i < type.length; i++) {
                        if (TextUtils.isEmpty(type[i])) {
                            continue;
                        }
                        // Aliases are stored exactly as read, with no trimming.
                        mAliasList.put(type[i], type[0]);
                    }
                }
                line = bufferreader.readLine();

            }
            bufferreader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null for a code that is not in the type table.
     */
    public TypeData getTypeData(int type) {
        return this.searchTypeName.get(type);
    }

    public void free() {
        isInit = false;
        if (MapConfig.loadSuccess) {
            synchronized (JniTools.obj) {
                onNativeFree();
            }
        }
    }

    public IndoorE[] search(String strKey, int floor) {
        return search(strKey, floor, -1.0f, -1.0f, -1);
    }

    /**
     * Searches floor 0 and returns a new list, which is empty rather than null when the native
     * side returns nothing.
     */
    public List<IndoorE> search(String strKey) {
        IndoorE[] list = search(strKey, 0);
        List<IndoorE> strList = new ArrayList<IndoorE>();
        if (null != list) {
            for (IndoorE ie : list) {
                strList.add(ie);
            }
            return strList;
        }
        return strList;
    }

    public IndoorE[] search(String strKey, int floor, float fx, float fy,
                            int nLimit) {
        IndoorE[] pInfo = null;
        if (MapConfig.loadSuccess && isInit && !TextUtils.isEmpty(strKey)) {
            // The trimmed key is looked up as an alias; for example " Toilet " finds "WC", which
            // then replaces the key before the native search.
            String tempKey = mAliasList.get(strKey.trim());
            if (!TextUtils.isEmpty(tempKey)) {
                strKey = tempKey;
            }
            synchronized (JniTools.obj) {
                pInfo = onNativeSearch(strKey.trim(), floor, fx, fy, nLimit);
            }
        }
        return pInfo;
    }

    public IndoorE[] searchType(int type, int floor, float fx, float fy,
                                int nLimit) {
        IndoorE[] pInfo = null;
        // Unlike keyword search, there is no check on the type value before it goes to the native
        // side.
        if (MapConfig.loadSuccess && isInit) {
            synchronized (JniTools.obj) {
                pInfo = onNativeSearchtype(type, floor, fx, fy, nLimit);
            }
        }
        return pInfo;
    }

    public List<IndoorE> searchType(int type, int floorid) {
        // Returns a new list that is empty rather than null when the engine is not ready or finds
        // nothing.
        IndoorE[] list = searchType(type, floorid, -1.0f, -1.0f, -1);
        List<IndoorE> strList = new ArrayList<IndoorE>();
        if (null != list) {
            for (IndoorE ie : list) {
                strList.add(ie);
            }
            return strList;
        }
        return strList;
    }

    public List<IndoorE> searchType(int type) {
        IndoorE[] list = searchType(type, 0, -1.0f, -1.0f, -1);
        List<IndoorE> strList = new ArrayList<IndoorE>();
        if (null != list) {
            for (IndoorE ie : list) {
                strList.add(ie);
            }
            return strList;
        }
        return strList;
    }

    public int[] getTypeList() {
        int[] retArr = null;
        if (MapConfig.loadSuccess && isInit) {
            synchronized (JniTools.obj) {
                retArr = onNativegetTypeList();
            }
        }
        return retArr;
    }

    /**
     * Type codes with no entry in the type table, or whose indoor type is empty, are left out;
     * with codes 101 and 102 both in category "1", the first creates a ClassInfo holding [101] and
     * the second appends 102.
     */
    public ClassInfo[] getClassList() {
        int[] typearray = getTypeList();
        if (typearray == null) {
            return new ClassInfo[0];
        }
        // The TreeMap orders the resulting array by category string in String order.
        Map<String, ClassInfo> result = new TreeMap<String, ClassInfo>();
        ClassInfo info = null;
        TypeData data = null;
        for (int type : typearray) {
            data = this.getTypeData(type);
            if (data != null && !TextUtils.isEmpty(data.getIndoorType())) {
                if (result.containsKey(data.getIndoorType())) {
                    info = result.get(data.getIndoorType());
                    if (info != null) {
                        info.AddType(data.getType());
                    }
                } else {
                    result.put(data.getIndoorType(), new ClassInfo(data));
                }
            }
        }
        ClassInfo[] classinfos = new ClassInfo[result.size()];
        return result.values().toArray(classinfos);
    }

    /**
     * Static and does not need init; returns null only when the native library is not loaded.
     */
    public static String getEngineVersion() {
        String retVal = null;
        if (MapConfig.loadSuccess) {
            synchronized (JniTools.obj) {
                retVal = onNativegetEngineVersion();
            }
        }
        return retVal;
    }
}
