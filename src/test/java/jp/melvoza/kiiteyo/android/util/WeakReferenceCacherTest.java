/*
 * Checks that putting null over a cached entry makes get return null, not the earlier value, for
 * that key.
 */
package jp.melvoza.kiiteyo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeakReferenceCacherTest {

	@Test
	public void aNullValueReadsBackAsNull() {
		WeakReferenceCacher<String, String> cacher = new WeakReferenceCacher<String, String>();
		String value = "select 1";
		cacher.put("a.sql", value);
		assertEquals(value, cacher.get("a.sql"));

		cacher.put("a.sql", null);
		assertNull(cacher.get("a.sql"));
	}
}
