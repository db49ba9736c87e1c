/*
 * Drives the Graph API client through a signed-in session against the stub sign-in server. A token
 * taken from the stub's authorize endpoint is handed to the SDK. The test then reads the user,
 * creates an album, uploads a photo asynchronously and then synchronously, reads it back with its
 * picture, toggles a like and lists the album. Every call relies on the token being set first.
 * After deleteOAuthToken, the same user request must fail with 401. tearDown destroys the SDK.
 */
package com.solvoria.android.sdk.graph;

import static com.solvoria.android.sdk.common.Browser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.solvoria.android.sdk.common.Browser.Answer;
import com.solvoria.android.sdk.common.Browser.Reply;
import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.dto.MelvozaUser;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.graph.dto.Album;
import com.solvoria.android.sdk.graph.dto.Photo;
import com.solvoria.android.sdk.graph.dto.Photos;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    /** a 1x1 PNG */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @After
    public void tearDown() {
        Solvoria.destroy();
    }

    @Test
    public void theAppsPhotoUploadAndEachApiWorkWithTheTokenAndA401Fails() throws Exception {
        SignInServer.start();
        Solvoria solvoria = Solvoria.create(RuntimeEnvironment.getApplication());
        // a token the authorize page hands out, given to the SDK as an app would
        Uri granted = Uri.parse(SignInServer.locationOf(Constants.DAUTH_SERVER_URL
                + "authorize?client_id=kiiteyo&scope=photo&response_type=token&provider_id=yahoo").replace('#', '?'));
        solvoria.updateOAuthToken(granted.getQueryParameter("access_token"), granted.getQueryParameter("refresh_token"),
                granted.getQueryParameter("expires_in"));

        Answer<MelvozaUser> me = new Answer<>();
        solvoria.graphMe(me);
        await(() -> me.done);
        assertNotNull(me.data.id);

        Album album = new Album();
        album.name = "trip";
        // The album is created as the current user and read back by its returned id to confirm the
        // name was kept.
        String albumId = Graph.api().user().postAlbum("me", album).executeSync().getObject().id;
        assertEquals("trip", Graph.api().album().get(albumId).executeSync().getObject().name);

        File file = File.createTempFile("photo", ".png");
        Files.write(file.toPath(), PNG);
        Reply<GraphObject> posted = new Reply<>();
        // The upload runs asynchronously, and the id from its callback is used to fetch the stored
        // photo.
        Graph.api().album().postPhotos(albumId, file.getPath(), "hello", null).executeAsync(posted);
        await(() -> posted.done);
        Photo photo = Graph.api().photo().get(posted.object.id).executeSync().getObject();
        assertEquals(albumId, photo.albumId);
        assertEquals("hello", photo.description);
        // The picture endpoint decodes to an image one pixel wide, matching the uploaded PNG.
        assertEquals(1, Graph.api().picture().get(photo.id).executeSync().getObject().getWidth());
        // The server answers true for the first like and false when the same photo is liked again.
        assertTrue(Graph.api().like().put(photo.id).executeSync().getObject());
        assertFalse(Graph.api().like().put(photo.id).executeSync().getObject());

        String second = Graph.api().album().postPhotos(albumId, file.getPath(), "again", null).executeSync().getObject().id;
        Reply<Photos> listed = new Reply<>();
        Graph.api().album().getPhotos(albumId).executeAsync(listed);
        await(() -> listed.done);
        // The album lists its photos in upload order: the asynchronous upload first, then the
        // second one.
        assertEquals(List.of(photo.id, second), listed.object.data.stream().map(p -> p.id).collect(Collectors.toList()));

        solvoria.deleteOAuthToken();
        Answer<MelvozaUser> refused = new Answer<>();
        solvoria.graphMe(refused);
        await(() -> refused.done);
        // Without a token, the failure reaches the callback as a SolvoriaHttpException whose cause
        // is the HttpRequestException holding the 401.
        assertEquals(401, ((HttpRequestException) ((SolvoriaHttpException) refused.error).getCause()).getStatusCode());
    }
}
