/*
 * Parses URL parameters into maps, sets or adds a single query parameter, and URL-encodes values
 * and maps into query strings. Keys and values are read as raw text and are not decoded. In every
 * parser, a later pair with the same key overwrites an earlier one, so "k=1&k=2" yields "2".
 */
package com.solvoria.android.sdk.common.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * URL操作のヘルパークラス.
 *
 */
public class UrlUtil {

	/**
	 * URLに含まれるQueryParameterをMapに詰めて返す.
	 * @param urlStr
	 * @return Map<String, String>
	 */
	public static Map<String,String> parseQueryParams(String urlStr) {
        // urlStr must be non-null, because indexOf is called on it directly.
        Map<String, String> params = new HashMap<String, String>();

        if (urlStr.indexOf("?") != -1) {
            // The fragment is not cut off here, so "p?x=1#f" maps x to "1#f".
            String kvParamsStr = urlStr.substring(urlStr.indexOf("?") + 1);
            // split drops trailing empty pieces, so "p?x=1&" yields only x. A bare "p?" yields one
            // empty key mapped to null.
            String[] kvParams = kvParamsStr .split("&");

            for (String kv : kvParams) {
                // "k" and "k=" both map to null; "k=a=b" maps to "a=b".
                String[] kvSplit = kv.split("=", 2);

                if (kvSplit != null && kvSplit.length != 0) {
                    String key = kvSplit[0];
                    String value = null;
                    if (kvSplit.length == 2 && kvSplit[1].length() != 0) {
                        value = kvSplit[1];
                    }
                    params.put(key, value);
                }
            }
        }

        return params;
	}

	/**
	 * URLに含まれるUrlParameter、QueryParameterをMapに詰めて返す.
	 * @param urlStr
	 * @return Map<String, String>
	 */
	public static Map<String,String> parseUrlParams(String urlStr) {
        Map<String, String> params = new HashMap<String, String>();

        // #以降のパラメータを探す.
        if (urlStr.indexOf("#") != -1) {
            // Inside the fragment, text from a "?" onward is left to the query pass, so
            // "p#a=1?b=2" gives a="1" here.
            String kvParamsStr = urlStr.substring(urlStr.indexOf("#") + 1);
            if (kvParamsStr.indexOf("?") != -1) {
                kvParamsStr = kvParamsStr.substring(0, kvParamsStr.indexOf("?"));
            }

            String[] kvParams = kvParamsStr .split("&");

            for (String kv : kvParams) {
                String[] kvSplit = kv.split("=", 2);

                if (kvSplit != null && kvSplit.length != 0) {
                    String key = kvSplit[0];
                    String value = null;
                    if (kvSplit.length == 2 && kvSplit[1].length() != 0) {
                        value = kvSplit[1];
                    }
                    params.put(key, value);
                }
            }

        }

        // ?以降のパラメータを探す.
        if (urlStr.indexOf("?") != -1) {
            // The first "?" anywhere is used, even one inside the fragment, so "p#a=1?b=2" also
            // yields b="2". This pass runs second, so its values win on shared keys.
            String kvParamsStr = urlStr.substring(urlStr.indexOf("?") + 1);
            if (kvParamsStr.indexOf("#") != -1) {
                kvParamsStr = kvParamsStr.substring(0, kvParamsStr.indexOf("#"));
            }

            String[] kvParams = kvParamsStr.split("&");

            for (String kv : kvParams) {
                String[] kvSplit = kv.split("=", 2);

                if (kvSplit != null && kvSplit.length != 0) {
                    String key = kvSplit[0];
                    String value = null;
                    if (kvSplit.length == 2 && kvSplit[1].length() != 0) {
                        value = kvSplit[1];
                    }
                    params.put(key, value);
                }
            }
        }

        return params;
	}

    /**
     * URLにあるクエリパラメータを指定した値に書き換える.
     * @param urlStr URL文字列
     * @param paramKey クエリパラメータキー
     * @param paramValue クエリパラメータ
     * @return 結果文字列
     */
    public static String setQueryParam(String urlStr, String paramKey, String paramValue) {
        // A null or empty urlStr is returned unchanged.
        String result = urlStr;

        if (!TextUtils.isEmpty(urlStr)) {

            // キーを元に置き換えたい値を取得する正規表現
            StringBuffer findParamPatternBuffer = new StringBuffer("(.*)((?<=[\\?&])");
            // The value ends at the next parameter or the fragment, which stays in the last group.
            findParamPatternBuffer.append(Pattern.quote(paramKey)).append("=)([^\\?&=#]*)(.*)");

            // The greedy first group makes the last occurrence of the key match. The lookbehind
            // requires the key to follow "?" or "&", so key "b" does not match "ab=1". For
            // example, with "h/p?a=1&b=2", key "b" and value "3", the groups are "h/p?a=1&", "b=",
            // "2" and "", which gives "h/p?a=1&b=3".
            Pattern keyPattern = Pattern.compile(findParamPatternBuffer.toString());
            Matcher kvParamMatcher = keyPattern.matcher(urlStr);
            // A key without "=", as in "p?b&c=1", does not match, so a new "b=" pair is appended.
            if (!kvParamMatcher.find()) {
                // 無ければ追加
                StringBuffer resultBuffer = new StringBuffer(urlStr);

                if (urlStr.contains("?")) {
                    resultBuffer.append("&");
                } else {
                    resultBuffer.append("?");
                }

                // Key and value are appended unencoded.
                resultBuffer.append(paramKey).append('=').append(paramValue);
                result = resultBuffer.toString();
            } else {
                // 値が異なれば置き換え
                if (!paramValue.equals(kvParamMatcher.group(3))) {
                    result = new StringBuffer(kvParamMatcher.group(1)).append(kvParamMatcher.group(2)).append(paramValue).append(kvParamMatcher.group(4)).toString();
                }
            }
        }

        return result;
    }

    /**
     * URLエンコード.
     * @return エンコードした文字列、nullまたはエンコード出来ない場合はnull
     */
    public static String urlEncode(String value, String enc) {
        if (value == null) {
            return null;
        }
        try {
            // URLEncoder uses form encoding, so a space becomes "+".
            return URLEncoder.encode(value, enc);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Mapを"k=v&k2=v2"のクエリ文字列にする(キーと値をエンコード、値がnullの組は除く).
     */
    public static String convertMapToQueryString(Map<String, String> map, String enc) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Pairs with null values are skipped. Output order follows the map's iteration order,
            // so {a="x y", b=null} gives "a=x+y". If enc is unsupported, urlEncode returns null,
            // which StringBuilder appends as the text "null".
            if (entry.getValue() != null) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(urlEncode(entry.getKey(), enc)).append('=').append(urlEncode(entry.getValue(), enc));
            }
        }
        return sb.toString();
    }
}
