/*
 * Tracks one mall's indoor building data. It reads the cached data version from file names in the
 * public cache folder and loads the cached building. When nothing is loaded or fresh data is asked
 * for, it starts a network request with itself as callback. onFinishParseBuild and onRetErrorCode
 * then save or reuse the building and notify listeners through loadingStart, loadingEnd and
 * loadingError. mCurrentBuilding and isExistCacheData are set while loading and read by those
 * callbacks, so requestIndoorData or loadIndoorData must run first.
 */
package com.sylevia.indoormap.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sylevia.indoormap.model.IndoorBuilding;
import com.sylevia.indoormap.model.MallData;
import com.sylevia.indoormap.request.IndoorBuildingDataRequest;
import com.sylevia.indoormap.request.IndoorErrorCode;
import com.sylevia.indoormap.sdk.binary.Building;
import com.sylevia.indoormap.util.AsFolders;
import com.sylevia.indoormap.util.IndoorCache;
import com.sylevia.indoormap.util.IndoorServer;
import com.sylevia.indoormap.util.IndoorUtility;
import com.sylevia.indoormap.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 *         数据管理类
 */
public class IndoorDataManager implements IndoorDataCallBack {
    private  final String TAG = "download";
    /**
     * Null until loadIndoorData or requestIndoorData stores a context, so getPackageName returns
     * null before then.
     */
    private Context mContext;
    private MallData mMalldata = null;
    private IndoorBuilding mCurrentBuilding;
    /**
     * Listeners are called in registration order with this list's monitor held, so a callback must
     * not add or remove listeners on the same thread while the list is being iterated.
     */
    private ArrayList<IndoorDataListener> mListeners = new ArrayList<IndoorDataListener>();
    /**
     * Empty means not yet known; getIMEI fills it lazily and requestIndoorData overwrites it each
     * time.
     */
    private String mStrIMEI = "";
    /**
     * Data version from the latest cache file name, 0 with no usable cache; sent with each
     * request.
     */
    private int mLocalVersion = 0;
    private String   mSource  = "miaojie";
    /**
     * Set when a cache name passes its checks or a cached building loads, and cleared by
     * closeCurrentCache or an outdated cache; the callbacks read it before serving a no-new-data
     * answer from the loaded building.
     */
    private boolean isExistCacheData = false;

    /**
     * 室内数据管理的构造方法
     *
     * @param mData 室内地图数据对象MallData
     */
    protected IndoorDataManager(MallData mData) {
        mMalldata = mData;
    }

    /**
     * 创建IndoorDataManager的静态方法,数据为空或Poi ID为空时返回null
     *
     * @param mData 室内地图数据对象MallData
     */
    public static IndoorDataManager CreateDataManager(MallData mData) {
        // Instances made here have non-null mall data with a non-empty poi id, which
        // onFinishParseBuild dereferences.
        return (mData == null || TextUtils.isEmpty(mData.getMallPoid())) ? null : new IndoorDataManager(mData);
    }

    /**
     * 向SDK传入外部存储指定文件夹路径,该文件夹用于存储面域底图
     *
     * @param path 指定文件夹路径
     */
    public static int setIndoorFolderPath(String path) {
        return AsFolders.setIndoorFolderPath(path);
    }

    /**
     * 获取指定文件夹路径,该文件夹用于存储面域底图
     *
     * @return 指定文件夹路径
     */
    public static String getIndoorFolderPath() {
        return AsFolders.getRootFolder();
    }

    /**
     * 添加室内监听接口
     *
     * @param mListener 室内监视器接口
     */
    public int addIndoorDataListener(IndoorDataListener mListener) {
        // Returns -1 for null, 2 when this very instance (compared with ==, not equals) is already
        // registered, and 1 after adding it, so this method never registers one listener twice.
        if (mListener == null)
            return -1;
        synchronized (mListeners) {
            for (IndoorDataListener listerner : mListeners) {
                if (mListener == listerner)
                    return 2;
            }
            mListeners.add(mListener);
        }
        return 1;
    }

    /**
     * 删除室内监听接口
     *
     * @param mListener 室内监视器接口
     */
    public void removeIndoorDataListener(IndoorDataListener mListener) {
        if (mListener == null)
            return;
        synchronized (mListeners) {
            mListeners.remove(mListener);
        }
    }

    /**
     * 清除所有室内数据监听
     */
    public void clearIndoorDataListener() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    /**
     * 获取设备IMEI号码,未设置时从上下文获取
     *
     * @return IMEI号码信息
     */
    public String getIMEI() {
        // Fetched only when still empty and a context is set; before that the empty string can
        // come back.
        if (TextUtils.isEmpty(mStrIMEI) && mContext != null)
            mStrIMEI = IndoorUtility.GetIMEI(mContext);
        return mStrIMEI;
    }

    /**
     * 设置IMEI号码
     *
     * @param imei IMEI号码
     */
    public void setIMEI(String imei) {
        mStrIMEI = imei;
    }


    private void setVersion(int version) {
        mLocalVersion = version;
    }

    private int getVersion() {
        return mLocalVersion;
    }


    public int setFrom(String from) {
        // Resetting to the default first means a null or empty argument restores it rather than
        // keeping the previous source; the result is always 1.
        mSource = "miaojie";
        if(!TextUtils.isEmpty(from))
            mSource = from;
        return 1;
    }

    /**
     * 获取远端数据版本
     *
     * @return 远端数据版本
     */
    public String getRemoteVersion() {
        return "";
    }

    /**
     * 获取本地数据版本
     *
     * @return 本地数据版本，若本地无可用缓存数据则为0
     */
    public int getLocalVersion() {
        return mMalldata!=null? getLocalVersion(mMalldata.getMallPoid()):0;
    }

    protected int getLocalVersion(final String poiId) {
        int version = 0;
        if(!TextUtils.isEmpty(poiId)) {
            try {
                File dir = new File(AsFolders.getPublicCacheFolder());
                // Matching on poiId plus an underscore keeps id 12 from picking up files of id
                // 123.
                String[] files = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith(poiId + "_");
                    }
                });

                // With no match or an unreadable folder, version stays 0 and isExistCacheData
                // keeps its previous value.
                if (files != null && files.length >= 1) {
                    // Arrays.sort orders the names as strings, and the last one is taken as the
                    // latest cache.
                    Arrays.sort(files);
                    String fileName = files[files.length - 1];

                    // 缓存文件名格式: poiId_数据版本_缓存文件版本
                    String[] subStrs = fileName.split("_");
                    // Example: 123_20_150601 has three parts and 150601 is not below the
                    // threshold, so version 20 is returned; 123_20_150530 clears the cache and
                    // returns 0.
                    if (subStrs != null && subStrs.length == 3) {
                        int localFileCacheVersion = Integer.parseInt(subStrs[2]);
                        if (150601 > localFileCacheVersion) {
                            // clearCurrentCache acts only while a building is loaded, and targets
                            // mMalldata's id rather than poiId.
                            clearCurrentCache();
                            isExistCacheData = false;
                            version = 0;
                        } else {
                            isExistCacheData = true;
                            version = Integer.valueOf(subStrs[1]);
                        }
                    } else {// 清空现有缓存
                        clearCurrentCache();
                        isExistCacheData = false;
                        version = 0;
                    }
                }
            } catch (Exception e) {
                // Any exception returns 0, since version is assigned only after parsing succeeds;
                // the flag may already be true if the data-version part failed.
                e.printStackTrace();
            }
        }
        return version;
    }

    private void loadingStart() {
        Log.v(TAG, "loadingStart");
        // Runs listeners on the calling thread; unlike loadingEnd and loadingError it does not
        // skip null entries.
        synchronized (mListeners) {
            for (IndoorDataListener listerner : mListeners)
                listerner.loadingStart();
        }
    }

    private void loadingEnd(final int errorCode, final IndoorBuilding mIndoorBuilding) {
        synchronized (mListeners) {
            for (IndoorDataListener listerner : mListeners)
                if (null != listerner)
                    listerner.loadingEnd(errorCode, mIndoorBuilding);
        }
        Log.v(TAG, "loadingEnd" + " errorCode=" + errorCode);
    }

    private void loadingError(final int errorCode, final String msg) {
        synchronized (mListeners) {
            for (IndoorDataListener listerner : mListeners)
                if (null != listerner)
                    listerner.loadingError(errorCode, msg);
        }
        Log.v(TAG, "loadingEnd" + " errorCode=" + errorCode);
    }

    /**
     * 加载室内地图数据
     *
     * @param context 手机上下文
     * @param poiId   Poi/面域ID
     * @return 缓存中的室内建筑数据,无缓存时为null
     */
    protected IndoorBuilding loadIndoorData(Context context, String poiId) {
       return loadIndoorData(context,poiId,false);
    }
    /**
     * 加载室内地图数据
     *
     * @param context 手机上下文
     * @param poiId   Poi/面域ID
     * @param isNotif 是否通知监听者
     * @return 缓存中的室内建筑数据,无缓存时为null
     */
    protected IndoorBuilding loadIndoorData(Context context, String poiId,boolean isNotif) {
        // The version scan runs before closeCurrentCache so an outdated cache can still be cleared
        // while the previous building is loaded; closing then resets the flag, which ends true
        // only if a cached building loads.
        mContext = context;
        int localVersion = getLocalVersion(poiId);
        setVersion(localVersion);
        closeCurrentCache();
        // With isNotif set, a hit sends loadingStart then loadingEnd(1, building); a miss returns
        // null after loadingStart alone.
        if(isNotif)
            loadingStart();
        // 尝试获取缓存数据
        if (localVersion != 0) {
            //有本地缓存数据,加载本地缓存
            IndoorBuilding believeData = getBuildingFromCache(poiId);
            if (believeData != null) {
                setCurrentBuilding(believeData);
                isExistCacheData = true;
                if(isNotif)
                    loadingEnd(1, getIndoorBuilding());
                return believeData;
            }
        }
        return null;
    }

    /**
     * 清理指定面域的缓存数据
     *
     * @param poiid Poi/面域ID
     * @return 是否成功
     */
    protected boolean clearIndoorData(String poiid) {
        return IndoorCache.clearBuildingCache(poiid);
    }

    protected String getPackageName() {
        return mContext != null ? mContext.getPackageName() : null;
    }

    protected String getKey() {
        return Utils.getKey(mContext);
    }

    /**
     * 请求室内地图数据
     *
     * @param context 当前上下文对象Context
     * @param checkNewData 已有缓存时是否仍请求新数据
     */
    public boolean requestIndoorData(Context context,boolean checkNewData) {
        // The context is stored before the null check, so a null context also replaces the stored
        // one; false comes back only for a missing context or mall data.
        mContext = context;
        if (context == null || mMalldata== null)
            return false;
        int localVersion = getLocalVersion(mMalldata.getMallPoid());
        setVersion(localVersion);
        setIMEI(IndoorUtility.GetIMEI(context));
        // 尝试获取缓存数据
        if (localVersion != 0) {
            //有本地缓存数据,加载本地缓存
            loadIndoorData(mContext, mMalldata.getMallPoid());
        }
        // When localVersion is 0 nothing is reloaded, so getIndoorBuilding() returns whatever an
        // earlier load left in place.
        if (getIndoorBuilding() == null|| checkNewData) {
            //新网络请求
            loadingStart();
            // Sends package name, certificate fingerprint, poi id and local version, with this
            // object registered as the request's callback.
            IndoorBuildingDataRequest data = new IndoorBuildingDataRequest(
                    IndoorServer.getIndoorMapRequestURL());
            data.setIndoorDataCallBack(this);
            data.setRequestSource(mSource);
            data.setRequestIMEI(getIMEI());
            data.setKey(getKey());
            data.setRequestParams(mContext.getPackageName(),
                    Utils.getCertificateSHA1Fingerprint(mContext),
                    mMalldata.getMallPoid(), getVersion());
            data.startRequestTask();
        }else {
            // A loaded building is reported on a new thread, so listeners may get loadingStart and
            // loadingEnd after this method has returned true.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loadingStart();
                    loadingEnd(1, getIndoorBuilding());
                }
            }).start();
        }

        return true;
    }

    /**
     * 更新当前面域数据对象
     *
     * @param build 室内地图数据IndoorBuilding对象
     */
    protected void setCurrentBuilding(IndoorBuilding build) {
        mCurrentBuilding = build;
    }


    /**
     * 获取当前底图数据接口,外部需判空
     *
     * @return 底图数据对象IndoorBuilding
     */
    public IndoorBuilding getIndoorBuilding() {
        return mCurrentBuilding;
    }

    public MallData getMallData() {
        return mMalldata;
    }

    protected static IndoorBuilding getBuildingFromCache(String poiid) {
        return IndoorCache.loadBuilding(poiid);
    }

    protected String getIndoorCacheDir() {
        // Null unless a building is loaded; the folder is looked up by mMalldata's id.
        return mCurrentBuilding!=null? getIndoorCacheDir(mMalldata.getMallPoid()):null;
    }

    /**
     * 获取缓存底图文件夹
     *
     * @param poiId Poi/面域ID
     */
    protected static String getIndoorCacheDir(final String poiId) {
        return !TextUtils.isEmpty(poiId) ? IndoorCache.getLatestCache(poiId)
                : null;
    }

    /**
     * static synchronized serializes saves across all instances; a null building skips the cache
     * and yields null.
     */
    private static synchronized IndoorBuilding saveBuildingToCache(String poiid, Building building) {
        return building != null ? IndoorCache.saveBuilding(poiid, building) : null;
    }

    /**
     * 清理缓存Building
     *
     * @param poiid Poi/面域ID
     */
    protected static void clearBuildingCache(String poiid) {
        if(!TextUtils.isEmpty(poiid)) {
            IndoorCache.clearBuildingCache(poiid);
        }
    }

    public void clearCurrentCache() {
        // Clears the stored cache only while a building is loaded, and keeps mCurrentBuilding;
        // closeCurrentCache drops the in-memory building.
        if(mCurrentBuilding!= null && mMalldata!=null && !TextUtils.isEmpty(mMalldata.getMallPoid()))
            clearBuildingCache(mMalldata.getMallPoid());
    }

    public void closeCurrentCache() {
        // Drops the in-memory building and resets the flag; IndoorCache is not called here.
        mCurrentBuilding = null;
        isExistCacheData = false;
        mCurrentBuilding = null;
    }

    @Override
    public void onFinishParseBuild(int code,Building build) {
        // Served from memory only for no-new-data with cached data flagged; a flagged but missing
        // building becomes INDOOR_ERR_CACHE_DATA.
        if(code==IndoorErrorCode.INDOOR_NO_NEW_DATA&&isExistCacheData){
            //新下载缓存数据为空时，加载缓存数据
            IndoorBuilding indoorBuilding = getIndoorBuilding();
            if(indoorBuilding!=null){
                loadingEnd(1, indoorBuilding);
            }else{
                loadingError(IndoorErrorCode.INDOOR_ERR_CACHE_DATA, "无效的本地缓存数据");
            }
        }else {
            // Every other code lands here, including no-new-data without the flag, so the build is
            // passed to the save.
            Log.v(TAG, "saveBuildingToCache start");
            // A null or unsaveable build results in error 10020 below.
            // Saved under the requested id, which is the one the cache is looked up by.
            IndoorBuilding indoorBuilding = saveBuildingToCache(mMalldata.getMallPoid(), build);
            Log.v(TAG, "saveBuildingToCache end" + " MinidbPath=" + (build != null ? build.getMinidbPath() : null));
            // Closing before setting the new building leaves isExistCacheData false, so a later
            // no-new-data error is forwarded rather than served from this building.
            closeCurrentCache();
            if (indoorBuilding != null) {
                setCurrentBuilding(indoorBuilding);
                loadingEnd(1, indoorBuilding);
            } else {
                loadingError(IndoorErrorCode.CLIENT_NULL_INDOOR_BUILDING, "解析数据失败");
            }
        }
    }

    @Override
    public void onRetErrorCode(int code,String error) {
        // Reports success on a 500 with a cached building.
        if(isExistCacheData&&code==IndoorErrorCode.INDOOR_NO_NEW_DATA&&getIndoorBuilding()!=null){
            loadingEnd(1, getIndoorBuilding());
        }else {
            // Every other case forwards the code and message unchanged, including no-new-data with
            // nothing cached loaded.
            loadingError(code, error);
        }
    }
}
