/*
 * Holds app-wide configuration that is built once, when the class is first loaded. Three property
 * bundles are read, the MODE property picks production or staging hosts, and the URLs derived from
 * SERVER_URL are filled in. Static fields initialize in textual order, so the bundle fields must
 * stay above MODE, IS_DEBUG and the static block that read them. A missing required key or a
 * non-numeric app ID makes class initialization fail.
 */
package jp.melvoza.kiiteyo.android.constant;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KiiteyoConst {
	
	/**
	 * Private so that the class is used only through its static members.
	 */
	private KiiteyoConst(){
	}
	
	/**
	 * Set once in the static block according to MODE. SERVER_HOST and SERVER_URL can be overridden
	 * by properties of the same name, while the other URLs are fixed for each mode.
	 */
	public static String SERVER_HOST;
	public static String SERVER_URL;
	public static String POST_URL;
	public static String AMEBLO_STATIC_PAGE_URL;
	public static String MELVOZA_SERVICE_URL;
	public static String SOLVORIA_PROFILE_URL;
	public static boolean PRODUCT_MODE;
	public static final String SECURE_SERVER_URL;

	public static final String PAGE_TOP;
	public static final String PAGE_OPENING;
	public static final String WEB_SERVICE_URL;
	public static final String AMEBLO_ALBUM_FRONT_URL;

	public static final String CHARCODE = "UTF-8";

	public static final String MARKET_URL = "market://details?id=jp.melvoza.kiiteyo.android";

	public static final int REQUESTCODE_INPUT = 10001;
	
	public static final String INTENT_KEY_OPEN_APPLICATION_BY_NOTIFICATION = "intentKeyOpenApplicationByNotification";	
	public static final String NOTICE_PAGE_URL;
	
	public static final String TWITTER_CONSUMER_KEY;
	public static final String TWITTER_CONSUMER_SECRET;

	public static final String GCM_SENDER_ID;
	
	public static final int GROWTH_PUSH_APP_ID;
	public static final String GROWTH_PUSH_SECRET_KEY;	
	
	public static final String BASIC_AUTH_ID;
	public static final String BASIC_AUTH_PASS;
	
	/**
	 * These bundles are loaded here, above MODE and the static block, because static initializers
	 * run in source order; a bundle declared lower down would still be null when read.
	 */
	private static final ResourceBundle resourceBundle = getBundle("kiiteyo");
	private static final ResourceBundle socialBundle = getBundle("social");
	private static final ResourceBundle notificationBundle = getBundle("notification");
		
	/**
	 * Any exception thrown while loading the bundle is swallowed, and null is returned instead.
	 */
	public static ResourceBundle getBundle(String propertyFile) {
        ResourceBundle resourceBundle = null;
        try {
            resourceBundle = ResourceBundle.getBundle(propertyFile);
        } catch (Exception ex) {
        }
		return resourceBundle;
	}

	/**
	 * Many entries appear in more than one form, for example with both ASCII and full-width
	 * digits, or in both kana scripts.
	 */
	public static final String[] NG_WORD = new String[]{
		"070-",
		"０７０-",
		"080-",
		"０８０-",
		"090-",
		"０９０-",
		"18禁",
		"１８禁",
		"disney.ne.jp",
		"docomo.ne.jp",
		"emnet.ne.jp",
		"ezweb.ne.jp",
		"pdx.ne.jp",
		"sex",
		"softbank.ne.jp",
		"vodafone.ne.jp",
		"willcom.com",
		"アダルト",
		"アナル",
		"ヴぁぎな",
		"ヴァギナ",
		"エロアニメ",
		"えろあにめ",
		"エロ画像",
		"オナニー",
		"クリトリス",
		"スカトロ",
		"すかとろ",
		"セフレ",
		"チンチン",
		"チンポ",
		"ちんぽ",
		"ぱいぱん",
		"パイパン",
		"ハメ撮り",
		"マンコ",
		"まんこ",
		"マン汁",
		"まん汁",
		"ヤリ友",
		"ヤリマン",
		"リスカ",
		"リストカット",
		"レイパー",
		"れいぷ",
		"レイプ",
		"ロリコン",
		"淫乱",
		"援交",
		"援助交際",
		"顔射",
		"巨根",
		"殺す",
		"死ね",
		"自慰",
		"自殺",
		"青姦",
		"千摺り",
		"大麻",
		"痴漢",
		"潮ふき",
		"潮フキ",
		"潮吹き",
		"盗撮",
		"肉棒",
		"買春",
		"売女",
		"卑猥",
		"彼氏募集",
		"彼女募集",
		"麻薬",
		"無修正",
		"乱交",
		"フェラして",
		"フェラされ",
		"死にたい",
		"死にます",
		"死にましょう",
		"死にませんか"
	};

    /**
     * Read without a default, so a missing MODE key throws MissingResourceException and the class
     * fails to initialize.
     */
    public static final String MODE = getPropertyString(resourceBundle, "MODE");
    /**
     * parseBoolean yields true only for "true" in any letter case; any other value, such as "1" or
     * "yes", turns debugging off.
     */
    public static final boolean IS_DEBUG = Boolean.parseBoolean(getPropertyString(resourceBundle, "IS_DEBUG"));
    
	static {		
		// Only the exact value "product" selects production; any other MODE, for example "Product"
		// or "staging", falls through to the staging hosts.
		if ("product".equals(MODE)) {
			SERVER_HOST = getPropertyStringOrConst(resourceBundle, "SERVER_HOST", "service.example");
			SERVER_URL = getPropertyStringOrConst(resourceBundle, "SERVER_URL", "http://service.example/kiiteyo");
			POST_URL = "http://service.example/pub/";
			AMEBLO_STATIC_PAGE_URL = "http://service.example/dl/index.html";
			MELVOZA_SERVICE_URL = "https://s.portal.example/#present/shop/apps/";
			SOLVORIA_PROFILE_URL = "https://s.portal.example/#profile";
			PRODUCT_MODE = true;
			
		}
		else{
			SERVER_HOST = getPropertyStringOrConst(resourceBundle, "SERVER_HOST", "stg.service.example");
			SERVER_URL = getPropertyStringOrConst(resourceBundle, "SERVER_URL", "http://stg.service.example/kiiteyo");
			POST_URL = "http://stg.service.example/pub/";
			AMEBLO_STATIC_PAGE_URL = "http://stg.service.example/dl/index.html";
			MELVOZA_SERVICE_URL = "https://s.sb-portal.example/#present/shop/apps/";
			SOLVORIA_PROFILE_URL = "https://s.sb-portal.example/#profile";
			PRODUCT_MODE = false;
		}
		
		SECURE_SERVER_URL = convertUrlToHttps(SERVER_URL);
		
		PAGE_TOP  = SERVER_URL+"/html/index.html";
		PAGE_OPENING  = SERVER_URL+"/html/opening.html";
		WEB_SERVICE_URL  = SERVER_URL+"/html/";
		AMEBLO_ALBUM_FRONT_URL = "http://stat.media.example";
		
		NOTICE_PAGE_URL = SERVER_URL+"/html/index.html#notice";
		
		//デバッグモードフラグ
		if (IS_DEBUG) {
			//デバッグモード
			Logger.getLogger("org.apache.http.wire").setLevel(Level.FINEST);
			Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);

			// Switches commons-logging to SimpleLog with timestamps, at debug level for the HTTP
			// client loggers.
			System.setProperty("org.apache.commons.logging.Log",
			    "org.apache.commons.logging.impl.SimpleLog");
			System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
			    "true");
			System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire",
			    "debug");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http",
			    "debug");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers",
			    "debug");
		}
		
		TWITTER_CONSUMER_KEY = getPropertyString(socialBundle, "TWITTER_CONSUMER_KEY");
		TWITTER_CONSUMER_SECRET = getPropertyString(socialBundle, "TWITTER_CONSUMER_SECRET");
		
		GCM_SENDER_ID = getPropertyString(notificationBundle, "SENDER_ID");
		
		// Integer.parseInt throws NumberFormatException on a blank or non-numeric value, which
		// aborts class initialization.
		GROWTH_PUSH_APP_ID = Integer.parseInt(getPropertyString(resourceBundle, "GROWTH_PUSH_APP_ID"));
		GROWTH_PUSH_SECRET_KEY = getPropertyString(resourceBundle, "GROWTH_PUSH_SECRET_KEY");
		
		BASIC_AUTH_ID = getPropertyString(resourceBundle, "BASIC_AUTH_ID");
		BASIC_AUTH_PASS = getPropertyString(resourceBundle, "BASIC_AUTH_PASS");
	}

	private static String convertUrlToHttps(String url) {
		return url.replaceFirst("http://", "https://");
	}
	
	/**
	 * Throws MissingResourceException when the key is absent, and trims surrounding whitespace, so
	 * " true " becomes "true".
	 */
	private static String getPropertyString(ResourceBundle resourceBundle, String key) {
		return resourceBundle.getString(key).trim();
	}
	
	/**
	 * Only a missing key is turned into null; any other exception still propagates.
	 */
	private static String getPropertyStringOrNull(ResourceBundle resourceBundle, String key) {
		try {
			return resourceBundle.getString(key).trim();
		} catch (MissingResourceException ex) {
			return null;
		}
	}
	
	
    /**
     * constValue is used only when the key is absent; a key that is present always wins, whatever
     * its value.
     */
    private static String getPropertyStringOrConst(ResourceBundle resourceBundle, String key, String constValue) {
        String value = getPropertyStringOrNull(resourceBundle, key);
		return value == null ? constValue : value;
    }

}
