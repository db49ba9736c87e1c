/*
 * Reads image data and metadata from content URIs through a ContentResolver, and can rewrite a
 * rotated image as an upright copy registered in the media store. The column readers query the URI
 * and read one column from the first row; the string reader turns any failure into null, while the
 * int reader lets exceptions reach the caller. Scaled loading runs in two passes: a bounds-only
 * decode on one stream gives the size, then a second stream is decoded with a sample size and the
 * result is scaled exactly to fit. Orientation normalization chains these readers with a
 * media-store lookup, rotation, a file write and an insert, and falls back to the original URI on
 * any exception.
 */
package jp.melvoza.kiiteyo.android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * ContentsProviderから画像を扱うためのユーティリティ
 */
public class ContentImageUtil {

    private static final Logger log = new Logger(ContentImageUtil.class);
    /** デフォルトの長辺 */
    public static final int PHOTO_IMAGE_MAXSIZE = 600;

    /**
     * コンストラクタ
     */
    private ContentImageUtil() {

    }

    /**
     * コンテンツがあるかどうかを調べるメソッド.
     * @param contentResolver コンテントリゾルバー
     * @param contentUri 画像データがあるURI
     * @return コンテンツが存在するか
     */
    public static boolean isAvailableContents(final ContentResolver contentResolver, final Uri contentUri) {
        // Stays false when opening or reading the stream throws, including when openInputStream
        // returns null and is.available() throws NullPointerException, because the catch below
        // takes every Exception.
        boolean result = false;

        InputStream is = null;
        try {
            is = contentResolver.openInputStream(contentUri);
            // available() counts only the bytes readable without blocking, so a stream that opens
            // but reports 0 is treated as having no content.
            final int size = is.available();
            if (log.isDebugEnabled()) {
                log.debug("available=" + size);
            }
            if (size > 0) {
                result = true;
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("isAvailableContents() failure...");
            }
        } finally {
            // Runs whether or not the stream was opened, so a failed open and a successful probe
            // both close what they have.
            IOUtil.closeQuietly(is);
        }
        return result;
    }

    /**
     * ContentProviderから指定カラムの文字列を取得するユーティリティ.<br>
     *
     * @param contentResolver コンテントリゾルバー
     * @param contentUri ContentProviderから値を取得するコンテンツ
     * @param columnName カラム名
     * @return コンテンツからの文字列の取得
     */
    public static String getColumnStringFromContentsProvider(final ContentResolver contentResolver, final Uri contentUri, final String columnName) {
        String result = null;

        // A null projection returns every column; only the first row is read below.
        Cursor c = contentResolver.query(contentUri, null, null, null, null);
        try {
            if (c != null) {
                // The return value is not checked; on an empty cursor the getString call below
                // throws, which the catch turns into a null result.
                c.moveToFirst();
                // getColumnIndexOrThrow throws IllegalArgumentException for an unknown column
                // name, which also ends in a null result rather than an exception.
                result = c.getString(c.getColumnIndexOrThrow(columnName));
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("getColumnStringFromContentsProvider() failure...", e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * ContentProviderから指定カラムのInt値を取得するユーティリティ.<br>
     *
     * @param contentResolver コンテントリゾルバー
     * @param contentUri ContentProviderから値を取得するコンテンツ
     * @param columnName カラム名
     * @return コンテンツから取得したカラムのInt値
     */
    public static int getColumnIntFromContentsProvider(final ContentResolver contentResolver, final Uri contentUri, final String columnName)
            throws Exception {
        // Unlike the string reader, this has no catch, so an empty cursor or a missing column
        // throws to the caller; only a null cursor yields 0.
        int result = 0;

        Cursor c = contentResolver.query(contentUri, null, null, null, null);
        try {
            if (c == null) {
                result = 0;
            } else {
                c.moveToFirst();
                result = c.getInt(c.getColumnIndexOrThrow(columnName));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * ContentsProviderから、ユーザーがギャラリーなどで選択した画像のMimeTypeを取得する.
     *
     * @param contentUri The file uri of pictures on Images.Media.
     * @return MimeType
     */
    public static String getMimeTypeFromContentsProvider(final ContentResolver contentResolver, final Uri contentUri) throws Exception {
        // Through getColumnStringFromContentsProvider, every lookup failure comes back as null
        // rather than as an exception.
        return getColumnStringFromContentsProvider(contentResolver, contentUri, MediaStore.Images.Media.MIME_TYPE);
    }

    /**
     * ContentsProviderから、ユーザーがギャラリーなどで選択した画像の回転角度を取得する.
     *
     * @param contentUri The file uri of pictures on Images.Media.
     * @return 画像のorientation
     */
    public static int getOrientationFromContentsProvider(final ContentResolver contentResolver, final Uri contentUri) throws Exception {
        // Exceptions from the int reader pass through here, so normalizeOrientaionContentsProvider
        // falls back to the original URI when the orientation column cannot be read.
        return getColumnIntFromContentsProvider(contentResolver, contentUri, MediaStore.Images.Media.ORIENTATION);
    }

    /**
     * ContentsProviderから、ユーザーがギャラリーなどで選択した画像のBitmapを取得する.
     *
     * @param contentUri The file uri of pictures on Images.Media.
     * @return メモリ上の画像
     * @exception Exception 画像の取得に失敗した場合
     */
    public static Bitmap loadBitmapFromContentsProvider(final ContentResolver contentResolver, final Uri contentUri) throws Exception {
        Bitmap result = null;
        InputStream is = null;
        try {
            is = contentResolver.openInputStream(contentUri);
            // Decodes at full resolution; a null result is turned into an exception, so callers
            // that return normally always get a bitmap.
            result = BitmapFactory.decodeStream(is);
            if (result == null) {
                throw new Exception("loadBitmap failure...");
            }
        } finally {
            IOUtil.closeQuietly(is);
        }
        return result;
    }

    /**
     * ContentsProviderから、ユーザーがギャラリーなどで選択した元画像のサイズを取得する.
     *
     * @param contentUri The file uri of pictures on Images.Media.
     * @return 画像の横幅・縦幅を保存したオブジェクト
     */
    public static WidthAndHeight getImageWidthAndHeightFromContentsProvider(final ContentResolver contentResolver, final Uri contentUri)
            throws Exception {
        WidthAndHeight result = null;

        InputStream is = null;
        try {
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true; // Bitmapを生成せず、画像サイズのみ取得
            is = contentResolver.openInputStream(contentUri);
            // With inJustDecodeBounds the call returns no bitmap; only the size fields written
            // into opt are used.
            BitmapFactory.decodeStream(is, null, opt);
            result = new WidthAndHeight();
            result.width = opt.outWidth;
            result.height = opt.outHeight;
        } finally {
            IOUtil.closeQuietly(is);
        }
        return result;
    }

    /**
     * ContentsProviderから画像を、指定サイズに収まるよう縮小したBitmapとして取得する(OutOfMemory対策).
     *
     * @param contentResolver コンテントリゾルバー
     * @param contentUri 画像のURI
     * @param shortSize 短辺の最大サイズ
     * @param longSize 長辺の最大サイズ
     * @return 縮小済みの画像
     */
    public static Bitmap loadScaleBitmapFromContentsProvider(final ContentResolver contentResolver, final Uri contentUri, final int shortSize,
            final int longSize) throws Exception {
        // Example with a 4000x3000 image and both limits 600: the image is horizontal, scale =
        // max(4000/600, 3000/600) = max(6, 5) = 6, and integer division gives 0 for an image
        // already inside the box, which BitmapFactory treats as no subsampling.
        Bitmap result = null;

        // 画像サイズ取得
        final WidthAndHeight image = getImageWidthAndHeightFromContentsProvider(contentResolver, contentUri);
        final boolean isHorizontal;
        final int scale;
        // A square image goes to the else branch, so its width is checked against shortSize and
        // its height against longSize.
        if (image.width > image.height) {
            isHorizontal = true;
            scale = Math.max((image.width / longSize), (image.height / shortSize));
        } else {
            isHorizontal = false;
            scale = Math.max((image.width / shortSize), (image.height / longSize));
        }
        if (log.isDebugEnabled()) {
            log.debug("width=" + image.width + ", height=" + image.height + ", scale=" + scale + ", isHorizontal=" + isHorizontal);
        }

        InputStream is = null;
        try {
            // 画像読み込み
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            // inSampleSize only reduces roughly (BitmapFactory uses powers of two, so 6 acts as 4
            // and gives about 1000x750); the exact fit is applied after decoding.
            opt.inSampleSize = scale;
            is = contentResolver.openInputStream(contentUri);
            // A fresh stream is opened because the bounds pass has already read and closed the
            // first one.
            Bitmap tempBitmap = BitmapFactory.decodeStream(is, null, opt);
            if (tempBitmap == null) {
                throw new Exception("loadScaleBitmapFromContentsProvider failure...");
            }
            // 読み込み後に拡大縮小
            final int w = tempBitmap.getWidth();
            final int h = tempBitmap.getHeight();
            final double vscale;
            if (isHorizontal) {
                // For the 1000x750 example, vscale = min(600/1000, 600/750) = min(0.6, 0.8) = 0.6,
                // giving 600x450.
                vscale = Math.min((double) longSize / w, (double) shortSize / h);
            } else {
                vscale = Math.min((double) shortSize / w, (double) longSize / h);
            }
            // A factor of 1.0 or more means the decoded bitmap already fits, so it is returned
            // unchanged and never enlarged.
            if (vscale >= 1.0) {
                result = tempBitmap;
            } else {
                // The int casts truncate, so for example 999 * 0.6 = 599.4 becomes 599.
                result = Bitmap.createScaledBitmap(tempBitmap, (int) (w * vscale), (int) (h * vscale), true);
                // The subsampled bitmap is recycled only after the scaled copy exists; on the
                // unscaled path it is the result and must stay alive.
                tempBitmap.recycle();
            }
        } finally {
            IOUtil.closeQuietly(is);
        }
        return result;
    }

    /**
     * ContentsProviderから画像を、デフォルトサイズに収まるよう縮小したBitmapとして取得する(OutOfMemory対策).
     *
     * @param contentResolver コンテントリゾルバー
     * @param contentUri 画像のURI
     * @return 縮小済みの画像
     */
    public static Bitmap loadScaleBitmapFromContentsProvider(final ContentResolver contentResolver, final Uri contentUri) throws Exception {
        return loadScaleBitmapFromContentsProvider(contentResolver, contentUri, PHOTO_IMAGE_MAXSIZE, PHOTO_IMAGE_MAXSIZE);
    }

    /**
     * ContentsProviderから、ユーザーがギャラリーなどで選択した画像の向きを標準化する.<br>
     * 回転が不要な場合は何もしない.<br>
     * 標準化した画像はOrientationを"0"として保存する.<br>
     * 保存する画像は元画像ではなく、デフォルトサイズに縮小して回転した画像となる.
     *
     * @param contentUri The file uri of pictures on Images.Media.
     * @param context コンテキスト
     * @return 標準化後の画像のURI(失敗時・回転不要時は元のURI)
     */
    public static Uri normalizeOrientaionContentsProvider(final ContentResolver contentResolver, Uri contentUri, final Context context) {
        // Returned unchanged when no rotation is needed or when any step below throws.
        Uri result = contentUri;
        try {
            // 画像のOrientationを取得
            final int orientation = getOrientationFromContentsProvider(contentResolver, contentUri);
            if (orientation == 0) {
                // 回転していない場合は何もしない
                if (log.isDebugEnabled()) {
                    log.debug("normalizeOrientaionContentsProvider() skip");
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("normalizeOrientaionContentsProvider() start");
                }
                // 以下が必要な情報を取得する
                final String mimeType = getMimeTypeFromContentsProvider(contentResolver, contentUri);
                // Title and display name come back as null on failure instead of aborting the
                // normalization.
                final String title = getColumnStringFromContentsProvider(contentResolver, contentUri, MediaStore.Images.Media.TITLE);
                final String displayName = getColumnStringFromContentsProvider(contentResolver, contentUri, MediaStore.Images.Media.DISPLAY_NAME);

                // 既に画像の標準化がされているか確認
                String id = null;
                // Looks for an earlier normalized copy in the external images table with the same
                // display name, so repeated calls reuse one copy instead of writing another file.
                final StringBuilder where = new StringBuilder();
                where.append(MediaStore.Images.Media.DISPLAY_NAME).append(" == ? AND ")
                        .append(MediaStore.Images.Media.ORIENTATION).append(" == 0").append(0);
                // String.valueOf turns a null display name into the string "null" for the
                // selection argument.
                Cursor c = contentResolver
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where.toString(),
                                new String[] { String.valueOf(displayName) }, null);
                if (c != null) {
                    try {
                        c.moveToFirst();
                        // When several rows match, only the first row's id is used.
                        if (c.getCount() != 0) {
                            id = c.getString(c.getColumnIndexOrThrow(BaseColumns._ID));
                        }
                    } finally {
                        c.close();
                    }
                }
                // TextUtils.isEmpty covers both no match and an empty id, and in either case a new
                // rotated copy is made.
                if (TextUtils.isEmpty(id)) {
                    if (log.isDebugEnabled()) {
                        log.debug("normalizeOrientaionContentsProvider() create rotate image start");
                    }
                    // 縮小したビットマップオブジェクトをとる
                    final Bitmap originalBitmap = loadScaleBitmapFromContentsProvider(contentResolver, contentUri);
                    //
                    // 画像データ回転コード
                    //
                    final Matrix matrix = new Matrix();
                    // Rotates by the stored degrees; a value of 90 swaps the dimensions, so a
                    // 600x450 bitmap becomes 450x600.
                    matrix.postRotate(orientation);
                    final Bitmap rotateBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix,
                            true);
                    // The rotated copy is complete by this point, so the source bitmap is freed
                    // before compression to lower peak memory.
                    originalBitmap.recycle();
                    //
                    // 画像データ保存コード
                    //
                    final File directory = new File(Environment.getExternalStorageDirectory() + "/DCIM");
                    // Makes sure the DCIM directory exists before the output stream opens a file
                    // in it.
                    FileUtil.forceMkdir(directory);
                    // The file takes the last name part of the source's display name, so it stays
                    // in DCIM; an existing file of that name there is overwritten.
                    final File file = new File(directory, new File(displayName).getName());
                    final OutputStream os = new BufferedOutputStream(new FileOutputStream(file), 8192);
                    try {
                        // Only an exact "image/png" mime type keeps PNG; any other value,
                        // including null, is written as JPEG at quality 100.
                        if ("image/png".equals(mimeType)) {
                            rotateBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        } else {
                            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        }
                    } finally {
                        // The stream is closed before file.length() is read for the SIZE column,
                        // so the size counts the flushed bytes.
                        IOUtil.closeQuietly(os);
                    }
                    rotateBitmap.recycle();
                    //
                    // Media DB登録コード(ファイル保存後に登録する)
                    //
                    final ContentValues values = new ContentValues(7);
                    values.put(MediaStore.Images.Media.TITLE, title);
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                    // Orientation 0 marks the copy as upright, so a later normalization of the new
                    // URI takes the skip branch.
                    values.put(MediaStore.Images.Media.ORIENTATION, 0);
                    values.put(MediaStore.Images.Media.DATA, file.getPath());
                    values.put(MediaStore.Images.Media.SIZE, file.length());
                    // The new row points at the saved file through DATA; whatever URI insert
                    // returns, including null, becomes the result.
                    final Uri savedUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (log.isDebugEnabled()) {
                        log.debug("normalizeOrientaionContentsProvider() create rotate image success: resultUri=" + savedUri);
                    }
                    result = savedUri;
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("normalizeOrientaionContentsProvider() already exists");
                    }
                    // 既存のorientation=0のURIを返す
                    result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                }
            }
        } catch (Exception e) {
            // Failures are only logged at debug level, and the caller gets back the URI it passed
            // in.
            if (log.isDebugEnabled()) {
                log.debug("normalizeOrientaionContentsProvider() failure...", e);
            }
        }
        return result;
    }

    /**
     * 画像の横幅・縦幅を保存しておくためのstaticクラス
     */
    public static class WidthAndHeight implements Serializable {

        /**
         * Both dimensions start at 0 and are overwritten by
         * getImageWidthAndHeightFromContentsProvider.
         */
        private static final long serialVersionUID = 1L;

        public int width = 0;

        public int height = 0;

    }

}
