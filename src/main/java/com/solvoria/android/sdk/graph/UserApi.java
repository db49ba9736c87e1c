package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.json.RequestJson;
import com.solvoria.android.sdk.graph.dto.Album;
import com.solvoria.android.sdk.graph.dto.Albums;
import com.solvoria.android.sdk.graph.dto.Applications;
import com.solvoria.android.sdk.graph.dto.Connections;
import com.solvoria.android.sdk.graph.dto.Groups;
import com.solvoria.android.sdk.graph.dto.Photos;
import com.solvoria.android.sdk.graph.dto.Statuses;
import com.solvoria.android.sdk.graph.dto.User;
import com.solvoria.android.sdk.graph.dto.Users;

import java.io.File;
import java.util.Map;

/**
 * Thin facade over the graph endpoints; every call builds an authorized request from the shared
 * Graph and returns an executor without sending anything, so callers choose when and how to run
 * it.
 */
public class UserApi {

    /**
     * Supplies authorized requests and the JSON parser for every endpoint here; set once by the
     * package-private constructor, so instances come only from inside this package.
     */
    private final Graph mGraph;

    UserApi(Graph graph) {
        mGraph = graph;
    }

    //---------- 自分・友達 ----------

    /**
     * @apiGroup User
     * @api {GET} /graph/me getMe
     * @apiDescription 自分の情報を取得
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.User} result 取得したユーザー情報
     */
    public ApiExecutor<User> getMe() {
        // Same path that Me.get() reaches through get("me"); both forms produce an identical URL.
        String apiUrl = Constants.API_SERVER_URL + "graph/me";
        return ApiExecutor.get(mGraph.authorizedRequest(apiUrl).create(), User.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId get
     * @apiDescription ユーザーの情報を取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.User} result 取得したユーザー情報
     */
    public ApiExecutor<User> get(final String userId) {
        // userId is concatenated into the path unencoded, so an id containing "/" or "?" changes
        // the endpoint that is hit; the literal "me" addresses the current user.
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId;
        return ApiExecutor.get(mGraph.authorizedRequest(apiUrl).create(), User.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/connections getConnections
     * @apiDescription ユーザーと繋がっているユーザーの情報を取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Connections} result 取得したユーザー一覧情報
     */
    public PagingApiExecutor<Connections> getConnections(String userId) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/connections";
        // Paging executors take the request builder rather than a finished request, unlike
        // ApiExecutor.get, which is handed create()'s result.
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl), Connections.class, mGraph.getJsonParser());
    }

    /**
     * 指定したユーザーが、指定友達と繋がっているか取得
     */
    public PagingApiExecutor<Connections> getConnections(String userId, String targetUserId) {
        // Same Connections result type as the list form; the extra path segment narrows the result
        // to the single target user.
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/connections/" + targetUserId;
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl), Connections.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/friends getFriends
     * @apiDescription ユーザーと友達であるユーザーの情報を取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiParam {String} appId アプリのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Users} result 取得したユーザー一覧情報
     */
    public PagingApiExecutor<Users> getFriends(String userId, String appId) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/friends";
        // appId goes out as a query parameter, not a path segment, so it can be changed without
        // altering the route.
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl).parameter("appId", appId), Users.class, mGraph.getJsonParser());
    }

    /**
     * 指定したユーザーと、指定したユーザーが友達か取得
     */
    public PagingApiExecutor<Users> getFriends(String userId, String appId, String targetUserId) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/friends/" + targetUserId;
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl).parameter("appId", appId), Users.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/mutualFriends/:targetId getMutualFriends
     * @apiDescription ユーザーと共通の友達のユーザーの情報を取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiParam {String} targetId ターゲットのユーザーのid
     * @apiParam {String} appId アプリのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Users} result 取得したユーザー一覧情報
     */
    public PagingApiExecutor<Users> getMutualFriends(String userId, String appId, String targetId) {
        // Argument order is (userId, appId, targetId) while the URL order is userId then targetId;
        // swapping appId and targetId still compiles but queries the wrong resource.
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/mutualFriends/" + targetId;
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl).parameter("appId", appId), Users.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/groups getGroups
     * @apiDescription ユーザーが参加しているグループの情報を取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Groups} result 取得したグループ一覧情報
     */
    public PagingApiExecutor<Groups> getGroups(String userId) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/groups";
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl), Groups.class, mGraph.getJsonParser());
    }

    /**
     * 指定ユーザーが指定グループに参加しているか否かを取得
     */
    public PagingApiExecutor<Groups> getGroups(String userId, String targetGroupId) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/groups/" + targetGroupId;
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl), Groups.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/mutualGroups/:targetId getMutualGroups
     * @apiDescription 共通のグループを取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiParam {String} targetId ターゲットのユーザーのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Groups} result 取得したグループ一覧情報
     */
    public PagingApiExecutor<Groups> getMutualGroups(String userId, String targetUserId) {
        // The parameter is named targetUserId here while the doc block calls it targetId; both
        // refer to the same path segment.
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/mutualGroups/" + targetUserId;
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl), Groups.class, mGraph.getJsonParser());
    }

    /**
     * ユーザーのアプリケーション一覧を取得
     */
    PagingApiExecutor<Applications> getCategoryApplications(String userId, String category) {
        // Package-private: reached only through Category, which fixes category to "game" or
        // "community".
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/applications";
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl).parameter("category", category), Applications.class, mGraph.getJsonParser());
    }

    /**
     * 共通のアプリケーション一覧を取得
     */
    PagingApiExecutor<Applications> getCategoryMutualApplications(String userId, String category, String targetUserId) {
        // Category is sent as a query parameter on the mutual route too, so both Category branches
        // filter the same way.
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/mutualApplications/" + targetUserId;
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl).parameter("category", category), Applications.class, mGraph.getJsonParser());
    }

    /**
     * アプリ一覧取得
     */
    public Category getApplications(String userId) {
        // A null targetUserId is what makes Category use the non-mutual route.
        return new Category(this, userId, null);
    }

    /**
     * 共通アプリ一覧取得
     */
    public Category getMutualApplications(String userId, String targetUserId) {
        // A null targetUserId here would silently fall back to the plain applications route rather
        // than the mutual one.
        return new Category(this, userId, targetUserId);
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/applications/:appId getApplications
     * @apiDescription 特定ユーザーが使うアプリ取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiParam {String} appId アプリのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Applications} result 取得したアプリ一覧情報
     */
    public PagingApiExecutor<Applications> getApplications(String userId, String appId) {
        // Shares the name getApplications(String, String) with no category filter; the second
        // argument lands in the path as an app id.
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/applications/" + appId;
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl), Applications.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/status getStatus
     * @apiDescription ユーザーの状態を取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Statuses} result 取得したステータス一覧情報
     */
    public ApiExecutor<Statuses> getStatus(String userId) {
        // A null map stands for no extra parameters; that is how the one-argument form reaches the
        // same endpoint.
        return getStatus(userId, null);
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/status getStatus
     * @apiDescription ユーザーの状態を取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiParam {Map<String, String>} param 追加のリクエストパラメータ
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Statuses} result 取得したステータス一覧情報
     */
    public ApiExecutor<Statuses> getStatus(String userId, Map<String, String> param) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/status";
        // Unlike the other reads, this one passes a caller-supplied map straight into the query,
        // so its keys can add to the endpoint's parameters.
        return ApiExecutor.get(mGraph.authorizedRequest(apiUrl).parameter(param).create(), Statuses.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/albums getAlbums
     * @apiDescription アルバムの情報を取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Albums} result 取得したアルバム一覧情報
     */
    public PagingApiExecutor<Albums> getAlbums(String userId) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/albums";
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl), Albums.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {POST} /graph/:userId/albums postAlbum
     * @apiDescription アルバムの投稿
     * @apiParam {String} userId 取得するユーザーのid
     * @apiParam {com.solvoria.android.sdk.graph.dto.Album} album 投稿するアルバム
     * @apiSuccess {coral.GraphObject} result 取得したアルバム情報
     */
    public ApiExecutor<GraphObject> postAlbum(String userId, Album album) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/albums";
        // Fields are sent as a JSON body built from the request parameters; album must not be null
        // because each field is read directly.
        ApiRequest request = RequestJson.create(mGraph.authorizedRequest(apiUrl)
                .parameter("albumType", album.albumType)
                .parameter("description", album.description)
                .parameter("name", album.name)
                .parameter("privacy", album.privacy)
                .parameter("type", album.type)
        );
        // Returns a generic GraphObject rather than an Album, so callers read the created
        // resource's fields themselves.
        return ApiExecutor.post(request, GraphObject.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/photos getPhotos
     * @apiDescription フォトの取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Photos} result 取得したフォト一覧情報
     */
    public PagingApiExecutor<Photos> getPhotos(String userId) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/photos";
        return PagingApiExecutor.get(mGraph.authorizedRequest(apiUrl), Photos.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {POST} /graph/:userId/photos postPhotos
     * @apiDescription フォトの投稿
     * @apiParam {String} userId 取得するユーザーのid
     * @apiParam {String} filePath フォトのファイルパス
     * @apiParam {String} name フォトの名前
     * @apiSuccess {coral.GraphObject} result 取得したフォト情報
     */
    public ApiExecutor<GraphObject> postPhotos(String userId, String filePath, String name) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/photos";
        // Multipart form with the file under the "file" part; the File is only constructed here,
        // so a bad path surfaces when the request is executed, not now.
        ApiRequest request = mGraph.authorizedRequest(apiUrl)
                .createMultiPart()
                .addContent("name", name)
                .addContent("file", new File(filePath));
        return ApiExecutor.post(request, GraphObject.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/blockList getBlockList
     * @apiDescription ブロックリストを取得
     * @apiParam {String} userId 取得するユーザーのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Users} result 取得したユーザー一覧情報
     */
    public ApiExecutor<Users> getBlockList(String userId) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/blockList";
        // Block lists use a plain ApiExecutor, not PagingApiExecutor, so the whole list comes back
        // in one response.
        return ApiExecutor.get(mGraph.authorizedRequest(apiUrl).create(), Users.class, mGraph.getJsonParser());
    }

    /**
     * @apiGroup User
     * @api {GET} /graph/:userId/blockList/:targetId getBlockList
     * @apiDescription ターゲットのユーザーがブロックリストに含まれるか
     * @apiParam {String} userId 取得するユーザーのid
     * @apiParam {String} targetId ブロックリストに含まれるかのチェックをするユーザーのid
     * @apiSuccess {com.solvoria.android.sdk.graph.dto.Users} result 取得したユーザー一覧情報
     */
    public ApiExecutor<Users> getBlockList(String userId, String targetId) {
        String apiUrl = Constants.API_SERVER_URL + "graph/" + userId + "/blockList/" + targetId;
        return ApiExecutor.get(mGraph.authorizedRequest(apiUrl).create(), Users.class, mGraph.getJsonParser());
    }

    /**
     * 自分自身を表す場合は me() を呼ぶ
     */
    public Me me() {
        // A new lightweight wrapper on every call; it holds no state beyond this UserApi.
        return new Me(this);
    }

    /**
     * Convenience view that fills in "me" as the userId for every UserApi call, keeping the same
     * argument order apart from the dropped userId.
     */
    public static class Me {

        /**
         * Path segment the server treats as the authenticated user; it must stay the literal "me".
         */
        private static final String ME = "me";
        private final UserApi userApi;

        Me(UserApi userApi) {
            this.userApi = userApi;
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me get
         * @apiDescription 自分の情報を取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.User} result 取得したユーザー情報
         */
        public ApiExecutor<User> get() {
            return userApi.get(ME);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/connections getConnections
         * @apiDescription 自分とコネクションがあるユーザーの情報を取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Connections} result 取得したユーザー一覧情報
         */
        public PagingApiExecutor<Connections> getConnections() {
            return userApi.getConnections(ME);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/connections/:targetId getConnections
         * @apiDescription 指定したユーザーと自分がコネクションがある場合はユーザーの情報を取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Connections} result 取得したユーザー一覧情報
         */
        public PagingApiExecutor<Connections> getConnections(final String targetUserId) {
            return userApi.getConnections(ME, targetUserId);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/friends getFriends
         * @apiDescription 自分自身の友達情報を取得
         * @apiParam {String} appId アプリのid
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Users} result 取得したユーザー一覧情報
         */
        public PagingApiExecutor<Users> getFriends(final String appId) {
            return userApi.getFriends(ME, appId);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/friends/:targetUserId getFriends
         * @apiDescription 指定したユーザーと自分が、友達の場合は友達情報を取得
         * @apiParam {String} appId アプリのid
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Users} result 取得したユーザー一覧情報
         */
        public PagingApiExecutor<Users> getFriends(String appId, String targetUserId) {
            // Argument order follows UserApi.getFriends: appId before targetUserId.
            return userApi.getFriends(ME, appId, targetUserId);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/mutualFriends/:targetId getMutualFriends
         * @apiDescription 取得したターゲットのユーザーが自分と共通の友達にいた場合、友達情報を取得
         * @apiParam {String} appId アプリのid
         * @param targetUserId ターゲットのユーザーID
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Users} result 取得したユーザー一覧情報
         */
        public PagingApiExecutor<Users> getMutualFriends(String appId, String targetUserId) {
            return userApi.getMutualFriends(ME, appId, targetUserId);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/groups getGroups
         * @apiDescription 自分が参加しているグループを取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Groups} result 取得したグループ一覧情報
         */
        public PagingApiExecutor<Groups> getGroups() {
            return userApi.getGroups(ME);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/groups/:groupId getGroups
         * @apiDescription 指定したグループIDと自分が参加しているグループが一緒だった場合、グループの情報を取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Groups} result 取得したグループ一覧情報
         */
        public PagingApiExecutor<Groups> getGroups(String groupId) {
            return userApi.getGroups(ME, groupId);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/mutualGroups/:targetId getMutualGroups
         * @apiDescription 自分と共通のグループを取得
         * @param targetUserId 自分以外のユーザーのID
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Groups} result 取得したグループ一覧情報
         */
        public PagingApiExecutor<Groups> getMutualGroups(String targetUserId) {
            return userApi.getMutualGroups(ME, targetUserId);
        }

        /**
         * Returns a Category with no target, so game() and community() hit /graph/me/applications.
         */
        public Category getApplications() {
            return userApi.getApplications(ME);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/mutualApplications/:targetId getMutualApplications
         * @apiDescription 指定したユーザーと自分が共通で使っているアプリを取得
         * @apiParam {String} targetUserId 自分以外のユーザーのID
         * @apiSuccess {Category} result カテゴリを指定して取得するためのオブジェクト
         */
        public Category getMutualApplications(String targetUserId) {
            return userApi.getMutualApplications(ME, targetUserId);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/applications/:appId getApplications
         * @apiDescription 指定したappIdのアプリを取得
         * @apiParam {String} appId アプリのid
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Applications} result 取得したアプリ一覧情報
         */
        public PagingApiExecutor<Applications> getApplications(String appId) {
            return userApi.getApplications(ME, appId);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/status getStatus
         * @apiDescription 自分の状態を取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Statuses} result 取得したステータス一覧情報
         */
        public ApiExecutor<Statuses> getStatus() {
            return userApi.getStatus(ME);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/status getStatus
         * @apiDescription 自分の状態を取得
         * @param param 追加のリクエストパラメータ
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Statuses} result 取得したステータス一覧情報
         */
        public ApiExecutor<Statuses> getStatus(Map<String, String> param) {
            return userApi.getStatus(ME, param);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/albums getAlbums
         * @apiDescription 自分のアルバムを取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Albums} result 取得したアルバム一覧情報
         */
        public PagingApiExecutor<Albums> getAlbums() {
            return userApi.getAlbums(ME);
        }

        /**
         * @apiGroup User
         * @api {POST} /graph/me/albums postAlbum
         * @apiDescription 自分のアルバムを投稿
         * @apiParam {com.solvoria.android.sdk.graph.dto.Album} album 投稿するアルバム
         * @apiSuccess {coral.GraphObject} result 取得したアルバム情報
         */
        public ApiExecutor<GraphObject> postAlbum(Album album) {
            return userApi.postAlbum(ME, album);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/photos getPhotos
         * @apiDescription 自分のフォトを取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Photos} result 取得したフォト一覧情報
         */
        public PagingApiExecutor<Photos> getPhotos() {
            return userApi.getPhotos(ME);
        }

        /**
         * @apiGroup User
         * @api {POST} /graph/me/photos postPhotos
         * @apiDescription 自分のフォトを投稿
         * @apiParam {String} filePath フォトのファイルパス
         * @apiParam {String} name フォトの名前
         * @apiSuccess {coral.GraphObject} result 取得したフォトの情報
         */
        public ApiExecutor<GraphObject> postPhotos(String filePath, String name) {
            return userApi.postPhotos(ME, filePath, name);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/blockList getBlockList
         * @apiDescription 自分のブロックリストを取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Users} result 取得したブロックリストの情報
         */
        public ApiExecutor<Users> getBlockList() {
            return userApi.getBlockList(ME);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/me/blockList/:targetId getBlockList
         * @apiDescription 自分のブロックリストにターゲットのユーザーが含まれているかの情報を取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Users} result 取得したユーザーの情報
         */
        public ApiExecutor<Users> getBlockList(String targetUserId) {
            return userApi.getBlockList(ME, targetUserId);
        }

    }

    /**
     * Two-step builder: the creating call fixes the user and optional target, and the method
     * called next fixes the category; a non-null targetUserId selects the mutual-applications
     * route.
     */
    public static class Category {

        private final UserApi userApi;
        private String userId;
        private String targetUserId;

        Category(UserApi userApi, String userId, String targetUserId) {
            this.userApi = userApi;
            this.userId = userId;
            this.targetUserId = targetUserId;
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/:userId/applications getApplications
         * @apiDescription ゲームカテゴリのアプリ一覧を取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Applications} result 取得したアプリ一覧情報
         */
        public PagingApiExecutor<Applications> game() {
            // Choosing the route by null check means an empty-string target still goes to the
            // mutual route, with an empty last path segment.
            return targetUserId == null
                    ? userApi.getCategoryApplications(userId, "game")
                    : userApi.getCategoryMutualApplications(userId, "game", targetUserId);
        }

        /**
         * @apiGroup User
         * @api {GET} /graph/:userId/applications getApplications
         * @apiDescription コミュニティカテゴリのアプリ一覧を取得
         * @apiSuccess {com.solvoria.android.sdk.graph.dto.Applications} result 取得したアプリ一覧情報
         */
        public PagingApiExecutor<Applications> community() {
            return targetUserId == null
                    ? userApi.getCategoryApplications(userId, "community")
                    : userApi.getCategoryMutualApplications(userId, "community", targetUserId);
        }

    }

}
