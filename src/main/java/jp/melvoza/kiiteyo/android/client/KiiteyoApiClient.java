package jp.melvoza.kiiteyo.android.client;

import android.content.Context;

import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.http.json.JsonicParser;

import java.util.List;
import java.util.Map;

import jp.co.cyberagent.notification.gcm.util.NetworkUtil;
import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;
import jp.melvoza.kiiteyo.android.dto.AlbumDetail;
import jp.melvoza.kiiteyo.android.dto.AlbumDetailModel;
import jp.melvoza.kiiteyo.android.dto.AlbumInfo;
import jp.melvoza.kiiteyo.android.dto.AlbumInfoModel;
import jp.melvoza.kiiteyo.android.dto.MiruchoInfo;
import jp.melvoza.kiiteyo.android.dto.MiruchoInfoModel;
import jp.melvoza.kiiteyo.android.dto.NoticeInfo;
import jp.melvoza.kiiteyo.android.dto.NoticeInfoModel;
import jp.melvoza.kiiteyo.android.dto.VersionInfo;
import jp.melvoza.kiiteyo.android.dto.VersionInfoModel;
import jp.melvoza.kiiteyo.android.exception.BadResponseCodeException;
import jp.melvoza.kiiteyo.android.exception.OfflineServerCallException;
import jp.melvoza.kiiteyo.android.exception.ServerCallException;
import jp.melvoza.kiiteyo.android.util.Logger;
import jp.melvoza.kiiteyo.android.util.ThreadExecuteUtil;

/**
 * The app's backend (KiiteyoConst.SERVER_URL), called through the sign-in SDK's HTTP layer, which also carries
 * the Basic auth LoginActivity sets for SERVER_HOST. Answers are {"response":{"data": ...}}, read into the dto
 * *Model classes; listeners are called on the UI thread.
 */
public class KiiteyoApiClient {

    private static final Logger log = new Logger(KiiteyoApiClient.class);

    private static final JsonicParser parser = new JsonicParser(KiiteyoConst.IS_DEBUG);

    /**
     * Null until initialize runs; call() reads it for the network check, so initialize must come
     * first.
     */
    private static Context context;

    private KiiteyoApiClient() {
    }

    /**
     * Opens the SDK's request dispatcher for the async calls (a no-op when Solvoria.create already did, and
     * it reopens it after Solvoria.destroy). Every BaseActivity calls this; it may be called again.
     */
    public static synchronized void initialize(Context ctx) {
        // Only the application context is kept, so the static field holds no activity.
        context = ctx.getApplicationContext();
        ApiExecutor.open(context);
    }

    public static void checkVersion(String versionName, String accessToken, KiiteyoApiClientListener<VersionInfo> listener) {
        call(false, "version", VersionInfoModel.class, false, listener, "versionName", versionName, "accessToken", accessToken);
    }

    public static void getNotice(String accessToken, KiiteyoApiClientListener<NoticeInfo> listener) {
        call(false, "notice", NoticeInfoModel.class, false, listener, "accessToken", accessToken);
    }

    public static void getMe(String accessToken, KiiteyoApiClientListener<MiruchoInfo> listener) {
        call(false, "me", MiruchoInfoModel.class, false, listener, "accessToken", accessToken);
    }

    public static void getAlbumList(String userId, String accessToken, KiiteyoApiClientListener<List<AlbumInfo>> listener) {
        call(false, "albums", AlbumInfoModel.class, false, listener, "userId", userId, "accessToken", accessToken);
    }

    /**
     * Gives onSuccess(null) for an empty page: an empty album, past its end, or no albumId.
     */
    public static void getAlbumDetail(String albumId, int limit, int offset, String userId, String accessToken,
            KiiteyoApiClientListener<AlbumDetail> listener) {
        // limit and offset go as decimal strings, e.g. limit 20 and offset 40 for the third page
        // of twenty.
        call(false, "album", AlbumDetailModel.class, true, listener, "albumId", albumId, "limit", String.valueOf(limit),
                "offset", String.valueOf(offset), "userId", userId, "accessToken", accessToken);
    }

    /**
     * Adds a photo posted to the Graph to the album albumId; gives the photo id.
     */
    public static void addPhoto(String albumId, String photoId, String comment, String miruchoType, String userId,
            String accessToken, KiiteyoApiClientListener<String> listener) {
        // Map.class because this answer has no dto; field() then reads response and data as map
        // entries.
        call(true, "photo", Map.class, false, listener, "albumId", albumId, "photoId", photoId, "comment", comment,
                "miruchoType", miruchoType, "userId", userId, "accessToken", accessToken);
    }

    /**
     * Sends SERVER_URL/api/{api} (GET with a query, or POST form-encoded), reads the answer as modelClass and
     * gives its response.data to listener; a missing data is a ServerCallException unless nullable.
     */
    private static <M, T> void call(boolean post, final String api, Class<M> modelClass, final boolean nullable,
            final KiiteyoApiClientListener<T> listener, String... parameters) {
        // Offline fails at once without a request, still on the UI thread as the listener expects.
        if (!NetworkUtil.isConnected(context)) {
            ThreadExecuteUtil.executeUIThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(new OfflineServerCallException(api + ": offline"));
                }
            });
            return;
        }
        ApiRequest.Builder builder = ApiRequest.build(KiiteyoConst.SERVER_URL + "/api/" + api);
        // parameters are name, value pairs, and a pair with a null value is left out; an odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parameters.length; i += 2) {
            if (parameters[i + 1] != null) {
                builder.parameter(parameters[i], parameters[i + 1]);
            }
        }
        // Both forms parse the answer with the same parser into modelClass.
        ApiExecutor<M> executor = post ? ApiExecutor.post(builder.createFormUrlEncoded(), modelClass, parser)
                : ApiExecutor.get(builder.create(), modelClass, parser);
        executor.executeAsync(new AsyncResponseListener<M>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(M model, Response response) {
                // Reads model.response.data; a null response gives null data, a model lacking
                // either field throws.
                Object data = field(field(model, "response"), "data");
                // Null data is a failure unless nullable, which only getAlbumDetail sets.
                if (data == null && !nullable) {
                    listener.onFailure(new ServerCallException(api + ": no data in " + response.getStringBody()));
                } else {
                    // The cast is unchecked, so a data type other than T shows up as a
                    // ClassCastException in the listener.
                    listener.onSuccess((T) data);
                }
            }

            @Override
            public void onFailure(HttpRequestException e) {
                log.debug(api + " failure", e);
                // Status 300 and up becomes BadResponseCodeException with the body and code;
                // anything lower is a plain ServerCallException.
                listener.onFailure(e.getStatusCode() >= 300
                        ? new BadResponseCodeException(e.getBody(), e, e.getStatusCode())
                        : new ServerCallException(api, e));
            }
        });
    }

    /** A public field of a dto, or an entry of a Map (addPhoto's answer has no dto). */
    private static Object field(Object object, String name) {
        // A null object gives null; a missing or unreadable field becomes IllegalStateException.
        try {
            return object == null ? null
                    : object instanceof Map ? ((Map<?, ?>) object).get(name) : object.getClass().getField(name).get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
