/*
 * Tests the app's API client against a stub app server. Before each test it starts the stub,
 * initializes the client, signs in and keeps the access token. Each call goes through call(),
 * which hands a Result listener to the client and waits for its single callback. The tests cover
 * the version check, notices and profile; the album list and adding Graph photos to a type album
 * with paged detail; and failures for an unknown token and with no network. tearDown shuts down
 * the shared executor.
 */
package jp.melvoza.kiiteyo.android.client;

import static com.solvoria.android.sdk.common.Browser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.graph.Graph;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic;
import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.dto.AlbumDetail;
import jp.melvoza.kiiteyo.android.dto.AlbumInfo;
import jp.melvoza.kiiteyo.android.dto.MiruchoInfo;
import jp.melvoza.kiiteyo.android.dto.NoticeInfo;
import jp.melvoza.kiiteyo.android.dto.VersionInfo;
import jp.melvoza.kiiteyo.android.exception.BadResponseCodeException;
import jp.melvoza.kiiteyo.android.exception.OfflineServerCallException;
import jp.melvoza.kiiteyo.android.view.LoginActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class KiiteyoApiClientTest {

    private String token;

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        // The client is initialized with the application before sign-in, so the calls below have
        // it ready.
        KiiteyoApiClient.initialize(RuntimeEnvironment.getApplication());
        LoginActivityTest.signIn(R.id.loginSelectYahooBtn);
        token = SolvoriaLogic.getAccessToken();
    }

    @After
    public void tearDown() {
        ApiExecutor.shutdown();
    }

    @Test
    public void checksTheVersionAndGivesNoticeAndProfile() throws Exception {
        // Version "0.9" is reported as needing an update, and "1.0" is not.
        assertTrue(KiiteyoApiClientTest.<VersionInfo>call(r -> KiiteyoApiClient.checkVersion("0.9", token, r)).value.update);
        assertFalse(KiiteyoApiClientTest.<VersionInfo>call(r -> KiiteyoApiClient.checkVersion("1.0", token, r)).value.update);
        assertEquals(Integer.valueOf(0), KiiteyoApiClientTest.<NoticeInfo>call(r -> KiiteyoApiClient.getNotice(token, r)).value.noticeCount);
        MiruchoInfo me = KiiteyoApiClientTest.<MiruchoInfo>call(r -> KiiteyoApiClient.getMe(token, r)).value;
        assertEquals("type_baby", me.miruchoType);
        assertNotNull(me.id);
    }

    @Test
    public void addsGraphPhotosToATypeAlbumAndPagesItsDetail() throws Exception {
        String userId = KiiteyoApiClientTest.<MiruchoInfo>call(r -> KiiteyoApiClient.getMe(token, r)).value.id;
        List<AlbumInfo> albums = KiiteyoApiClientTest.<List<AlbumInfo>>call(r -> KiiteyoApiClient.getAlbumList(userId, token, r)).value;
        // Eight albums come back: the all-photos album first and type_F last, with index 1 used
        // below as the type album.
        assertEquals(8, albums.size());
        assertEquals("mirucho_album_all", albums.get(0).name);
        assertEquals("type_F", albums.get(7).name);
        String typeAlbum = albums.get(1).id;
        for (String comment : new String[] {"one", "two", "three"}) {
            // Each photo is first posted to the all-photos album through Graph, then added to the
            // type album; addPhoto answers with that same photo id.
            String photoId = postGraphPhoto(albums.get(0).id, comment);
            assertEquals(photoId, KiiteyoApiClientTest.<String>call(r -> KiiteyoApiClient.addPhoto(typeAlbum, photoId, comment, "type_baby", userId, token, r)).value);
        }

        // With 2 and 0, the first page holds two entries with the newest first ("three"); with 2
        // and 2, the next page starts at "one".
        AlbumDetail first = KiiteyoApiClientTest.<AlbumDetail>call(r -> KiiteyoApiClient.getAlbumDetail(typeAlbum, 2, 0, userId, token, r)).value;
        assertEquals(2, first.detail.size());
        assertEquals("three", first.detail.get(0).description);
        assertEquals("type_baby", first.detail.get(0).name);
        assertNotNull(first.detail.get(0).time.create);
        AlbumDetail next = KiiteyoApiClientTest.<AlbumDetail>call(r -> KiiteyoApiClient.getAlbumDetail(typeAlbum, 2, 2, userId, token, r)).value;
        assertEquals("one", next.detail.get(0).description);
        // An offset past the end, or a null album id, yields a null value rather than a failure.
        assertNull(KiiteyoApiClientTest.<AlbumDetail>call(r -> KiiteyoApiClient.getAlbumDetail(typeAlbum, 2, 1000, userId, token, r)).value);
        assertNull(KiiteyoApiClientTest.<AlbumDetail>call(r -> KiiteyoApiClient.getAlbumDetail(null, 2, 0, userId, token, r)).value);
    }

    @Test
    public void failsForAnUnknownTokenAndOffline() throws Exception {
        // An unknown token makes the server answer 401, which reaches onFailure as a
        // BadResponseCodeException.
        Throwable unknown = KiiteyoApiClientTest.<MiruchoInfo>call(r -> KiiteyoApiClient.getMe("unknown", r)).failure;
        assertEquals(401, ((BadResponseCodeException) unknown).getResponseCode());

        // Removing the active network makes the same call fail with OfflineServerCallException,
        // even with a valid token.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertTrue(KiiteyoApiClientTest.<MiruchoInfo>call(r -> KiiteyoApiClient.getMe(token, r)).failure instanceof OfflineServerCallException);
    }

    /** Posts a photo to a Graph album as the app's Graph API does; returns its id. */
    private String postGraphPhoto(String albumId, String message) throws Exception {
        File file = File.createTempFile("photo", ".png");
        // A four-byte file is enough here, since the test uses only the id of the posted photo.
        Files.write(file.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        return Graph.api().album().postPhotos(albumId, file.getPath(), message, null).executeSync().getObject().id;
    }

    /** Makes a call with a listener and waits on the main looper for its one callback. */
    private static <T> Result<T> call(Consumer<Result<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        call.accept(result);
        // Polls until the listener has run; the Result is returned without checking which callback
        // it was.
        await(() -> result.done);
        return result;
    }

    /**
     * Holds either a value or a failure, so each test reads whichever side it expects.
     */
    private static class Result<T> implements KiiteyoApiClientListener<T> {
        boolean done;
        T value;
        Throwable failure;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(Throwable exception) {
            failure = exception;
            done = true;
        }
    }
}
