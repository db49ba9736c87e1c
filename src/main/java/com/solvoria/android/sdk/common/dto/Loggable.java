/*
 * Gives DTOs a toString made of the simple class name followed by the JSON that JsonUtil produces
 * for the object.
 */
package com.solvoria.android.sdk.common.dto;

import com.solvoria.android.sdk.common.util.JsonUtil;

/**
 * ログ出力用に公開フィールドを文字列にするDTOの基底クラス
 */
public class Loggable {

    @Override
    public String toString() {
        return getClass().getSimpleName() + JsonUtil.toJson(this);
    }
}
