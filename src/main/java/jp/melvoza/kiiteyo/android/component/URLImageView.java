/*
 * Displays the image at a URL. A memory-cache hit is decoded and set at once; a miss is loaded on
 * a background thread and set on the UI thread. The volatile imageUrl holds the latest requested
 * URL and is shared between the caller and the callbacks, so a slow load for an earlier URL never
 * overwrites a later one.
 */
package jp.melvoza.kiiteyo.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.melvoza.kiiteyo.android.manager.URLImageManager;
import jp.melvoza.kiiteyo.android.util.BitmapUtil;
import jp.melvoza.kiiteyo.android.util.Logger;
import jp.melvoza.kiiteyo.android.util.ThreadExecuteUtil;

/**
 * An ImageView that shows the image at a URL, through URLImageManager's caches.
 */
public class URLImageView extends ImageView {

    private static final Logger log = new Logger(URLImageView.class);

    private volatile String imageUrl;

    public URLImageView(Context context) {
        super(context);
    }

    public URLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public URLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows a memory-cached image at once; otherwise loads it in the background and shows it on
     * the UI thread, unless another URL was asked for meanwhile.
     */
    public void loadURLImage(final String url) {
        // Recorded before the cache lookup, so a background load started earlier sees the newer
        // URL and drops its result.
        imageUrl = url;
        byte[] cached = URLImageManager.getImageFromCache(url);
        if (cached != null) {
            setImageBitmap(BitmapUtil.convertByteArrayToBitmap(cached));
            return;
        }

        // The loader gets the application context rather than the view's own context.
        final Context context = getContext().getApplicationContext();
        ThreadExecuteUtil.executeBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = URLImageManager.loadURLImage(context, url);
                    // A null result ends the load quietly, and the view keeps whatever it showed.
                    if (data == null) {
                        return;
                    }
                    final Bitmap bitmap = BitmapUtil.convertByteArrayToBitmap(data);
                    ThreadExecuteUtil.executeUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: loadURLImage(a), then loadURLImage(b) before a finishes;
                            // a's callback sees imageUrl equal to b and skips its bitmap.
                            if (url.equals(imageUrl)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    log.debug("loadURLImage() failure... url=" + url, e);
                }
            }
        });
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
