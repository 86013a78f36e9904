package jp.ralrerio.log;

import android.util.Log;

/**
 * The app's one logger: every form writes to android.util.Log, under the tag "ralrerio" when the
 * caller gives none.
 */
public class Logger
{
    private static final String TAG = "ralrerio";

    public static void log(String message)
    {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void log(Throwable throwable)
    {
        Log.d(TAG, throwable.toString(), throwable);
    }

    public static void logTagged(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void logError(Throwable throwable)
    {
        Log.e(TAG, throwable.toString(), throwable);
    }

    public static void logError(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void verbose(String tag, String message)
    {
        Log.v(tag, message);
    }
}
