/*
 * Fetches indoor building data over HTTP and reports the outcome through an IndoorDataCallBack.
 * startRequestTask queues a runnable on the thread pool, and that runnable builds a GET URL from
 * the base URL, the fixed path and the parameters, then checks the status and picks a parser by
 * the exact Content-Type header. JSON replies go to parseJson, which maps the server's "info"
 * field to an error message. Octet-stream replies go to parseStream, which splits off a one-byte
 * result code and hands it with the payload to OnResponseDataParse to build a Building.
 * execRequestTask writes mOutputLength and mErrorCode, and parseStream later reads mOutputLength.
 */
package com.sylevia.indoormap.request;

import android.annotation.TargetApi;

import com.sylevia.indoormap.manager.IndoorDataCallBack;
import com.sylevia.indoormap.sdk.binary.Building;
import com.sylevia.indoormap.sdk.binary.IndoorParser;
import com.sylevia.indoormap.util.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class IndoorBuildingDataRequest {
	private String 					mRequestUrl 			= "";
	private String 					mRequestPath 			= "";
	/**
	 * Passed into the MD5 security code when parameters are built from a package name.
	 */
	private String 					mRequestSource 			= "indoor_test";
	/**
	 * Holds the Content-Length of the last response; HttpURLConnection reports -1 when the length
	 * is unknown, and parseStream then treats the body as empty.
	 */
	private int 					mOutputLength 			= 0;
	private String 					mRequestParams 			= "";
	/**
	 * Starts at SUCCESS (1) and is changed only when the connection throws, the stream is null or
	 * parseStream throws; execRequestTask returns it when no parser branch returns first.
	 */
	protected int 					mErrorCode 				= IndoorErrorCode.SUCCESS;
	/**
	 * In milliseconds and used for both the connect and the read timeout, so a slow server can
	 * hold the pool thread for up to 50 s per phase.
	 */
	private static final int 		REQUEST_TIMEOUT 		= 50000;
	private static final String 	REQUEST_PATH 			= "/v3/indoor/indoormaps?";
	private IndoorDataCallBack 		mIndoorDataCallBack		= null;
	protected static String 		TAG 					= "indoorRequest";
	protected List<NameValuePair> 	mPairParamList 			= null;
	private String 					mExtraParams			= "";
	private String  				mKey					= "";  
	
	private String   				mStrImei                ;
	
	protected final String	 		mRequestMethod 			= "GET";

	public IndoorBuildingDataRequest(String url) {
		mKey                    = "YOUR_API_KEY";
		mRequestUrl 			= url;
		mRequestPath 			= REQUEST_PATH;
	}
    
	public String getRequestSource() {
		return mRequestSource;
	}

	public void setRequestSource(String source) {
		this.mRequestSource = source;
	}
	
	public String getRequestUrl() {
		return mRequestUrl;
	}

	public void setRequestUrl(String url) {
		mRequestUrl = url;
	}
	
	public String getRequestParams() {
		return mRequestParams;
	}

	public void setRequestParams(String params) {
		mRequestParams = params;
	}
	
	/**
	 * Returns at once; the int result of execRequestTask is dropped by the runnable, so callers
	 * learn the outcome only through the callback.
	 */
	public void startRequestTask() {
		ThreadPoolUtils.execute(new MyRunnable());
	}
	
	public int getErrorCode(){
		return mErrorCode;
	}
	
	private class MyRunnable implements Runnable{
		@Override
        public void run() {
             try {
            	 execRequestTask();
             } catch (Exception e) {
                     e.printStackTrace();
             }
        }
	}
	
	private int execRequestTask() {		
		String requestParams = mRequestParams+mExtraParams;
		// With base URL U and parameters P this gives U + "/v3/indoor/indoormaps?" + P, so P must
		// already be encoded as a query string.
		String req = String
				.format("%s%s%s", mRequestUrl, mRequestPath, requestParams);
		LogHelper.print(TAG, "indoor_request_url=" + req);
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL url = new URL(req);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setReadTimeout(REQUEST_TIMEOUT);
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			// Any status other than 200, including redirects, is reported as CLIENT_ERR_HTTP
			// (10012).
			if (conn.getResponseCode() != 200) {
				return onResponseError(IndoorErrorCode.CLIENT_ERR_HTTP,
						"连接服务器失败");
			}
			mOutputLength = conn.getContentLength();
			is = conn.getInputStream();
			String contentType = conn.getHeaderField("Content-Type");
			LogHelper.print("wmh", "mOutputLength="+mOutputLength);
			LogHelper.print(TAG, "ContentType="+contentType);
			if (is == null) {
				mErrorCode = IndoorErrorCode.CLIENT_ERR_HTTP_DATA_NULL;
				return onResponseError(IndoorErrorCode.CLIENT_ERR_HTTP_DATA_NULL,
				"解数据失败");
			}
			// The match is exact and case-sensitive, so "application/json" without the charset
			// suffix matches neither branch and the method falls through to return mErrorCode.
			if("application/json;charset=UTF-8".equals(contentType)){
				parseJson(is);	
			}else if("application/octet-stream;charset=UTF-8".equals(contentType)){
				return parseStream(is);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			mErrorCode = IndoorErrorCode.CLIENT_ERR_HTTP_CONNECT;
			return onResponseError(mErrorCode,e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return mErrorCode;	
	}
	
    /**
     * Reads the whole body in 2048-byte chunks and then decodes it as UTF-8 JSON. Every
     * successfully parsed reply is reported as CLIENT_ERR_SERVER with the message for its "info"
     * field, even "NOW_IS_THE_LATEST_DATA". If reading or parsing throws, a generic data-failure
     * message is sent and 1 is returned.
     */
    private int parseJson(InputStream is){

    	try {
	    	ByteArrayOutputStream bops = new ByteArrayOutputStream();
	    	byte buff[] = new byte[2048];
	    	int readLength = 0;
	    	while (true) {
	    		readLength = is.read(buff, 0, buff.length);
	    		if (-1 == readLength) {
	    			break;
	    		}
	    		bops.write(buff, 0, readLength);
	    	}
	    	bops.flush();
	    	bops.close();
			JSONObject json = new JSONObject(new String(bops.toByteArray(),"UTF-8"));
			String info = json.optString("info", "");

			String msg  = getServerErrorMsg(info);
			return onResponseError(IndoorErrorCode.CLIENT_ERR_SERVER,msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	onResponseError(IndoorErrorCode.CLIENT_ERR_SERVER, "解数据失败");
    	return 1;
	}
    
    /**
     * Static lookup from the server's info code to a user message; anything unlisted, including
     * the empty string parseJson gets when "info" is absent, falls back to the generic
     * data-failure message.
     */
    public static String getServerErrorMsg(String info){
    	String msg;
    	if("INVALID_USER_KEY".equals(info)){
    		msg = "用户key非法或过期";
    	}else if("SERVICE_NOT_AVAILBALE".equals(info)){
    		msg = "请求服务不存在";
    	}else if("SERVICE_RESPONSE_ERROR".equals(info)){
    		msg = "请求服务响应错误";
    	}else if("INSUFFICIENT_PRIVILEGES".equals(info)){
    		msg = "无权限访问此服务";
    	}else if("OVER_QUOTA".equals(info)){
    		msg = "请求超出配额";
    	}else if("INVALID_PARAMS".equals(info)){
    		msg = "请求参数非法";
    	}else if("UNKNOWN_ERROR".equals(info)){
    		msg = "未知错误";
    	}else if("NOW_IS_THE_LATEST_DATA".equals(info)){
    		msg = "已是最新数据";
    	}else if("NO_AVAILABLE_DATA".equals(info)){
    		msg = "没有数据";
    	}else{
    		msg = "解数据失败";
    	}
    	return  msg;
    }
    
	private int parseStream(InputStream is){
    	try {
				
			// An unknown length (-1) or an empty body (0) ends here with
			// CLIENT_ERR_HTTP_DATA_NULL, even if the stream has bytes.
			if (mOutputLength > 0 && null != is) {			
				ByteArrayOutputStream bops = new ByteArrayOutputStream();
				byte buff[] = new byte[4096];
				
				int readLength = 0;
				// the first byte is the result code, the rest is the payload
				is.read(buff, 0, 1);	
				byte nCode = buff[0];
	
				while (true) {
					readLength = is.read(buff, 0, buff.length);
					if (-1 == readLength) {
						break;
					}
					bops.write(buff, 0, readLength);
				}
				bops.flush();
				bops.close();			
				// The payload array excludes the first byte, because that byte was read apart from
				// the loop.
				return OnResponseDataParse(nCode, bops.toByteArray());
			}else {
				onResponseError(IndoorErrorCode.CLIENT_ERR_HTTP_DATA_NULL,
						"数据为空");
			}			
		} catch (Exception e) {
			e.printStackTrace();
			mErrorCode = IndoorErrorCode.CLIENT_ERR_PARSE;
			onResponseError(mErrorCode, e.getMessage());
		}		
		return -1;
	}
	
	public void setIndoorDataCallBack(IndoorDataCallBack callBack){
		mIndoorDataCallBack = callBack;
	}
	
	public void setRequestIMEI(String imei){
		mStrImei = imei;
	}
	
	public void setKey(String key){
		mKey = key;
	}
	
	public String getKey(){
		return mKey;
	}

	/**
	 * Builds the request parameters from the MD5 security code over the current key and request
	 * source, so setKey and setRequestSource must be called before this to take effect.
	 */
	public void setRequestParams(String pageName, String sha1, String poiId, int version) {
		String key = ClientMD5SDKSCODEMake.makeMD5SecurityCode(pageName, sha1, getKey(), poiId, getRequestSource(), version);
		setRequestParams(key);
	}
	
	@TargetApi(9)
	protected int OnResponseDataParse(byte nCode, byte[] reData) {
		int nRet = 1;
		switch (nCode) {
		case 0:{
			LogHelper.print(TAG, "indoor_new_data");
			try {
				LogHelper.print(TAG, "parse Building Start");
				// A payload shorter than 4 bytes is rejected before IndoorParser runs; for
				// example, a 3-byte payload returns CLIENT_NULL_RET (10001).
				if (reData.length >= 4) {
					Building indoorBuilding =  IndoorParser.parseData(reData);
					
					// Keeps the raw payload on the Building along with the parsed fields.
					indoorBuilding.setByteArray(reData);
		
					mIndoorDataCallBack.onFinishParseBuild(1, indoorBuilding);
					nRet = IndoorErrorCode.TRUE;
				} else {		
					mIndoorDataCallBack.onRetErrorCode(IndoorErrorCode.CLIENT_ERR_INDOOR_DATA_PARSE,"数据错误");
					nRet = IndoorErrorCode.CLIENT_NULL_RET;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.print(TAG, "indoor_data_parse_error="+e.getMessage());
				mIndoorDataCallBack.onRetErrorCode(IndoorErrorCode.CLIENT_ERR_INDOOR_DATA_PARSE,e.getMessage());
				nRet = IndoorErrorCode.CLIENT_ERR_INDOOR_DATA_PARSE;
			}
			break;
		}

		case 1: {
			LogHelper.print(TAG, "indoor_no_new_data");
			// Sends INDOOR_NO_NEW_DATA (500) through the success callback with a null building, so
			// the receiver must check the status before using the building.
			mIndoorDataCallBack.onFinishParseBuild(IndoorErrorCode.INDOOR_NO_NEW_DATA,
						null);
			nRet = IndoorErrorCode.INDOOR_NO_NEW_DATA;
			break;
		}

		case 2: {
			LogHelper.print(TAG, "indoor_no_data");
			mIndoorDataCallBack.onRetErrorCode(IndoorErrorCode.INDOOR_NO_DATA,
						"没有数据");
			nRet = IndoorErrorCode.INDOOR_NO_DATA;
			break;
		}

		case 3: {
			LogHelper.print(TAG, "indoor_server_error");
			mIndoorDataCallBack.onRetErrorCode(IndoorErrorCode.CLIENT_ERR_SERVER,
						"服务错误");
			nRet = IndoorErrorCode.CLIENT_ERR_HTTP;
			break;
		}

		default:
			LogHelper.print(TAG, "解析错误");
			mIndoorDataCallBack.onRetErrorCode(IndoorErrorCode.CLIENT_ERR_PARSE,
					"解析错误");
			nRet = IndoorErrorCode.CLIENT_ERR_PARSE;
			break;
		}
		return nRet;
	}
	
	/**
	 * Skips the callback when none is set and returns the code, so callers can write "return
	 * onResponseError(...)".
	 */
	protected int onResponseError(int nErrorCode, String message) {
		if (mIndoorDataCallBack != null){
			mIndoorDataCallBack.onRetErrorCode(nErrorCode, message);
		}
		return nErrorCode;
	}	
}
