/*
 * Stores the pairing result in a private preferences file named stb_preference and reads it back,
 * through one shared instance. Each call fetches the file again through SharedApplication's
 * instance, so it can be used only after the Application's onCreate has run.
 */
package jp.co.zaldarix.game.context;

import android.content.Context;
import android.content.SharedPreferences;

import jp.ralrerio.app.SharedApplication;

/**
 * Keeps the pairing result, the portal's number and its access token, in SharedPreferences.
 */
public class SharedStbPreference
{
    private static final String NAME = "stb_preference";
    private static final String KEY_SERVER = "pairing_server";
    private static final String KEY_ACCESSTOKEN = "pairing_accesstoken";
    private static final SharedStbPreference instance = new SharedStbPreference();

    public static SharedStbPreference getInstance()
    {
        return instance;
    }

    private SharedPreferences preferences()
    {
        return SharedApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void setPairingServer(int serverNo)
    {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get straight after sees the new number.
        preferences().edit().putInt(KEY_SERVER, serverNo).apply();
    }

    public int getPairingServer()
    {
        // -1 when no server number has been saved.
        return preferences().getInt(KEY_SERVER, -1);
    }

    public void setPairingAccesstoken(String accessToken)
    {
        preferences().edit().putString(KEY_ACCESSTOKEN, accessToken).apply();
    }

    public String getPairingAccesstoken()
    {
        return preferences().getString(KEY_ACCESSTOKEN, "");
    }
}
