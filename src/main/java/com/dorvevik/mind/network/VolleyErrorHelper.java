package com.dorvevik.mind.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvevik.mind.R;
import com.dorvevik.mind.network.volley.AuthFailureError;
import com.dorvevik.mind.network.volley.NetworkError;
import com.dorvevik.mind.network.volley.NetworkResponse;
import com.dorvevik.mind.network.volley.NoConnectionError;
import com.dorvevik.mind.network.volley.ServerError;
import com.dorvevik.mind.network.volley.TimeoutError;
import com.dorvevik.mind.network.volley.VolleyError;

import java.util.Map;

/**
 * Only static helpers that turn a Volley error into a message for the user.
 */
public class VolleyErrorHelper extends VolleyError {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     *
     * @param error
     * @param context
     * @return
     */
    public static String getMessage(Object error, Context context) {
        // Checked first, so a timeout always gets the server-down text. Next come server errors,
        // then network errors, then the generic text.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_down);
        }
        else if (isServerProblem(error)) {
            return handleServerError(error, context);
        }
        else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.no_internet);
        }
        return context.getResources().getString(R.string.generic_error);
    }

    /**
     * Determines whether the error is related to network
     * @param error
     * @return
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }
    /**
     * Determines whether the error is related to server
     * @param error
     * @return
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     *
     * @param err
     * @param context
     * @return
     */
    private static String handleServerError(Object err, Context context) {
    	// Only reached after isServerProblem matched, so err is a ServerError or an
    	// AuthFailureError.
    	VolleyError error = (VolleyError) err;
        String result;
        NetworkResponse response = error.networkResponse;
        // No response at all means the server could not be reached, so the generic error text is
        // shown.
        if (response != null) {
            // Only 401, 404 and 422 try to read a message from the body. Every other status gets
            // the server-down text.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        // Server might return error like this { "error": "Some error occured" }
                        // Use "Gson" to parse the result
                        Map<String, String> result2 = new Gson().fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>() {}.getType());

                        // e.g. the body {"error":"Token expired"} returns "Token expired". A body
                        // without that key, or one Gson cannot read as a map of strings, falls
                        // back to error.getMessage().
                        if (result2 != null && result2.containsKey("error")) {
                            result = result2.get("error");
                            return result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // invalid request
                    result = error.getMessage();
                    break;
                default:
                    result = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            // unable to connect to server
            result = context.getResources().getString(R.string.generic_error);
        }
        return result;
    }
}
