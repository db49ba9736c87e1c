package com.solvoria.android.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solvoria.android.sdk.common.util.FileStore;
import com.solvoria.android.sdk.common.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Token and user-id files as AuthorizationController writes and reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenStorageTest {

	@Test
	public void tokenIsWrittenEncryptedReadBackAndClearedByANullWrite() {
		Context context = RuntimeEnvironment.getApplication();
		OAuthToken token = new OAuthToken("access", "refresh", OAuthToken.computeExpire("3600"));

		assertTrue(FileStore.write(context, "Solvoria_OAuthToken_client", CryptoUtil.encryptString(JsonUtil.toJson(token))));
		String stored = FileStore.read(context, "Solvoria_OAuthToken_client");
		assertFalse(stored.contains("access"));

		OAuthToken loaded = JsonUtil.fromJson(CryptoUtil.decryptString(stored), OAuthToken.class);
		assertEquals("access", loaded.getAccessToken());
		assertEquals("refresh", loaded.refreshToken);
		assertFalse(loaded.isExpired());
		assertTrue(new OAuthToken("a", "r", OAuthToken.computeExpire("-1")).isExpired());

		assertTrue(FileStore.write(context, "Id_client", CryptoUtil.encryptString("user1")));
		assertEquals("user1", CryptoUtil.decryptString(FileStore.read(context, "Id_client")));

		// a null write (deleteOAuthToken) succeeds and leaves nothing to read
		assertTrue(FileStore.write(context, "Solvoria_OAuthToken_client", null));
		assertEquals("", FileStore.read(context, "Solvoria_OAuthToken_client"));
		assertEquals(null, FileStore.read(context, "Id_none"));
	}
}
