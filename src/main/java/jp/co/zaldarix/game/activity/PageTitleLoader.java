/*
 * Maps web view URLs to display titles read once from the asset web_view_page_titles.txt. Each
 * line holds a title and a URL separated by a tab. The lines are stored URL to title, and
 * lookupTitle returns the title of a stored URL that prefixes the given one, or null.
 */
package jp.co.zaldarix.game.activity;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import jp.ralrerio.app.SharedApplication;
import jp.ralrerio.log.Logger;

class PageTitleLoader {

    private static Map titleMap = null;

    public static String lookupTitle(String url) {
        // Loaded lazily on the first lookup. The result is cached even when reading failed part
        // way, so a failed load is not retried and later lookups see whatever lines were read.
        if (titleMap == null) {
            titleMap = loadTitleMap();
        }

        // HashMap order is unspecified, so when several stored URLs prefix the given one, which
        // title is returned is not fixed.
        for(Map.Entry entry:(Set<Map.Entry>)titleMap.entrySet()){
            if (url.startsWith((String)entry.getKey())) {
              return (String)entry.getValue();
            }
        }
        return null;

    }

    private static Map loadTitleMap() {
        Map titles = new HashMap();
        AssetManager localAssetManager = SharedApplication.getInstance().getResources().getAssets();
        BufferedReader localBufferedReader = null;
        try {
            InputStream localInputStream = localAssetManager.open("web_view_page_titles.txt");
            localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream));
            String str;
            while ((str = localBufferedReader.readLine()) != null) {
                StringTokenizer localStringTokenizer = new StringTokenizer(str, "\t");
                // Lines with any other token count are skipped. StringTokenizer merges consecutive
                // tabs, so empty fields do not count as tokens. For a repeated URL the later line
                // wins.
                if (localStringTokenizer.countTokens() == 2) {
                    String title=localStringTokenizer.nextToken();
                    String url=localStringTokenizer.nextToken();
                    titles.put(url, title);
                }
            }
            Logger.log("pageTitlesSize(from tsv):" + titles.size());
        } catch (IOException localIOException) {
            Logger.logError(localIOException);
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException closeException) {
                    Logger.logError(closeException);
                }
            }
        }

        return titles;
    }
}
