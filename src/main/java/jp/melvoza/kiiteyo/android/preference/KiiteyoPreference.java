package jp.melvoza.kiiteyo.android.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * KiiteyoPreference
 */
@SharedPref
public interface KiiteyoPreference {
	/**
	 * レビュー判断
	 * @return レビュー判断
	 */
	@DefaultBoolean(false)
	boolean review();

	/**
	 * フォロー完了判断
	 * @return フォロー完了判断
	 */
	@DefaultBoolean(false)
	boolean follow();

	/**
	 * Ameba連携リスナ登録判断
	 * @return Ameba連携リスナ登録判断
	 */
	@DefaultBoolean(false)
	boolean melvoza();

	/**
	 * Twitter連携リスナ登録判断
	 * @return Twitter連携リスナ登録判断
	 */
	@DefaultBoolean(false)
	boolean twitter();

	/**
	 * Facebook連携リスナ登録判断
	 * @return Facebook連携リスナ登録判断
	 */
	@DefaultBoolean(false)
	boolean facebook();

	/**
	 * シークレットページ判断
	 * @return シークレットページ判断
	 */
	@DefaultBoolean(false)
	boolean secretPage();
}
