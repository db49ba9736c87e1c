package jp.melvoza.kiiteyo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * DDLやマスタデータの登録などの初期処理を単純化できるSQLiteOpenHelperです。
 */
public abstract class EnhancedSQLiteOpenHelper extends SQLiteOpenHelper {

    /** Contextオブジェクト */
    protected final Context context;

    /**
     * コンストラクタ
     * @param context Contextオブジェクト
     * @param name データベースファイル名
     * @param factory CursorFactory
     * @param version データベースのバージョン番号
     */
    public EnhancedSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Both the helper and the stored field use the application context, so an Activity passed
        // in is not retained.
        super(context.getApplicationContext(), name, factory, version);
        this.context = context.getApplicationContext();
    }

    /**
     * コンストラクタ
     * @param context Contextオブジェクト
     * @param name データベースファイル名
     * @param version データベースのバージョン番号
     */
    public EnhancedSQLiteOpenHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * DDLを実行します。
     * @param database SQLiteDatabase
     * @param sql DDL
     */
    protected void executeDDL(SQLiteDatabase database, String sql) {
        // All DDL helpers in this class funnel through here, so a subclass can override this one
        // method to change how every DDL statement is run.
        SQLExecuter.executeDDL(database, sql);
    }

    /**
     * assetsフォルダに格納されているファイルからDDLを読み込み、実行します。
     * @param database SQLiteDatabase
     * @param fileName assetsフォルダに格納されているファイル名(パス)
     * @throws IOException ファイルの読み込み中に例外が発生
     */
    protected void executeDDLFromAssetsFile(SQLiteDatabase database, String fileName) throws IOException {
        // Reads with the default encoding of SQLCreator; use the overload taking an encoding when
        // the asset file is saved in another one.
        String sql = SQLCreator.readSQLFromAssetsFile(context, fileName);
        this.executeDDL(database, sql);
    }

    /**
     * assetsフォルダに格納されているファイルから指定されたエンコードでDDLを読み込み、実行します。
     * @param database SQLiteDatabase
     * @param fileName assetsフォルダに格納されているファイル名(パス)
     * @param encode 読み込むファイルのエンコード
     * @throws IOException ファイルの読み込み中に例外が発生
     */
    protected void executeDDLFromAssetsFile(SQLiteDatabase database, String fileName, String encode) throws IOException {
        String sql = SQLCreator.readSQLFromAssetsFile(context, fileName, encode);
        this.executeDDL(database, sql);
    }

    /**
     * マスタテーブルなど、有効な行数が少ないテーブルに初期データ(有効な行)を登録します。
     * @param database SQLiteDatabase
     * @param sql マスタデータ登録用DML
     */
    protected void executeInitializeDML(SQLiteDatabase database, String sql) {
        // Meant for small master tables; the DML loaders below route through this method, so
        // overriding it also changes their behavior.
        SQLExecuter.executeInitializeDML(database, sql);
    }

    /**
     * assetsフォルダに格納されているファイルからマスタデータ登録用DMLを読み込み、実行します。
     * @param database SQLiteDatabase
     * @param fileName assetsフォルダに格納されているファイル名(パス)
     * @throws IOException ファイルの読み込み中に例外が発生
     */
    protected void executeInitializeDMLFromAssetsFile(SQLiteDatabase database, String fileName) throws IOException {
        String sql = SQLCreator.readSQLFromAssetsFile(context, fileName);
        this.executeInitializeDML(database, sql);
    }

    /**
     * assetsフォルダに格納されているファイルから指定されたエンコードでマスタデータ登録用DMLを読み込み、実行します。
     * @param database SQLiteDatabase
     * @param fileName assetsフォルダに格納されているファイル名(パス)
     * @param encode 読み込むファイルのエンコード
     * @throws IOException ファイルの読み込み中に例外が発生
     */
    protected void executeInitializeDMLFromAssetsFile(SQLiteDatabase database, String fileName, String encode) throws IOException {
        String sql = SQLCreator.readSQLFromAssetsFile(context, fileName, encode);
        this.executeInitializeDML(database, sql);
    }

    /**
     * Entityからテーブルを作成します。
     * @param database SQLiteDatabase
     * @param clazz Entityクラス
     */
    protected void createTableByEnitity(SQLiteDatabase database, Class<?> clazz) {
        // The table definition comes from the entity class, so creation and the matching drop
        // below stay consistent with the same class.
        String sql = SQLCreator.createCreateTableSQL(clazz);
        this.executeDDL(database, sql);
    }

    /**
     * Entityに紐づくテーブルを削除します。
     * @param database SQLiteDatabase
     * @param clazz Entityクラス
     */
    protected void dropTableByEnitity(SQLiteDatabase database, Class<?> clazz) {
        String sql = SQLCreator.createDropTableSQL(clazz);
        this.executeDDL(database, sql);
    }

}
