/*
 * Builds album requests for the graph endpoint and returns an executor for each one without
 * sending anything. Every method starts from the shared Graph, which adds the headers through
 * authorizedRequest and supplies the JSON parser. The caller then runs the returned executor,
 * either synchronously or asynchronously.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.json.RequestJson;
import com.solvoria.android.sdk.graph.dto.Album;
import com.solvoria.android.sdk.graph.dto.Photos;

import java.io.File;

public class AlbumApi {

    private final Graph mGraph;

    AlbumApi(Graph graph) {
        this.mGraph = graph;
    }

    public ApiExecutor<Album> get(String albumId) {
        String url = Constants.API_SERVER_URL + "graph/" + albumId;
        ApiRequest request = mGraph.authorizedRequest(url)
                .create();
        return ApiExecutor.get(request, Album.class, mGraph.getJsonParser());
    }

    public BooleanApiExecutor post(Album album) {
        // album.id goes into the path, so album must not be null; a null id becomes the text
        // "null" in the URL.
        String url = Constants.API_SERVER_URL + "graph/" + album.id;
        // Unlike get and delete, the builder is passed to RequestJson.create rather than to
        // create. The reply is read as a Boolean because the executor comes from
        // BooleanApiExecutor.post.
        ApiRequest request = RequestJson.create(mGraph.authorizedRequest(url)
                .parameter("albumType", album.albumType)
                .parameter("description", album.description)
                .parameter("name", album.name)
                .parameter("privacy", album.privacy)
                .parameter("type", album.type));
        return BooleanApiExecutor.post(request);
    }

    public BooleanApiExecutor delete(String albumId) {
        String url = Constants.API_SERVER_URL + "graph/" + albumId;
        ApiRequest request = mGraph.authorizedRequest(url)
                .create();
        return BooleanApiExecutor.delete(request);
    }

    public PagingApiExecutor<Photos> getPhotos(String albumId) {
        String url = Constants.API_SERVER_URL + "graph/" + albumId + "/photos";
        // The builder is passed before create is called, so PagingApiExecutor can still add limit
        // and offset before each run.
        return PagingApiExecutor.get(mGraph.authorizedRequest(url), Photos.class, mGraph.getJsonParser());
    }

    public ApiExecutor<GraphObject> postPhotos(String albumId, String filePath, String message, String link) {
        String url = Constants.API_SERVER_URL + "graph/" + albumId + "/photos";
        // The multipart body carries message, link and the file at filePath; new File does not
        // check that the path exists.
        ApiRequest request = mGraph.authorizedRequest(url)
                .createMultiPart()
                .addContent("message", message)
                .addContent("link", link)
                .addContent("file", new File(filePath));
        return ApiExecutor.post(request, GraphObject.class, mGraph.getJsonParser());
    }
}
