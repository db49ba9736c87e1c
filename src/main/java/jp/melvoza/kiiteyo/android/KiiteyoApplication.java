/*
 * Creates the sign-in SDK once per process in onCreate and destroys it in onTerminate. The class
 * also holds a process-wide running flag.
 */
package jp.melvoza.kiiteyo.android;

import android.app.Application;

import com.solvoria.android.sdk.common.Solvoria;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * アプリケーションクラス(ログインSDKの生成)
 */
public class KiiteyoApplication extends Application {

	/** 二重起動防止フラグ(MainActivityが立てて、終了時に降ろす) */
	public static final AtomicBoolean isRunning = new AtomicBoolean(false);

	@Override
	public void onCreate() {
		super.onCreate();
		// Uses the application context, which outlives every activity.
		Solvoria.create(getApplicationContext());
	}

	/** エミュレート環境のプロセス終了時のみ呼ばれます(SDKを破棄) */
	@Override
	public void onTerminate() {
		// The SDK is destroyed before the superclass call, reversing the order used in onCreate.
		Solvoria.destroy();
		super.onTerminate();
	}
}
