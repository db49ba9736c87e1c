package jp.melvoza.kiiteyo.android.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * スレッド実行用ユーティリティです。
 */
public class ThreadExecuteUtil {

	// バックグランドタスク実行用Executor
	private static Executor executor;

	static {
		// デフォルトキャッシュスレッドプール
		// (デフォルト設定を用意した後に変更したい場合、setExecutorで変更してください)
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * constructor
	 * (利用者はインスタンス化を行わないでください)
	 */
	private ThreadExecuteUtil() {
	}

	/**
	 * バックグランドタスク実行用Executorを設定します。指定しない場合はキャッシュスレッドプールを使います。
	 * 通常はデフォルトの設定で問題ありませんが、特定の用途で用意したExecutorを使いたい場合などはこのメソッドで
	 * Executorを変更してください。
	 * 
	 * @param executor ThreadExecuteUtil#executeBackgroundThread(Runnable)で実行される際のExecutor
	 */
	public static void setExecutor(Executor executor) {
		// Replacing the executor affects only later calls; tasks already submitted stay on the old
		// one.
		ThreadExecuteUtil.executor = executor;
	}

	//============================================================
	// バックグランドでタスクを実行するメソッド群
	//============================================================

	/**
	 * バックグランドで処理を行います。
	 * 
	 * @param runnable バックグランドで行う処理
	 */
	public static void executeBackgroundThread(final Runnable runnable) {
		executor.execute(runnable);
	}

	/**
	 * バックグランドで処理を行います。
	 * 
	 * @param object 実行オブジェクト
	 * @param methodName 実行メソッド
	 * @param args メソッド引数
	 */
	public static void executeBackgroundThread(final Object object, final String methodName, final Object... args) {
		executeBackgroundThread(createRunnable(object, methodName, args));
	}

	//============================================================
	// UIスレッド上でタスクを実行するメソッド群
	//============================================================

	/**
	 * UIスレッド上で処理を行います。
	 * 
	 * @param runnable UIスレッド上で行う処理
	 */
	public static void executeUIThread(final Runnable runnable) {
		// The main looper is used, so this works from any thread, even ones without a looper.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * UIスレッド上で処理を行います。
	 * 
	 * @param object 実行オブジェクト
	 * @param methodName 実行メソッド
	 * @param args メソッド引数
	 */
	public static void executeUIThread(final Object object, final String methodName, final Object... args) {
		executeUIThread(createRunnable(object, methodName, args));
	}

	/**
	 * 指定時間後にUIスレッド上で処理を行います。
	 * 
	 * @param runnable UIスレッド上で実行される処理
	 * @param afterMilliSecond 処理の実行タイミング(現在時刻からの相対ミリ秒時刻)
	 */
	public static void executeUIThreadDelayed(final Runnable runnable, long afterMilliSecond) {
		// The delay is relative to now on the uptime clock, so time spent in deep sleep is not
		// counted.
		new Handler(Looper.getMainLooper()).postDelayed(runnable, afterMilliSecond);
	}

	/**
	 * 指定時間後にUIスレッド上で処理を行います。
	 * 
	 * @param milliSecond 処理の実行タイミング(現在時刻からの相対ミリ秒時刻)
	 * @param object 実行オブジェクト
	 * @param methodName 実行メソッド
	 * @param args メソッド引数
	 */
	public static void executeUIThreadDelayed(final long milliSecond,
		final Object object,
		final String methodName,
		final Object... args) {
		executeUIThreadDelayed(createRunnable(object, methodName, args), milliSecond);
	}

	//============================================================
	// Runnableの作成
	//============================================================

	/**
	 * メソッドからRunnableを作成します。
	 * 
	 * @param object 実行オブジェクト
	 * @param target メソッド
	 * @param args メソッド引数
	 * @return メソッドを実行する内容を持ったRunnable
	 */
	public static Runnable createRunnable(final Object object, final Method target, final Object... args) {
		return new Runnable() {

			@Override
			public void run() {
				try {
					// Lets private and protected methods found by searchMethod be invoked.
					target.setAccessible(true);
					target.invoke(object, args);
				} catch (Exception e) {
					// Reflection failures, including exceptions thrown by the target, surface on
					// the executing thread wrapped as RuntimeException.
					throw new RuntimeException(e);
				}
			}
		};
	}

	/**
	 * reflectionを用いたメソッド実行関数。
	 * 
	 * @param object 実行オブジェクト
	 * @param methodName メソッド名
	 * @param argValues メソッド引数(null可能)
	 * @return メソッドを実行する内容を持ったRunnable
	 * @throws IllegalArgumentException 存在しないメソッドを実行しようとした場合
	 */
	public static Runnable createRunnable(final Object object, final String methodName, final Object... argValues)
		throws IllegalArgumentException {

		/* 引数から実行メソッドを決定 */
		Method method = searchMethod(object.getClass(), methodName, argValues);
		if (method != null) {
			return createRunnable(object, method, argValues);
		} else {
			// Failure is reported at creation time on the caller's thread, not when the task runs.
			throw new IllegalArgumentException("メソッドが見つかりませんでした。methodName=" + methodName);
		}
	}

	//============================================================
	// オブジェクトからメソッドを取得する
	//============================================================

	/**
	 * 指定クラスから該当メソッドを取ってきます。
	 * 
	 * @param clazz 検索クラス
	 * @param methodName メソッド名
	 * @param argValues 引数値
	 * @return 該当メソッド。見つからない場合はnull
	 */
	private static Method searchMethod(final Class clazz, final String methodName, Object[] argValues) {

		// 引数値が指定されない場合、引数無しのメソッド検索を行う
		if (argValues == null) {
			// A null varargs array is treated as a call with no arguments.
			argValues = new Object[0];
		}

		Method targetMethod = null;

		// まず自階層のメソッド群から取得する
		for (Method method : clazz.getDeclaredMethods()) {
			if (checkMethod(method, methodName, argValues)) {
				targetMethod = method;
				// First match in getDeclaredMethods order wins, and that order is unspecified, so
				// overloads that both accept the arguments may resolve either way.
				break;
			}
		}

		// 見つからない場合、スーパークラスを探しにいく
		if (targetMethod == null) {
			Class superClazz = clazz.getSuperclass();
			if (superClazz != null) {
				// Walks up until Object's superclass, which is null; interface default methods are
				// not searched.
				targetMethod = searchMethod(superClazz, methodName, argValues);
			}
		}

		return targetMethod;
	}

	/**
	 * 該当メソッド中に一致するメソッドがあるかチェックします。
	 * 
	 * @param target 対象メソッド
	 * @param name メソッド名
	 * @param argValues 引数値
	 * @return 対象のメソッドが同じ名前で指定引数のメソッドに合致するならtrue、しないならfalse
	 */
	private static boolean checkMethod(Method target, String name, Object[] argValues) {
		boolean match = false;

		// メソッド名が一致?
		if (target.getName().equals(name)) {

			// 引数の数が一致?
			Class[] methodParam = target.getParameterTypes();
			if (methodParam.length == argValues.length) {

				// メソッドの引数をチェック
				match = true;
				for (int i = 0; i < methodParam.length; i++) {

					// 型が一致?
					Class c = methodParam[i];
					Object arg = argValues[i];

					// A null argument matches any parameter type, including a primitive, which
					// then fails at invoke.
					if (arg != null) {
						// Boxed arguments are compared against wrapper types, so an Integer
						// matches an int parameter, but no widening is applied: an Integer does
						// not match a long parameter.
						c = convertPrimitiveClassToWrappingClass(c);

						if (!c.isAssignableFrom(arg.getClass())) {
							// 1つでも一致しない場合、別のメソッド
							match = false;
							break;
						}
					}
				}
			}
		}

		return match;
	}

	/**
	 * プリミティブクラスをラップした対応クラスを取得します。
	 * 
	 * @param clazz メソッド実行引数のクラス
	 * @return ラップ後の引数
	 */
	private static Class convertPrimitiveClassToWrappingClass(Class clazz) {
		// ラップ後の引数
		Class klass = null;

		if (clazz.isPrimitive()) {
			if (clazz.equals(int.class)) {
				klass = Integer.class;
			} else if (clazz.equals(short.class)) {
				klass = Short.class;
			} else if (clazz.equals(long.class)) {
				klass = Long.class;
			} else if (clazz.equals(float.class)) {
				klass = Float.class;
			} else if (clazz.equals(double.class)) {
				klass = Double.class;
			} else if (clazz.equals(boolean.class)) {
				klass = Boolean.class;
			} else if (clazz.equals(char.class)) {
				klass = Character.class;
			} else if (clazz.equals(byte.class)) {
				klass = Byte.class;
			} else {
				// The only remaining primitive is void, which cannot be a parameter type.
				klass = Void.class;
			}
		} else {
			klass = clazz;
		}

		return klass;
	}

}
