/*
 * Gets, sets and removes the picture of an object at graph/{id}/picture. Fetches return a
 * BitmapApiExecutor, optionally with a crop size or with a width and height. Uploads either send a
 * file as multipart or point at an existing photo by id, and parse the reply into GraphObject;
 * removal returns a Boolean. Me repeats the same calls with the fixed id "me" and holds no state
 * other than its PictureApi.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;

import java.io.File;

public class PictureApi {

    private final Graph mGraph;

    PictureApi(Graph graph) {
        this.mGraph = graph;
    }

    public BitmapApiExecutor get(String objectId) {
        String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture";
        ApiRequest request = mGraph.authorizedRequest(url).create();
        return BitmapApiExecutor.get(request);
    }

    public BitmapApiExecutor get(String objectId, int size) {
        String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture";
        // A single size is sent with option "crop"; for example, size 100 sends size "100" and
        // option "crop".
        ApiRequest request = mGraph.authorizedRequest(url)
                .parameter("size", String.valueOf(size))
                .parameter("option", "crop")
                .create();
        return BitmapApiExecutor.get(request);
    }

    public BitmapApiExecutor get(String objectId, int width, int height) {
        String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture";
        // Width and height are sent as separate parameters, both with crop, and nothing checks
        // that they are positive.
        ApiRequest request = mGraph.authorizedRequest(url)
                .parameter("width", String.valueOf(width))
                .parameter("height", String.valueOf(height))
                .parameter("option", "crop")
                .create();
        return BitmapApiExecutor.get(request);
    }

    public ApiExecutor<GraphObject> post(String objectId, String filePath, String name) {
        String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture";
        // For a file upload, the name and the file at filePath are sent as multipart parts.
        ApiRequest request = mGraph.authorizedRequest(url)
                .createMultiPart()
                .addContent("name", name)
                .addContent("file", new File(filePath));
        return ApiExecutor.post(request, GraphObject.class, mGraph.getJsonParser());
    }

    public ApiExecutor<GraphObject> post(String objectId, String photoId) {
        // photoId is appended directly to the URL text rather than added through parameter(), so
        // it reaches the request exactly as given.
        String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture?" + "photoId=" + photoId;
        ApiRequest request = mGraph.authorizedRequest(url).create();
        return ApiExecutor.post(request, GraphObject.class, mGraph.getJsonParser());
    }

    public BooleanApiExecutor delete(String objectId) {
        String url = Constants.API_SERVER_URL + "graph/" + objectId + "/picture";
        ApiRequest request = mGraph.authorizedRequest(url).create();
        return BooleanApiExecutor.delete(request);
    }

    public Me me() {
        return new Me(this);
    }

    /**
     * Shortcut for the caller's own picture: each method forwards to the PictureApi with "me" as
     * the object id.
     */
    public static class Me {

        private static final String ME = "me";

        private final PictureApi pictureApi;

        Me(PictureApi pictureApi) {
            this.pictureApi = pictureApi;
        }

        public BitmapApiExecutor get() {
            return pictureApi.get(ME);
        }

        public BitmapApiExecutor get(int size) {
            return pictureApi.get(ME, size);
        }

        public BitmapApiExecutor get(int width, int height) {
            return pictureApi.get(ME, width, height);
        }

        public ApiExecutor<GraphObject> post(String filePath, String name) {
            return pictureApi.post(ME, filePath, name);
        }

        /**
         * Sets the caller's picture to an existing photo by id, instead of uploading a file as the
         * two-argument post does.
         */
        public ApiExecutor<GraphObject> post(String photoId) {
            return pictureApi.post(ME, photoId);
        }

        public BooleanApiExecutor delete() {
            return pictureApi.delete(ME);
        }
    }
}
