/*
 * Entry point that hands out the per-resource API objects, each holding a reference back to the
 * Graph that created it. They all build requests through authorizedRequest, which attaches the
 * user agent, the optional gzip header and the authorization header. Replies are parsed with one
 * JSON parser shared by every Graph.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Config;
import com.solvoria.android.sdk.common.HttpHeader;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.json.JsonParser;
import com.solvoria.android.sdk.common.http.json.JsonicParser;

public class Graph {

    private static final JsonParser sJsonParser;

    static {
        // Created once when the class loads; its debug mode follows Config.IS_DEBUG.
        sJsonParser = new JsonicParser(Config.IS_DEBUG);
    }

    private Graph() {

    }

    public static Graph api() {
        return new Graph();
    }

    public UserApi user() {
        return new UserApi(this);
    }

    public AlbumApi album() {
        return new AlbumApi(this);
    }

    public PhotoApi photo() {
        return new PhotoApi(this);
    }

    public PictureApi picture() {
        return new PictureApi(this);
    }

    public LikeApi like() {
        return new LikeApi(this);
    }

    JsonParser getJsonParser() {
        return sJsonParser;
    }

    ApiRequest.Builder authorizedRequest(String url) {
        return ApiRequest.build(url)
                .header("User-Agent", HttpHeader.getValueUserAgent())
                .header("Accept-Encoding", HttpHeader.isAcceptGzip() ? HttpHeader.getValueAcceptGzip() : null)
                .header("Authorization", HttpHeader.getValueAuthorize(Solvoria.oAuth()));
    }
}
