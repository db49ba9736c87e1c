/*
 * Holds one stored JSON string, the only column JsonDao reads and writes.
 */
package com.solvoria.android.sdk.common.log;

import com.solvoria.android.sdk.common.db.AbstractEntity;

/**
 * JSON文字列1件を保存する行
 */
class JsonEntity extends AbstractEntity {

    final String json;

    JsonEntity(String json) {
        this.json = json;
    }
}
