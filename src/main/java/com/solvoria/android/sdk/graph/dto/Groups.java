package com.solvoria.android.sdk.graph.dto;

import com.solvoria.android.sdk.common.dto.Loggable;

/**
 * グループ一覧
 */
public class Groups extends Loggable {
}
