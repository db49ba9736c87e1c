package jp.melvoza.kiiteyo.android.client;

/**
 * The result of a {@link KiiteyoApiClient} call, given on the UI thread.
 */
public interface KiiteyoApiClientListener<T> {

    /**
     * result is null only for an empty getAlbumDetail page.
     */
    void onSuccess(T result);

    /**
     * @param exception never null; a {@link jp.melvoza.kiiteyo.android.exception.ServerCallException}
     */
    void onFailure(Throwable exception);
}
