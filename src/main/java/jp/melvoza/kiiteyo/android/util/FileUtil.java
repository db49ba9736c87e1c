/*
 * Creates a directory with any missing parents, treating an existing directory as success.
 */
package jp.melvoza.kiiteyo.android.util;

import java.io.File;
import java.io.IOException;

/**
 * ファイルのユーティリティクラスです。
 */
public class FileUtil {

	/**
	 * コンストラクタ
	 */
	private FileUtil() {
	}

	/**
	 * 親ディレクトリも含めてディレクトリを作成します。すでに存在する場合は何もしません。
	 * 
	 * @param directory
	 *            作成するディレクトリ
	 * @throws IOException
	 *             ディレクトリを作成できない場合、または同名のファイルが存在する場合
	 */
	public static void forceMkdir(File directory) throws IOException {
		// mkdirs returns false when the directory already exists, so isDirectory decides; a file
		// in the way fails both checks.
		if (!directory.mkdirs() && !directory.isDirectory()) {
			throw new IOException("Unable to create directory " + directory);
		}
	}
}
