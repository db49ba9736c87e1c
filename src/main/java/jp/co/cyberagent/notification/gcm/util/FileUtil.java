/*
 * Creates directory trees and treats a directory that already exists as success.
 */
package jp.co.cyberagent.notification.gcm.util;

import java.io.File;
import java.io.IOException;

/**
 * ファイルのユーティリティ
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 親を含めてディレクトリを作成する(既にあれば何もしない)
	 * @param directory ディレクトリ
	 * @throws IOException 作成できない、または同名のファイルがある場合
	 */
	public static void forceMkdir(File directory) throws IOException {
		// mkdirs returns false when the directory already exists, so isDirectory decides the
		// outcome. An existing directory passes; a file with that name or a failed create throws.
		if (!directory.mkdirs() && !directory.isDirectory()) {
			throw new IOException("ディレクトリを作成できません: " + directory);
		}
	}
}
