/*
 * Wraps a private SharedPreferences file that holds six boolean flags, each read through a
 * BooleanPrefField and written through a KiiteyoPreferenceEditor_ that edit() creates over the
 * same preferences. The file name comes from the Context's class, so contexts of different classes
 * open different files.
 */
package jp.melvoza.kiiteyo.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * KiiteyoPreference
 */
public final class KiiteyoPreference_ extends SharedPreferencesHelper {

	/**
	 * コンストラクタ
	 */
	public KiiteyoPreference_(Context context) {
		// The file name is the context's class name without its package, followed by
		// "_KiiteyoPreference". For example, class a.b.Main in package a.b gives
		// "Main_KiiteyoPreference".
		super(context.getSharedPreferences(getLocalClassName(context) + "_KiiteyoPreference", Context.MODE_PRIVATE));
	}

	/**
	 * 編集用のエディタを返却
	 * @return エディタ
	 */
	public KiiteyoPreferenceEditor_ edit() {
		return new KiiteyoPreferenceEditor_(getSharedPreferences());
	}

	/**
	 * コンテキストのクラス名からパッケージ名部分を除いた名前を取得します
	 * @param context
	 * @return クラス名
	 */
	private static String getLocalClassName(Context context) {
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		int packageLen = packageName.length();
		// The package prefix is stripped only when a dot follows it. With package a.b, class
		// a.b.Main becomes Main, while class a.bc.Foo starts with "a.b" but has 'c' next, so the
		// full name is kept.
		if (!className.startsWith(packageName) || className.length() <= packageLen || className.charAt(packageLen) != '.') {
			return className;
		}
		return className.substring(packageLen + 1);
	}

	/**
	 * レビュー判断
	 * @return レビュー判断
	 */
	public BooleanPrefField review() {
		// The key string must match the one the editor uses; an absent key reads as false.
		return booleanField("review", false);
	}

	/**
	 * フォロー完了判断
	 * @return フォロー完了判断
	 */
	public BooleanPrefField follow() {
		return booleanField("follow", false); 
	}

	/**
	 * Ameba連携リスナ登録判断
	 * @return Ameba連携リスナ登録判断
	 */
	public BooleanPrefField melvoza() {
		return booleanField("melvoza", false); 
	}

	/**
	 * Twitter連携リスナ登録判断
	 * @return Twitter連携リスナ登録判断
	 */
	public BooleanPrefField twitter() {
		return booleanField("twitter", false);
	}

	/**
	 * Facebook連携リスナ登録判断
	 * @return Facebook連携リスナ登録判断
	 */
	public BooleanPrefField facebook() {
		return booleanField("facebook", false);
	}

	/**
	 * シークレットページ判断
	 * @return シークレットページ判断
	 */
	public BooleanPrefField secretPage() {
		return booleanField("secretPage", false); 
	}

	/**
	 * KiiteyoPreferenceEditor_
	 */
	public static final class KiiteyoPreferenceEditor_ extends EditorHelper<KiiteyoPreferenceEditor_> {
		/**
		 * コンストラクタ
		 */
		KiiteyoPreferenceEditor_(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		/**
		 * レビュー判断
		 * @return レビュー判断
		 */
		public BooleanPrefEditorField<KiiteyoPreferenceEditor_> review() {
			// Writes go to the key "review", which the reader side uses too; the other editor
			// fields follow the same pairing.
			return booleanField("review");
		}

		/**
		 * フォロー完了判断
		 * @return フォロー完了判断
		 */
		public BooleanPrefEditorField<KiiteyoPreferenceEditor_> follow() {
			return booleanField("follow");
		}

		/**
		 * Ameba連携リスナ登録判断
		 * @return Ameba連携リスナ登録判断
		 */
		public BooleanPrefEditorField<KiiteyoPreferenceEditor_> melvoza() {
			return booleanField("melvoza");
		}

		/**
		 * Twitter連携リスナ登録判断
		 * @return Twitter連携リスナ登録判断
		 */
		public BooleanPrefEditorField<KiiteyoPreferenceEditor_> twitter() {
			return booleanField("twitter");
		}

		/**
		 * Facebook連携リスナ登録判断
		 * @return Facebook連携リスナ登録判断
		 */
		public BooleanPrefEditorField<KiiteyoPreferenceEditor_> facebook() {
			return booleanField("facebook");
		}

		/**
		 * シークレットページ判断
		 * @return シークレットページ判断
		 */
		public BooleanPrefEditorField<KiiteyoPreferenceEditor_> secretPage() {
			return booleanField("secretPage");
		}
	}

}
