/*
 * Sends form-style requests over HttpURLConnection and returns the response body as a string, or
 * null on failure. The public invokeRpc overloads fill in defaults (five tries, GET, no signing
 * flag, utf-8), then loop over doInvokeRpc with a pause after each null result. doInvokeRpc builds
 * the URL or POST body from name-value pairs, applies shared connection settings, reads 2xx
 * bodies, and re-issues the request for redirect codes the connection did not follow itself.
 * isRpcAvailable performs a single request that only checks the status code.
 */
package com.taobao.mteam.localoc.connector;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.CharBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.NameValuePair;

/**
 * HttpInfoRetriever, used for interact with server
 * 
 */

public class HttpInfoRetriever {
	private static final String TAG = "HttpInfoRetriever";
	
	/**
	 * Default number of attempts used by the shorter invokeRpc overloads.
	 */
	public static final int RETRY_LIMIT = 5;
	/**
	 * Timeouts are in milliseconds: 15 s to connect, 20 s per read.
	 */
	private static final int CONNECTION_TIME_OUT = 15 * 1000;
	private static final int READ_TIME_OUT = 20 * 1000;
	private static final int BUFFER_SIZE = 1024;
    /**
     * Sent on every request through setCommonSettings.
     */
    private static final String USER_AGENT= "Examplelab Rpchelper";
	
	// delegates to the platform's default hostname check
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}

	};
	
	public static String invokeRpc(String url, List<NameValuePair> params, boolean isPost, int tryCount, boolean needSig) {
        // Fixes the response decoding charset to utf-8.
        return invokeRpc(url, params, isPost, tryCount, needSig, "utf-8");
    }
    
    public static String invokeRpc(String url, List<NameValuePair> params, boolean isPost, int tryCount, boolean needSig, String charset) {
        String response = null;
        // A tryCount of zero or less makes no request and returns null. Each null result is
        // followed by a 2 s pause, including the last one, so five failures cost about 10 s on top
        // of the timeouts.
        for (int i = 0; i < tryCount; i++) {
            response = doInvokeRpc(url, params, isPost, needSig, charset);
            if (response != null) {
                break;
            } else {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and the loop goes on retrying.
                    e.printStackTrace();
                }
            }
        }
        return response;
    }
	
    public static String invokeRpc(String url, List<NameValuePair> params, boolean isPost, int tryCount) {
        return invokeRpc(url, params, isPost, tryCount, false);
    }
    
    public static String invokeRpc(String url, List<NameValuePair> params, boolean isPost){
        // Fills in RETRY_LIMIT, so invokeRpc(url, params) means a GET with five tries and utf-8
        // decoding.
        return invokeRpc(url, params, isPost, RETRY_LIMIT);
    }

    public static String invokeRpc(String url, List<NameValuePair> params){
        return invokeRpc(url, params, false);
    }

    /**
     * Makes one request with the default method and returns true only for a 2xx status. Any
     * exception, such as a bad URL or a timeout, yields false.
     */
    public static boolean isRpcAvailable(String url) {
        HttpURLConnection urlConnection = null;
        boolean availability = false;
        InputStreamReader input = null;
        try {
            URL rpcUrl = new URL(url);
            if (rpcUrl.getProtocol().toLowerCase(Locale.ENGLISH).equals("https")) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection)rpcUrl.openConnection();
                // Only this check sets a hostname verifier. doInvokeRpc keeps the connection's
                // default.
                httpsUrlConnection.setHostnameVerifier(DO_NOT_VERIFY) ;
                urlConnection = httpsUrlConnection;
            } else {
                urlConnection = (HttpURLConnection)rpcUrl.openConnection();
            }
            setCommonSettings(urlConnection);
            if ((urlConnection.getResponseCode() >= 200)
                    && (urlConnection.getResponseCode() < 300)) {
                availability = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileManager.closeFd(input);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return availability;
    }

    private static String doInvokeRpc(String url, List<NameValuePair> params, boolean usePost, boolean needSig, String charset) {
        String response = null;
        InputStreamReader input = null;
        try {

            HttpURLConnection urlConnection;
            URL rpcUrl;
            // POST keeps the bare URL and sends the parameters in the body, while GET puts them in
            // the query string.
            if(usePost) {
                rpcUrl = new URL(url);
            } else {
                rpcUrl = buildUrl(url, params);
            }
            if(rpcUrl.getProtocol().toLowerCase(Locale.ENGLISH).equals("https")) {
                urlConnection = (HttpsURLConnection)rpcUrl.openConnection();
            } else {
                urlConnection = (HttpURLConnection)rpcUrl.openConnection();
            }
            // Must be set before anything connects. setPostSettings opens the output stream, which
            // connects, and getResponseCode then sends the request.
            urlConnection.setDoOutput(usePost);
            setCommonSettings(urlConnection);
            if(usePost) {
                setPostSettings(urlConnection, params);
            }
            int statusCode = urlConnection.getResponseCode();
            // Any 2xx status counts as success.
            if (statusCode >= HttpURLConnection.HTTP_OK && statusCode <=299) { // network successful
                response = readResponse(urlConnection, charset);
            } else {
                printError("the status code is "+statusCode);
                switch(statusCode){
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_MOVED_PERM:
                        String location = urlConnection.getHeaderField("Location");
                        if (location == null) {
                            break;
                        }
                        int cut = location.indexOf('?');
                        location = cut > 0 ? location.substring(0, cut) : location;
                        // The recursive call repeats the method, parameters and charset against
                        // the new location.
                        return doInvokeRpc(location, params, usePost, needSig, charset);
                    default:
                        break;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            FileManager.closeFd(input);
        }

        // Stays null for non-redirect errors, a redirect with no Location, and any exception,
        // which is what makes invokeRpc retry.
        return response;
    }
    
    private static String readResponse(HttpURLConnection urlConnection, String charsetName) {
        String response = null;
        InputStreamReader input = null;
        try {
            try {
                // HttpURLConnection throws FileNotFoundException for error statuses, and in that
                // case the error stream is decoded instead.
                input = new InputStreamReader(new BufferedInputStream(
                        urlConnection.getInputStream()),charsetName);
            } catch (FileNotFoundException e) {
                input = new InputStreamReader(new BufferedInputStream(
                        urlConnection.getErrorStream()), charsetName);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return response;
        }

        StringBuilder buffer = new StringBuilder();
        final CharBuffer cb = CharBuffer.allocate(BUFFER_SIZE);
        try {
            // Reads until read returns 0 or -1, up to BUFFER_SIZE chars at a time.
            while (input.read(cb) > 0) {
                // flip limits the buffer to the chars just read, so toString returns only those,
                // and clear readies it for the next read.
                cb.flip();
                buffer.append(cb.toString());
                cb.clear();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return response;
        } finally {
            FileManager.closeFd(input);
        }

        // The whole body is logged at error level before it is returned.
        printError(buffer.toString());
        response = buffer.toString();

        return response;
    }
    
    private static void setCommonSettings(HttpURLConnection urlConnection) {
        // These settings must be applied before connecting. Requests ask the server to close the
        // connection and allow redirects that the connection follows itself.
        urlConnection.setRequestProperty("connection", "close");
        urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
        urlConnection.setReadTimeout(READ_TIME_OUT);
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.setRequestProperty("User-agent", USER_AGENT);
    }
    
    private static void setPostSettings(HttpURLConnection urlConnection, List<NameValuePair> parameters) throws IOException{
        urlConnection.setUseCaches(false);      
        urlConnection.setRequestMethod("POST");
        String content = buildRequest(parameters);
        DataOutputStream outputStream = new DataOutputStream (urlConnection.getOutputStream ());
        // writeBytes keeps only the low byte of each char, so the body is sent as the single-byte
        // text buildRequest produced.
        outputStream.writeBytes(content);
        outputStream.flush ();
        outputStream.close();
    }
    
    private static String buildRequest(List<NameValuePair> parameters) throws UnsupportedEncodingException{
        StringBuilder sb = new StringBuilder();
        if(parameters!= null){
            // Pairs with a null name or value are skipped. Values are URL-encoded as UTF-8
            // whatever charset the caller chose, while names are appended as given.
            for(NameValuePair nvp:parameters){
                if(nvp.getName()!= null && nvp.getValue()!= null){
                    sb.append(nvp.getName());
                    sb.append("=");
                    sb.append(URLEncoder.encode(nvp.getValue(),"UTF-8"));
                    sb.append("&");
                }
            }   
            // Removes the trailing "&", so [(a,"x y"), (b,null), (c,"1")] becomes "a=x+y&c=1".
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length()-1);
            }
            printDebug(sb.toString());
            return sb.toString();
        }
        // A null list yields an empty string, with no debug log.
        return "";
    }
    
    private static URL buildUrl(String url, List<NameValuePair> parameters) throws MalformedURLException, UnsupportedEncodingException{
        // With no parameters the URL is used as given. Otherwise "?" and the query are appended,
        // which assumes the URL carries no query yet.
        if(parameters == null || parameters.size() == 0){
            return new URL(url);
        }
        String urlString = url+"?"+buildRequest(parameters);
        printDebug(urlString);
        return new URL(urlString);
    }

    private static void printError(String message) {
        Log.e(TAG, message);
    }
    
    private static void printDebug(String message) {
        Log.d(TAG, message);
    }
}
