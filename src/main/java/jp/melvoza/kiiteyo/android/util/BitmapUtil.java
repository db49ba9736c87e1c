/*
 * Helpers that draw a View or an Activity's content into a bitmap, rotate bitmaps, decode bytes or
 * files into bitmaps, and save a bitmap as a JPEG temp file. Saving tries the external storage
 * directory first and then an internal path, and yields the file path, or null when both fail.
 */
package jp.melvoza.kiiteyo.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap関連のユーティリティークラス
 */
public class BitmapUtil {

	/**
	 * ロガー
	 */
	private static final Logger log = new Logger(BitmapUtil.class);

	/**
	 * 画像一時保存先ディレクトリ(内部ストレージ)
	 */
	public static final String TMP_IMAGE_OUTPUT_DIR_PATH = "/data/data/jp.melvoza.kiiteyo.android/tmp";

	/**
	 * 画像一時保存先ディレクトリ(外部ストレージ)
	 */
	private static final String TMP_IMAGE_OUTPUT_SDCARD_DIR_PATH = "/Android/data/jp.melvoza.kiiteyo.android/tmp";

	/**
	 * コンストラクタ
	 */
	private BitmapUtil() {
	}

	/**
	 * Viewのスクリーンショットを取得します
	 * 
	 * @param target
	 *            対処viewオブジェクト
	 * @return
	 */
	public static Bitmap captureView(View target) {
		// ビットマップ作成
		Bitmap capture = Bitmap.createBitmap(target.getWidth(),
				target.getHeight(), Bitmap.Config.ARGB_8888);
		// 指定 View を Bitmap に画像として書き出し
		Canvas canvas_ = new Canvas(capture);
		// The view draws at its current size. A view with zero width or height makes createBitmap
		// above throw instead.
		target.draw(canvas_);

		return capture;
	}

	/**
	 * Activityのスクリーンショットを取得します
	 * 
	 * @param target
	 *            対処Activityオブジェクト
	 * @return
	 */
	public static Bitmap captureActivity(Activity target) {
		ViewGroup v = (ViewGroup) target.findViewById(android.R.id.content);
		// Child 0 of the content frame is the root of the layout the activity set as its content.
		View childView = v.getChildAt(0);
		return captureView(childView);
	}

	/**
	 * ビットマップを回転させます
	 * 
	 * @param source
	 *            回転元のビットマップ
	 * @param angle
	 *            回転角度(-360 ? 360の数値を指定)
	 * @return 回転後のビットマップ
	 */
	public static Bitmap rotate(Bitmap source, int angle) {
		// The angle is reduced mod 360: 450 becomes 90, -90 stays -90, and 360 becomes 0, which
		// returns the same source instance without copying.
		angle = angle % 360;
		if (angle == 0) {
			return source;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		// 画像を回転させるためにMatrixを使う
		Matrix matrix = new Matrix();
		// Rotating about the center keeps the image centered, and createBitmap sizes the result to
		// fit the rotated bounds.
		matrix.setRotate(angle, (w / 2.0f), (h / 2.0f));
		// 変換行列から新しいBitmapを作成する
		return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
	}

	/**
	 * 画像一時ファイルを保存します
	 * 
	 * @param bitmap
	 *            画像ビットマップ
	 * @return 保存ファイルパス
	 */
	public static String saveTmpFileImage(Bitmap bitmap) {
		// 外部ストレージに保存と試して、失敗したら内部ストレージに保存
		String result = saveTmpFileImageInternal(bitmap, Environment.getExternalStorageDirectory() + TMP_IMAGE_OUTPUT_SDCARD_DIR_PATH);
		// Falls back to internal storage only when the external save returned null. If both fail,
		// the result is null.
		if (result == null) {
			result = saveTmpFileImageInternal(bitmap, TMP_IMAGE_OUTPUT_DIR_PATH);
		}

		if (log.isDebugEnabled()) {
			log.debug("\u4fdd\u5b58\u30d5\u30a1\u30a4\u30eb\u30d1\u30b9 = " + result);
		}
		return result;
	}

	/**
	 * 画像一時ファイルに保存されたビットマップを取得します
	 * 
	 * @param path
	 *            画像一時ファイルパス
	 * @return 画像ビットマップ
	 */
	public static Bitmap getTmpFileImageBitmap(String path) {
		// Returns null when the file cannot be opened or decoded; the failure is only logged.
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = new BufferedInputStream(new FileInputStream(path), 8192);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("getTmpFileImageBitmap() failure...", e);
			}
		} finally {
			IOUtil.closeQuietly(is);
		}
		return bitmap;
	}

	/**
	 * バイト配列のデータをBitmapに変換します
	 * 
	 * @param data
	 *            バイト配列データ
	 * @return ビットマップ
	 */
	public static Bitmap convertByteArrayToBitmap(byte[] data) {
		// Bitmapの生成
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_4444 is preferred to cut memory use. data must not be null, because its length is
		// read directly.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
	
	/**
	 * 画像一時ファイルを保存します
	 * 
	 * @param bitmap
	 *            画像ビットマップ
	 * @param dirPath
	 *            保存ディレクトリパス
	 * @return 保存ファイルパス
	 */
	private static String saveTmpFileImageInternal(Bitmap bitmap, String dirPath) {
		String fileName = System.currentTimeMillis() + ".jpg";
		File outputDirectory = new File(dirPath);

		// 書き出し
		BufferedOutputStream bos = null;
		String filePath = null;
		try {
			// ディレクトリが存在しない場合は作成
			FileUtil.forceMkdir(outputDirectory);
			
			File outputPath = new File(outputDirectory, fileName);
			bos = new BufferedOutputStream(new FileOutputStream(outputPath), 8192);
			// Quality 100 is the highest JPEG setting. A false return from compress is turned into
			// an exception so the method yields null.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
				throw new IOException("compress failure...");
			}
			// Closed here, so a failed final flush is a failure too.
			bos.close();
			filePath = outputPath.getAbsolutePath();
		} catch (Exception e) {
			// Any failure, including a failed close, gives null, so the caller moves on to the
			// next directory.
			filePath = null;
			if (log.isDebugEnabled()) {
				log.debug("saveTmpFileImage() failure...", e);
			}
		} finally {
			IOUtil.closeQuietly(bos);
		}
		return filePath;
	}
	
}
