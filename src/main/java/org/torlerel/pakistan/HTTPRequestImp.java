/*
 * Sends form-encoded POST requests to a base URL, which a system property can override, and keeps
 * everything from the last exchange in static fields: the HTTP status, the parsed JSON object or
 * array, the error flag and message, the auth and session cookies, and a numeric "Status" from the
 * body. Callers make one post call and then read the results through the getters, so each call
 * overwrites what the one before it left. post requires a Set-Cookie carrying the token before it
 * reads the status or the body. post_new reads the status first, handles cookies only on a 200,
 * and records the body's "Status" value, which getParsedStatus turns into a localized message.
 */
package org.torlerel.pakistan;

import android.content.Context;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPRequestImp {

	/**
	 * Relative URLs are appended with no separator, so "login" becomes this base plus "login"; any
	 * override given through the property must also end with a slash.
	 */
	private static final String BASE_URL = "http://203.0.113.10:6001/election/";
	/** The system property that points the app at another server; BASE_URL when it is unset. */
	public static final String BASE_URL_PROPERTY = "org.torlerel.pakistan.baseUrl";
	/**
	 * Holds the HTTP status of the last response that was read, and stays 0 until the first one
	 * arrives.
	 */
	private static int statusCode = 0;
	private static JSONObject json;
	private static HttpClient httpclient;
	private static HttpPost httppost;
	/**
	 * post never resets this flag or the message when it starts; it clears them only when a 200
	 * response parses cleanly, so a failure from an earlier call can still show after a later call
	 * that did not succeed.
	 */
	private static String errorMsg = "";
	private static boolean hasError = false;
	/**
	 * Holds the whole Set-Cookie value that contains "AuthenticationToken", which is later sent
	 * back as part of the Cookie header.
	 */
	private static String token;
	private static JSONArray jarray;
	private static String sessionId;
	private static int requestStatus = -1; // -1 no status received, otherwise the server's status code
	
	/**
	 * resIsJarry picks whether the body is parsed into jarray or into json, and addHeader sends
	 * back the token and session cookies stored by an earlier call.
	 */
	public static void post(String url, List<NameValuePair> nameValuePairs,boolean resIsJarry, boolean addHeader) throws ClientProtocolException, IOException {
		try {
			// Each call builds a new client, which the finally block shuts down, so no connection
			// outlives one request.
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(getAbsoluteUrl(url));
			if(addHeader){
				// The header is built by string concatenation, so a token or session that was
				// never stored appears as the text "null". addHeader only makes sense after a call
				// has stored both values.
				httppost.addHeader("Cookie", getToken() + ";" + getSessionId());
			}
			// A null or empty list sends the POST with no body at all.
			if (nameValuePairs != null)
				if (nameValuePairs.size() != 0)
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			Header cookies[] = response.getHeaders("Set-Cookie");
			boolean tokenFound = false;
			// With no Set-Cookie header, the status and body are never read, so statusCode, json
			// and jarray keep the values from the previous call.
			if (cookies.length <= 0) {
				hasError = true;
				errorMsg ="Server side, Authentication failed";
			}else{
				for (int i = 0; i < cookies.length; i++) {
					// Cookies are matched by substring anywhere in the header value. When two
					// headers match, the later one wins.
					if (cookies[i].getValue().contains("AuthenticationToken")) {
						token = cookies[i].getValue();
						tokenFound = true;
					} else if(cookies[i].getValue().contains("SessionId")){
						sessionId = cookies[i].getValue();
					}
				}
				if(!tokenFound){
					hasError = true;
					errorMsg ="Authentication failed";
				}else{
					setToken(token);
					HttpEntity entity = response.getEntity();
					statusCode = response.getStatusLine().getStatusCode();
					// A non-200 response still has its body parsed below, and an "Error" key in
					// that body replaces the status-code message.
					if (statusCode != 200) {
						hasError = true;
						errorMsg =String.valueOf(statusCode);
					}
					
					if (entity != null) {
						InputStream instream = entity.getContent();
						String result = convertStreamToString(instream);
	
						try {
							if(!resIsJarry){
								json = new JSONObject(result);
								if(json.has("Error")){
									hasError = true;
									errorMsg =json.get("Error").toString();
								}else if (statusCode == 200){
									hasError =false;
									errorMsg ="";
								}								
							}else{
								jarray = new JSONArray(result);
								if (statusCode == 200) {
									hasError =false;
									errorMsg ="";
								}
							}
						} catch (JSONException e) {
							// On a parse failure, json and jarray keep their previous contents.
							// Only the flag and message show that this call failed.
							hasError = true;
							errorMsg ="Invalid format";
						}
						instream.close();
					}
				}
			}
			
		} finally {
			// This runs even when execute throws, so the connection is released while the
			// IOException still reaches the caller.
			httpclient.getConnectionManager().shutdown();
		}

	}


    /**
     * Unlike post, a missing token is not treated as an error here, and requestStatus is filled in
     * for getParsedStatus. Only requestStatus and hasError are reset at the start, so errorMsg
     * keeps whatever an earlier call left.
     */
    public static void post_new(String url, List<NameValuePair> nameValuePairs,boolean resIsJarry, boolean addHeader) throws ClientProtocolException, IOException {
        try {
            requestStatus = -1;
            hasError = false;
            httpclient = new DefaultHttpClient();
            httppost = new HttpPost(getAbsoluteUrl(url));
            if (addHeader) {
                httppost.addHeader("Cookie", getToken() + ";" + getSessionId());
            }
            if (nameValuePairs != null)
                if (nameValuePairs.size() != 0)
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            statusCode = response.getStatusLine().getStatusCode();
            // On a non-200 response the body is not read, requestStatus stays -1 and the cookies
            // are ignored.
            if (statusCode != 200) {
                hasError = true;
                errorMsg =String.valueOf(statusCode);
            }else{
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    String result = convertStreamToString(instream);

                    try {
                        if(!resIsJarry){
                            json = new JSONObject(result);
                            // The flag stays false from the reset at the start, so a server-side
                            // Status code by itself does not set hasError.
                            if(json.has("Status")){
                                requestStatus =json.getInt("Status");

                            }else{
                                requestStatus =-1;
                                hasError =false;
                                errorMsg ="";
                            }
                        }else{
                            // When an array parses, requestStatus is -1, which getParsedStatus
                            // turns into the same no-record message as code 8.
                            jarray = new JSONArray(result);
                            hasError =false;
                            errorMsg ="";
                            requestStatus =-1 ;

                        }
                    } catch (JSONException exc) {
                        // An array was expected but the server may have answered with a status object
                        if(exc.getMessage().contains("cannot be converted to JSONArray")){
                            try {
                                json = new JSONObject(result);
                                if(json.has("Status")){
                                    requestStatus =json.getInt("Status");
                                }else{
                                    // Code 5 is set here by the client, not by the server, and
                                    // getParsedStatus maps it to the server-side-exception
                                    // message. In this branch hasError stays false.
                                    requestStatus =5 ;
                                }
                            } catch (JSONException e) {
                                requestStatus =5 ;
                                hasError = true;
                                errorMsg ="Invalid format";
                            }
                        }else{
                            requestStatus =5 ;
                            hasError = true;
                            errorMsg ="Invalid format";
                        }

                    }
                    instream.close();
                }

                // The stored token changes only when this response carries one, so a 200 without
                // cookies leaves the earlier session in use.
                boolean tokenFound = false;
                Header cookies[] = response.getHeaders("Set-Cookie");
                for (int i = 0; i < cookies.length; i++) {
                    if (cookies[i].getValue().contains("AuthenticationToken")) {
                        token = cookies[i].getValue();
                        tokenFound = true;
                    } else if(cookies[i].getValue().contains("SessionId")){
                        sessionId = cookies[i].getValue();
                    }
                }
                if(tokenFound){
                    setToken(token);
                }
            }

        } finally {
            httpclient.getConnectionManager().shutdown();
        }

    }


	/**
	 * Reads the stream line by line and appends "\n" after every line, including the last one, so
	 * any CRLF endings come out as "\n". The stream is closed in finally, and a failure while
	 * closing is only printed.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	public static void setToken(String tk) {
		token  = tk;
	}
	public static String getToken() {
		return token;
	}
	private static String getAbsoluteUrl(String relativeUrl) {
		// The property is read on every request, so changing it at runtime takes effect from the
		// next call.
		return System.getProperty(BASE_URL_PROPERTY, BASE_URL) + relativeUrl;
	}




	public static int getStatusCode() {
		return statusCode;
	}



	public static JSONObject getJson() {
		return json;
	}



	public static boolean isHasError() {
		return hasError;
	}



	public static String getErrorMsg() {
		return errorMsg;
	}



	public static JSONArray getJarray() {
		return jarray;
	}



	public static void setJarray(JSONArray jarray) {
		HTTPRequestImp.jarray = jarray;
	}



	public static String getSessionId() {
		return sessionId;
	}



	public static void setSessionId(String sessionId) {
		HTTPRequestImp.sessionId = sessionId;
	}

	public static int getRequestStatus() {
		return requestStatus;
	}

	public static void setRequestStatus(int requestStatus) {
		HTTPRequestImp.requestStatus = requestStatus;
	}

	/**
	 * Turns the last requestStatus into a string from the given Context's resources. Both -1 and 8
	 * give the no-record message, and any code not listed gives an empty string.
	 */
	public static String getParsedStatus(Context context){
		String msg="";
		switch(requestStatus){
			case -1:msg=context.getString(R.string.error_no_record);break;
			case 1:msg=context.getString(R.string.text_operation_successful);break;
			case 4:msg=context.getString(R.string.error_old_password_mismatched);break;
			case 5:msg=context.getString(R.string.error_server_side_exc);break;
			case 6:msg=context.getString(R.string.error_username_or_password);break;
			case 7:msg=context.getString(R.string.error_session_exp);break;
			case 8:msg=context.getString(R.string.error_no_record);break;
			case 9:msg=context.getString(R.string.error_invalid_range);break;
			case 10:msg=context.getString(R.string.error_invalid_date);break;
			case 11:msg=context.getString(R.string.error_candidates_not_found);break;
			case 12:msg=context.getString(R.string.error_constituency_not_found);break;
			case 13:msg=context.getString(R.string.error_polling_station_not_found);break;
			case 14:msg=context.getString(R.string.error_result_already_submitted);break;
			default:msg="";break;
		}
		return msg;

	}
}
