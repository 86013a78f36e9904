package jp.ralrerio.util;

import android.content.pm.PackageManager;

import jp.ralrerio.app.SharedApplication;

/**
 * The app's version name from the package manager, and the form the settings screens show it in.
 */
public class VersionUtils
{
    public static String getVersion()
    {
        SharedApplication app = SharedApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String formatVersion(String version)
    {
        return "Ver. " + version;
    }
}
