/*
 * Makes blocking HTTP and HTTPS calls and returns the response body as a string, or null on
 * failure. The shorter invokeRpc overloads fill in defaults (GET, five attempts, no signature) and
 * pass everything to the full overload, which calls doInvokeRpc repeatedly with a two-second pause
 * until one attempt yields a body. Each attempt builds the URL, opens the connection, applies the
 * shared header and timeout settings, writes a form body for POST, and then reads the reply only
 * for 2xx codes. isRpcAvailable reuses the same connection setup to test whether a URL answers
 * with 2xx. Because the calls block, including the pauses, they must run off Android's main
 * thread, where network access throws.
 */
package com.taobao.mteam.blebase;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.NameValuePair;

public class RpcHelper {
    private static final String USER_AGENT = "Joylab Rpchelper";
    private static final String TAG = "HttpInfoRetriever";
    /**
     * Default attempt count for the three-argument overload; if every attempt fails, the pauses
     * alone add 5 × 2000 ms = 10 s.
     */
    public static final int RETRY_LIMIT = 5;
    /**
     * Characters read per pass from the response stream.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Both timeouts are in milliseconds: 20 s to read, 15 s to connect.
     */
    private static final int READ_TIME_OUT = 20 * 1000;
    private static final int CONNECTION_TIME_OUT = 15 * 1000;

    private static final boolean sTrustAll = false;

    /**
     * Despite its name, this verifier hands every check to the platform's default
     * HostnameVerifier, so a hostname is accepted exactly when the default one accepts it.
     */
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

    /**
     * Returns the first non-null body, and an empty body counts as success. Each failed attempt,
     * the last one included, is followed by a 2000 ms sleep, so three failures take at least 6 s
     * before null is returned. If retryTimes is zero or less, no request is made and null is
     * returned at once.
     */
    public static String invokeRpc(String rpcUrl, List<NameValuePair> paramList, boolean isPost, int retryTimes, boolean needSig) {
        for (int i = 0; i < retryTimes; i++) {
            String result = doInvokeRpc(rpcUrl, paramList, isPost, needSig);
            if (result != null) {
                return result;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Never signs the request.
     */
    public static String invokeRpc(String rpcUrl, List<NameValuePair> paramList, boolean isPost, int retryTimes) {
    	return invokeRpc(rpcUrl, paramList, isPost, retryTimes, false);
    }
    
    /**
     * Makes up to RETRY_LIMIT attempts.
     */
    public static String invokeRpc(String rpcUrl, List<NameValuePair> paramList, boolean isPost) {
    	return invokeRpc(rpcUrl, paramList, isPost, RpcHelper.RETRY_LIMIT);
    }
    
    /**
     * Sends the parameters as a GET query string.
     */
    public static String invokeRpc(String rpcUrl, List<NameValuePair> paramList) {
    	return invokeRpc(rpcUrl, paramList, false);
    }
    
    /**
     * Returns true only when a bare request to rpcUrl gets a status from 200 to 299. A malformed
     * URL, a connection failure, a timeout or any other status gives false. No parameters are
     * sent, no body is read, and the connection is disconnected in finally.
     */
    public static boolean isRpcAvailable(String rpcUrl) {
    	InputStreamReader isr = null;
    	HttpURLConnection connection = null;
    	try {
    		URL remotURL = new URL(rpcUrl);
    		if (remotURL.getProtocol().toLowerCase(Locale.ENGLISH).equals("https")) {
    			trustAllHosts();
    			HttpsURLConnection httpsConnection = (HttpsURLConnection) remotURL.openConnection();
    			httpsConnection.setHostnameVerifier(DO_NOT_VERIFY);
    			connection = httpsConnection;
			} else {
				connection = (HttpURLConnection) remotURL.openConnection();
			}
            // Headers and timeouts must be set before getResponseCode connects, because request
            // properties cannot be changed after that.
            setCommonSettings(connection);
            if (connection.getResponseCode() < 200) return false;
            if (connection.getResponseCode() >= 300) return false;
            return true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
            closeFd(isr);
            if (connection != null) connection.disconnect();
        }
    	return false;
    }
    
    /**
     * Accepts null and logs close errors instead of throwing them, so cleanup in a finally block
     * cannot replace the method's result.
     */
    private static void closeFd(Closeable file) {
        try {
            if (file != null) file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one attempt with no retry. For GET the parameters go into the query string through
     * buildUrl. For POST the URL is used as given and the parameters become the form body, and a
     * null paramList then throws inside buildRequest and is caught here as null. Returns the body
     * for a 2xx status and null for any other status or any exception.
     */
    private static String doInvokeRpc(String rpcUrl, List<NameValuePair> paramList, boolean isPost, boolean needSig) {
        InputStreamReader isr = null;
        HttpURLConnection connection = null;
        try {
        	URL remotUrl;
            if (isPost) {
            	remotUrl = new URL(rpcUrl);
            } else {
            	remotUrl = buildUrl(rpcUrl, paramList);
            }
        	if (remotUrl.getProtocol().toLowerCase(Locale.ENGLISH).equals("https")) {
        		trustAllHosts();
        		HttpsURLConnection httpsConnection = (HttpsURLConnection) remotUrl.openConnection();
        		httpsConnection.setHostnameVerifier(DO_NOT_VERIFY);
        		connection = httpsConnection;
			} else {
				connection = (HttpURLConnection) remotUrl.openConnection();
			}
            // doOutput must be true before setPostSettings calls getOutputStream, or that call
            // fails; for GET it stays false.
            connection.setDoOutput(isPost);
            setCommonSettings(connection);
            // The signature step runs before the POST body is written, because writing opens the
            // connection and fixes the headers.
            if (needSig) {
            	setSignature(connection, paramList, isPost, rpcUrl);
            }
            if (isPost) {
                setPostSettings(connection, paramList);
            }
            CharBuffer cb = CharBuffer.allocate(BUFFER_SIZE);
            int statusCode = connection.getResponseCode();
            if (statusCode >= 200 && statusCode <= 299) {
                try {
                    isr = new InputStreamReader(new BufferedInputStream(connection.getInputStream()));
                } catch (FileNotFoundException e) {
                    isr = new InputStreamReader(new BufferedInputStream(connection.getErrorStream()));
                }
                StringBuilder sb = new StringBuilder();
                // read returns -1 at the end of the stream, which ends the loop. flip limits the
                // buffer to the characters just read, toString copies them, and clear makes room
                // for the next pass. A 2500-character body needs at least three passes: 1024 +
                // 1024 + 452.
                while (isr.read(cb) > 0) {
                    ((Buffer) cb).flip();
                    sb.append(cb.toString());
                    ((Buffer) cb).clear();
                }
                printError(sb.toString());
                return sb.toString();
            }
            // Any non-2xx status falls through to null, so invokeRpc retries.
            printError("the status code is " + statusCode);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeFd(isr);
            if (connection != null) connection.disconnect();
        }
        return null;
    }
    
    private static void setSignature(HttpURLConnection connection, List<NameValuePair> paramList, boolean isPost ,String url) {
    }

    /**
     * Each connection is set to close after the response, to time out after 15 s connecting or 20
     * s reading, to follow redirects, and to send a fixed User-agent.
     */
    private static void setCommonSettings(HttpURLConnection connection) {
        connection.setRequestProperty("connection", "close");
        connection.setConnectTimeout(CONNECTION_TIME_OUT);
        connection.setReadTimeout(READ_TIME_OUT);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("User-agent", USER_AGENT);
    }

    /**
     * Switches to an uncached POST and writes the form-encoded parameters. getOutputStream opens
     * the connection, so every header must already be set when this runs.
     */
    private static void setPostSettings(HttpURLConnection connection, List<NameValuePair> paramList) throws IOException {
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        String postContent = buildRequest(paramList);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.writeBytes(postContent);
        out.flush();
        out.close();
    }
    
    private static void trustAllHosts() {
    }

    /**
     * Joins pairs as name=value separated by &. Only the value is URL-encoded as UTF-8, and pairs
     * with a null name or value are skipped. For [(a, "x y"), (b, null), (c, "1")] the result is
     * a=x+y&c=1, and an empty list gives an empty string.
     */
    private static String buildRequest(List<NameValuePair> paramList) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair nvp : paramList) {
            if (nvp.getName() != null && nvp.getValue() != null) {
                sb.append(nvp.getName());
                sb.append("=");
                sb.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
                sb.append("&");
            }
        }
        // drop the trailing '&', if any parameter was written
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        printDebug(sb.toString());
        return sb.toString();
    }

    /**
     * Adds ? and the encoded pairs only when the list is non-null and non-empty, so a null or
     * empty list leaves the URL unchanged.
     */
    private static URL buildUrl(String url, List<NameValuePair> paramList) throws MalformedURLException, UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (paramList != null && paramList.size() > 0) {
            sb.append("?");
            sb.append(buildRequest(paramList));
        }
        printDebug(sb.toString());
        return new URL(sb.toString());
    }

    private static void printError(String message) {
        Log.e(TAG, message);
    }

    private static void printDebug(String message) {
        Log.e(TAG, message);
    }
}
