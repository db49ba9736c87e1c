/*
 * Calls the three FOX entry points in turn and checks what each one handed to the AdManager and
 * LtvManager classes. These record into static lists: one conversion named "default", the
 * launching intent's URL, and one LTV cookie carrying the given context.
 */
package jp.melvoza.kiiteyo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;

@RunWith(RobolectricTestRunner.class)
public class FOXTest {

	@Test
	public void reportsConversionUrlSchemeAndLtvCookieToTheSdk() {
		// The lists are static, so entries left by other tests are cleared first.
		AdManager.conversions.clear();
		AdManager.urlSchemes.clear();
		LtvManager.cookies.clear();
		Context context = RuntimeEnvironment.getApplication();

		FOX.registFoxSDK(context);
		FOX.setUrlScheme(context, new Intent(Intent.ACTION_VIEW, Uri.parse("kiiteyo://open?from=mail")));
		FOX.setLtvCookie(context);

		assertEquals(List.of("default"), AdManager.conversions);
		assertEquals(List.of("kiiteyo://open?from=mail"), AdManager.urlSchemes);
		assertEquals(1, LtvManager.cookies.size());
		assertSame(context, LtvManager.cookies.get(0).context);
	}
}
