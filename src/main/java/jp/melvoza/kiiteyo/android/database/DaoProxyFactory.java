package jp.melvoza.kiiteyo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Proxy;

/**
 * DAOのプロキシを生成するFactoryクラス
 */
public class DaoProxyFactory {

	private DaoProxyFactory() {
	}
	
	/**
	 * プロキシを生成（SQLiteDatabase指定）
	 * 
	 * @param <T>
	 * @param daoInterface
	 * @param context
	 * @param database
	 * @return 対象のDAOプロキシ
	 * @throws IllegalArgumentException
	 */
	public static <T> T createProxy(Class<T> daoInterface, Context context, SQLiteDatabase database) throws IllegalArgumentException {

		// The proxy is defined in the interface's own class loader and implements only that
		// interface; calls on it go to the handler built from the given database.
		return (T) Proxy.newProxyInstance(daoInterface.getClassLoader(), new Class[] { daoInterface }, new DaoProxyInvocationHandler(context, database));
	}

	/**
	 * プロキシを生成（SQLiteOpenHelper指定）
	 * 
	 * @param <T>
	 * @param daoInterface
	 * @param context
	 * @param sqliteOpenHelper
	 * @return 対象のDAOプロキシ
	 * @throws IllegalArgumentException
	 */
	public static <T> T createProxy(Class<T> daoInterface, Context context, SQLiteOpenHelper sqliteOpenHelper) throws IllegalArgumentException {

		// This variant hands the open helper to the handler instead of a fixed database, so the
		// handler gets the database from the helper itself.
		return (T) Proxy.newProxyInstance(daoInterface.getClassLoader(), new Class[] { daoInterface }, new DaoProxyInvocationHandler(context, sqliteOpenHelper));
	}
}
