/*
 * Reads, adds and removes likes on an object through the same graph/{id}/likes path, so only the
 * HTTP method differs. Adding uses PUT and removing uses DELETE, and both are answered as a
 * Boolean. Reading parses the reply into Users.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.graph.dto.Users;

public class LikeApi {

    private final Graph mGraph;

    LikeApi(Graph graph) {
        this.mGraph = graph;
    }

    public ApiExecutor<Users> get(String objectId) {
        String url = Constants.API_SERVER_URL + "graph/" + objectId + "/likes";
        ApiRequest request = mGraph.authorizedRequest(url).create();
        return ApiExecutor.get(request, Users.class, mGraph.getJsonParser());
    }

    public BooleanApiExecutor put(String objectId) {
        String url = Constants.API_SERVER_URL + "graph/" + objectId + "/likes";
        ApiRequest request = mGraph.authorizedRequest(url).create();
        return BooleanApiExecutor.put(request);
    }

    /**
     * photoId is used here exactly as objectId is used in the other two methods.
     */
    public BooleanApiExecutor delete(String photoId) {
        String url = Constants.API_SERVER_URL + "graph/" + photoId + "/likes";
        ApiRequest request = mGraph.authorizedRequest(url).create();
        return BooleanApiExecutor.delete(request);
    }
}
