package jp.melvoza.kiiteyo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.melvoza.kiiteyo.android.database.annotation.Arguments;
import jp.melvoza.kiiteyo.android.database.annotation.SQL;
import jp.melvoza.kiiteyo.android.database.annotation.SQLFile;
import jp.melvoza.kiiteyo.android.util.Logger;
import jp.melvoza.kiiteyo.android.util.WeakReferenceCacher;

import net.arnx.jsonic.util.BeanInfo;
import net.arnx.jsonic.util.PropertyInfo;

/**
 * DAOインターフェースのプロキシに渡すハンドラー
 *
 */
class DaoProxyInvocationHandler implements InvocationHandler {
    private static final Logger log = new Logger(DaoProxyInvocationHandler.class);
    private static final Pattern pattern = Pattern.compile("[^\\s\\(\\)=<>,]*/\\*([^\\s]+?)\\*/[^\\s\\(\\)=<>,]*");
    /**
     * Analysis results keyed by DAO Method; a failed analysis is stored too, holding its error in
     * the exception field.
     */
    private static final WeakReferenceCacher<Method, DaoMethodAnalyzeResult> cache = new WeakReferenceCacher<Method, DaoMethodAnalyzeResult>();

    /**
     * Application context, used to read SQL files from assets during analysis.
     */
    private final Context context;
    /**
     * The public constructors set only one of database and sqliteOpenHelper; invoke uses database
     * when it is non-null and the helper otherwise.
     */
    private final SQLiteDatabase database;
    private final SQLiteOpenHelper sqliteOpenHelper;

    /**
     * コンストラクタ
     *
     */
    public DaoProxyInvocationHandler(Context context, SQLiteDatabase database) {
        this(context, database, null);
    }

    /**
     * コンストラクタ
     *
     */
    public DaoProxyInvocationHandler(Context context, SQLiteOpenHelper sqliteOpenHelper) {
        this(context, null, sqliteOpenHelper);
    }

    /**
     * コンストラクタ
     *
     */
    private DaoProxyInvocationHandler(Context context, SQLiteDatabase database, SQLiteOpenHelper sqliteOpenHelper) {
        // Keeps the application context rather than the one passed in; a null context fails here.
        this.context = context.getApplicationContext();
        this.database = database;
        this.sqliteOpenHelper = sqliteOpenHelper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (log.isDebugEnabled()) log.debug("プロキシを使ってメソッドを呼び出します。");

        // Calls on the same Method object run one at a time, so building the cached analysis and
        // writing an exception into it from createBindParameters do not interleave for that
        // method.
        synchronized (method) {
            DaoMethodAnalyzeResult analyzeResult = this.analyzeMethod(method);
            // A stored failure is rethrown on every call before any SQL runs.
            if (analyzeResult.exception != null) throw analyzeResult.exception;
            Object[] params = this.createBindParameters(analyzeResult, args);

            Object returnValue;
            String sql = analyzeResult.sql;
            // sqlType 1: 検索, 2: 件数取得, それ以外: 更新
            if (analyzeResult.sqlType == DaoMethodAnalyzeResult.SQL_TYPE_SELECT) {
                // List results use selectList with the element class taken from List<T>; any other
                // return type is read as one entity of that class.
                if (analyzeResult.returnClass.equals(List.class)) {
                    if (database != null)
                        returnValue = SQLExecuter.selectList(database, sql, params, analyzeResult.entityClass);
                    else
                        returnValue = SQLExecuter.selectList(sqliteOpenHelper, sql, params, analyzeResult.entityClass);
                } else {
                    if (database != null)
                        returnValue = SQLExecuter.selectSingle(database, sql, params, analyzeResult.entityClass);
                    else
                        returnValue = SQLExecuter.selectSingle(sqliteOpenHelper, sql, params, analyzeResult.entityClass);
                }
            } else if (analyzeResult.sqlType == DaoMethodAnalyzeResult.SQL_TYPE_COUNT) {
                long count;
                if (database != null)
                    count = SQLExecuter.count(database, sql, params);
                else
                    count = SQLExecuter.count(sqliteOpenHelper, sql, params);
                // The count is always read as a long; for int or Integer return types it is
                // narrowed with an (int) cast.
                if (analyzeResult.returnClass.equals(long.class) || analyzeResult.returnClass.equals(Long.class))
                    returnValue = Long.valueOf(count);
                else
                    returnValue = Integer.valueOf((int) count);
            } else {
                if (database != null)
                    SQLExecuter.executeUpdate(database, sql, params);
                else
                    SQLExecuter.executeUpdate(sqliteOpenHelper, sql, params);
                // Analysis requires update methods to return void, so null is the only value
                // handed back.
                returnValue = null;
            }

            return returnValue;
        }
    }

    /**
     * メソッドを解析します。
     * 解析結果は例外の有無にかかわらずキャッシュします。
     * @param method メソッド情報
     * @return 解析結果
     */
    private DaoMethodAnalyzeResult analyzeMethod(Method method) {
        // A cached result is returned as is, whether it holds a valid analysis or a stored
        // exception.
        DaoMethodAnalyzeResult result = cache.get(method);
        if (result != null) return result;
        result = new DaoMethodAnalyzeResult();

        // メソッド名によるメソッドの種類の判別と妥当性チェック
        try {
            String methodName = method.getName();
            Class<?>[] methodParameters = method.getParameterTypes();
            result.returnClass = method.getReturnType();
            result.returnType = method.getGenericReturnType();

            // The name prefix alone picks the kind: select or get means a query, count a count,
            // any other name an update; e.g. getUser and selectUsers are queries, deleteUser is an
            // update.
            if (methodName.startsWith("select") || methodName.startsWith("get")) {
                result.sqlType = DaoMethodAnalyzeResult.SQL_TYPE_SELECT;
                if (result.returnClass.equals(void.class) || result.returnClass.equals(Void.class)) {
                    throw new IllegalArgumentException("検索用のメソッドの戻り値にvoidを指定することはできません。");
                } else if (result.returnClass.isArray()) {
                    throw new IllegalArgumentException("検索用のメソッドの戻り値に配列を指定することはできません。");
                } else if (result.returnClass.equals(List.class)) {
                    // The element type must be a plain class: List<User> gives entityClass User,
                    // while a raw List, List<?> or List<T> is rejected.
                    if (result.returnType instanceof ParameterizedType) {
                        ParameterizedType parameterizedType = (ParameterizedType)result.returnType;
                        Type[] types = parameterizedType.getActualTypeArguments();
                        if (types == null || types.length == 0) {
                            throw new IllegalArgumentException("検索用のメソッドの戻り値のリストの型が正しく指定されていません。(Typeオブジェクトの配列が取得できなかった場合)");
                        } else {
                            Type entityType = types[0];
                            if (entityType instanceof Class<?>) {
                                result.entityClass = (Class<?>)entityType;
                            } else {
                                throw new IllegalArgumentException("検索用のメソッドの戻り値のリストの型が正しく指定されていません。(TypeオブジェクトがClassでない場合)");
                            }
                        }
                    } else {
                        throw new IllegalArgumentException("検索用のメソッドの戻り値のリストの型が正しく指定されていません。(戻り値のTypeオブジェクトがParameterizedTypeでない場合)");
                    }
                } else {
                    // Any other non-void, non-array return type is treated as a single entity
                    // class.
                    result.entityClass = result.returnClass;
                }

            } else if (methodName.startsWith("count")) {
                result.sqlType = DaoMethodAnalyzeResult.SQL_TYPE_COUNT;
                // Only these four types pass; the empty branch accepts them.
                if (result.returnClass.equals(int.class) || result.returnClass.equals(Integer.class)
                        || result.returnClass.equals(long.class) || result.returnClass.equals(Long.class)) {
                } else {
                    throw new IllegalArgumentException("カウント用のメソッドの戻り値にint, Integer, long, Long以外を指定することはできません。");
                }

            } else {
                result.sqlType = DaoMethodAnalyzeResult.SQL_TYPE_UPDATE;
                if (result.returnClass.equals(void.class) || result.returnClass.equals(Void.class)) {
                } else {
                    throw new IllegalArgumentException("更新用のメソッドの戻り値にvoid以外を指定することはできません。");
                }
            }

            Arguments argumentsAnnotation = method.getAnnotation(Arguments.class);
            if (argumentsAnnotation == null) {
                // Without @Arguments the method must take no parameters, because parameters can
                // only be bound by name.
                if (methodParameters.length != 0) throw new IllegalArgumentException("引数が存在する場合にはArgumentsアノテーションが必須です。");
                result.argumentNames = new String[0];
            } else {
                String[] argumentNames = argumentsAnnotation.value();
                if (argumentNames == null) argumentNames = new String[0];
                // Names are matched to parameters by position, so the counts must agree;
                // createBindParameters relies on this when indexing argumentNames.
                if (argumentNames.length != methodParameters.length)
                    throw new IllegalArgumentException("Argumentsアノテーションで指定された引数の数と、実際のメソッドの引数の数が異なります。");
                Set<String> nameSet = new HashSet<String>(Arrays.asList(argumentNames));
                // Duplicate names would collapse in the name-to-argument map, so they are
                // rejected.
                if (argumentNames.length != nameSet.size()) throw new IllegalArgumentException("Argumentsアノテーションで指定された引数名が重複しています。");
                result.argumentNames = argumentNames;
            }

            SQLFile sqlFileAnnotation = method.getAnnotation(SQLFile.class);
            SQL sqlAnnotation = method.getAnnotation(SQL.class);
            if (sqlFileAnnotation == null && sqlAnnotation == null)
                throw new IllegalArgumentException("SQLFileアノテーションとSQLアノテーションのどちらか一方を指定して下さい。");
            else if (sqlFileAnnotation != null && sqlAnnotation != null)
                throw new IllegalArgumentException("SQLFileアノテーションとSQLアノテーションは同時に指定することはできません。どちらか一方だけを指定して下さい。");

            String sql;
            if (sqlFileAnnotation != null) {
                String fileName = sqlFileAnnotation.value();
                if (fileName == null || "".equals(fileName)) {
                    // An empty value falls back to a path built from the declaring type and
                    // method, e.g. UserDao.selectAll reads sql/UserDao_selectAll.sql from assets.
                    fileName = "sql/" + method.getDeclaringClass().getSimpleName() + "_" + method.getName() + ".sql";
                }
                sql = SQLCreator.readSQLFromAssetsFile(context, fileName);
            } else {
                sql = sqlAnnotation.value();
                // An empty inline SQL is an error, unlike an empty @SQLFile value, which has a
                // default.
                if (sql == null || "".equals(sql)) throw new IllegalArgumentException("SQLアノテーションにSQLが指定されていません。");
            }

            List<String> paramNameList = new ArrayList<String>();
            Matcher matcher = pattern.matcher(sql);
            // Names are collected in order of appearance, which is the order of the ? placeholders
            // and so of the bind array; a name used twice is recorded twice.
            while (matcher.find()) {
                paramNameList.add(matcher.group(1));
            }
            result.replaceParameters = paramNameList.toArray(new String[0]);
            // replaceAll resets the matcher and replaces each whole marker token with ?.
            result.sql = matcher.replaceAll("?");

        } catch (Throwable t) {
            if (log.isDebugEnabled()) log.debug("DAOのメソッドの解析中に例外が発生しました。", t);
            result.exception = t;
        }

        cache.put(method, result);
        return result;
    }

    /**
     * SQLにバインドするパラメータを作成します。
     * @param analyzeResult メソッド解析結果
     * @param args メソッド呼び出し時の引数
     * @return SQLにバインドするパラメータ
     * @throws Throwable 例外
     */
    private Object[] createBindParameters(DaoMethodAnalyzeResult analyzeResult, Object[] args) throws Throwable {
        // 引数のないメソッドではargsがnullで渡される
        int argCount = args == null ? 0 : args.length;
        // Maps each declared argument name to the value passed for it in this call.
        Map<String, Object> argumentMap = new HashMap<String, Object>(argCount);
        int i;
        for (i = 0; i < argCount; i++) {
            // argumentNames has the parameter count, checked during analysis, so index i is in
            // range.
            argumentMap.put(analyzeResult.argumentNames[i], args[i]);
        }

        // One slot per marker, filled in marker order.
        Object[] resultArray = new Object[analyzeResult.replaceParameters.length];
        for (i = 0; i < analyzeResult.replaceParameters.length; i++) {
            String replaceParameter = analyzeResult.replaceParameters[i];
            // A marker is either an argument name or argName.property.
            String[] splitArray = replaceParameter.split("\\.");
            if (splitArray.length > 2) {
                // Errors of the method's declaration are also written into the cached result, so
                // later calls of this method rethrow them from the analysis step.
                analyzeResult.exception = new IllegalArgumentException("置換対象のパラメーター部分に「.」が2つ以上含まれています。" + replaceParameter);
                throw analyzeResult.exception;
            } else if (splitArray.length == 2) {
                String objName = splitArray[0];
                String propertyName = splitArray[1];
                if (argumentMap.containsKey(objName)) {
                    Object obj = argumentMap.get(objName);
                    BeanInfo beanInfo = BeanInfo.get(obj.getClass());
                    PropertyInfo propertyInfo = beanInfo.getProperty(propertyName);
                    if (propertyInfo == null) {
                        // This depends on the argument's runtime class, so it fails this call
                        // only and is not written into the cached result.
                        throw new IllegalArgumentException(obj.getClass().getName() + "には" + propertyName + "というプロパティが存在しません。" + replaceParameter);
                    } else {
                        resultArray[i] = propertyInfo.get(obj);
                    }
                } else {
                    // The map's keys come only from the declaration, so a name missing from it is
                    // a declaration error.
                    analyzeResult.exception = new IllegalArgumentException("SQL中にパラメーターとして指定されている" + objName + "という名前の引数が存在しません。");
                    throw analyzeResult.exception;
                }
            } else {
                if (argumentMap.containsKey(replaceParameter)) {
                    resultArray[i] = argumentMap.get(replaceParameter);
                } else {
                    analyzeResult.exception = new IllegalArgumentException("SQL中にパラメーターとして指定されている" + replaceParameter + "という名前の引数が存在しません。");
                    throw analyzeResult.exception;
                }
            }
        }

        return resultArray;
    }

}
