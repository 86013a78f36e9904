package jp.ralrerio.app;

import android.app.Application;

/**
 * The running Application, reachable from code that has no Context of its own.
 */
public class SharedApplication extends Application
{
    private static SharedApplication instance;

    public static SharedApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }
}
