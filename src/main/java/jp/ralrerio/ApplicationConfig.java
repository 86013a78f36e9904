/*
 * Holds constants and static URL values shared across the app: the portal host, page URLs, the
 * game-start API path, a custom user-agent prefix and printf-style templates for the game-start
 * query. The static block fills the host-dependent fields once, when the class is first loaded,
 * choosing between two hosts with a local flag.
 */
package jp.ralrerio;

public class ApplicationConfig {

    /* URL */
	public static final String SCHEME = "https";
    public static final String HTTP = "http";
    private static final String HTTPS = "https";
    // GC Browser固有のカスタムの User-Agent
    public static final String USER_AGENT = "G-FFXIII-android-";
    public static final String GC_GAMENAME = "SquareEnixFFXIII";
    public static final String OPERATOR = "singleGameApp";
    public static String GC_SYSTEMTYPE = "0x101";

    private static String HOSTURL;
    public static String FF13_TOP_URL;
    public static String FF13_TVGUIDE;
    public static String SERVER;

    // リクエストURL PATH
    public static String PATH;

    /**
     * Value is in seconds: 1800 / 60 = 30 minutes.
     */
    public static final long FREEPLAYTIME = 1800; // 30分
    public static final long YEARTIME = 1576800000L;
    public static final String FREE_ID_HEADER = "xf01";


    static {
    	// The flag is a local constant set to false, so the else branch always runs. Both branches
    	// set the same five fields and differ only in host.
    	boolean isStagingUrl = false;
    	if (isStagingUrl) {
    		HOSTURL = SCHEME + "://test.game-portal.example";
    		FF13_TOP_URL = HOSTURL + "/smartphone_ui/singleGameApp/ff13/index_purchase_ad.php?";
    		FF13_TVGUIDE = HOSTURL + "/smartphone_ui/singleGameApp/ff13/index_tvguide.php";
    		SERVER = "test.game-portal.example";
    		PATH = "/api_ext/gc/startGame.php";
    	} else {
    		HOSTURL = SCHEME + "://www.game-portal.example";
    		FF13_TOP_URL = HOSTURL + "/smartphone_ui/singleGameApp/ff13/index_purchase_ad.php?";
    		FF13_TVGUIDE = HOSTURL + "/smartphone_ui/singleGameApp/ff13/index_tvguide.php";
    		SERVER = "www.game-portal.example";
    		PATH = "/api_ext/gc/startGame.php";
    	}
    }

    /**
     * Placeholders in order are client id, device info, system type, play type, dirty bit, play
     * time and timestamp. Play type uses %d, so it must be passed as an integer. The game name is
     * concatenated in when the class loads.
     */
    public static final String GCAPI_FORMAT_FREE = "clientId=%s&deviceInfo=%s&gameName=" + GC_GAMENAME +
            "&systemType=%s&playType=%d&dirtyBit=%s&playTime=%s&outputType=json&timestamp=%s";

    /**
     * The layout matches the free format, with signature and purchase placeholders inserted after
     * dirtyBit, so it takes nine arguments.
     */
    public static final String GCAPI_FORMAT = "clientId=%s&deviceInfo=%s&gameName=" + GC_GAMENAME +
            "&systemType=%s&playType=%d&dirtyBit=%s&" +
            "signature=%s&purchase=%s&playTime=%s&outputType=json&timestamp=%s";

    /**
     * Concatenates three strings and appends a literal 'a'.
     */
    public static final String PURCH_FORMAT = "%s%s%sa";



}
