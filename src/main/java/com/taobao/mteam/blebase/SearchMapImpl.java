/*
 * Client for a remote fingerprint location server. It can store a fingerprint with its position,
 * clear the stored data, and ask for the best-matching point. Each operation builds name/value
 * parameters and makes a single GET attempt through RpcHelper.invokeRpc, against URL followed by
 * an endpoint name. One lazily created instance is shared, and it keeps no state beyond the static
 * base URL.
 */
package com.taobao.mteam.blebase;

import android.text.TextUtils;

import com.taobao.mteam.localoc.FingerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 为定位算法提供最佳数据存储方案
 */
public class SearchMapImpl implements SearchMap {
    private static SearchMapImpl sSearchMap = null;
    /**
     * Endpoints are built from this field on every call, so changing it sends all later requests
     * elsewhere.
     */
    public static String URL =  "http://10.73.69.146:8080/LocatingServer/location/";

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SearchMapImpl getInstance() {
        if (sSearchMap == null) {
            sSearchMap = new SearchMapImpl();
        }
        return sSearchMap;
    }

    private SearchMapImpl(){
    }

    @Override
    public String clearSignature() {
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("all", "true"));

        // Makes one attempt and returns the raw response body, or null on failure.
        return RpcHelper.invokeRpc(getClearUrl(), paramList, false, 1);
    }

    @Override
    public boolean insertSignature(String fingerInfo, int angle, Point point) {
        if (TextUtils.isEmpty(fingerInfo) || point == null) {
            return false;
        }

        // Any exception while building parameters or calling the server is swallowed and reported
        // as false.
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("fingerprint", fingerInfo));
            // String.format with Locale.US always uses a dot as the decimal separator.
            // For example, 1.5 becomes "1.500".
            paramList.add(new BasicNameValuePair("x", String.format(Locale.US, "%.3f", point.X)));
            paramList.add(new BasicNameValuePair("y", String.format(Locale.US, "%.3f", point.Y)));
            paramList.add(new BasicNameValuePair("range", "0"));
            paramList.add(new BasicNameValuePair("layer", String.valueOf(point.layerId)));
            paramList.add(new BasicNameValuePair("angle", String.valueOf(angle)));

            // Success only means the server answered 2xx; the body, even an empty one, is not
            // inspected.
            String resp = RpcHelper.invokeRpc(getUpdateUrl(), paramList, false, 1);
            return resp != null;
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public boolean insertSignatures(String source, int sourceVersion, List<FingerInfo> fingerInfoList) {
        return false;
    }

    @Override
    public Point getBestPointIn(String fingerInfo, int angle, int queryCount) {
        if (TextUtils.isEmpty(fingerInfo)) {
            return null;
        }
        Point result = null;
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("fingerprint", fingerInfo));
            paramList.add(new BasicNameValuePair("n", String.valueOf(queryCount)));
            String resp = RpcHelper.invokeRpc(getQueryUrl(), paramList, false, 1);
            JSONObject jsonResult = new JSONObject(resp);
            JSONObject jsonPoint = jsonResult.getJSONObject("point");
            result = new Point();
            result.X = jsonPoint.getDouble("x");
            result.Y = jsonPoint.getDouble("y");
            result.range = jsonPoint.getDouble("range");
            result.angle = jsonPoint.getInt("angle");
            result.layerId = jsonPoint.getInt("layerId");
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    private String getUpdateUrl() {
        return URL + "update";
    }

    private String getQueryUrl() {
        return URL + "query";
    }

    private String getClearUrl() {
        return URL + "clear";
    }
}
