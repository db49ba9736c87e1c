/*
 * Opens the imageCache.db SQLite database and builds its schema from the entity classes listed in
 * one array. On first creation, the CREATE TABLE DDL that SQLCreator produces for each class runs
 * through SQLExecuter. On an upgrade, every listed table is dropped and then onCreate rebuilds it,
 * so all cached rows are discarded whenever DB_VERSION rises.
 */
package jp.melvoza.kiiteyo.android.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.melvoza.kiiteyo.android.database.SQLCreator;
import jp.melvoza.kiiteyo.android.database.SQLExecuter;
import jp.melvoza.kiiteyo.android.db.entity.ENT_ImageCache;
import jp.melvoza.kiiteyo.android.util.Logger;

public class ImageCacheSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final Logger log = new Logger(ImageCacheSQLiteOpenHelper.class);
	private static final String DB_NAME = "imageCache.db";
	private static final int DB_VERSION = 2;

	/**
	 * Both onCreate and onUpgrade loop over this array, so adding an entity class here is enough
	 * to have its table created and dropped with the others.
	 */
	private static final Class<?>[] targetEntityClassArray = {
		ENT_ImageCache.class,
	};

    protected final Context context;
    public ImageCacheSQLiteOpenHelper(Context context){
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        this.context = context.getApplicationContext();
    }

	@Override
	public void onCreate(final SQLiteDatabase db){
		try {
			for (Class<?> targetEntity : targetEntityClassArray) {
				SQLExecuter.executeDDL(db, SQLCreator.createCreateTableSQL(targetEntity));
			}
		} catch (Exception e){
			// Any failure is rethrown unchecked because the overridden onCreate cannot declare
			// checked exceptions; the same applies in onUpgrade.
			throw new RuntimeException("データベースの作成に失敗しました。", e);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion){
		try {
			for (Class<?> targetEntity : targetEntityClassArray) {
				SQLExecuter.executeDDL(db, SQLCreator.createDropTableSQL(targetEntity));
			}
		} catch(Exception e) {
			throw new RuntimeException("データベースのアップグレードに失敗しました。", e);
		}

		onCreate(db);
	}
}
