/*
 * Sets two cookies for one URL and checks that getCookieMap returns each by name. The "sig" value
 * contains "==", so the value must be split only at the first '='.
 */
package jp.melvoza.kiiteyo.android.util;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieUtilTest {

	@Test
	public void readsEachCookieOfAUrlWithTheWholeValue() {
		String url = "http://127.0.0.1/";
		CookieManager.getInstance().setCookie(url, "sig=YWJj==");
		CookieManager.getInstance().setCookie(url, "N=1");

		Map<String, String> cookies = CookieUtil.getCookieMap(RuntimeEnvironment.getApplication(), url);

		assertEquals("YWJj==", cookies.get("sig"));
		assertEquals("1", cookies.get("N"));
	}
}
