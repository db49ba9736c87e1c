/*
 * Stores custom-log JSON strings in a table named json with one TEXT column. Rows map to
 * JsonEntity and back through the base DAO's toEntity and toMap hooks.
 */
package com.solvoria.android.sdk.common.log;

import android.content.Context;

import com.solvoria.android.sdk.common.db.BaseDateDao;
import com.solvoria.android.sdk.common.db.SimpleCursor;

import java.util.HashMap;

/**
 * カスタムログをJSONで保存するDAO
 */
class JsonDao extends BaseDateDao<JsonEntity> {

    /**
     * The table name must match getTableName, and the column must match the "json" key used in
     * toEntity and toMap.
     */
    static final String CREATE_TABLE = createTable("json", "json TEXT");

    JsonDao(Context context) {
        super(CustomLogDbHelper.getInstance(context));
    }

    @Override
    protected String getTableName() {
        return "json";
    }

    @Override
    protected JsonEntity toEntity(SimpleCursor cursor) {
        return new JsonEntity(cursor.getString("json"));
    }

    @Override
    protected HashMap<String, Object> toMap(JsonEntity entity) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("json", entity.json);
        return map;
    }
}
