/*
 * Supplies entity metadata and reads entity properties through it. getEntityMeta builds an
 * EntityMeta for a class once and reuses it from a cache keyed by class; both property readers
 * resolve a name through that metadata's ColumnMeta and read the value with its propertyInfo. Only
 * names the metadata maps to a ColumnMeta can be read; any other name, or a null entity, raises
 * IllegalArgumentException.
 */
package jp.melvoza.kiiteyo.android.database;

import jp.melvoza.kiiteyo.android.util.Logger;
import jp.melvoza.kiiteyo.android.util.WeakReferenceCacher;

/**
 * エンティティの情報を管理するクラスです。
 */
class EntityManager {
    private static final Logger log = new Logger(EntityManager.class);
    /**
     * EntityMeta per entity class, shared by all callers of this class.
     */
    private static final WeakReferenceCacher<Class<?>, EntityMeta> cache = new WeakReferenceCacher<Class<?>, EntityMeta>();

    /**
     * コンストラクタ（非公開）
     */
    private EntityManager() {}

    /**
     * Entityのメタ情報を取得します。
     * 生成したメタ情報はキャッシュして再利用します。
     *
     * @param entityClass EntityのClassオブジェクト
     * @return Entityのメタ情報
     */
    public static EntityMeta getEntityMeta(Class<?> entityClass) {
        EntityMeta entityMeta = cache.get(entityClass);
        // On a miss the metadata is built and stored; later calls for the same class reuse it
        // while the cache still holds it.
        if (entityMeta == null) {
            entityMeta = new EntityMeta(entityClass);
            cache.put(entityClass, entityMeta);
        }
        return entityMeta;
    }

    /**
     * Entityからプロパティの値を取得します。
     * @param entity Entityのインスタンス
     * @param propertyName プロパティ名
     * @return プロパティの値
     * @throws IllegalArgumentException 引数不正
     */
    public static Object getPropertyValue(Object entity, String propertyName) throws IllegalArgumentException {
        if (entity == null) throw new IllegalArgumentException("Entityにnullが指定されました。");
        EntityMeta entityMeta = EntityManager.getEntityMeta(entity.getClass());
        // The name must map to a ColumnMeta in the metadata of the entity's runtime class.
        ColumnMeta columnMeta = entityMeta.getColumnMetaByPropertyName(propertyName);
        if (columnMeta == null) throw new IllegalArgumentException("Entityに指定されたプロパティが存在しません。Entityクラス="+entity.getClass().getName()+",プロパティ名="+propertyName);
        return columnMeta.propertyInfo.get(entity);
    }

    /**
     * Entityから指定された複数のプロパティの値を取得します。
     * @param entity Entityのインスタンス
     * @param propertyNames プロパティ名の配列
     * @return プロパティ名の配列の順番に入ったプロパティの値の配列
     * @throws IllegalArgumentException 引数不正
     */
    public static Object[] getPropertyValues(Object entity, String[] propertyNames) throws IllegalArgumentException {
        if (entity == null) throw new IllegalArgumentException("Entityにnullが指定されました。");
        // An empty name list is rejected instead of yielding an empty array.
        if (propertyNames == null || propertyNames.length == 0) throw new IllegalArgumentException("プロパティ名の配列にnullまたは空配列が指定されました。");
        EntityMeta entityMeta = EntityManager.getEntityMeta(entity.getClass());
        Object[] values = new Object[propertyNames.length];
        // Values follow the order of propertyNames, e.g. {"id","name"} gives {id value, name
        // value}; the first unknown name aborts with no partial result.
        for (int i = 0; i < propertyNames.length; i++) {
            String propertyName = propertyNames[i];
            ColumnMeta columnMeta = entityMeta.getColumnMetaByPropertyName(propertyName);
            if (columnMeta == null) throw new IllegalArgumentException("Entityに指定されたプロパティが存在しません。Entityクラス="+entity.getClass().getName()+",プロパティ名="+propertyName);
            values[i] = columnMeta.propertyInfo.get(entity);
        }
        return values;
    }

}
