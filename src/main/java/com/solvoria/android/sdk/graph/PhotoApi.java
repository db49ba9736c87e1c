/*
 * Fetches, updates and deletes a single photo at graph/{photoId}. Fetches parse the JSON reply
 * into Photo. Updates send the album id, description, link and name form-encoded by POST and, like
 * deletes, return a Boolean executor.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.graph.dto.Photo;

public class PhotoApi {

    private final Graph mGraph;

    PhotoApi(Graph graph) {
        this.mGraph = graph;
    }

    public ApiExecutor<Photo> get(String photoId) {
        String url = Constants.API_SERVER_URL + "graph/" + photoId;
        ApiRequest request = mGraph.authorizedRequest(url).create();
        return ApiExecutor.get(request, Photo.class, mGraph.getJsonParser());
    }

    public BooleanApiExecutor post(Photo photo) {
        String url = Constants.API_SERVER_URL + "graph/" + photo.id;
        // photo.id goes into the path, so photo must not be null; a null id becomes the text
        // "null" in the URL.
        ApiRequest request = mGraph.authorizedRequest(url)
                .parameter("albumId", photo.albumId)
                .parameter("description", photo.description)
                .parameter("link", photo.link)
                .parameter("name", photo.name)
                .createFormUrlEncoded();
        return BooleanApiExecutor.post(request);
    }

    public BooleanApiExecutor delete(String photoId) {
        String url = Constants.API_SERVER_URL + "graph/" + photoId;
        ApiRequest request = mGraph.authorizedRequest(url).create();
        return BooleanApiExecutor.delete(request);
    }
}
