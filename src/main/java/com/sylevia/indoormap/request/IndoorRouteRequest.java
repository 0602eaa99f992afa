/*
 * Requests an indoor route between two floor positions in a building and turns the JSON reply into
 * a RoutePathData. The caller sets a route callback, then calls setRequestParams, which builds a
 * signed query from the app package name, certificate SHA1 and key; the base class sends it and
 * calls back into OnResponseDataParse. Parsing goes from the route array to each route's path, its
 * per-floor naviInfoList entries and their geometry points. Every stage writes into the shared
 * mRouteData and mErrorCode, and the callback gets the result at the end, even after an error.
 */
package com.sylevia.indoormap.request;

import android.content.Context;

import com.sylevia.indoormap.mapview.PointD;
import com.sylevia.indoormap.model.RoutePathData;
import com.sylevia.indoormap.model.RoutePathFloor;
import com.sylevia.indoormap.util.IndoorServer;
import com.sylevia.indoormap.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The instance registers itself as its own base-class callback, so responses come back to the
 * overrides below.
 */
public class IndoorRouteRequest extends IndoorRequestBase implements IndoorRequestBase.IndoorRequestCallBack{
    private static final String REQUEST_PATH = "v3/indoor/indoorroute?";
    private IndoorRouteCallBack mRouteCallBack = null;
    /**
     * One result object per request instance; nothing here clears it, so a second response appends
     * more floors to mFullPath.
     */
    private RoutePathData mRouteData = new RoutePathData();

    public IndoorRouteRequest() {
        super(IndoorServer.getINDOORMAP_ROUTE_SERVER_ADDRESS(), REQUEST_PATH);
        // Both constructors must register this callback, or the parse methods below would never
        // run.
        setRequestCallBack(this);
    }

    public IndoorRouteRequest(String RequestUrl) {
        super(RequestUrl,REQUEST_PATH);
        setRequestCallBack(this);
    }

    public void setRouteCallBack(IndoorRouteCallBack callBack){
        mRouteCallBack = callBack;
    }


    protected String getFrom() {
        return "miaojie";
    }

    public boolean setRequestParams(Context mContext, String buildingID, int mStartFloorID,
                                    PointD mStartLocation, int mStopFloorID, PointD mStopLocation) {
        boolean blRet = false;
        // Only GET requests with a context are configured; otherwise nothing is set and false is
        // returned.
        if (mRequestMethod.equals("GET") && mContext != null) {
            String pageName = mContext.getPackageName();
            String SHA1 = Utils.getCertificateSHA1Fingerprint(mContext);
            String key = Utils.getKey(mContext);
            // The whole query string, including start and stop floors and points, comes from this
            // helper; the base class only receives the finished string.
            String url = RouteClientMD5SDKSCODEMake.makeMD5SecurityCode(pageName, SHA1, key, buildingID,mStartFloorID,mStartLocation,mStopFloorID,mStopLocation);
            super.setRequestParams(url.toString());
            blRet = true;
        }

        return blRet;
    }

    @Override
    public int OnResponseError(int httpCode) {
        // The stored error code is returned as is; httpCode is not used.
        return mErrorCode;
    }

    @Override
    public int OnResponseDataParse(JSONObject jsonObj) {
        try {

            // A reply with a route array is parsed entry by entry; a reply without one is treated
            // as a server error.
            JSONArray pRoute = jsonObj.optJSONArray("route");
            if (pRoute != null) {
                int nRouteLength = pRoute.length();
                for (int i = 0; i < nRouteLength; i++) {
                    JSONObject pRouteObj = pRoute.optJSONObject(i);

                    parseRouteInfo(pRouteObj);
                }
            }else{
                // No route in the response: report the server's error message
                String status = jsonObj.optString("info","");
                // The info field is mapped to a message by the building-data request's shared
                // lookup, then reported with code 10022.
                String errorMsg = IndoorBuildingDataRequest.getServerErrorMsg(status);
                if(mRouteCallBack != null){
                    mRouteCallBack.onRetRouteErrorCode(10022,errorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while walking the reply sets 10011 and reports the exception message
            // to the callback.
            mErrorCode = 10011;
            if(mRouteCallBack != null){
                mRouteCallBack.onRetRouteErrorCode(10011,e.getMessage());
            }
        }

        // This runs on success and on both error paths, so the callback always receives
        // mRouteData, possibly partly filled.
        if(mRouteCallBack != null){
            mRouteCallBack.onFinishParseRouteData(mRouteData);
        }
        return mErrorCode;
    }

    @Override
    public int OnResponseDataParse(byte[] byteBuf) {
        // Binary replies are not parsed; 0 is returned.
        return 0;
    }

    private int parseRouteInfo(JSONObject pRoute) {
        try {
            mRouteData.mResponseStatus = pRoute.optString("status", "");
            mRouteData.mBuildingId = pRoute.optString("building", "");
            // The buildingId key wins when present; building is only the fallback.
            mRouteData.mBuildingId = pRoute.optString("buildingId", mRouteData.mBuildingId);
            mRouteData.mDistance = pRoute.optInt("distance", 0);

            JSONObject pPathObj = pRoute.optJSONObject("path");
            if (pPathObj != null) {
                // Routes without a path object still set status, building and distance.
                parsePath(pPathObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mErrorCode = 10011;
        }
        return mErrorCode;
    }

    private int parsePath(JSONObject pPathObj){
        try{
            JSONArray pNaviInfoList = pPathObj.optJSONArray("naviInfoList");
            if(pNaviInfoList != null){
                int nNaviInfoListLength = pNaviInfoList.length();
                for(int i=0;i<nNaviInfoListLength;i++){
                    JSONObject pNaviInfoObj = pNaviInfoList.optJSONObject(i);
                    if(pNaviInfoObj == null){
                        continue;
                    }
                    RoutePathFloor pFloorRoutePath = parseFloorRoutePathList(pNaviInfoObj);
                    // A floor whose parsing threw comes back as null and is still added, so users
                    // of mFullPath can meet null entries.
                    mRouteData.mFullPath.add(pFloorRoutePath);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            mErrorCode = 10011;
        }
        return mErrorCode;
    }

    private RoutePathFloor parseFloorRoutePathList(JSONObject pNaviInfo){
        RoutePathFloor pFloorPath = null;
        try {
            pFloorPath = new RoutePathFloor();
            pFloorPath.mAction = pNaviInfo.optString("action", "");
            pFloorPath.mBuildingId = pNaviInfo.optString("buildingId", "");
            pFloorPath.mFloorNumber = pNaviInfo.optString("floor", "");
            pFloorPath.mFloorName = pNaviInfo.optString("fn","");
            pFloorPath.mSegDistance = pNaviInfo.optInt("segDistance", 0);

            JSONArray pStep = pNaviInfo.optJSONArray("geometry");
            if (pStep != null) {
                int nStepLength = pStep.length();
                for (int i = 0; i < nStepLength; i++) {
                    JSONObject pStepObj = pStep.optJSONObject(i);
                    // Null geometry entries yield null here and are skipped, so a floor keeps only
                    // the valid points.
                    PointD pTemp = parsePathPointList(pStepObj);

                    if (pTemp == null) {
                        continue;
                    }

                    pFloorPath.mPathPointLst.add(pTemp);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            mErrorCode = 10011;
            pFloorPath = null;
        }
        return pFloorPath;
    }

    private PointD parsePathPointList(JSONObject pPathPointObj) {
        PointD pPathPoint = null;
        try {
            if(pPathPointObj != null){
                pPathPoint = new PointD();
                pPathPoint.x = pPathPointObj.optDouble("x",0);
                pPathPoint.y = pPathPointObj.optDouble("y",0);
                // Raw x and y, defaulting to 0 when absent, are converted in place before the
                // point is stored.
                pPathPoint.convertTlonLat();
            }

        } catch (Exception e) {
            e.printStackTrace();
            mErrorCode = 10011;
            pPathPoint = null;
        }

        return pPathPoint;
    }
}
