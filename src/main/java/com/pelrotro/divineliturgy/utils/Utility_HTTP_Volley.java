/*
 * Sends string HTTP requests through one shared Volley queue and reports each outcome to a
 * caller's listener. A single instance is built from the first context passed to getInstance, and
 * the static request queue is created on first use and then reused. fetchString builds each
 * request, adds a JSON body built from the posted data with the app language and version, and maps
 * failures to readable messages. Success bodies and error messages reach the same getResult
 * callback, and requests are tagged so cancelRequestQueue can drop them.
 */
package com.pelrotro.divineliturgy.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrotro.divineliturgy.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility_HTTP_Volley {

    private static final String TAG = "Utility_HTTP_Volley";

    private static Utility_HTTP_Volley instance;
    /**
     * Static, so cancelRequestQueue can reach the queue without an instance.
     */
    private static RequestQueue requestQueue;
    private Context appContext;
    private ConnectionDetector connDetector;

    /**
     * 15 seconds in milliseconds, the per-attempt timeout given to DefaultRetryPolicy.
     */
    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    /**
     * Keeps only the application context, so the singleton holds no reference to an activity.
     */
    private Utility_HTTP_Volley(Context context) throws UnsupportedEncodingException {
        appContext = context.getApplicationContext();
        connDetector = new ConnectionDetector(appContext);
        getRequestQueue();
    }

    /**
     * Only the first call's application context is kept; later contexts are ignored. If
     * construction throws, the error is printed and null is returned.
     */
    public static synchronized Utility_HTTP_Volley getInstance(Context context) {
        if (instance == null) try {
            instance = new Utility_HTTP_Volley(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Takes no context, so it throws IllegalStateException until getInstance(Context) has
     * succeeded once.
     */
    public static synchronized Utility_HTTP_Volley getInstance() {
        if (instance == null) throw new IllegalStateException(Utility_HTTP_Volley.class.getSimpleName() + " is not initialized, call getInstance(...) first");
        return instance;
    }

    /**
     * The method must be exactly "POST" to send a post; any other value, including "post", sends a
     * GET, and null throws. dataToPost needs a "requestData" entry, as read by getBody.
     */
    public void openConnection(String requestTag, String targetLink, String method, final Map dataToPost, final Common.ResponseListener<String> responseListener) {
        fetchString(requestTag, targetLink, method, dataToPost, responseListener);
    }

    private void fetchString(String requestTag, final String targetLink, final String method, final Map postData, final Common.ResponseListener<String> responseListener) {

        StringRequest stringRequest = new StringRequest( method.equals("POST") ? Request.Method.POST : Request.Method.GET, targetLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.w(TAG, "RESPONSE data: " + response);
                }catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG, "REQUEST data: " + String.valueOf(postData));
                }

                // The raw response string is passed on unparsed.
                responseListener.getResult(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                String errMsg = "";
                NetworkResponse networkResponse = error.networkResponse;
                // A server error body is decoded with the charset from its headers, or UTF-8 when
                // none is given, and parsed as JSON only to log it; it does not change the message
                // sent to the listener.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        //Now you can use any deserializer to make sense of data
                        JSONObject obj = new JSONObject(res);
                        Log.e(TAG, "CAPITAL ERROR: "+obj);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }

                if(error.networkResponse != null) {
                    Log.e(TAG, "Network error with code: " + error.networkResponse.statusCode);

                    // Listed status codes get fixed messages; for example, 503 yields "Service
                    // Unavailable!". Any other code, such as 401, falls to genericErrorChecks,
                    // which picks a message by the error's class.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            errMsg = "Bad Request. Please retry!";
                            break;
                        case 404:
                            errMsg = "Error! Resource not found!";
                            break;
                        case 408:
                            errMsg = "Client Timeout! Please retry";
                            break;
                        case 500:
                            errMsg = "Internal Server Error!";
                            break;
                        case 502:
                            errMsg = "Bad Gateway!";
                            break;
                        case 503:
                            errMsg = "Service Unavailable!";
                            break;
                        case 504:
                            errMsg = "Gateway Timeout! Please retry";
                            break;
                        default:
                            errMsg = genericErrorChecks(error);
                            break;
                    }

                }else {
                    // No response arrived, as with timeouts or no connection, so only the error
                    // class is known.
                    errMsg = genericErrorChecks(error);
                }

                // The error text goes to the same getResult as a successful body, so the listener
                // receives a plain string either way and cannot tell the two apart by type.
                responseListener.getResult(errMsg);
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // Every request, GET included, declares a JSON content type.
                params.put("Content-Type","application/json");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null or empty map gives a null body, so no body is sent.
                    if(postData == null || postData.size() <= 0) {
                        return null;
                    }else {
                        // The map's "requestData" value must be a String holding a JSON object,
                        // and other keys are ignored. For example, {"q":"x"} becomes
                        // {"q":"x","appLanguage":"en"}, plus "appVersion" when
                        // Common.currentAppVersionCode is set.
                        JSONObject requestData = new JSONObject((String) postData.get("requestData"));
                        MySharedPreferences localCache = new MySharedPreferences(appContext);

                        requestData.put("appLanguage", localCache.getSharedPreferences().getString("chosenLanguage", "en"));

                        if(!TextUtils.isEmpty(Common.currentAppVersionCode)) {
                            requestData.put("appVersion", Common.currentAppVersionCode);
                        }

                        Log.w(TAG, "REQUEST with data: "+ requestData.toString() + " to: "+targetLink);

                        return requestData.toString().getBytes(StandardCharsets.UTF_8);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only when the JSON could not be parsed or extended, and an empty body is
                // then sent.
                return new byte[0];
            }
        };
        // With zero retries, each request gets one 15-second attempt, and a timeout goes straight
        // to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(requestTag);

        getRequestQueue().add(stringRequest);
    }

    /**
     * Order matters: in Volley NoConnectionError extends NetworkError, so it must be tested first
     * or it would get the generic network message.
     */
    private String genericErrorChecks(VolleyError error) {
        String errMsg;
        if (error instanceof TimeoutError) {
            errMsg = "Timeout! Please check Internet and retry";
        } else if (error instanceof NoConnectionError) {
            // Separates a device that is online but cannot reach the servers from one with no
            // connection at all.
            if (connDetector.isConnectingToInternet()) {
                errMsg = "Unable to reach " + appContext.getString(R.string.app_name) + " servers";
            } else {
                errMsg = appContext.getString(R.string.no_internet_connection);
            }
        } else if (error instanceof AuthFailureError) {
            errMsg = "Authentication Error! Please retry!";
        } else if (error instanceof ServerError) {
            errMsg = "Server Error! Please retry!";
        } else if (error instanceof NetworkError) {
            errMsg = "Network Error! Please retry!";
        } else if (error instanceof ParseError) {
            errMsg = "Parse Error! Please retry!";
        } else {
            errMsg = "Error! Please retry";
        }

        return errMsg;
    }

    /**
     * Created once from the application context and reused by every request.
     */
    private RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Cancels queued and in-flight requests with this tag, so their listeners are not called; it
     * does nothing if no queue was ever created.
     */
    public static void cancelRequestQueue(String requestTag) {
        if(requestQueue != null) {
            requestQueue.cancelAll(requestTag);
        }
    }
}
