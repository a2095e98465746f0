/*
 * Wraps android.util.Log so that all output depends on the isDebuggable switch. Each level method
 * shortens an over-long tag and then logs only if Log.isLoggable allows that tag at that level.
 * The exception variants add only the exception's message to the text. PrintLog ignores tags and
 * levels and writes long text in fixed-size pieces under one shared tag.
 */
package com.Renvano.SimulationApp.Utils;

import android.util.Log;

public final class DLog {
    /**
     * When false, every method here returns without logging. Being public and non-final, it can be
     * changed at runtime by any caller.
     */
    public static boolean isDebuggable = true;
    public static final String TAG = "Simulation App";

    public static void v(String tagName, String logContent) {
        if (isDebuggable) {

	        // Tags longer than 23 characters are cut to their first 22, because Log.isLoggable
	        // rejects over-long tags on some Android versions.
	        if (tagName.length() > 23) {
		        tagName = tagName.substring(0, 22);
	        }

            if (Log.isLoggable(tagName, Log.VERBOSE)) {
                Log.v(tagName, logContent);
            }

         }
    }

    public static void d(String tagName, String logContent) {
        if (isDebuggable) {

	        if (tagName.length() > 23) {
		        tagName = tagName.substring(0, 22);
	        }

            if (Log.isLoggable(tagName, Log.DEBUG)) {
                Log.d(tagName, logContent);
            }

        }
    }

    public static void i(String tagName, String logContent) {
        if (isDebuggable) {

            if (tagName.length() > 23) {
            	tagName = tagName.substring(0, 22);
            }

            if (Log.isLoggable(tagName, Log.INFO)) {
                Log.i(tagName, logContent);
            }

         }
    }

    public static void w(String tagName, String logContent) {
        if (isDebuggable) {

	        if (tagName.length() > 23) {
		        tagName = tagName.substring(0, 22);
	        }

            if (Log.isLoggable(tagName, Log.WARN)) {
                Log.w(tagName, logContent);
            }

         }
    }

    public static void w(String tagName, String logContent, Exception exception) {
        if (isDebuggable) {

	        if (tagName.length() > 23) {
		        tagName = tagName.substring(0, 22);
	        }

            if (Log.isLoggable(tagName, Log.WARN)) {
                // Only getMessage() is appended, so the stack trace is not logged, and a null
                // message shows as "null".
                Log.w(tagName, logContent + " : " + exception.getMessage());
            }

         }
    }

    public static void e(String tagName, String logContent) {
        if (isDebuggable) {

	        if (tagName.length() > 23) {
		        tagName = tagName.substring(0, 22);
	        }

            if (Log.isLoggable(tagName, Log.ERROR)) {
                Log.e(tagName, logContent);
            }

         }
    }

    public static void d(String tagName, String logContent, Exception exception) {
        if (isDebuggable) {

        	if (tagName.length() > 23) {
        		tagName = tagName.substring(0, 22);
        	}

            if (Log.isLoggable(tagName, Log.DEBUG)) {
                Log.d(tagName, logContent + " : " + exception.getMessage());
            }

         }
    }

    /**
     * Always logs at error level under TAG and skips the isLoggable check, splitting the text into
     * 3000-character pieces so a single log entry does not cut it off.
     */
    public static void PrintLog(String debugLog) {

	    if (isDebuggable) {

		    if (debugLog.length() > 3000) {
			    // Trace for length 7000: chunkCount is 2, so the pieces are 0–3000, 3000–6000, and
			    // then, since max 9000 ≥ 7000, substring(6000) to the end.
			    int chunkCount = debugLog.length() / 3000;
			    for (int i = 0; i <= chunkCount; i++) {
				    int max = 3000 * (i + 1);
				    if (max >= debugLog.length()) {
					    Log.e(TAG, debugLog.substring(3000 * i));
				    } else {
					    Log.e(TAG, debugLog.substring(3000 * i, max));
				    }
			    }
		    } else {
			    Log.e(TAG, debugLog);
		    }
	    }
    }

}
